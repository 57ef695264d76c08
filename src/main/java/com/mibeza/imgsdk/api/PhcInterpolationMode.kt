package com.mibeza.imgsdk.api

/** How PHC interpolates between IMU samples; rawValue is the native mode code. */
enum class PhcInterpolationMode(val rawValue: Int) {
    BILINEAR(0)
}
