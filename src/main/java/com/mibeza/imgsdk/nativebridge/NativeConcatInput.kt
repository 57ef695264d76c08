/*
 * Groups left and right input paths with one output path for concatenation.
 */
package com.mibeza.imgsdk.nativebridge

internal data class NativeConcatInput(
    val leftPath: String,
    val rightPath: String,
    val outputPath: String,
)
