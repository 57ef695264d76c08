/*
 * Input is a file path, a directory path, or a left/right stereo pair.
 */
package com.mibeza.imgsdk.api

sealed interface ProcessInput {
    data class File(val path: String) : ProcessInput
    data class Directory(val path: String) : ProcessInput
    data class StereoPair(val leftPath: String, val rightPath: String) : ProcessInput
}
