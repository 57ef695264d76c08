/*
 * Outcome of a process call: a status code, a message, and outputs, empty unless given.
 */
package com.mibeza.imgsdk.api

data class ImageProcessResult(
    val code: ProcessCode,
    val message: String,
    val outputs: List<OutputFile> = emptyList()
)
