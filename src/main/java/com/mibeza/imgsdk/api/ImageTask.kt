/*
 * Sealed base for tasks, each reporting the algorithm type it needs.
 */
package com.mibeza.imgsdk.api

sealed interface ImageTask {
    val algorithmType: AlgorithmType
}
