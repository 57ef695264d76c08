/*
 * Contract for an image SDK: setup from a config, logging control, turning a request into a
 * result, and release.
 */
package com.mibeza.imgsdk.api

interface AiImageSdk {
    val capabilities: SdkCapabilities

    fun initialize(config: SdkInitConfig): SdkResult

    fun setLogLevel(level: LogLevel)

    fun setLogHandler(handler: ((LogLevel, String) -> Unit)?)

    fun process(request: ImageProcessRequest): ImageProcessResult

    fun release()
}
