/*
 * Implements NativeAlgorithmBridge over NativeImageProcessor's JNI calls, keeping one native
 * instance pointer per algorithm type in a map. initialize must run first: it creates an instance
 * for each configured module and reports a load result per type. process, concat, nrhdr and phc
 * look those pointers up, read gain and sign from an input image's EXIF, pass them to native code
 * and map the returned int to a ProcessCode. On success, process, phc and non-HEIF concat write
 * gain and sign back into the output's EXIF, while nrhdr does not. release destroys every instance
 * and empties the map.
 */
package com.mibeza.imgsdk.nativebridge

import android.util.Log
import com.mibeza.imgsdk.api.AlgorithmType
import com.mibeza.imgsdk.api.EnhanceModuleConfig
import com.mibeza.imgsdk.api.ModuleLoadResult
import com.mibeza.imgsdk.api.NrhdrModuleConfig
import com.mibeza.imgsdk.api.PhcModuleConfig
import com.mibeza.imgsdk.api.ProcessCode
import com.mibeza.imgsdk.api.SRModuleConfig
import com.mibeza.imgsdk.api.SdkInitConfig
import java.io.File

internal class JniNativeAlgorithmBridge : NativeAlgorithmBridge {
    /**
     * A key here is what isModuleAvailable reports and what each run method needs before calling
     * native code.
     */
    private val handles = mutableMapOf<AlgorithmType, NativeAlgorithmHandle>()

    /**
     * Each module is created inside its own runCatching, so one failure does not stop the rest; a
     * later module of the same type overwrites the earlier result in the returned map.
     */
    override fun initialize(config: SdkInitConfig): Map<AlgorithmType, ModuleLoadResult> {
        return buildMap {
            for (module in config.modules) {
                val result = runCatching {
                    val handle = when (module) {
                        is EnhanceModuleConfig -> NativeAlgorithmHandle(
                            AlgorithmType.ENHANCE,
                            NativeImageProcessor.createImageEnhance(
                                module.configPath.resolveModelPath(config),
                                module.licensePath.orEmpty(),
                            )
                        )

                        is SRModuleConfig -> {
                            // Only 2x is accepted here, and the scale is still passed to native
                            // code as a float.
                            require(module.initConfig.scale == 2) { "SR scale only supports 2x" }
                            // SR models are extracted from the app's bundled assets rather than
                            // taken from a configured path, so a missing context leaves modelDir
                            // null and fails the check below.
                            val modelDir =
                                config.context?.applicationContext?.let { ctx ->
                                    AssetModelExtractor.extract(
                                        ctx,
                                        "imagesr",
                                        "aw-models/imagesr"
                                    )
                                }
                            checkNotNull(modelDir) { "SR requires context" }
                            NativeAlgorithmHandle(
                                AlgorithmType.SR,
                                NativeImageProcessor.createSr(
                                    modelDir,
                                    module.licensePath.orEmpty(),
                                    module.initConfig.scale.toFloat(),
                                )
                            )
                        }


                        is PhcModuleConfig -> {
                            // Bad IMU or sample settings fail the module before any native call is
                            // made.
                            require(module.imuId >= 0) { "" }
                            require(module.validDataNum > 0) { "PHC validDataNum must be positive" }
                            NativeAlgorithmHandle(
                                type = AlgorithmType.PHC,
                                ptr = NativeImageProcessor.createPhc(
                                    module.licensePath.orEmpty(),
                                    module.interpolationMode.rawValue,
                                    module.imuId,
                                    module.validDataNum,
                                ),
                            )
                        }

                        is NrhdrModuleConfig -> NativeAlgorithmHandle(
                            AlgorithmType.NRHDR,
                            NativeImageProcessor.createNrhdr(
                                module.configPath.resolveModelPath(config),
                                module.licensePath.orEmpty(),
                            ),
                        )
                    }
                    // A zero pointer means native creation failed; throwing here sends it to the
                    // onFailure branch with a readable reason.
                    require(handle.ptr != 0L) { "native ${module.type.logName} create failed" }
                    handles[module.type] = handle
                }.fold(
                    onSuccess = { ModuleLoadResult(loaded = true) },
                    onFailure = {
                        handles.remove(module.type)?.let { stale -> runCatching { stale.close() } }
                        ModuleLoadResult(loaded = false, reason = it.message ?: it.javaClass.simpleName)
                    },
                )
                put(module.type, result)
            }
        }
    }

    override fun process(input: NativeProcessInput): NativeProcessResult {
        val taskLabel = input.tasks.joinToString("->") { it.algorithmType.logName }
        Log.d(
            "MibeZaBridge",
            "pipeline started input=${input.inputPath} output=${input.outputPath} tasks=$taskLabel"
        )
        // Creates the output's parent directories so native code can write the file.
        File(input.outputPath).parentFile?.mkdirs()

        // EXIF is read from the input before processing so gain and sign can both feed native code
        // and be written back onto the output.
        val exifParams = ExifReader.readExifParams(input.inputPath)
        val ptrs = LongArray(input.tasks.size)
        val types = IntArray(input.tasks.size)
        // Builds parallel arrays in task order; the first task whose type is not loaded returns
        // ALGORITHM_NOT_LICENSED before any native call. Example: tasks [ENHANCE, SR] give ptrs
        // [enhance pointer, SR pointer] and types [ENHANCE.rawValue, SR.rawValue].
        input.tasks.forEachIndexed { i, task ->
            val modulePtr = handles[task.algorithmType]?.ptr
                ?: return NativeProcessResult(
                    ProcessCode.ALGORITHM_NOT_LICENSED,
                    "algorithm ${task.algorithmType.logName} is not loaded",
                )
            ptrs[i] = modulePtr
            types[i] = task.algorithmType.rawValue
        }
        // Absent gain is passed as 0f and absent sign as an empty string.
        val nativeCode = NativeImageProcessor.runPipeline(
            input.inputPath, input.outputPath, ptrs, types,
            exifParams.gain ?: 0f, exifParams.sign.orEmpty()
        )
        val processCode = toProcessCode(nativeCode)
        // A failed EXIF rewrite is only logged and does not change the returned code.
        if (processCode == ProcessCode.SUCCESS) {
            rewriteExif(input.outputPath, exifParams.gain, exifParams.sign)
        }
        // Only a successful result carries the output path, made absolute.
        return when (processCode) {
            ProcessCode.SUCCESS -> NativeProcessResult(
                processCode,
                "success",
                File(input.outputPath).absolutePath,
            )

            else -> NativeProcessResult(
                processCode,
                "pipeline failed (native code $nativeCode)",
            )
        }
    }

    override fun concat(input: NativeConcatInput): NativeProcessResult {
        Log.d(
            "MibeZaBridge",
            "concat started left=${input.leftPath} right=${input.rightPath} output=${input.outputPath}"
        )
        File(input.outputPath).parentFile?.mkdirs()

        // Concat always runs through the ENHANCE instance, so it fails when enhance is not loaded,
        // whatever other modules exist.
        val enhancePtr = handles[AlgorithmType.ENHANCE]?.ptr
            ?: return NativeProcessResult(
                ProcessCode.ALGORITHM_NOT_LICENSED,
                "algorithm enhance is not loaded",
            )
        // Gain and sign come from the left image only.
        val exifParams = ExifReader.readExifParams(input.leftPath)
        val nativeCode = NativeImageProcessor.runConcat(
            input.leftPath, input.rightPath, input.outputPath, enhancePtr,
            exifParams.gain ?: 0f, exifParams.sign.orEmpty()
        )
        val processCode = toProcessCode(nativeCode)
        if (processCode == ProcessCode.SUCCESS) {
            // HEIF outputs keep whatever EXIF native code wrote; only other formats get gain and
            // sign rewritten.
            if (!ExifWriter.isHeifPath(input.outputPath)) {
                rewriteExif(input.outputPath, exifParams.gain, exifParams.sign)
            }
        }
        return when (processCode) {
            ProcessCode.SUCCESS -> NativeProcessResult(
                processCode,
                "success",
                File(input.outputPath).absolutePath,
            )

            else -> NativeProcessResult(
                processCode,
                "concat failed (native code $nativeCode)",
            )
        }
    }

    override fun nrhdr(input: NativeNrhdrInput): NativeNrhdrResult {
        Log.d(
            "MibeZaBridge",
            "nrhdr started inputFolder=${input.inputFolder} small=${input.smallOutputPath} large=${input.largeOutputPath}"
        )
        File(input.smallOutputPath).parentFile?.mkdirs()
        File(input.largeOutputPath).parentFile?.mkdirs()

        val nrhdrPtr = handles[AlgorithmType.NRHDR]?.ptr
            ?: return NativeNrhdrResult(
                ProcessCode.ALGORITHM_NOT_LICENSED,
                "algorithm nrhdr is not loaded",
            )
        // The input is a folder, so EXIF comes from its alphabetically first jpg, jpeg, heic or
        // heif file; with no such file, native code gets 0f and an empty sign.
        val exifParams = ExifWriter.firstImageInFolder(input.inputFolder)
            ?.let { ExifReader.readExifParams(it) }
        val nativeCode = NativeImageProcessor.runNrhdr(
            input.inputFolder, input.smallOutputPath, input.largeOutputPath,
            input.phase, exifParams?.gain ?: 0f, exifParams?.sign.orEmpty(), nrhdrPtr
        )
        val processCode = toProcessCode(nativeCode)
        // Unlike the other operations, nrhdr rewrites no EXIF and returns both output paths
        // exactly as given.
        return when (processCode) {
            ProcessCode.SUCCESS -> NativeNrhdrResult(
                processCode,
                "success",
                input.smallOutputPath,
                input.largeOutputPath,
            )

            else -> NativeNrhdrResult(
                processCode,
                "nrhdr failed (native code $nativeCode)",
            )
        }
    }


    override fun phc(input: NativePhcInput): NativeProcessResult {
        File(input.outputPath).parentFile?.mkdirs()

        val phcPtr = handles[AlgorithmType.PHC]?.ptr
            ?: return NativeProcessResult(
                ProcessCode.ALGORITHM_NOT_LICENSED,
                "algorithm phc is not loaded",
            )
        // PHC needs a sign from the input's EXIF; without one it returns UNSUPPORTED_INPUT before
        // calling native code.
        val exifParams = ExifReader.readExifParams(input.inputPath)
        val sign = exifParams.sign.orEmpty()
        if (sign.isEmpty()) {
            return NativeProcessResult(
                ProcessCode.UNSUPPORTED_INPUT,
                "PHC requires sign in image EXIF",
            )
        }

        val nativeCode = NativeImageProcessor.runPhc(
            input.inputPath,
            input.outputPath,
            input.imuFilePath,
            sign,
            phcPtr,
        )
        val processCode = toProcessCode(nativeCode)
        if (processCode == ProcessCode.SUCCESS) {
            // The sign is written back together with whatever gain the input had.
            rewriteExif(input.outputPath, exifParams.gain, sign)
        }
        return when (processCode) {
            ProcessCode.SUCCESS -> NativeProcessResult(
                processCode,
                "success",
                File(input.outputPath).absolutePath,
            )

            else -> NativeProcessResult(
                processCode,
                "PHC failed (native code $nativeCode)",
            )
        }
    }

    /**
     * Used by process, concat and phc after success; a failed write only logs, so the operation
     * still reports SUCCESS.
     */
    private fun rewriteExif(outputPath: String, gain: Float?, sign: String?) {
        if (!ExifWriter.writeAlgorithmExif(outputPath, gain, sign)) {
            Log.w("MibeZaBridge", "EXIF rewrite failed for $outputPath (gain/sign preserved in source only)")
        }
    }

    /**
     * True only for types created with a non-zero pointer and not yet released.
     */
    override fun isModuleAvailable(type: AlgorithmType): Boolean =
        handles.containsKey(type)

    override fun release() {
        Log.d(
            "MibeZaBridge",
            "release: destroying ${handles.size} algorithm(s): ${handles.keys.joinToString { it.logName }}"
        )
        // Each destroy runs in its own runCatching so one failure does not skip the rest, and
        // clearing the map afterwards makes every type unavailable to later calls.
        handles.values.forEach { runCatching { it.close() } }
        handles.clear()
    }

    /**
     * Pairs a native pointer with its type so close can call the matching destroy function.
     */
    private data class NativeAlgorithmHandle(
        val type: AlgorithmType,
        val ptr: Long,
    ) : AutoCloseable {
        override fun close() {
            when (type) {
                AlgorithmType.SR -> NativeImageProcessor.destroySr(ptr)
                AlgorithmType.ENHANCE -> NativeImageProcessor.destroyImageEnhance(ptr)
                AlgorithmType.NRHDR -> NativeImageProcessor.destroyNrhdr(ptr)
                AlgorithmType.PHC -> NativeImageProcessor.destroyPhc(ptr)
            }
        }
    }

    companion object {
        // Maps the native library's return codes to public process codes.
        private fun toProcessCode(nativeCode: Int): ProcessCode = when (nativeCode) {
            // Example: native -4 maps to RESOLUTION_MISMATCH, while codes with no branch, such as
            // -1 or -2, become UNKNOWN.
            0 -> ProcessCode.SUCCESS
            -3 -> ProcessCode.UNSUPPORTED_INPUT
            -4 -> ProcessCode.RESOLUTION_MISMATCH
            -5 -> ProcessCode.DECODE_FAILED
            -6 -> ProcessCode.ALGORITHM_FAILED
            -7 -> ProcessCode.ENCODE_FAILED
            else -> ProcessCode.UNKNOWN
        }

        // Uses the path as-is when readable, otherwise extracts it from the app's assets.
        private fun String.resolveModelPath(config: SdkInitConfig): String {
            val file = File(this)
            if (file.canRead()) return file.path
            // With no context, or when extraction gives null, the original string is passed to
            // native creation unchanged.
            return config.context?.applicationContext?.let { ctx ->
                AssetModelExtractor.extractFile(ctx, this)
            } ?: this
        }
    }
}
