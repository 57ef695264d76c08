/*
 * Carries an input folder, small and large output paths, and a phase number.
 */
package com.mibeza.imgsdk.nativebridge

internal data class NativeNrhdrInput(
    val inputFolder: String,
    val smallOutputPath: String,
    val largeOutputPath: String,
    val phase: Int,
)
