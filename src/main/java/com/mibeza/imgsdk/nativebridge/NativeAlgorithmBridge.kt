/*
 * Declares what the SDK needs from native image algorithms: initialize loads modules and reports a
 * result per type, the run methods process images with loaded modules, and release frees them.
 */
package com.mibeza.imgsdk.nativebridge

import com.mibeza.imgsdk.api.AlgorithmType
import com.mibeza.imgsdk.api.ModuleLoadResult
import com.mibeza.imgsdk.api.SdkInitConfig

internal interface NativeAlgorithmBridge {
    fun initialize(config: SdkInitConfig): Map<AlgorithmType, ModuleLoadResult>
    fun isModuleAvailable(type: AlgorithmType): Boolean
    fun process(input: NativeProcessInput): NativeProcessResult
    fun concat(input: NativeConcatInput): NativeProcessResult
    fun nrhdr(input: NativeNrhdrInput): NativeNrhdrResult
    fun phc(input: NativePhcInput): NativeProcessResult
    fun release()
}
