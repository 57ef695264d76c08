/*
 * Routes UI, permission, Rx and vision-capture callbacks to one target object, casting target to
 * whatever type each callback expects. A delegate therefore works only for the callbacks that
 * match the object it was built with. kind is read only by onClick, to pick which fragment type
 * target is cast to. The vision path takes a pending entry off the manager's queue and checks its
 * generation. For a current one it prepares the session and event registry when needed, attaches
 * the photo to the matching event and posts the file as a multipart upload, then re-arms photo
 * waiting.
 */
package app.media2

import android.content.Intent
import android.widget.Toast
import app.task.AiRuntime
import app.task.CallbackAdapter
import app.base.activity.BaseFragment
import io.reactivex.rxjava3.disposables.Disposable
import okio.ByteString.Companion.encodeUtf8
import com.dravelio.glasses.conn.listener.CRPAIEventChangeListener
import app.memory.DaoHolder
import app.glasses.GlassesManager
import app.home.HomeFragment
import okhttp3.MultipartBody
import app.log.AppLog
import app.notification.NotificationAccess
import io.reactivex.rxjava3.core.SingleObserver
import okhttp3.RequestBody.Companion.asRequestBody
import app.scanning.ScanRequest
import okhttp3.Request
import app.upload.UploadClient
import app.util4.logAnalyticsEvent
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment
import com.dravelio.glasses.device.notification.ui.NotificationActivity
import com.dravelio.glasses.home.setting.SettingDebugActivity
import com.dravelio.glasses.users.guide.GuideScanningActivity
import vision.capture.VisionCallback
import vision.capture.VisionManager
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import ui.dialog.ClickHandler

/**
 * Every method casts target anew, so pairing a target with the wrong callback throws
 * ClassCastException when that callback runs, not at construction.
 */
class TaggedDelegate : ClickHandler, SingleObserver<Any> {
    override fun onClick() {
        // kind 1 casts target to BaseFragment; every other value, including 0, casts it to
        // DialogueStartFragment. Either way the enable-Bluetooth request is launched only when the
        // adapter is reported off.
        when (kind) {
            1 -> if (!GlassesManager.instance.isBluetoothEnabled()) {
                (target as BaseFragment).startActivity(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"))
            }
            else -> if (!GlassesManager.instance.isBluetoothEnabled()) {
                (target as DialogueStartFragment).startActivity(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"))
            }
        }
    }

    fun onConfirm() = (target as HomeFragment).startImport()


    /**
     * Same as onConfirm, but first records the home_import analytics event with a null first
     * argument.
     */
    fun onImport() {
        logAnalyticsEvent(null, "home_import")
        (target as HomeFragment).startImport()
    }

    /**
     * Disables the selected notification item; with no item selected nothing happens.
     */
    fun onDenied() {
        val item = (target as NotificationActivity).selectedItem
        if (item != null) {
            item.setEnable(false)
        }
    }

    fun onGranted() = NotificationAccess.open(target as NotificationActivity)

    /**
     * Hands the subscription to the debug activity's scheduler via add.
     */
    override fun onSubscribe(disposable: Disposable) {
        (target as SettingDebugActivity).scheduler.add(disposable)
    }

    /**
     * Error and success are reported only through a short toast on the debug activity; the value
     * passed to onSuccess is ignored.
     */
    override fun onError(e: Throwable) = Toast.makeText(target as SettingDebugActivity, "删除失败", Toast.LENGTH_SHORT).show()

    override fun onSuccess(o1: Any) {
        Toast.makeText(target as SettingDebugActivity, "删除成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Clears permissionRequesting, then shows the enable dialog; the request and result list are
     * not read.
     */
    fun onPartial(request: ScanRequest, results: ArrayList<*>) {
        val activity = target as GuideScanningActivity
        activity.permissionRequesting = false
        GuideScanningActivity.showEnableDialog(activity)
    }

    /**
     * Logs both lists, then disables the selected item just as onDenied does.
     */
    fun onPartialGranted(grantedResults: ArrayList<*>, deniedResults: ArrayList<*>) {
        AppLog.logMessage("onPartialGranted: grantedPermissions = $grantedResults, deniedPermissions = $deniedResults")
        val item = (target as NotificationActivity).selectedItem
        if (item != null) {
            item.setEnable(false)
        }
    }

    fun uploadVisionPhoto(file: File) {
        // Each call consumes one pending entry, whose generation ties this photo to the capture
        // that asked for it.
        val pending = (target as VisionManager).generationQueue.take()
        val generation = pending.generation
        // Streaming entries notify the session before the staleness check, so this happens even
        // for a photo that is then ignored; a null session skips it.
        if (pending.stream) {
            (target as VisionManager).visionSession?.notifyReady(generation, "completed")
        }
        // A stale generation skips the upload but still re-arms waiting with the same pending
        // entry.
        if (!(target as VisionManager).isCurrentGeneration(generation)) {
            AppLog.logMessage("ignore stale vision photo: generation=$generation")
            VisionManager.startWaitingPhoto(target as VisionManager, pending)
            return
        }
        val sessionTaskId = (target as VisionManager).visionSession.count
        // Stream captures reuse the session count and non-stream ones use the fixed id 100_000.
        // Example: a stream entry with count 7 gives 7.
        val videoTaskId = if (pending.stream) sessionTaskId else 100_000
        // Generation is checked again after the count is read. If it is stale here, the upload is
        // skipped, but the re-arm at the end still runs.
        if (!(target as VisionManager).isCurrentGeneration(generation)) {
            AppLog.logMessage("ignore stale vision upload start: generation=$generation")
        } else {
            AppLog.logMessage("vision upload file: ${file.path}")
            // Runs whenever the id equals 100_000, which covers every non-stream capture.
            if (videoTaskId == 100_000) {
                val defaultPrompt = "你是一个专业的智能助手，你的任务是根据用户的问题和图片内容，提供准确、详细的回答。"
                AppLog.logMessage("vision default prompt: $defaultPrompt")
                (target as VisionManager).systemPrompt = defaultPrompt
                // photoRequested and photoPending are written together under the manager's lock.
                synchronized(target as VisionManager) {
                    (target as VisionManager).photoRequested = true
                    (target as VisionManager).photoPending = false
                }
                val registry = DaoHolder.dao
                // Clears the id from both registry collections, then looks it up again and sets
                // type 2 only if an event is still found.
                synchronized(registry) {
                    (registry.eventsById as HashMap<Any?, Any?>).remove(Integer.valueOf(videoTaskId))
                    (registry.activeIds as HashSet<Any?>).remove(videoTaskId)
                }
                synchronized(registry) {
                    val event = registry.findEvent(videoTaskId)
                    if (event != null) {
                        event.setType(2)
                    }
                }
                (target as VisionManager).visionSession.count = videoTaskId
                // waitingPhoto is true only while session start runs; the finally clears it even
                // if start throws.
                synchronized(target as VisionManager) {
                    (target as VisionManager).waitingPhoto = true
                }
                try {
                    (target as VisionManager).visionSession.start(generation)
                    synchronized(target as VisionManager) {
                        // photoPending is set only if photoRequested is still true after start
                        // returns.
                        if ((target as VisionManager).photoRequested) (target as VisionManager).photoPending = true
                    }
                } finally {
                    synchronized(target as VisionManager) {
                        (target as VisionManager).waitingPhoto = false
                    }
                }
            }
            val registry = DaoHolder.dao
            val photoPath = file.path
            // Under the registry lock the event gets the photo path and a registered listener is
            // told of the change; with no event, no one is notified.
            synchronized(registry) {
                val event = registry.findEvent(videoTaskId)
                if (event != null) {
                    event.setAttachment(photoPath)
                    val listener = registry.listener as CRPAIEventChangeListener?
                    if (listener != null) {
                        listener.onEventChange(event)
                    }
                }
            }
            // The server address setting, when given, points the upload at the app's server.
            val wsUrl = AiRuntime.controller.config.baseUrlOverride ?: if (AiRuntime.controller.config.debug) "wss://dev.example/" else "wss://api.example/"
            // Plain string concatenation, so the endpoint is joined directly onto whatever base
            // was chosen.
            val httpUrl = "${wsUrl}api/v1/upload"
            AppLog.logMessage("vision upload url: $httpUrl")
            val uploadPath = file.path
            // The callback carries the generation so upload results stay tied to this capture.
            val callback = VisionCallback(target as VisionManager, generation)
            // The shared client is created lazily on first upload.
            if (UploadClient.client == null) {
                UploadClient.init()
            }
            val uploadFile = File(uploadPath)
            // A missing path or a directory reports failure through the same callback and sends no
            // request.
            if (uploadFile.exists() && uploadFile.isFile) {
                // A random UUID serves as the multipart boundary.
                val boundary = UUID.randomUUID().toString().encodeUtf8()
                val parts = ArrayList<MultipartBody.Part>()
                val formType = MultipartBody.FORM
                if (formType.type != "multipart") {
                    throw IllegalArgumentException("multipart != $formType")
                }
                val fileBody = uploadFile.asRequestBody(UploadClient.mediaType)
                parts.add(MultipartBody.Part.createFormData("file", uploadFile.name, fileBody))
                if (parts.isEmpty()) {
                    throw IllegalStateException("Multipart body must have at least one part.")
                }
                val body = MultipartBody.Builder(boundary.utf8()).setType(formType).apply { parts.forEach { addPart(it) } }.build()
                val builder = Request.Builder()
                builder.url(httpUrl)
                builder.method("POST", body)
                val request = builder.build()
                // Enqueue returns at once; results reach VisionCallback through CallbackAdapter,
                // built with 26 as its second argument.
                UploadClient.client!!.newCall(request).enqueue(CallbackAdapter(callback, 26))
            } else {
                callback.onUploadFailure(FileNotFoundException("文件不存在: $uploadPath"))
            }
        }
        // Every path that passes the first stale check ends here, so each call re-arms waiting
        // exactly once.
        VisionManager.startWaitingPhoto(target as VisionManager, pending)
    }

    /**
     * Read only by onClick.
     */
    @JvmField val kind: Int
    @JvmField val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

}
