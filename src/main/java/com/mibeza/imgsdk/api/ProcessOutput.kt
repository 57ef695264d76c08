/*
 * Output is either one file path or one directory path.
 */
package com.mibeza.imgsdk.api

sealed interface ProcessOutput {
    data class File(val path: String) : ProcessOutput
    data class Directory(val path: String) : ProcessOutput
}
