/*
 * Reports an SDK version string and the set of supported algorithms.
 */
package com.mibeza.imgsdk.api

data class SdkCapabilities(
    val sdkVersion: String,
    val supportedAlgorithms: Set<AlgorithmType>,
)
