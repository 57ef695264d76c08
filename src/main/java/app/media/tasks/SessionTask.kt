/*
 * Implements four unrelated callbacks over the same four untyped slots, and each method casts the
 * slots to the types its own caller stored. onFinalized finishes a stabilization step by deleting
 * the source video and dropping its mapping. accept passes a background task to the view model,
 * and call opens a local file and starts a device file transfer with a repeating one-second timer.
 * subscribe uploads an audio file for transcription when no task id exists yet, then polls by task
 * id. Slot meanings differ per method, so an instance must only be invoked through the interface
 * its constructor arguments were built for.
 */
package app.media.tasks

import okhttp3.RequestBody.Companion.toRequestBody
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.ObservableEmitter

import android.text.TextUtils
import com.dravelio.glasses.ai.transcription.bean.SubmitTranscriptionInfo
import com.dravelio.glasses.conn.bean.ZalvalixFileTransferMeta
import com.dravelio.glasses.conn.listener.CRPFileTransListener
import com.dravelio.glasses.conn.protos.StartTranFile
import com.dravelio.glasses.home.media.stabilize.FinalizeCallback
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import com.dravelio.glasses.home.media.stabilize.StabilizeRemoveTask
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Timer
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import auth.AuthManager
import auth.SharedHolder
import json.JsonUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okio.ByteString.Companion.encodeUtf8
import auth.BackgroundTask
import app.avi.util.CommonHelpers
import app.ble.queue.CommandPriority
import app.device.bk.CommandResultCallback
import device.config.DeviceConfigViewModel
import io.reactivex.rxjava3.functions.Consumer
import app.bluetooth.Callable2
import app.glasses.command.CommandSender
import packet.PacketBuilder
import app.log.AppLog
import app.device.net.TaggedHandler
import app.transfer.TransferHolder
import app.transfer.TransferTimeoutTask
import app.db.dao.MemoryReminderHandler
import app.delegate.DelegateHolder
import app.audio.convert.TranscriptionRequester

/**
 * Shared holder for several callbacks; each callback reads the four slots it was created with.
 */
class SessionTask : Consumer<Any>, ObservableOnSubscribe<Any>, Callable2, FinalizeCallback {
    @JvmField
    val first: Any?

    @JvmField
    val third: Any?

    @JvmField
    val second: Any?

    @JvmField
    val fourth: Any?

    constructor(
        viewModel: DeviceConfigViewModel?,
        handler: MemoryReminderHandler?,
        key: String?,
        counter: AtomicInteger?
    ) {
        // The arguments are not stored in order: handler goes to third and key to second. accept
        // reads them back from those same slots, so both places must change together.
        first = viewModel
        third = handler
        second = key
        fourth = counter
    }

    /**
     * Stores the slots positionally. For onFinalized the slots are manager, source, target and
     * remove task. For call, second is the File, third the transfer meta and fourth the listener.
     * For subscribe they are requester, audio path, language and translation language.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * When updated is false, deleteSourceVideo is never called because && short-circuits, so the
     * source file and its mapping both stay for a later retry.
     */
    override fun onFinalized(updated: Boolean) {
        val target = third as String?
        val manager = first as StabilizeManager
        // The cast is non-null, so a missing remove task throws here, before the try block. In
        // that case finishTask is never run.
        val finishTask = fourth as StabilizeRemoveTask
        val source = second as String?
        try {
            // The mapping is only dropped once the gallery entry is updated and the source is removed.
            if (updated && StabilizeManager.deleteSourceVideo(source)) {
                manager.mappingStore.removeMapping(source)
            } else {
                AppLog.logMessage(
                    "replace gallery source video failed or source cleanup failed, keep mapping for retry, source = "
                            + source + ", target = " + target + ", updated = " + updated
                )
            }
        } finally {
            // This sits in finally, so the remove task still runs when deleteSourceVideo or
            // removeMapping throws.
            finishTask.run()
        }
    }

    /**
     * The emitted value is ignored. Only the four stored slots decide what gets scheduled.
     */
    override fun accept(value: Any) {
        val viewModel = first as DeviceConfigViewModel
        val counter = fourth as AtomicInteger?
        val key = second as String?
        val handler = third as MemoryReminderHandler?
        viewModel.runIfCurrent(handler, BackgroundTask(viewModel, key, handler, counter, 12))
    }

    /**
     * Fills the shared TransferHolder.session in stages: listener, name, handle, then timer. Only
     * the bare file name goes into filePath, not the directory. A missing or unreadable file ends
     * in abort before anything is sent.
     */
    override fun call() {
        val fileTransfer = TransferHolder.session
        fileTransfer.listener = fourth as CRPFileTransListener?
        val file = second as File
        // The name is taken before the existence check, so even an aborted transfer leaves the
        // name recorded on the session.
        fileTransfer.filePath = file.name
        var transferHolder: TaggedHandler? = null
        if (file.exists()) {
            val holder = TaggedHandler(8, false)
            try {
                // If opening throws, holder.target stays null, transferHolder stays null, and the
                // size check below aborts the transfer.
                holder.target = RandomAccessFile(file, "r")
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    val opened = holder.target as RandomAccessFile?
                    if (opened != null) {
                        opened.close()
                        holder.target = null
                    }
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
            }
            if (holder.target as RandomAccessFile? != null) {
                transferHolder = holder
            }
        }
        // The handle is assigned even when it is null, which replaces any handle left from an
        // earlier transfer.
        fileTransfer.fileHandle = transferHolder
        val fileType = StartTranFile.FileType.Tele
        val fileSize = if (transferHolder == null) {
            -1
        } else {
            try {
                ((transferHolder.target as RandomAccessFile).length() - 0).toInt()
            } catch (e: IOException) {
                e.printStackTrace()
                -1
            }
        }
        // A size of -1 covers three cases: a missing file, a failed open and a failed length read.
        // Each of them aborts with code 4 and does not notify onStarting.
        if (fileSize.toLong() < 0L) {
            fileTransfer.abort(4)
            return
        }
        val startTranFile = StartTranFile.newBuilder().setFileName(fileTransfer.filePath)
            .setType(fileType).setFileSize(fileSize)
        val meta: ZalvalixFileTransferMeta = third as ZalvalixFileTransferMeta
        // Stamp ids and line data are optional in the meta and are copied only when present.
        // Absent fields keep the builder's defaults.
        if (meta.hasFileStamp()) {
            startTranFile.setFileStampId(meta.getFileStampId())
        }
        if (meta.hasUpdateStamp()) {
            startTranFile.setUpdateStampId(meta.getUpdateStampId())
        }
        if (meta.hasLineText()) {
            startTranFile.setTotalLines(meta.getTotalLines())
            startTranFile.addAllLineTextOffsets(meta.getLineTextOffsets())
        }
        val packet = PacketBuilder.build(8, 0, startTranFile.build().toByteArray())
        CommandSender.getInstance()
        // The packet is queued at high priority before the timer starts. The callback reports its
        // result against the same session object.
        CommandSender.enqueueWithCallback(packet, CommandPriority.HIGH, CommandResultCallback(fileTransfer, 7))
        // One Timer is kept on the session and reused across transfers. It is created only on
        // first use.
        if (fileTransfer.timeoutTimer == null) {
            fileTransfer.timeoutTimer = Timer()
        }
        // waitTime is reset under the session's monitor before the repeating task is scheduled, so
        // each new transfer starts counting from zero.
        synchronized(fileTransfer) {
            fileTransfer.waitTime = 0
        }
        // The first run comes after 1000 ms and later runs repeat every 1000 ms, until the timer
        // or task is cancelled elsewhere.
        fileTransfer.timeoutTimer!!.schedule(
            TransferTimeoutTask(fileTransfer, 0),
            1000L,
            1000L
        )
        val tranListener = fileTransfer.listener
        // The listener slot may be null, in which case no start notification is sent.
        tranListener?.onStarting()
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val requester = first as TranscriptionRequester
        // A non-empty taskId means an earlier subscription already submitted the audio. The upload
        // is skipped and polling resumes with the stored id.
        val noTaskId = TextUtils.isEmpty(requester.taskId)
        val api = requester.subscriptions
        if (noTaskId) {
            val audioFilePath = second as String?
            val submitTranscriptionInfo = if (TextUtils.isEmpty(audioFilePath) || TextUtils.isEmpty(third as String?)) {
                CommonHelpers.i("submitTranscription: audioFilePath is empty")
                null
            } else {
                val language = third as String
                val loginResult = SharedHolder.instance.getCredentials()
                // The endpoint path is appended directly to the base URL with no separator added.
                val baseUrl = AuthManager.getBaseUrl(loginResult) + "api/v3/asr-transcription"
                val audioFile = File(audioFilePath!!)
                if (!audioFile.exists()) {
                    CommonHelpers.i("submitTranscription: audioFilePath not exists")
                    null
                } else {
                    // The extension match is case-sensitive. For example, "clip.WAV" yields an
                    // empty type, so no body is built and the submission fails.
                    val mediaType = if (audioFile.name.endsWith(".wav")) {
                        "wav"
                    } else if (audioFile.name.endsWith(".mp3")) {
                        "mp3"
                    } else if (audioFile.name.endsWith(".flac")) {
                        "flac"
                    } else if (audioFile.name.endsWith(".m4a")) {
                        "m4a"
                    } else if (audioFile.name.endsWith(".aac")) {
                        "aac"
                    } else if (audioFile.name.endsWith(".pcm")) {
                        "pcm"
                    } else {
                        ""
                    }
                    val multipartBody = if (TextUtils.isEmpty(mediaType)) {
                        null
                    } else {
                        audioFile.asRequestBody(("audio/" + mediaType).toMediaType())
                    }
                    if (multipartBody == null) {
                        CommonHelpers.i("submitTranscription: createMultipartBody failed")
                        null
                    } else {
                        // A random UUID is used as the multipart boundary, so every request gets a
                        // different separator.
                        val boundaryText = UUID.randomUUID().toString()
                        val boundary = boundaryText.encodeUtf8()
                        val parts = ArrayList<MultipartBody.Part>()
                        val formType = MultipartBody.FORM
                        if (formType.type != "multipart") {
                            throw IllegalArgumentException("multipart != $formType")
                        }
                        parts.add(MultipartBody.Part.createFormData("audio", audioFile.name, multipartBody))
                        parts.add(MultipartBody.Part.createFormData("language", null, language.toRequestBody(null)))
                        // The cast is non-null, so a null translation language throws here instead
                        // of sending an empty form field.
                        val translationLanguage = fourth as String
                        parts.add(MultipartBody.Part.createFormData("translation_language", null, translationLanguage.toRequestBody(null)))
                        if (parts.isEmpty()) {
                            throw IllegalStateException("Multipart body must have at least one part.")
                        }
                        val requestBody = MultipartBody.Builder(boundary.utf8()).setType(formType).apply { parts.forEach { addPart(it) } }.build()
                        val requestBuilder = Request.Builder()
                        AuthManager.deliverResponse(requestBuilder, loginResult)
                        requestBuilder.url(baseUrl)
                        requestBuilder.method("POST", requestBody)
                        val request = requestBuilder.build()
                        try {
                            // Only IOException is caught and turned into null. Any other exception
                            // escapes subscribe, and Observable.create delivers it as an error.
                            val response = api.execute(request)
                            CommonHelpers.i("submitTranscription: response = $response")
                            val parsedInfo =
                                JsonUtils.fromJson(SubmitTranscriptionInfo::class.java, response)
                            if (parsedInfo == null) {
                                CommonHelpers.i("submitTranscription: json2Bean failed")
                                null
                            } else {
                                parsedInfo
                            }
                        } catch (ioException: IOException) {
                            ioException.printStackTrace()
                            null
                        }
                    }
                }
            }
            if (submitTranscriptionInfo == null) {
                // onError is skipped when emitter.isDisposed() returns true.
                if (!emitter.isDisposed()) {
                    emitter.onError(Throwable("submitTranscription failed"))
                }
                return
            }
            // Storing the task id on the requester lets a resubscription skip straight to polling.
            // The submission time and id are also recorded on its transcription.
            requester.taskId = submitTranscriptionInfo.data.taskId
            requester.transcription.setTime(System.currentTimeMillis())
            requester.transcription.setTranscriptionTaskId(requester.taskId)
        }
        // Both paths reach this call with a task id, either freshly assigned or reused. The
        // emitter is handed over, so completion and errors come from the polling side.
        api.startTimedRequest(requester.taskId, DelegateHolder(emitter, 10))
    }
}
