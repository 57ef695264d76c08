/*
 * Declares static native entry points: nativeInit takes frame size, stride, two rates, interval, a
 * fisheyeMix value and three file paths, and returns a Long. nativeRun and nativeRelease both take
 * a Long sesionId first, and nativeRun pairs each byte array with a length.
 */
package com.dravelio.glasses.home.media.stabilize.gyro

class AwEisGyroJni : AwEisCommonJni() {
    companion object {
        const val status2: Int = 0x0

        @JvmStatic external fun nativeInit(
            width: Int,
            height: Int,
            outstride: Int,
            imu_freq: Int,
            gyro_freq: Int,
            interval: Int,
            fisheyeMix: Int,
            rpg_file: String,
            param_file: String,
            view_file: String,
        ): Long

        @JvmStatic external fun nativeRelease(sesionId: Long): Int

        @JvmStatic external fun nativeRun(
            sesionId: Long,
            timeVal: ByteArray,
            timeLen: Int,
            viewTrans: ByteArray,
            transLen: Int,
        ): Int
    }
}
