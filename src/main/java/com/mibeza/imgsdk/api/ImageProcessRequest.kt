/*
 * One processing job: its input, its output target, and the tasks to apply.
 */
package com.mibeza.imgsdk.api

data class ImageProcessRequest(
    val input: ProcessInput,
    val output: ProcessOutput,
    val tasks: List<ImageTask>
)
