/*
 * Copies an asset file or directory tree into a folder under the app cache and returns the local
 * path. Both public entry points hand off to the recursive copyAssetTree. It copies an asset path
 * with no listed children as a single file. That copy goes through a temporary file and a rename,
 * and files already present with nonzero length are skipped.
 */
package com.mibeza.imgsdk.nativebridge

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.IOException

/**
 * 将 assets 中的模型目录或单文件递归解压到 cacheDir 下的模型目录。
 */
object AssetModelExtractor {

    @Throws(IOException::class)
    fun extract(context: Context, type: String, assetsPath: String): String {
        val modelRoot = File(context.cacheDir, "acmeimgsdk_models/${type}")
        copyAssetTree(
            assetManager = context.assets,
            assetPath = assetsPath,
            target = modelRoot
        )
        // The trailing separator lets callers append file names directly, e.g.
        // ".../acmeimgsdk_models/det/" plus "model.bin".
        return "${modelRoot.path}${File.separator}"
    }

    /**
     * 从 assets 解压文件到 cacheDir 下的模型目录
     * 保留 assets 中的相对路径结构
     */
    @Throws(IOException::class)
    fun extractFile(context: Context, assetsPath: String): String {
        val targetFile = File(context.cacheDir, "acmeimgsdk_models/$assetsPath")
        copyAssetTree(
            assetManager = context.assets,
            assetPath = assetsPath,
            target = targetFile
        )
        return targetFile.path
    }

    private fun copyAssetTree(assetManager: AssetManager, assetPath: String, target: File) {
        val children = assetManager.list(assetPath)
        // An asset path with no listed children is copied as a single file.
        if (children.isNullOrEmpty()) {
            target.parentFile?.mkdirs()
            // An existing file with nonzero length is reused, while a zero-length leftover is
            // rewritten.
            if (!target.exists() || target.length() <= 0L) {
                val tmp = File(target.parentFile, "${target.name}.tmp")
                assetManager.open(assetPath).use { input ->
                    tmp.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                // renameTo reports failure by returning false rather than throwing, so the
                // temporary file is removed and the error is raised here.
                if (!tmp.renameTo(target)) {
                    tmp.delete()
                    throw IOException("Cannot move model file to ${target.path}")
                }
            }
            return
        }

        // The directory is created before recursing so that each child file's parent already
        // exists.
        target.mkdirs()
        children.forEach { child ->
            copyAssetTree(
                assetManager = assetManager,
                assetPath = "$assetPath/$child",
                target = File(target, child)
            )
        }
    }
}
