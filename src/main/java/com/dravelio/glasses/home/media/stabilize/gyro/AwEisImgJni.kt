/*
 * Declares static native entry points: nativeInit takes video width, field of view, height, output
 * stride, frame interval, an interpolation method, a multi-mode value and two file paths, and
 * returns a Long. nativeRun and nativeRelease both take a Long sessionId first, and nativeRun
 * pairs each byte array with a size.
 */
package com.dravelio.glasses.home.media.stabilize.gyro

class AwEisImgJni : AwEisCommonJni() {
    companion object {
        const val status3: Int = 0x0

        @JvmStatic external fun nativeInit(
            videoW: Int,
            videoFov: Double,
            videoH: Int,
            outbufStride: Int,
            ouBufFrameInter: Int,
            interpolationMethod: Int,
            multiMode: Int,
            fisheyeFile: String,
            gyroFile: String,
        ): Long

        @JvmStatic external fun nativeRelease(sessionId: Long): Int

        @JvmStatic external fun nativeRun(
            sessionId: Long,
            inputBuf: ByteArray,
            inputFrameDurationMs: Int,
            outbuf: ByteArray,
            outSize: Int,
        ): Int
    }
}
