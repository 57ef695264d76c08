/*
 * Validates an image-processing request against fixed rules and returns the first failure as an
 * ImageProcessResult. Otherwise it hands the work to one native bridge call and turns the reported
 * paths into output files. The checks run in a set order, so a request breaking several rules
 * reports only the earliest. Directory input and any NRHDR task leave the main path for
 * processDirectory, which has its own checks and a different result shape. The bridge defaults to
 * StubNativeAlgorithmBridge unless one is supplied.
 */
package com.mibeza.imgsdk.pipeline

import com.mibeza.imgsdk.api.AlgorithmType
import com.mibeza.imgsdk.api.ImageProcessRequest
import com.mibeza.imgsdk.api.ImageProcessResult
import com.mibeza.imgsdk.api.NrhdrPhase
import com.mibeza.imgsdk.api.NrhdrTask
import com.mibeza.imgsdk.api.OutputFile
import com.mibeza.imgsdk.api.PhcTask
import com.mibeza.imgsdk.api.ProcessCode
import com.mibeza.imgsdk.api.ProcessInput
import com.mibeza.imgsdk.api.ProcessOutput
import com.mibeza.imgsdk.nativebridge.NativeAlgorithmBridge
import com.mibeza.imgsdk.nativebridge.NativeConcatInput
import com.mibeza.imgsdk.nativebridge.NativeNrhdrInput
import com.mibeza.imgsdk.nativebridge.NativePhcInput
import com.mibeza.imgsdk.nativebridge.NativeProcessInput
import com.mibeza.imgsdk.nativebridge.NativeProcessResult
import com.mibeza.imgsdk.nativebridge.StubNativeAlgorithmBridge

internal class Pipeline(
    private val bridge: NativeAlgorithmBridge = StubNativeAlgorithmBridge(),
) {
    fun process(
        request: ImageProcessRequest,
        loadedAlgorithms: Set<AlgorithmType>,
        initialized: Boolean,
    ): ImageProcessResult {
        // Initialization is checked before anything else, so an uninitialized call reports
        // NOT_INITIALIZED even for otherwise invalid requests.
        if (!initialized) {
            return ImageProcessResult(ProcessCode.NOT_INITIALIZED, "SDK not initialized")
        }
        if (request.output !is ProcessOutput.File) {
            return ImageProcessResult(ProcessCode.UNSUPPORTED_INPUT, "first version supports file output only")
        }
        if (request.tasks.isEmpty()) {
            return ImageProcessResult(ProcessCode.UNSUPPORTED_TASK, "tasks is empty")
        }

        // A File input carrying an NRHDR task is also sent on; processDirectory rejects it with
        // UNSUPPORTED_INPUT because NRHDR needs a directory.
        when (request.input) {
            is ProcessInput.Directory -> return processDirectory(request, loadedAlgorithms)
            else -> if (request.tasks.any { it.algorithmType == AlgorithmType.NRHDR }) {
                return processDirectory(request, loadedAlgorithms)
            }
        }
        if (request.input is ProcessInput.Directory) {
            return ImageProcessResult(ProcessCode.UNSUPPORTED_INPUT, "directory input requires an NRHDR task")
        }

        // phcTask is non-null only when the first task is a PhcTask; if a PHC task is present but
        // phcTask is null, the check below returns UNSUPPORTED_TASK.
        val phcTask = request.tasks.firstOrNull() as? PhcTask
        if (request.tasks.any { it.algorithmType == AlgorithmType.PHC }) {
            if (request.input !is ProcessInput.File) {
                return ImageProcessResult(ProcessCode.UNSUPPORTED_INPUT, "PHC requires file input")
            }
            if (phcTask == null) {
                return ImageProcessResult(ProcessCode.UNSUPPORTED_TASK, "PHC supports a single PHC task only")
            }
            // isBlank rejects both an empty path and one made only of whitespace.
            if (phcTask.imuFilePath.isBlank()) {
                return ImageProcessResult(ProcessCode.UNSUPPORTED_INPUT, "PHC requires IMU file path")
            }
        }

        // Only the first SR and the first ENHANCE are compared: [SR, ENHANCE] gives 0 < 1 and is
        // rejected, while [ENHANCE, SR], or a list lacking either one, passes.
        val srIndex = request.tasks.indexOfFirst { it.algorithmType == AlgorithmType.SR }
        val enhanceIndex = request.tasks.indexOfFirst { it.algorithmType == AlgorithmType.ENHANCE }
        if (srIndex != -1 && enhanceIndex != -1 && srIndex < enhanceIndex) {
            return ImageProcessResult(ProcessCode.UNSUPPORTED_TASK, "SR must run after Enhance")
        }

        // Stereo pairs need ENHANCE as the first task; later tasks are not checked here.
        if (request.input is ProcessInput.StereoPair &&
            request.tasks.firstOrNull()?.algorithmType != AlgorithmType.ENHANCE
        ) {
            return ImageProcessResult(ProcessCode.UNSUPPORTED_TASK, "stereo pair input supports Enhance only")
        }

        // Reports the earliest task, in list order, whose algorithm is not in loadedAlgorithms.
        val missing = request.tasks
            .map { it.algorithmType }
            .firstOrNull { it !in loadedAlgorithms }
        if (missing != null) {
            return ImageProcessResult(ProcessCode.ALGORITHM_NOT_LICENSED, "algorithm ${missing.logName} is not loaded")
        }

        val output = request.output as ProcessOutput.File
        // A non-null phcTask sends only the input, output and IMU paths to bridge.phc, while other
        // file inputs pass the whole task list to bridge.process.
        val nativeResult = when (val input = request.input) {
            is ProcessInput.File -> {
                if (phcTask != null) {
                    bridge.phc(NativePhcInput(input.path, output.path, phcTask.imuFilePath))
                } else {
                    bridge.process(NativeProcessInput(input.path, output.path, request.tasks))
                }
            }
            is ProcessInput.StereoPair -> bridge.concat(
                NativeConcatInput(input.leftPath, input.rightPath, output.path),
            )
            is ProcessInput.Directory -> NativeProcessResult(
                ProcessCode.UNSUPPORTED_TASK,
                "directory input requires an NRHDR task",
            )
        }
        // A null outputPath yields an empty outputs list; otherwise the list holds a single
        // OutputFile.
        return ImageProcessResult(
            code = nativeResult.code,
            message = nativeResult.message,
            outputs = nativeResult.outputPath?.let { listOf(OutputFile(it)) }.orEmpty(),
        )
    }

    private fun processDirectory(
        request: ImageProcessRequest,
        loadedAlgorithms: Set<AlgorithmType>,
    ): ImageProcessResult {
        val input = request.input
        if (input !is ProcessInput.Directory) {
            return ImageProcessResult(ProcessCode.UNSUPPORTED_INPUT, "NRHDR requires directory input")
        }
        // Only the first task is cast; if it is not an NrhdrTask, UNSUPPORTED_TASK is returned
        // even though the input is a directory.
        val task = request.tasks.firstOrNull() as? NrhdrTask
            ?: return ImageProcessResult(ProcessCode.UNSUPPORTED_TASK, "directory input supports a single NRHDR task only")
        // Every task, not only the first, must be in loadedAlgorithms.
        if (request.tasks.any { it.algorithmType !in loadedAlgorithms }) {
            return ImageProcessResult(
                ProcessCode.ALGORITHM_NOT_LICENSED,
                "algorithm ${AlgorithmType.NRHDR.logName} is not loaded",
            )
        }
        val output = request.output as? ProcessOutput.File
            ?: return ImageProcessResult(ProcessCode.UNSUPPORTED_INPUT, "NRHDR requires ProcessOutput.File output")
        // Only the slot matching the task's phase receives output.path; for SMALL, small gets the
        // path and large gets an empty string.
        val smallOutputPath = if (task.phase == NrhdrPhase.SMALL) output.path else ""
        val largeOutputPath = if (task.phase == NrhdrPhase.LARGE) output.path else ""
        val nativeResult = bridge.nrhdr(
            NativeNrhdrInput(input.path, smallOutputPath, largeOutputPath, task.phase.rawValue),
        )

        // Each non-null, non-blank returned path becomes an OutputFile, small before large, so
        // outputs holds zero to two entries.
        return ImageProcessResult(
            code = nativeResult.code,
            message = nativeResult.message,
            outputs = listOfNotNull(
                nativeResult.smallOutputPath?.takeIf { it.isNotBlank() }?.let { OutputFile(it) },
                nativeResult.largeOutputPath?.takeIf { it.isNotBlank() }?.let { OutputFile(it) },
            ),
        )
    }
}
