/*
 * Implements the SDK lifecycle on top of a native algorithm bridge and a processing pipeline.
 * initialize asks the bridge to load the configured modules and records a load flag for each one.
 * process runs requests through the pipeline, limited to modules that loaded, and release unloads
 * everything. The initialized flag and the loadedModules map are the shared state: initialize and
 * release write them, while process and capabilities read them. initialize must succeed before
 * process works, and a second initialize is refused until release runs.
 */
package com.mibeza.imgsdk.core

import android.os.Build
import com.mibeza.imgsdk.api.AiImageSdk
import com.mibeza.imgsdk.api.AlgorithmType
import com.mibeza.imgsdk.api.ImageProcessRequest
import com.mibeza.imgsdk.api.ImageProcessResult
import com.mibeza.imgsdk.api.LogLevel
import com.mibeza.imgsdk.api.ProcessCode
import com.mibeza.imgsdk.api.SdkCapabilities
import com.mibeza.imgsdk.api.SdkInitConfig
import com.mibeza.imgsdk.api.SdkResult
import com.mibeza.imgsdk.log.SdkLogger
import com.mibeza.imgsdk.nativebridge.JniNativeAlgorithmBridge
import com.mibeza.imgsdk.nativebridge.NativeAlgorithmBridge
import com.mibeza.imgsdk.pipeline.Pipeline

class AwImageSdkImpl internal constructor(
    private val sdkVersion: String = "1.2.2",
    private val logger: SdkLogger = SdkLogger(),
    private val nativeBridge: NativeAlgorithmBridge = JniNativeAlgorithmBridge(),
    private val pipeline: Pipeline = Pipeline(nativeBridge)
) : AiImageSdk {
    /**
     * Becomes true only when every module in the bridge's status reports loaded. It gates process
     * and blocks a repeated initialize.
     */
    private var initialized = false
    /**
     * Insertion-ordered map from algorithm to the load flag the bridge reported. A false entry
     * means the module was attempted but did not load. The map is emptied by release and by a
     * failed initialize.
     */
    private val loadedModules = linkedMapOf<AlgorithmType, Boolean>()

    override fun initialize(config: SdkInitConfig): SdkResult {
        // Rejects the call without touching the native side or loadedModules; only release resets
        // this flag.
        if (initialized) {
            logger.log(LogLevel.ERROR, "initialize failed: SDK already initialized; call release() first")
            return SdkResult(false, "SDK already initialized; call release() first")
        }

        val deviceInfo = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), ${Build.MANUFACTURER} ${Build.MODEL}"
        logger.log(LogLevel.INFO, "deviceInfo: $deviceInfo")
        logger.log(LogLevel.INFO, "SDK version v$sdkVersion initializing, modules=${config.modules.joinToString { it.type.logName }}")

        // The empty-module check runs after the device log lines but before any native call, so
        // nothing is loaded in this case.
        if (config.modules.isEmpty()) {
            logger.log(LogLevel.ERROR, "initialize failed: modules is empty")
            return SdkResult(false, "modules is empty")
        }

        val status = nativeBridge.initialize(config)
        status.forEach { (module, result) ->
            loadedModules[module] = result.loaded
        }

        // all() is true on an empty map, so a bridge status with no entries counts as success.
        // Example: status {A loaded, B failed with reason "r"} gives initialized=false.
        initialized = status.values.all { it.loaded }
        val message = if (initialized) {
            "success"
        } else {
            // Lists only the failed modules as "logName: reason", separated by ", ". For the
            // example above the message is "B: r".
            status.filterValues { !it.loaded }.entries.joinToString { (algorithm, result) ->
                "${algorithm.logName}: ${result.reason}"
            }
        }
        logger.log(if (initialized) LogLevel.INFO else LogLevel.ERROR, "initialize finished success=$initialized message=$message")
        // Native release also unloads the modules that did load, and clearing the map makes
        // capabilities report none. The returned status still carries the per-module results.
        if (!initialized) {
            nativeBridge.release()
            loadedModules.clear()
        }
        // The full status is returned even on failure, so callers can see the reason for each
        // module.
        return SdkResult(initialized, message, status)
    }

    override fun process(request: ImageProcessRequest): ImageProcessResult {
        if (!initialized) {
            logger.log(LogLevel.ERROR, "process failed: SDK not initialized")
            return ImageProcessResult(ProcessCode.NOT_INITIALIZED, "SDK not initialized")
        }
        logger.log(LogLevel.INFO, "process started tasks=${request.tasks.joinToString(separator = "->") { it.algorithmType.logName }}")
        val start = System.currentTimeMillis()
        // The pipeline receives only algorithms whose flag is true. The measured time covers just
        // this call.
        val result = pipeline.process(
            request,
            loadedModules.filterValues { it }.keys.toSet(),
            true
        )
        val elapsed = System.currentTimeMillis() - start
        // Any code other than SUCCESS is logged at ERROR.
        logger.log(if (result.code == ProcessCode.SUCCESS) LogLevel.INFO else LogLevel.ERROR, "process finished code=${result.code.rawValue} elapsedMs=$elapsed message=${result.message}")
        return result
    }

    override val capabilities: SdkCapabilities get() {
        // Recomputed on each access from the flags that are true. After release or a failed
        // initialize it reports no modules.
        return SdkCapabilities(sdkVersion, loadedModules.filterValues { it }.keys.toSet())
    }

    override fun setLogLevel(level: LogLevel) {
        logger.level = level
    }

    override fun setLogHandler(handler: ((LogLevel, String) -> Unit)?) {
        logger.handler = handler
    }

    /**
     * Has no initialized guard: it calls native release and clears state even if initialize never
     * ran or already failed.
     */
    override fun release() {
        // Uses lowercased enum names, unlike the logName used in the other log lines.
        val loaded = loadedModules.filterValues { it }.keys.joinToString { it.name.lowercase() }
        logger.log(LogLevel.INFO, "release started loadedAlgorithms=[$loaded]")
        nativeBridge.release()
        loadedModules.clear()
        initialized = false
        logger.log(LogLevel.INFO, "release finished")
    }

    internal fun isInitializedForTests(): Boolean = initialized
}
