/*
 * Bundles input, output and IMU file paths for a PHC call.
 */
package com.mibeza.imgsdk.nativebridge

internal data class NativePhcInput(
    val inputPath: String,
    val outputPath: String,
    val imuFilePath: String,
)
