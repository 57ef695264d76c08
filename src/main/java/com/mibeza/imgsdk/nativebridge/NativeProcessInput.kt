/*
 * Pairs input and output paths with the image tasks to run.
 */
package com.mibeza.imgsdk.nativebridge

import com.mibeza.imgsdk.api.ImageTask

internal data class NativeProcessInput(
    val inputPath: String,
    val outputPath: String,
    val tasks: List<ImageTask>,
)
