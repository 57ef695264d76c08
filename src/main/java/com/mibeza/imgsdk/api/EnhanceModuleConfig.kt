/*
 * Enhance module settings: a required config path, an optional license path, and a type fixed to
 * ENHANCE.
 */
package com.mibeza.imgsdk.api

data class EnhanceModuleConfig(
    override val licensePath: String? = null,
    val configPath: String
) : AlgorithmModuleConfig {
    override val type: AlgorithmType
        get() = AlgorithmType.ENHANCE
}
