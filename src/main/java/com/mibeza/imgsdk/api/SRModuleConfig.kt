/*
 * SR module settings: optional license path and init config, with type fixed to SR.
 */
package com.mibeza.imgsdk.api

data class SRModuleConfig(
    override val licensePath: String? = null,
    val initConfig: SRInitConfig = SRInitConfig(),
) : AlgorithmModuleConfig {
    override val type: AlgorithmType = AlgorithmType.SR
}
