/*
 * Declares JNI entry points into a native image library, which is loaded once, on first use of
 * this object. Each create function returns a Long that its matching destroy function takes, and
 * runPhc, runConcat and runNrhdr also take a Long argument; every run function returns an Int
 * status.
 */
package com.mibeza.imgsdk.nativebridge

internal object NativeImageProcessor {
    init {
        // If the library cannot be found, the first access to this object fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("aw-glass-img-sdk")
    }

    external fun runPipeline(
        inputPath: String,
        outputPath: String,
        taskHandles: LongArray,
        outputSuffixes: IntArray,
        leftWeight: Float,
        blurImagePath: String,
    ): Int

    external fun createSr(model: String, input: String, scale: Float): Long

    external fun destroySr(handle: Long)

    external fun createPhc(folder: String, width: Int, height: Int, direction: Int): Long

    external fun destroyPhc(handle: Long)

    external fun createImageEnhance(parameter: String, input: String): Long

    external fun destroyImageEnhance(handle: Long)

    external fun runPhc(input: String, outputFolder: String, parameter: String, matrix: String, handle: Long): Int

    external fun createNrhdr(input: String, output: String): Long

    external fun destroyNrhdr(handle: Long)

    external fun runConcat(input0: String, input1: String, output: String, pyramidFix: Long, leftWeight: Float, blurImagePath: String): Int

    external fun runNrhdr(
        output: String,
        parent: String,
        child: String,
        averageScale: Int,
        weight: Float,
        parameters: String,
        concat: Long,
    ): Int
}
