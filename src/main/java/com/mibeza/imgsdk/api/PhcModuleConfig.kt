/*
 * PHC module settings. Every field has a default, so PhcModuleConfig() gives BILINEAR
 * interpolation, imuId 10, validDataNum 400, and a null licensePath.
 */
package com.mibeza.imgsdk.api

data class PhcModuleConfig(
    override val licensePath: String? = null,
    val interpolationMode: PhcInterpolationMode = PhcInterpolationMode.BILINEAR,
    val imuId: Int = 10,
    val validDataNum: Int = 400
) : AlgorithmModuleConfig {
    override val type: AlgorithmType
        get() = AlgorithmType.PHC
}
