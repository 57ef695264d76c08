/*
 * Reports a process outcome; outputPath defaults to null when not set.
 */
package com.mibeza.imgsdk.nativebridge

import com.mibeza.imgsdk.api.ProcessCode

internal data class NativeProcessResult(
    val code: ProcessCode,
    val message: String,
    val outputPath: String? = null,
)
