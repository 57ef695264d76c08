/*
 * Runs one of several deferred actions as an RxJava Action, picked by the integer kind, with
 * target and argument cast to the types that kind expects. Kind 1 reports a gallery recovery flag.
 * Kind 3 only logs a prompter file name. Any other kind pushes updated prompter content into a
 * view model. Kind 2 starts video stabilization: it backs up the source, picks an optional output
 * resolution and updates the manager's stabilizing paths and listeners. It then dispatches the
 * task on one path or falls back to the source.
 */
package app.task2

import android.content.SharedPreferences
import android.text.TextUtils
import com.dravelio.glasses.home.media.stabilize.FfmpegStabilizeVideoTask
import app.binding.DeviceCache
import app.bluetooth.BtConnectionRegistry
import io.reactivex.rxjava3.functions.Action
import app.log.AppLog
import app.media3.MediaUtils
import app.prefs2.PrefsHolder
import com.dravelio.base.db.bean.PrompterContent
import com.dravelio.glasses.home.media.stabilize.GalleryRecoveryCallback
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils
import com.dravelio.glasses.home.media.stabilize.StabilizeAcceptor
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import com.dravelio.glasses.home.media.stabilize.StabilizeTask
import prompter.PrompterVm
import remote.BindingAdapters
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class DispatchTask(val kind: Int, val target: Any?, val argument: Any?) : Action {

    override fun run() {
        when (kind) {
            1 -> (target as GalleryRecoveryCallback).onFinalized((argument as AtomicBoolean).get())
            2 -> {
                val stabilizeTask = argument as StabilizeTask
                val id = stabilizeTask.taskId
                val stabilizeManager = target as StabilizeManager
                try {
                    // A failed backup is only logged, and the task still goes on to dispatch.
                    MediaStabilizeUtils.backupOriginal(stabilizeTask)
                } catch (e: RuntimeException) {
                    AppLog.logTrace("backup original video data failed, taskId = $id, error = ${e.message}")
                }
                // A finished task skips the resolution and path bookkeeping. It is dispatched on
                // the "img" path with software fallback off and no resolution.
                if (stabilizeTask.isFinished()) {
                    stabilizeTask.softwareFallback = false
                    stabilizeTask.resolution = null
                    BindingAdapters.dispatchStabilize(stabilizeTask, "img")
                } else {
                    val isStabilizationEnabled = DeviceCache.isVideoStabilizationEnabled()
                    val manager = BtConnectionRegistry.manager
                    val isReady = manager.isReady()
                    val sourcePath = stabilizeTask.sourcePath
                    // A target resolution is looked up only while the connection manager is ready.
                    // Orientation 3 yields none, orientation 2 reads the portrait size key and any
                    // other value reads the default key. The pair is kept only when
                    // isStrictUpscale accepts it for this source, so with the manager not ready
                    // the resolution is always null.
                    val resolution = if (isReady) {
                        val orientation = FfmpegStabilizeVideoTask.orientation(sourcePath)
                        if (orientation != 3) {
                            val pair = if (orientation == 2) DeviceCache.parseSizePair("server_bk_video_diff_portrait")
                                       else DeviceCache.parseSizePair("server_bk_video_diff")
                            if (FfmpegStabilizeVideoTask.isStrictUpscale(pair, sourcePath)) pair else null
                        } else null
                    } else null

                    val stabilizingPaths = stabilizeManager.stabilizingSources
                    // With stabilization switched off, the path is unmarked. Listeners get a
                    // StabilizeAcceptor with 0 only when remove finds the path, so a path that was
                    // never marked triggers no notification.
                    if (!isStabilizationEnabled) {
                        val normalizedPath = MediaUtils.normalizeMediaPath(sourcePath)
                        if (stabilizingPaths.remove(normalizedPath)) {
                            AppLog.logMessage("clear stabilizing, taskId = $id, reason = switch_disabled_at_start, path = $sourcePath")
                            val snapshot = stabilizeManager.stabilizeListeners
                            if (snapshot.isNotEmpty()) {
                                snapshot.forEach(StabilizeAcceptor(stabilizeTask, 0))
                            }
                        }
                        // Disabled mode can still upscale: interpolation runs with the source as
                        // both input and output when a resolution was found and the file is
                        // usable. Otherwise the task falls back to the source with a reason naming
                        // the cause.
                        stabilizeTask.softwareFallback = true
                        stabilizeTask.resolution = resolution?.clone()
                        if (isReady && resolution != null) {
                            val strategy = FfmpegStabilizeVideoTask(2)
                            if (!FfmpegStabilizeVideoTask.isUsableFile(File(sourcePath))) {
                                StabilizeManager.getInstance().fallbackToSource(stabilizeTask, "resolution_input_invalid")
                            } else {
                                strategy.interpolateResolution(stabilizeTask, sourcePath, sourcePath)
                            }
                        } else {
                            stabilizeManager.fallbackToSource(stabilizeTask, "stabilization_disabled_no_target")
                        }
                    } else {
                        // Tasks needing interpolation are not marked as stabilizing. When add
                        // returns false the path was already marked, so the log line is written
                        // once per path.
                        if (!stabilizeTask.needsInterpolation) {
                            val normalizedPath = MediaUtils.normalizeMediaPath(sourcePath)
                            if (stabilizingPaths.add(normalizedPath)) {
                                AppLog.logMessage("mark stabilizing, taskId = $id, reason = switch_enabled_at_start, path = $sourcePath")
                            }
                        }
                        stabilizeTask.softwareFallback = false
                        stabilizeTask.resolution = resolution?.clone()
                        // When the manager is not ready, the server_video_type preference decides
                        // the path. "bk_video" sends ffmpeg, otherwise a non-empty target path
                        // sends gyro, and anything else sends img.
                        if (manager.isReady()) {
                            BindingAdapters.dispatchStabilize(stabilizeTask, "ffmpeg")
                        } else {
                            val videoType = (PrefsHolder.prefs.preferences as SharedPreferences).getString("server_video_type", "")
                            AppLog.logInfoDefault("StabilizeTaskHelper, createStabilizeVideo videoType = $videoType")
                            if (!TextUtils.isEmpty(videoType) && "bk_video" == videoType) {
                                BindingAdapters.dispatchStabilize(stabilizeTask, "ffmpeg")
                            } else if (!TextUtils.isEmpty(stabilizeTask.targetPath)) {
                                BindingAdapters.dispatchStabilize(stabilizeTask, "gyro")
                            } else {
                                BindingAdapters.dispatchStabilize(stabilizeTask, "img")
                            }
                        }
                    }
                }
            }
            3 -> {
                val content = target as PrompterContent
                AppLog.logDebug("PrompterListVm", "confirmGlassFileNames: id=${content.id}, name=${argument as String?}")
            }
            else -> {
                val vm = target as PrompterVm
                val updated = argument as PrompterContent
                // An empty glass file name leaves the current title unchanged. The live content is
                // replaced and the list reloaded either way.
                if (!TextUtils.isEmpty(updated.getGlassFileName())) {
                    vm.resolvedTitle = updated.getGlassFileName()
                }
                vm.contentLive.setValue(updated)
                vm.loadPrompterContents()
                AppLog.logDebug("PrompterVm", "updateContent success")
            }
        }
    }
}
