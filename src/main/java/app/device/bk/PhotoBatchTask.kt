/*
 * Holds one long and one object, and each callback casts the object to whatever class that
 * callback expects. The companion prepares imported photos: it validates the file, backs up the
 * original, can stage a landscape temp copy, runs stamp processing, then validates again and logs
 * how long each phase took. publishReadyPhotos builds media items under the stamp cache's write
 * lock and publishes them. The connection callbacks update the imaging OTA tracker and release the
 * session. The Single callbacks push grouped media into MediaSelectViewModel, but only while the
 * cache version still matches.
 */
package app.device.bk

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import app.task.ActionRunnable

import app.db.dao.ZipAudioHolder

import app.databinding.SettingsEditBinding

import app.enhance.EnhanceConfigManager
import app.enhance.ImageEnhanceRouter

import app.ui.dialog.PermissionCallback

import app.audio.record.ActionDispatcher

import media.download.DownloadHolder

import app.util4.appContext
import app.util4.backupImportedOriginals
import app.util4.deleteTempFiles
import app.util4.getLandscapeTempFile
import app.util4.getPortraitTempFile
import app.util4.isJpegFile
import app.util4.needsCrop

import app.log.AppLog

import app.reminder.StateNames

import app.home.MediaTaskObserver

import app.p2p.ConnectionListener
import app.p2p.NetworkBinder

import app.listeners.MemoryDetailFragment

import gallalin.ExecutorTask

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.dravelio.base.utils.FileMover
import com.dravelio.base.utils.FileUtils
import com.dravelio.base.utils.MediaGalleryPublisher
import com.dravelio.base.utils.ValidationStatus
import com.dravelio.glasses.bean.GroupedMediaResult
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.ImageStampCache
import com.dravelio.glasses.home.media.MediaItemCache
import com.dravelio.glasses.home.media.MediaSelectViewModel
import com.dravelio.glasses.home.media.PendingMediaItem

import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

/**
 * Holds a long and an object whose meaning depends on [type]; with type 6 it is a 64-bit
 * bucket whose [target] chains the next bucket.
 */
class PhotoBatchTask : ConnectionListener, PermissionCallback, SingleObserver<Any>, com.google.android.gms.tasks.OnFailureListener {
    @JvmField
    val type: Int
    @JvmField
    var bits: Long = 0L
    @JvmField
    var target: Any? = null

    constructor(type: Int) {
        this.type = type
        // Type 13 gets a synchronized list as target; every other type leaves target null and bits
        // 0.
        when (type) {
            13 -> this.target = Collections.synchronizedList(ArrayList<Any?>())
            else -> this.bits = 0L
        }
    }

    constructor(bits: Long, target: Any?, type: Int) {
        this.type = type
        this.bits = bits
        this.target = target
    }

    /**
     * Same fields as the previous constructor with the first two parameters swapped, so the
     * argument order selects the overload.
     */
    constructor(target: Any?, bits: Long, type: Int) {
        this.type = type
        this.target = target
        this.bits = bits
    }

    companion object {

        @JvmStatic
        fun prepareAndValidatePhoto(pending: PendingMediaItem): Boolean {
            val cacheKey = pending.cacheKey
            if (!cacheKey.isUpToDate()) return false
            val validateStartedAt = SystemClock.elapsedRealtime()
            val status = FileUtils.validateImage(pending.file, true)
            val validatedAt = SystemClock.elapsedRealtime()
            val item = pending.pending
            // VALID continues. RETRY returns false without acknowledging, so the file stays
            // pending for another attempt; any other status acknowledges the path to the download
            // session first.
            if (status != ValidationStatus.VALID) {
                if (status != ValidationStatus.RETRY) {
                    DownloadHolder.session.acknowledgePendingFiles(listOf(item.getPath()))
                }
                return false
            }

            val originalBackupResult = backupImportedOriginals(listOf(pending.file.absolutePath))
            val importedOriginalPaths = originalBackupResult.items
            // A file counts as imported only if the backup did not list its path; when the backup
            // result contains the path, the filtered list is empty and imported becomes false.
            val importedOriginals = listOf(pending.file).filter {
                !importedOriginalPaths.contains(it.absolutePath)
            }
            pending.imported = importedOriginals.isNotEmpty()
            val backupFinishedAt = SystemClock.elapsedRealtime()

            // Every condition must hold, and they short-circuit left to right, so needsCrop reads
            // the file only after the device, key and config checks pass.
            val shouldHandleLandscape = pending.imported &&
                !item.isBkDevice() &&
                item.isPhotoPortrait() &&
                item.hasDeviceAddress() &&
                item.getIdentityKey() == ImageEnhanceRouter.currentDeviceKey() &&
                EnhanceConfigManager.INSTANCE.awaitConfigFile(0L) != null &&
                pending.file.isJpegFile &&
                needsCrop(pending.file)
            if (shouldHandleLandscape) {
                var sourceCopied = false
                val source = pending.file
                if (source != null && source.isFile && source.isJpegFile) {
                    val portraitSource = getLandscapeTempFile(source)
                    if (portraitSource != null && portraitSource.parentFile != null) {
                        // Copy into a temporary file first, then move it over the portrait source.
                        val tempCopy = File(portraitSource.parentFile, ".tmp_aw_landscape_copy_" + source.name)
                        // Copies in 8192-byte chunks and syncs the descriptor, so the length
                        // comparison and move below see fully written data.
                        val streamCopied = try {
                            FileInputStream(source).use { input ->
                                FileOutputStream(tempCopy, false).use { output ->
                                    val buffer = ByteArray(8192)
                                    while (true) {
                                        val read = input.read(buffer)
                                        if (read == -1) {
                                            break
                                        }
                                        output.write(buffer, 0, read)
                                    }
                                    output.fd.sync()
                                }
                            }
                            true
                        } catch (e: IOException) {
                            false
                        } catch (e: RuntimeException) {
                            false
                        }
                        if (!streamCopied) {
                            tempCopy.delete()
                        } else if (tempCopy.length() == source.length() && FileMover.move(tempCopy, portraitSource)) {
                            try {
                                // The portrait temp file acts as a marker. If it is missing and
                                // cannot be created, the moved copy is deleted and sourceCopied
                                // stays false.
                                if (!getPortraitTempFile(source)!!.exists() &&
                                    !getPortraitTempFile(source)!!.createNewFile()
                                ) {
                                    portraitSource.delete()
                                } else {
                                    sourceCopied = true
                                }
                            } catch (e: IOException) {
                                portraitSource.delete()
                            } catch (e: RuntimeException) {
                                portraitSource.delete()
                            }
                        } else {
                            tempCopy.delete()
                        }
                    }
                }
                // On any failure the temp files are removed and imported is reset, but
                // shouldHandleLandscape stays true and is still passed to the runnable below.
                if (!sourceCopied) {
                    AppLog.logWarn(
                        "ImportedPhotoBatch",
                        "event=aw_portrait_source_copy_failed,file=${pending.file.name}",
                    )
                    deleteTempFiles(pending.file)
                    pending.imported = false
                }
            }

            // A one-element array lets the runnable raise a stop flag that is read after
            // runWithStamp returns.
            val processingStopped = booleanArrayOf(false)
            ImageStampCache.runWithStamp(
                cacheKey,
                ActionRunnable(pending, shouldHandleLandscape, processingStopped),
            )

            // If the key went stale during processing, temp files are removed only when the
            // landscape path was taken; a stop request below removes them in every case.
            if (!cacheKey.isUpToDate()) {
                if (shouldHandleLandscape) {
                    deleteTempFiles(pending.file)
                }
                return false
            }
            if (processingStopped[0]) {
                deleteTempFiles(pending.file)
                return false
            }
            val croppedAt = SystemClock.elapsedRealtime()

            // Rechecks the key because processing may have outdated it; an invalid result cleans
            // landscape temps and is returned as false.
            val isValid = cacheKey.isUpToDate() && FileUtils.isValidImage(pending.file, true)
            if (!isValid) {
                if (shouldHandleLandscape) {
                    deleteTempFiles(pending.file)
                }
            }
            // The builder ends at the finalValidationMs key, and the time since croppedAt is
            // passed as a separate argument.
            StateNames.logLongWithBuilder(
                StringBuilder().apply {
                    append("event=photo_prepared,file=").append(pending.file.name)
                    append(",validationMs=").append(validatedAt - validateStartedAt)
                    append(",backupMs=").append(backupFinishedAt - validatedAt)
                    append(",cropMs=").append(croppedAt - backupFinishedAt)
                    append(",finalValidationMs=")
                },
                SystemClock.elapsedRealtime() - croppedAt,
                "ImportedPhotoBatch",
            )
            return isValid
        }

        @JvmStatic
        fun logDeliveryFailure(error: Exception) {
            AppLog.logErrorWithThrowable(
                "ImportedPhotoBatch",
                "event=photo_delivery_failed,error=${error.javaClass.simpleName}",
                error,
            )
        }
    }

    /**
     * Records bits (used later as the start timestamp and batch id) and keeps a gallery publisher
     * as target.
     */
    constructor(bits: Long) {
        this.type = 7
        this.bits = bits
        this.target = MediaGalleryPublisher(appContext.applicationContext)
    }

    /**
     * Only items whose key is current and whose file exists are added, yet the logged count is the
     * full list size. For example, 5 items with 2 stale add 3 and log count=5.
     */
    fun publishReadyPhotos(items: ArrayList<PendingMediaItem>) {
        val publishStartedAt = bits
        synchronized(ImageStampCache.writeLock) {
            val readyItems = items.filter {
                it.cacheKey.isUpToDate() && it.file.isFile
            }.map {
                com.bumptech.glide.MediaStorageHelpers.buildMediaItem(it.file, ActionDispatcher(19))
            }
            MediaItemCache.addItems(ArrayList(readyItems))
        }
        // Posted to the main looper after the write lock has been released.
        Handler(Looper.getMainLooper()).post(ExecutorTask(5))
        AppLog.logDebug(
            "ImportedPhotoBatch",
            "event=photo_ready_published,id=" +
                java.lang.Long.toHexString(publishStartedAt) +
                ",count=" + items.size +
                ",elapsedMs=" + (SystemClock.elapsedRealtime() - publishStartedAt),
        )
    }

    /**
     * With a session id, nothing happens, including the Wi-Fi notification, unless that setup is
     * still active.
     */
    override fun onReady() {
        val sessionId = bits
        if (sessionId != -1L) {
            if (!(target as BkDeviceController).imagingOtaController.isSetupActive(sessionId)) {
                return
            }
            val tracker = (target as BkDeviceController).imagingOtaController
            val currentSessionId = bits
            synchronized(tracker.lock) {
                // Under the tracker lock, state 2 or 3 moves to 4 only if the tracker's generation
                // still equals this session, so a newer session's state is left alone.
                if (tracker.generation == currentSessionId) {
                    val state = tracker.state
                    if (state == 2 || state == 3) {
                        tracker.state = 4
                    }
                }
            }
            (target as BkDeviceController).releaseSession(bits)
        }
        NetworkBinder.liveUrlHolder.notifyWifiConnectionChanged(true)
    }

    /**
     * Registers the disposable with the view model.
     */
    override fun onSubscribe(disposable: Disposable) {
        (target as MediaSelectViewModel).addDisposable(disposable)
    }

    /**
     * Stores bits as the fragment's pending alarm time.
     */
    override fun onOpenSettings() {
        (target as MemoryDetailFragment).pendingAlarmTime = bits
    }

    /**
     * Clears the reminder and turns the switch back off.
     */
    override fun onCancel() {
        val fragment = target as MemoryDetailFragment
        fragment.viewModel.setReminder(0L, false)
        (fragment.binding as SettingsEditBinding).toggleSwitch.setChecked(false)
    }

    /**
     * Mirrors onReady. An inactive setup returns early without notifying; otherwise the setup is
     * finished with the failure message and the session released before Wi-Fi is reported as
     * false.
     */
    override fun onConnectFailed() {
        val sessionId = bits
        if (sessionId != -1L) {
            val manager = target as BkDeviceController
            if (!manager.imagingOtaController.isSetupActive(sessionId)) {
                return
            }
            manager.imagingOtaController.finishSetup(sessionId, "P2P connection failed")
            manager.releaseSession(sessionId)
        }
        NetworkBinder.liveUrlHolder.notifyWifiConnectionChanged(false)
    }

    override fun onError(e: Throwable) {
        // Logged under the view model's tag with a fixed text prefix.
        val tag = (target as MediaSelectViewModel).tag
        StateNames.logThrowableWithBuilder(e, StringBuilder("\u5a92\u4f53\u6587\u4ef6\u5217\u8868\u5206\u7c7b\u9519\u8bef:"), tag)
    }

    /**
     * Writes bits into the AtomicLong held in the holder's secondary field.
     */
    override fun onFailure(e: Exception) {
        ((target as ZipAudioHolder).secondary as AtomicLong).set(bits)
    }

    override fun onSuccess(value: Any) {
        val result = value as GroupedMediaResult
        // A result whose version differs from the cache's current version is dropped, so an
        // outdated grouping cannot overwrite newer data.
        if (bits == MediaItemCache.getVersion()) {
            val photoItems = result.getImageItems()
            val viewModel = target as MediaSelectViewModel
            MediaSelectViewModel.resolveStablePaths(viewModel, photoItems)
            MediaSelectViewModel.resolveStablePaths(viewModel, result.getVideoItems())
            viewModel.mediaItems.setValue(result.getAllItems())
            viewModel.pendingItems.setValue(result.getImageItems().toList())
            val videoData = viewModel.selectedItems
            videoData.setValue(result.getVideoItems().toList())
            // Reads back the video list that was just set, to decide whether any durations need
            // looking up.
            val videoItems = videoData.getValue() as List<MediaItem>?
            if (videoItems != null && !videoItems.isEmpty()) {
                // The LinkedHashSet drops duplicate paths and keeps their first-seen order.
                val paths = LinkedHashSet<Any?>()
                for (item in videoItems) {
                    if (com.bumptech.glide.MediaExportHelpers.needsDurationLookup(item)) {
                        paths.add(item.getPath())
                    }
                }
                if (!paths.isEmpty()) {
                    // Paths are split into chunks, and concatMapSingle runs one chunk at a time in
                    // order; results are observed on the main thread by MediaTaskObserver.
                    Observable.fromIterable(com.bumptech.glide.MediaExportHelpers.splitIntoChunks(ArrayList(paths)))
                        .concatMapSingle { batch -> ActionDispatcher(27).apply(batch) as Single<Any> }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(MediaTaskObserver(viewModel))
                }
            }
        }
    }

}
