/*
 * Collects unrelated static helpers: deleting image files and reporting the outcome, turning
 * drawables into colour lists, building OkHttp clients with 60-second timeouts, caching the
 * instant-app check, interleaving strings, showing a text popup and zigzag decoding. The abstract
 * methods declare text-field behaviour that subclasses supply, and no static helper here calls
 * them. The only shared state is the context and instant-app answer cached in the companion, which
 * isInstantApp2 reads and writes under the class lock.
 */
package app.media.util

import app.format.LogFormatter
import androidx.core.content.ContextCompat
import auth.BackgroundTask
import com.dravelio.glasses.R
import com.dravelio.glasses.home.media.MediaSelectionState
import app.http.RetryInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import androidx.appcompat.content.res.AppCompatResources
import app.log.AppLog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import java.io.File
import java.util.LinkedHashSet


abstract class MediaUtils {
    abstract fun isOverlayEnabled(): Boolean
    abstract fun setSingleLine(singleLine: Boolean)
    abstract fun setPasswordVisible(visible: Boolean)
    abstract fun setTransformationMethod(transformationMethod: TransformationMethod?): TransformationMethod
    abstract fun applyFilters(filters: Array<InputFilter>): Array<InputFilter>


    companion object {

        // This is the context whose instant-app answer is held in instantAppCache. It is compared
        // by identity, so a different application context forces a new query.
        @JvmField
        var appContext: Context? = null

        // Holds the cached instant-app result. Null means there is no valid answer, and a value
        // only counts when appContext matches.
        @JvmField
        var instantAppCache: Boolean? = null

        @JvmStatic
        fun copySevenLongs(retval: Int, wide: LongArray, output: LongArray) {
            // Copies wide[0..6] into output[retval..retval+6]. wide needs seven entries and output
            // needs retval + 7 entries, otherwise the call throws. With retval 3, output[3]
            // through output[9] are overwritten.
            output[retval] = wide[0]
            output[retval + 1] = wide[1]
            output[retval + 2] = wide[2]
            output[retval + 3] = wide[3]
            output[retval + 4] = wide[4]
            output[retval + 5] = wide[5]
            output[retval + 6] = wide[6]
        }

        @JvmStatic
        fun deleteImages(
            imagePaths: LinkedHashSet<String>,
            outputDirectory: String?
        ): MediaSelectionState {
            val failedPaths = LinkedHashSet<String>()
            val deletedPaths = LinkedHashSet<String>()
            var deletedCount = 0
            var skippedCount = 0
            for (imagePath in imagePaths) {
                val imageFile = File(imagePath)
                var imageDeleted = false
                try {
                    // A path that no longer exists counts as skipped but is still listed in
                    // deletedPaths. imageDeleted stays false, so its folder is left alone.
                    if (!imageFile.exists()) {
                        skippedCount++
                        deletedPaths.add(imagePath)
                        imageDeleted = false
                    } else {
                        // delete() can return false even though the file is gone. Checking
                        // exists() again counts that case as a success.
                        imageDeleted = imageFile.delete() || !imageFile.exists()
                        if (imageDeleted) {
                            deletedCount++
                            deletedPaths.add(imagePath)
                        } else {
                            failedPaths.add(imagePath)
                        }
                    }
                } catch (_: SecurityException) {
                    failedPaths.add(imagePath)
                }
                // Failures from both the delete result and a SecurityException arrive here. They
                // are logged, and folder cleanup is skipped.
                if (failedPaths.contains(imagePath)) {
                    AppLog.logTrace("ImageDeleteHelper local delete failed: $imagePath")
                    continue
                }
                val parentDirectory = imageFile.parentFile
                // File.delete() on a directory that still holds files returns false, so only an
                // empty parent is removed. The output directory is spared only when its string
                // matches the parent's absolutePath exactly.
                if (imageDeleted && parentDirectory != null && parentDirectory.absolutePath != outputDirectory) {
                    try {
                        parentDirectory.delete()
                    } catch (_: SecurityException) {
                        AppLog.logWarnDefault("ImageDeleteHelper empty directory cleanup failed: $parentDirectory")
                    }
                }
            }
            // Each input path lands in exactly one of skipped, deleted or failed, so those three
            // counts add up to the input size.
            return MediaSelectionState(
                imagePaths,
                deletedPaths,
                failedPaths,
                deletedCount,
                skippedCount
            )
        }

        @JvmStatic
        fun toColorStateList(drawable: Drawable?): ColorStateList? {
            // A ColorDrawable becomes a single-colour list, and a ColorStateListDrawable on API 29
            // and up returns its own list. Any other drawable, or null, yields null.
            return if (drawable is ColorDrawable) {
                ColorStateList.valueOf(drawable.color)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && drawable is ColorStateListDrawable) {
                drawable.colorStateList
            } else {
                null
            }
        }

        @JvmStatic
        fun getDrawable(context: Context, resId: Int): Drawable? {
            return AppCompatResources.getDrawable(context, resId)
        }

        @JvmStatic
        fun createHttpClientBuilder(): OkHttpClient = OkHttpClient.Builder().apply {
            // Connect, read and write timeouts are all 60 seconds. createRetryHttpClient repeats
            // these settings and adds RetryInterceptor.
            connectTimeout(60L, TimeUnit.SECONDS)
            readTimeout(60L, TimeUnit.SECONDS)
            writeTimeout(60L, TimeUnit.SECONDS)
        }.build()

        @JvmStatic
        fun createRetryHttpClient(): OkHttpClient = OkHttpClient.Builder().apply {
            connectTimeout(60L, TimeUnit.SECONDS)
            readTimeout(60L, TimeUnit.SECONDS)
            writeTimeout(60L, TimeUnit.SECONDS)
            addInterceptor(RetryInterceptor())
        }.build()

        @JvmStatic
        fun hasInputType(editText: EditText): Boolean {
            return editText.inputType != 0
        }

        @JvmStatic
        fun isInstantApp2(context: Context): Boolean {
            // The class lock keeps the check, the query and the store of both cached fields
            // together. The return inside the inline block exits the whole function with the
            // cached value.
            return synchronized(MediaUtils::class.java) {
                val applicationContext = context.applicationContext
                val cachedContext = appContext
                if (cachedContext != null) {
                    val cachedInstantApp = instantAppCache
                    if (cachedInstantApp != null && cachedContext === applicationContext) {
                        return cachedInstantApp
                    }
                }
                // The cache is cleared first, so if isInstantApp throws, no stale answer remains
                // for the old context.
                instantAppCache = null
                val result = applicationContext.packageManager.isInstantApp
                instantAppCache = result
                appContext = applicationContext
                result
            }
        }

        @JvmStatic
        fun throwMissingSavedState(key: String) {
            throw IllegalArgumentException(
                LogFormatter.concat(
                    "No valid saved state was found for the key '",
                    key,
                    "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."
                )
            )
        }

        @JvmStatic
        fun interleave(first: String, second: String): String {
            val stringBuilder = StringBuilder(first.length + second.length)
            val lengthDifference = first.length - second.length
            // first must be the same length as second or exactly one longer. For example, "ace"
            // and "bd" give "abcde", while "ab" and "abc" are rejected.
            if (lengthDifference < 0 || lengthDifference > 1) {
                throw IllegalArgumentException("Invalid input received")
            }
            for (index in first.indices) {
                stringBuilder.append(first[index])
                if (second.length > index) {
                    stringBuilder.append(second[index])
                }
            }
            return stringBuilder.toString()
        }

        @JvmStatic
        fun showPopup(view: View, message: String?, error: Int) {
            if (TextUtils.isEmpty(message)) {
                return
            } else {
                val context: Context = view.getContext()
                val inflate: View =
                    LayoutInflater.from(context).inflate(R.layout.popup_text_view, null)
                val textView = inflate.findViewById<View>(R.id.popup_text_view) as TextView
                textView.setText(message)
                textView.setTextColor(ContextCompat.getColor(context, error))
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. With touch, outside touch and focus
                // all disabled, the popup takes no input.
                val popupWindow = PopupWindow(inflate, -2, -2)
                popupWindow.isTouchable = false
                popupWindow.isOutsideTouchable = false
                popupWindow.isFocusable = false
                // Showing the popup is handed to BackgroundTask, which is posted to the view's
                // message queue.
                view.post(
                    BackgroundTask(
                        view,
                        context,
                        popupWindow,
                        inflate,
                        17
                    )
                )
            }
        }

        // Decodes a zigzag-encoded int
        @JvmStatic
        fun decodeZigZag(value: Int): Int {
            // Maps 0, 1, 2, 3, 4 to 0, -1, 1, -2, 2. For 3: 3 ushr 1 is 1, -(3 and 1) is -1, and 1
            // xor -1 gives -2.
            return value ushr 1 xor -(value and 1)
        }

        // Decodes a zigzag-encoded long
        @JvmStatic
        fun decodeZigZagLong(value: Long): Long {
            return value ushr 1 xor -(value and 1L)
        }
    }
}
