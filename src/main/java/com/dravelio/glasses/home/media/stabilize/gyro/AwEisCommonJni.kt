/*
 * Loads the aweis_jni native library when the companion object is initialized, logging an
 * Exception's message instead of rethrowing it, and declares a static native nativeInit taking a
 * path.
 */
package com.dravelio.glasses.home.media.stabilize.gyro

import app.log.AppLog

open class AwEisCommonJni {
    companion object {
        const val status: Int = 0x0

        @JvmStatic external fun nativeInit(path: String)

        init {
            try {
                System.loadLibrary("aweis_jni")
            } catch (e: Exception) {
                AppLog.logTrace("loadLibrary awEis_jni error : ${e.message}")
            }
        }
    }
}
