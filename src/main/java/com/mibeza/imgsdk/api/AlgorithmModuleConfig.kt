/*
 * Sealed base for module configs, each naming its algorithm type and optional license path.
 */
package com.mibeza.imgsdk.api

sealed interface AlgorithmModuleConfig {
    val type: AlgorithmType
    val licensePath: String?
}
