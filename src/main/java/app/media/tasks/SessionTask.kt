package app.media.tasks

import okhttp3.RequestBody.Companion.toRequestBody
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.ObservableEmitter

import J0.j_2
import J0.n_2
import J0.p_2
import Z4.P_2
import Z4.T_2
import Z4.x0_2
import android.graphics.Point
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.E0_2
import androidx.fragment.app.H0_2
import androidx.fragment.app.i0_2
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
import t0.S_2
import w0.D_2
import auth.AuthManager
import app.auth.AuthStore
import app.auth.ConfigSyncTask
import app.avi.util.CommonHelpers
import app.ble.queue.CommandPriority
import app.device.bk.CommandResultCallback
import device.config.DeviceConfigViewModel
import app.func.Callback
import app.glasses.command.CommandSender
import packet.PacketBuilder
import app.log.AppLog
import app.transfer.FileTransferHolder
import app.transfer.TransferHolder
import app.transfer.TransferTimeoutTask
import app.db.dao.MemoryReminderHandler
import app.translation.TranscriptionCallback
import app.audio.convert.TranscriptionRequester

/**
 * Shared holder for several callbacks; each callback reads the four slots it was created with.
 */
class SessionTask : n_2<p_2>, Callback, ObservableOnSubscribe<Long>, app.func.Callback, L.c_2, FinalizeCallback {
    /**
     * Constructors fill these slots in different orders, so each callback must read a slot by what
     * was stored there, not by constructor position.
     */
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
        // This constructor stores the handler in third and the key in second, which is the layout
        // accept reads.
        first = viewModel
        third = handler
        second = key
        fourth = counter
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Runs finishTask whether or not the source could be cleaned up. A failed update keeps the
     * path mapping so the same source can be retried.
     */
    override fun onGalleryReplaced(updated: Boolean) {
        val target = third as String?
        val manager = first as StabilizeManager
        val finishTask = fourth as StabilizeRemoveTask
        val source = second as String?
        try {
            // The mapping is only dropped once the gallery entry is updated and the source is removed.
            if (updated && StabilizeManager.cleanUpSource(source)) {
                manager.pathMappings.remove(source)
            } else {
                AppLog.logMessage(
                    "replace gallery source video failed or source cleanup failed, keep mapping for retry, source = "
                            + source + ", target = " + target + ", updated = " + updated
                )
            }
        } finally {
            // Runs in finally so the finish step happens even if cleanUpSource throws.
            finishTask.run()
        }
    }

    /**
     * The emitted value is ignored; each tick only triggers another config sync with the stored
     * key, handler and counter.
     */
    override fun accept(value: Long) {
        val viewModel = first as DeviceConfigViewModel
        val counter = fourth as AtomicInteger?
        val key = second as String?
        val handler = third as MemoryReminderHandler?
        viewModel.sync(handler, ConfigSyncTask(viewModel, key, handler, counter, 12))
    }

    /**
     * Opens the file read-only, sends a start-transfer packet carrying its size, then starts a
     * one-second repeating timeout check.
     */
    override fun call() {
        val fileTransfer = FileTransferHolder.instance
        fileTransfer.transListener = fourth as CRPFileTransListener?
        val file = second as File
        fileTransfer.fileName = file.name
        var transferHolder: TransferHolder? = null
        if (file.exists()) {
            val holder = TransferHolder(8, false)
            try {
                // If opening throws, holder.file stays null, transferHolder stays null, and the
                // size check below aborts the transfer.
                holder.file = RandomAccessFile(file, "r")
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    val opened = holder.file as RandomAccessFile?
                    if (opened != null) {
                        opened.close()
                        holder.file = null
                    }
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
            }
            if (holder.file as RandomAccessFile? != null) {
                transferHolder = holder
            }
        }
        // Set even when null, so a missing or unreadable file clears any earlier holder.
        fileTransfer.transferHolder = transferHolder
        val fileType = StartTranFile.FileType.Tele
        val fileSize = if (transferHolder == null) {
            -1
        } else {
            try {
                ((transferHolder.file as RandomAccessFile).length() - 0).toInt()
            } catch (e: IOException) {
                e.printStackTrace()
                -1
            }
        }
        // A size of -1 covers a missing file, a failed open and a failed length read; all of them
        // abort with code 4 before any packet is sent.
        if (fileSize.toLong() < 0L) {
            fileTransfer.abort(4)
            return
        }
        val startTranFile = StartTranFile.newBuilder().setFileName(fileTransfer.fileName)
            .setType(fileType).setFileSize(fileSize)
        val meta: ZalvalixFileTransferMeta = third as ZalvalixFileTransferMeta
        // Stamp and line fields are copied only when present, so optional protobuf fields stay
        // unset otherwise.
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
        CommandSender.send(packet, CommandPriority.HIGH, CommandResultCallback(fileTransfer, 7))
        // The timer is reused across transfers and created only on first use.
        if (fileTransfer.timer == null) {
            fileTransfer.timer = Timer()
        }
        // The counter is reset under the holder's lock before the new timeout task starts, so the
        // task does not begin from an earlier transfer's count.
        synchronized(fileTransfer) {
            fileTransfer.timeoutCount = 0
        }
        fileTransfer.timer!!.schedule(
            TransferTimeoutTask(fileTransfer, 0),
            1000L,
            1000L
        )
        val tranListener = fileTransfer.transListener
        tranListener?.onStarting()
    }

    /**
     * Tracks with unknown size are marked outside the limit whenever a limit exists.
     */
    override fun d(i: Int, tracks: S_2, supportedFormats: IntArray): x0_2<p_2> {
        val mixedSupport = (third as IntArray)[i]
        val parameters = first as j_2
        val maxVideoSize = fourth as Point?
        val maxVideoWidth = if (maxVideoSize != null) maxVideoSize.x else parameters.e
        val maxVideoHeight = if (maxVideoSize != null) maxVideoSize.y else parameters.f
        val orientationMayChange = parameters.h
        // Smallest pixel count among tracks that still fill at least 98% of the viewport.
        var maxVideoPixelsToRetain: Int
        // If either bound is Int.MAX_VALUE, no pixel limit is computed and every track counts as
        // within constraints.
        if (maxVideoWidth != Int.MAX_VALUE && maxVideoHeight != Int.MAX_VALUE) {
            maxVideoPixelsToRetain = Int.MAX_VALUE
            for (trackIndex in 0 until tracks.a) {
                val format = tracks.d[trackIndex]
                val width = format.u_3
                if (width > 0) {
                    val height = format.v
                    if (height > 0) {
                        val viewportWidth: Int
                        val viewportHeight: Int
                        // When orientation may change and the track's landscape or portrait shape
                        // differs from the bounds, the viewport is swapped. For example, bounds
                        // 1920x1080 and a 720x1280 track give a 1080x1920 viewport.
                        if (orientationMayChange && (width > height) != (maxVideoWidth > maxVideoHeight)) {
                            viewportWidth = maxVideoHeight
                            viewportHeight = maxVideoWidth
                        } else {
                            viewportHeight = maxVideoHeight
                            viewportWidth = maxVideoWidth
                        }
                        // These cross products compare the aspect ratios without division. The
                        // larger side decides whether the fitted size takes the viewport width or
                        // the viewport height.
                        val widthByViewportHeight = width * viewportHeight
                        val heightByViewportWidth = height * viewportWidth
                        val maxVideoSizeInViewport: Point
                        if (widthByViewportHeight >= heightByViewportWidth) {
                            maxVideoSizeInViewport = Point(viewportWidth, D_2.e(heightByViewportWidth, width))
                        } else {
                            maxVideoSizeInViewport = Point(D_2.e(widthByViewportHeight, height), viewportHeight)
                        }
                        val formatWidth = format.u_3
                        val videoPixels = formatWidth * height
                        // The 0.98 factor is truncated to an int. For example, a fitted width of
                        // 1920 needs a track at least 1881 pixels wide.
                        if (formatWidth >= (maxVideoSizeInViewport.x * 0.98f).toInt()
                            && height >= (maxVideoSizeInViewport.y * 0.98f).toInt()
                            && videoPixels < maxVideoPixelsToRetain
                        ) {
                            maxVideoPixelsToRetain = videoPixels
                        }
                    }
                }
            }
        } else {
            maxVideoPixelsToRetain = Int.MAX_VALUE
        }
        val builder: P_2<p_2> = T_2.s()
        for (trackIndex in 0 until tracks.a) {
            val format = tracks.d[trackIndex]
            val width = format.u_3
            // Either dimension being -1 makes the pixel count -1, which fails the limit check.
            val trackPixelCount = if (width != -1 && format.v != -1) width * format.v else -1
            val isWithinMaxConstraints = maxVideoPixelsToRetain == Int.MAX_VALUE ||
                    (trackPixelCount != -1 && trackPixelCount <= maxVideoPixelsToRetain)
            builder.b(
                p_2(
                    i,
                    tracks,
                    trackIndex,
                    parameters,
                    supportedFormats[trackIndex],
                    second as String?,
                    mixedSupport,
                    isWithinMaxConstraints
                )
            )
        }
        return builder.g()
    }

    /**
     * Submits the audio only when no task id is cached. A non-empty taskId skips submission and
     * goes straight to polling.
     */
    override fun h(emitter: ObservableEmitter<Any>) {
        val requester = first as TranscriptionRequester
        val noTaskId = TextUtils.isEmpty(requester.taskId)
        val api = requester.api
        if (noTaskId) {
            val audioFilePath = second as String?
            val submitTranscriptionInfo = if (TextUtils.isEmpty(audioFilePath) || TextUtils.isEmpty(third as String?)) {
                CommonHelpers.i("submitTranscription: audioFilePath is empty")
                null
            } else {
                val language = third as String
                val loginResult = AuthStore.instance.currentLogin()
                val baseUrl = AuthManager.baseUrl(loginResult) + "api/v3/asr-transcription"
                val audioFile = File(audioFilePath!!)
                if (!audioFile.exists()) {
                    CommonHelpers.i("submitTranscription: audioFilePath not exists")
                    null
                } else {
                    // Extension matching is case-sensitive. Any other suffix leaves the media type
                    // empty, and the submission fails.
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
                        df.I_2(fd.u_2.b("audio/" + mediaType), audioFile, 1)
                    }
                    if (multipartBody == null) {
                        CommonHelpers.i("submitTranscription: createMultipartBody failed")
                        null
                    } else {
                        // A random UUID is used as the boundary so it is unlikely to appear inside
                        // the audio bytes.
                        val boundaryText = UUID.randomUUID().toString()
                        val boundary = r4.y_2.f(boundaryText)
                        val parts = ArrayList<Any?>()
                        val formType = fd.x_2.f
                        if (formType.b != "multipart") {
                            throw IllegalArgumentException("multipart != $formType")
                        }
                        parts.add(Fa.a_2.o("audio", audioFile.name, multipartBody))
                        parts.add(Fa.a_2.o("language", null, language.toRequestBody(null)))
                        val translationLanguage = fourth as String
                        parts.add(Fa.a_2.o("translation_language", null, translationLanguage.toRequestBody(null)))
                        if (parts.isEmpty()) {
                            throw IllegalStateException("Multipart body must have at least one part.")
                        }
                        val requestBody = fd.x_2(boundary, formType, gd.c_2.y(parts))
                        val requestBuilder = k7.l_2()
                        AuthManager.applyHeaders(requestBuilder, loginResult)
                        requestBuilder.g(baseUrl)
                        requestBuilder.d("POST", requestBody)
                        val request = requestBuilder.b()
                        // An IOException becomes a null result, so it surfaces as the generic
                        // submitTranscription failure.
                        try {
                            val response = api.execute(request)
                            CommonHelpers.i("submitTranscription: response = $response")
                            val parsedInfo =
                                Fa.a_2.H(SubmitTranscriptionInfo::class.java, response) as SubmitTranscriptionInfo?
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
            // The new task id and submit time go into taskCache before polling starts.
            requester.taskId = submitTranscriptionInfo.data.taskId
            requester.taskCache.setSubmitTime(System.currentTimeMillis())
            requester.taskCache.setTaskId(requester.taskId)
        }
        api.pollResult(requester.taskId, TranscriptionCallback(emitter, 10))
    }

    override fun onCancel() {
        val controller: H0_2 = second as androidx.fragment.app.m_2
        val animationInfo: androidx.fragment.app.i_2 = third as androidx.fragment.app.h
        val operation = fourth as E0_2
        val view = first as View
        // The animation is cleared before the view transition ends, so it does not keep running on
        // the view being released.
        view.clearAnimation()
        controller.a.endViewTransition(view)
        animationInfo.a()
        if (i0_2.I(2)) {
            Log.v("FragmentManager", "Animation from operation $operation has been cancelled.")
        }
    }
}
