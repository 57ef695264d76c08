/*
 * Puts a SurfaceView around an RtspClient that renders into it. On the first construction in a
 * process, it fills CodecSupport's shared decoder prefix and exclusion lists from device and GPU
 * checks. Most properties forward to the client, and some also change the live stream session when
 * one exists. The surface callback is added to the holder only after this codec setup has run.
 */
package com.dalralix.rtsp.widget

import codec.CodecSupport

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceView

import app.video.render.DecoderType

import streaming.DataListener
import streaming.StreamStatistics
import streaming.RtspClient
import streaming.StatusListener
import streaming.RenderTarget
import streaming.SurfaceCallback

open class RtspSurfaceView constructor(
    context: Context,
    attrs: AttributeSet?
) : SurfaceView(context, attrs) {

    /**
     * Created in init and kept for the view's lifetime. The configuration properties below read
     * and write through it.
     */
    @JvmField
    val player: RtspClient

    @JvmField
    var width = 1920
    @JvmField
    var height = 1080

    init {
        // The client gets a RenderTarget that wraps this view. SurfaceCallback is created here but
        // only added to the holder at the end of init.
        player = RtspClient(RenderTarget(this))
        val surfaceCallback = SurfaceCallback(this)
        // Registers vendor decoder prefixes only once, based on the device and its OpenGL ES support
        if (!CodecSupport.initialized) {
            val hasSystemFeature = context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
            val hevcDecoderPrefixes = CodecSupport.hevcDecoderPrefixes
            val refFrameInvalidationHevcPrefixes = CodecSupport.refFrameInvalidationHevcPrefixes
            // Either the Fire TV feature or an "Amazon" manufacturer string, in any case, adds the
            // MediaTek and Amlogic names.
            if (hasSystemFeature || Build.MANUFACTURER.equals("Amazon", ignoreCase = true)) {
                hevcDecoderPrefixes.add("omx.mtk")
                refFrameInvalidationHevcPrefixes.add("omx.mtk")
                refFrameInvalidationHevcPrefixes.add("c2.mtk")
                hevcDecoderPrefixes.add("omx.amlogic")
                refFrameInvalidationHevcPrefixes.add("omx.amlogic")
                refFrameInvalidationHevcPrefixes.add("c2.amlogic")
            }
            val deviceConfigurationInfo =
                (context.getSystemService("activity") as ActivityManager).deviceConfigurationInfo
            // A reqGlEsVersion of 0 skips every GPU-based rule, so neither the prefix additions
            // nor the qcom exclusions happen.
            if (deviceConfigurationInfo.reqGlEsVersion != 0) {
                Log.i("a", "OpenGL ES version: " + deviceConfigurationInfo.reqGlEsVersion)
                val gpuVersion = CodecSupport.getGpuVersion()
                gpuVersion?.get(1)
                val gpuVersionForMatch = CodecSupport.getGpuVersion()
                val missingVersion = -1
                // A null GPU version counts as -1, which makes isGpuVersion620 false.
                CodecSupport.isGpuVersion620 = (gpuVersionForMatch?.toInt() ?: -1) == 620
                if (deviceConfigurationInfo.reqGlEsVersion >= 196608) {
                    Log.i("a", "Added omx.nvidia/c2.nvidia to reference frame invalidation support list")
                    val refFrameInvalidationPrefixes = CodecSupport.refFrameInvalidationPrefixes
                    refFrameInvalidationPrefixes.add("omx.nvidia")
                    // omx.nvidia joins the HEVC list only on API 30 and up, and not on the device
                    // named dragon. The other nvidia and qcom names in this branch are added
                    // unconditionally.
                    if (!Build.DEVICE.equals("dragon", ignoreCase = true) && Build.VERSION.SDK_INT >= 30) {
                        refFrameInvalidationHevcPrefixes.add("omx.nvidia")
                    }
                    refFrameInvalidationPrefixes.add("c2.nvidia")
                    refFrameInvalidationHevcPrefixes.add("c2.nvidia")
                    Log.i("a", "Added omx.qcom/c2.qti to reference frame invalidation support list")
                    refFrameInvalidationPrefixes.add("omx.qcom")
                    refFrameInvalidationHevcPrefixes.add("omx.qcom")
                    refFrameInvalidationPrefixes.add("c2.qti")
                    refFrameInvalidationHevcPrefixes.add("c2.qti")
                }
                val gpuVersionForHevc = CodecSupport.getGpuVersion()
                // With no GPU version, the value falls back to -1. That takes the else branch and
                // excludes the qcom HEVC decoders.
                if ((gpuVersionForHevc?.toInt() ?: missingVersion) >= 400) {
                    Log.i("a", "Added omx.qcom/c2.qti to HEVC decoders based on GLES 3.1+ support")
                    hevcDecoderPrefixes.add("omx.qcom")
                    hevcDecoderPrefixes.add("c2.qti")
                } else {
                    CodecSupport.excludedDecoders.add("OMX.qcom.video.decoder.hevc")
                    CodecSupport.excludedDecoderPrefixes.add("omx.qcom")
                }
                if ("".lowercase().contains("powervr")) {
                    Log.i("a", "Added omx.mtk to HEVC decoders based on PowerVR GPU")
                    hevcDecoderPrefixes.add("omx.mtk")
                }
            }
            // The flag is set only after all additions, so any later view skips this block.
            // Nothing here resets it.
            CodecSupport.initialized = true
        }
        holder.addCallback(surfaceCallback)
    }

    /**
     * Configure behavior for RTSP client.
     */
    var debug: Boolean
        get() = player.debug
        set(value) {
            player.debug = value
        }

    /**
     * Configure behavior for RTSP client.
     */
    var videoFrameRateStabilization: Boolean
        get() = player.videoFrameRateStabilization
        set(value) {
            player.videoFrameRateStabilization = value
            // The value is written to both the client and the current session, if any. With no
            // session, only the client value changes.
            player.streamSession?.frameRateStabilization = value
        }

    var videoDecoderType: DecoderType
        get() = player.videoDecoderType
        set(value) {
            player.videoDecoderType = value
        }

    /**
     * Configure behavior for RTSP client.
     */
    var experimentalUpdateSpsFrameWithLowLatencyParams: Boolean
        get() = player.experimentalUpdateSpsFrameWithLowLatencyParams
        set(value) {
            player.experimentalUpdateSpsFrameWithLowLatencyParams = value
        }

    /**
     * Get statistics of the RTSP client.
     */
    val statistics: StreamStatistics
        get() {
            val statistics = player.statistics
            val session = player.streamSession
            // Reading this property turns on statistics for the current session, if one exists.
            session?.statisticsEnabled = true
            return statistics
        }

    /**
     * Configure video rotation (only 0, 90, 180, 270 angles).
     */
    var videoRotation: Int
        get() = player.videoRotation
        set(rotation) {
            when (rotation) {
                // Any other angle is ignored without error and the previous rotation stays. For
                // example, 45 or -90 leave it unchanged.
                0, 90, 180, 270 -> player.videoRotation = rotation
            }
        }

    /**
     * Accepts a data listener; this view does not use it.
     */
    fun setDataListener(dataListener: DataListener?) {
    }

    /**
     * Set custom listener of RTSP states.
     */
    fun setStatusListener(statusListener: StatusListener?) {
        player.statusListener = statusListener
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
