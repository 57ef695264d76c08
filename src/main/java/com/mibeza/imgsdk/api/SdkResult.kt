/*
 * Overall success flag, optional message, and per-algorithm module load results, empty by default.
 */
package com.mibeza.imgsdk.api

data class SdkResult(
    val success: Boolean,
    val message: String? = null,
    val moduleResults: Map<AlgorithmType, ModuleLoadResult> = emptyMap(),
)
