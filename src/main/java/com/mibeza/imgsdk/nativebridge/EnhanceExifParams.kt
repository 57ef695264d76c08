package com.mibeza.imgsdk.nativebridge

/**
 * EXIF 参数读取结果，用于 enhance 的 gain / sign。
 */
data class EnhanceExifParams(
    val gain: Float?,
    val sign: String?
)
