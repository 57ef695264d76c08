/*
 * NRHDR module settings: a required config path, an optional license path, and a type fixed to
 * NRHDR.
 */
package com.mibeza.imgsdk.api

data class NrhdrModuleConfig(
    override val licensePath: String? = null,
    val configPath: String
) : AlgorithmModuleConfig {
    override val type: AlgorithmType
        get() = AlgorithmType.NRHDR
}
