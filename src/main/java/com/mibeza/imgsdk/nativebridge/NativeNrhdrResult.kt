/*
 * Reports an NRHDR outcome; both output paths default to null when not set.
 */
package com.mibeza.imgsdk.nativebridge

import com.mibeza.imgsdk.api.ProcessCode

internal data class NativeNrhdrResult(
    val code: ProcessCode,
    val message: String,
    val smallOutputPath: String? = null,
    val largeOutputPath: String? = null,
)
