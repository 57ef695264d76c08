/*
 * Wraps an AwImageSdkImpl and forwards every AiImageSdk member to it unchanged, returning its
 * results as they are.
 */
package com.mibeza.imgsdk.api

import com.mibeza.imgsdk.core.AwImageSdkImpl

class AwImageSdk : AiImageSdk {
    /**
     * Each AwImageSdk owns its own impl, so directly constructed instances are separate from
     * shared.
     */
    private val impl = AwImageSdkImpl()

    override val capabilities: SdkCapabilities
        get() = impl.capabilities

    override fun initialize(config: SdkInitConfig): SdkResult = impl.initialize(config)

    override fun setLogLevel(level: LogLevel) {
        impl.setLogLevel(level)
    }

    override fun setLogHandler(handler: ((LogLevel, String) -> Unit)?) {
        impl.setLogHandler(handler)
    }

    override fun process(request: ImageProcessRequest): ImageProcessResult = impl.process(request)

    override fun release() {
        impl.release()
    }

    companion object {
        /**
         * Built on first access; Kotlin's default lazy is synchronized, so concurrent first reads
         * get the same single instance.
         */
        val shared: AiImageSdk by lazy { AwImageSdk() }
    }
}
