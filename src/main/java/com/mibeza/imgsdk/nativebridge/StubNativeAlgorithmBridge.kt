/*
 * Implements NativeAlgorithmBridge without any native library, so every call reports failure.
 * initialize marks each configured module as not loaded, isModuleAvailable answers false for every
 * type, and concat, process, phc and nrhdr all return ALGORITHM_FAILED with the same message and
 * no output paths.
 */
package com.mibeza.imgsdk.nativebridge

import com.mibeza.imgsdk.api.AlgorithmModuleConfig
import com.mibeza.imgsdk.api.AlgorithmType
import com.mibeza.imgsdk.api.ModuleLoadResult
import com.mibeza.imgsdk.api.ProcessCode
import com.mibeza.imgsdk.api.SdkInitConfig

internal class StubNativeAlgorithmBridge : NativeAlgorithmBridge {
    /**
     * associateBy keys by module type, so duplicate types in the config collapse into one entry;
     * an empty module list yields an empty map.
     */
    override fun initialize(config: SdkInitConfig): Map<AlgorithmType, ModuleLoadResult> =
        config.modules.associateBy(
            { module: AlgorithmModuleConfig -> module.type },
            { ModuleLoadResult(false, "native algorithm library is not connected") },
        )

    /**
     * Holds no resources, so there is nothing to release.
     */
    override fun release() = Unit

    override fun isModuleAvailable(type: AlgorithmType): Boolean = false

    override fun concat(input: NativeConcatInput): NativeProcessResult =
        NativeProcessResult(
            code = ProcessCode.ALGORITHM_FAILED,
            message = "native algorithm library is not connected",
        )

    override fun process(input: NativeProcessInput): NativeProcessResult =
        NativeProcessResult(
            code = ProcessCode.ALGORITHM_FAILED,
            message = "native algorithm library is not connected",
        )

    override fun phc(input: NativePhcInput): NativeProcessResult =
        NativeProcessResult(
            code = ProcessCode.ALGORITHM_FAILED,
            message = "native algorithm library is not connected",
        )

    override fun nrhdr(input: NativeNrhdrInput): NativeNrhdrResult =
        NativeNrhdrResult(
            code = ProcessCode.ALGORITHM_FAILED,
            message = "native algorithm library is not connected",
        )
}
