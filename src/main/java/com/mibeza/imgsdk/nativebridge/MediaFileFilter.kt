package com.mibeza.imgsdk.nativebridge

import java.io.File
import java.io.FileFilter

/**
 * Mode 0 accepts files whose extension is listed by [ExifWriter];
 * any other mode accepts timestamp-named photo and video files.
 */
internal class MediaFileFilter(private val mode: Int) : FileFilter {
    override fun accept(file: File): Boolean {
        return when (mode) {
            0 -> file.isFile &&
                ExifWriter.supportedExtensions.contains(file.name.substringAfterLast('.', "").lowercase())
            else -> {
                // Lowercasing lets names like .JPG or VIDEO- match the lowercase patterns.
                val lowerName = file.name.lowercase()
                // The whole name must match, e.g. 12345678901234.jpg; a video- name may omit its
                // extension.
                file.isFile && (Regex("[0-9]{14,17}\\.(jpg|jpeg|png|bmp|avi)").matches(lowerName) ||
                    Regex("video-[0-9]{14,17}(\\.(mp4|avi))?").matches(lowerName))
            }
        }
    }
}
