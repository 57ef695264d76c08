/*
 * Serves as one callback object for four unrelated roles. It runs a one-parameter Room update in a
 * transaction, reads a RecordingTranscription row by fileMd5, streams an OkHttp text-to-speech
 * response into an mp3 file and reports the outcome to TtsSession, and forwards RxJava Single
 * results to a MultiTaskHandler. The three untyped slots primary, secondary and context hold
 * different objects in each role. Each method casts the slots to the type that role needs, so the
 * constructor must be given matching objects or the call throws ClassCastException. In the TTS
 * role, context is the RequestState, secondary is the TtsSession and primary is the input text.
 */
package app.db.dao

import app.db.PooledQuery

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable


import android.database.Cursor


import com.dravelio.base.db.AppDatabase
import com.dravelio.base.db.AppDatabase_Impl
import com.dravelio.base.db.bean.RecordingTranscription
import app.base.BaseViewModel

import app.bridge.MultiTaskHandler

import app.enhance.StateNames


import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream



import app.log.AppLog


import storage.StorageDirs


import tts.TtsSession
import tts.RequestState



class ZipAudioHolder : okhttp3.Callback, SingleObserver<Any> {

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var context: Any? = null

    companion object {
        @JvmField
        var instance: ZipAudioHolder?=null

    }

    /**
     * The arguments run secondary, context, primary here, but context, secondary, primary in the
     * String constructor below, so callers must follow each constructor's own order.
     */
    constructor(secondaryValue: Any?, contextValue: Any?, primaryValue: Any?) {
        this.secondary = secondaryValue
        this.context = contextValue
        this.primary = primaryValue
    }

    constructor(contextValue: String?, secondaryValue: String?, primaryValues: Array<String>?) {
        this.context = contextValue
        this.primary = primaryValues
        this.secondary = secondaryValue
    }

    constructor() {

    }

    /**
     * Uses context as the database and secondary as the shared statement, and binds the value to
     * parameter 1; a null value binds SQL NULL.
     */
    fun executeStatement(value: String?) {
        val database: AppDatabase = this.context as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: androidx.room.SharedSQLiteStatement = this.secondary as RecordStatementAdapter
        // The compiled statement is borrowed from the shared adapter and must go back through
        // release() below, otherwise later callers of the same adapter cannot reuse it.
        val sqLiteStatement = statement.acquire()
        if (value == null) {
            sqLiteStatement.bindNull(1)
        } else {
            sqLiteStatement.bindString(1, value)
        }
        try {
            database.beginTransaction()
            // setTransactionSuccessful() is reached only if the statement ran without throwing.
            // endTransaction() runs either way, and the statement goes back through release() even if
            // beginTransaction() throws.
            try {
                sqLiteStatement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(sqLiteStatement)
        }
    }

    /**
     * Returns only the first matching row, or null when none matches. A null fileMd5 binds NULL,
     * and since "= NULL" is never true in SQL, that case always returns null.
     */
    fun findByFileMd5(fileMd5: String?): RecordingTranscription? {
        val query = PooledQuery.obtain(1, "SELECT * FROM RecordingTranscription WHERE fileMd5 = ?")
        if (fileMd5 == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, fileMd5)
        }
        val database: AppDatabase = this.context as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query)
        var transcription: RecordingTranscription? = null
        try {
            // All column indexes are resolved before any row is read, so a missing column throws
            // IllegalArgumentException even when the table is empty.
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val fileMd5Index = cursor.getColumnIndexOrThrow("fileMd5")
            val timeIndex = cursor.getColumnIndexOrThrow("time")
            val transcriptionTaskIdIndex = cursor.getColumnIndexOrThrow("transcriptionTaskId")
            val transcriptionIndex = cursor.getColumnIndexOrThrow("transcription")
            val sceneIndex = cursor.getColumnIndexOrThrow("scene")
            val summaryTaskIdIndex = cursor.getColumnIndexOrThrow("summaryTaskId")
            val summaryIndex = cursor.getColumnIndexOrThrow("summary")
            if (cursor.moveToFirst()) {
                val found = RecordingTranscription()
                // id and time are read without a null check, so a NULL in either column comes back
                // as 0.
                found.id = cursor.getInt(idIndex)
                found.setFileMd5(if (cursor.isNull(fileMd5Index)) null else cursor.getString(fileMd5Index))
                found.setTime(cursor.getLong(timeIndex))
                found.setTranscriptionTaskId(if (cursor.isNull(transcriptionTaskIdIndex)) null else cursor.getString(transcriptionTaskIdIndex))
                found.setTranscription(if (cursor.isNull(transcriptionIndex)) null else cursor.getString(transcriptionIndex))
                found.setScene(if (cursor.isNull(sceneIndex)) null else cursor.getString(sceneIndex))
                found.setSummaryTaskId(if (cursor.isNull(summaryTaskIdIndex)) null else cursor.getString(summaryTaskIdIndex))
                found.setSummary(if (cursor.isNull(summaryIndex)) null else cursor.getString(summaryIndex))
                transcription = found
            }
        } finally {
            // Runs on both success and exception, so the cursor is closed and the pooled query is
            // handed back for reuse.
            cursor.close()
            query.recycle()
        }
        return transcription
    }

    /**
     * Here secondary must be a BaseViewModel, which then tracks the subscription's Disposable.
     */
    override fun onSubscribe(disposable: Disposable) {
        (this.secondary as BaseViewModel).addDisposable(disposable)
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        val code = response.code
        // Elapsed time is measured from the request's start, not from when the response arrived.
        val elapsedMs = System.currentTimeMillis() - (this.context as RequestState).startTimeMillis
        val body: okhttp3.ResponseBody? = response.body
        // -1 means either no body or a length the server did not declare, for example a chunked
        // transfer.
        val contentLength: Long = if (body == null) -1L else body.contentLength()
        val current = (this.secondary as TtsSession).isCurrentRequest(call)
        // Only the current request updates the shared RequestState; completedTime is used here to
        // hold the declared content length.
        if (current){
            (this.context as RequestState).status="response"
            (this.context as RequestState).completedTime= contentLength
        }
        AppLog.logInfoDefault("tts response: requestId=${(this.context as RequestState).requestId}, code=" + code + ", elapsedMs=" + elapsedMs + ", current=" + current + ", contentLength=" + contentLength + ", contentType=" + response.header("Content-Type") + ", transferEncoding=" + response.header("Transfer-Encoding") + ", protocol=" + response.protocol)
        // A stale response is closed without being read so its connection is freed, and the
        // session is not notified.
        if (!current) {
            response.close()
            AppLog.logInfoDefault("tts ignore stale response: requestId=" + (this.context as RequestState).requestId)
            return
        }
        // Checked before isSuccessful because 204 counts as successful but carries no audio, so it
        // finishes with no file.
        if (code == 204) {
            response.close()
            TtsSession.handleComplete(this.secondary as TtsSession, call)
            return
        }
        // Any non-2xx status retries with code 1001, the same code onFailure uses for uncancelled
        // network errors.
        if (!response.isSuccessful) {
            response.close()
            TtsSession.handleRetry(this.secondary as TtsSession, call, 1001)
            return
        }
        if (body != null) {
            var inputStream: InputStream? = null
            var fileOutputStream: FileOutputStream? = null
            try {
                val dirFile = File(StorageDirs.ttsAudioDir())
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
                // The file name is the current time in milliseconds.
                val audioFile = File(dirFile, "${System.currentTimeMillis()}.mp3")
                val input = body.byteStream()
                inputStream = input
                val output = FileOutputStream(audioFile)
                fileOutputStream = output
                val buffer = ByteArray(4096)
                (this.context as RequestState).status="read_body"
                var totalBytes = 0L
                // A progress line is logged each time the running total crosses the next 64 KiB
                // mark. With 4096-byte reads, the first line is logged at 65536 bytes and the next
                // mark becomes 131072.
                var logStep = 65536L
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    totalBytes += bytesRead
                    (this.context as RequestState).firstAudioTime= totalBytes
                    if (totalBytes >= logStep) {
                        AppLog.logInfoDefault("tts read progress: requestId=${(this.context as RequestState).requestId}, bytesRead=" + totalBytes + ", contentLength=" + contentLength + ", elapsedMs=" + (System.currentTimeMillis() - (this.context as RequestState).startTimeMillis))
                        logStep += 65536L
                    }
                }
                // The file is flushed and closed before it is handed to the session, so it is
                // complete on disk. The second close in finally has no effect on an already closed
                // FileOutputStream.
                output.flush()
                output.close()
                (this.context as RequestState).status="body_complete"
                AppLog.logInfoDefault("tts body complete: requestId=${(this.context as RequestState).requestId}, bytesRead=" + totalBytes + ", fileSize=" + audioFile.length() + ", elapsedMs=" + (System.currentTimeMillis() - (this.context as RequestState).startTimeMillis) + ", fileName=" + audioFile.name)
                AppLog.logInfoDefault("tts success: requestId=${(this.context as RequestState).requestId}, input=" + TtsSession.describeText(this.primary as String?) + ", fileName=" + audioFile.name)
                // The file is reported before completion, so the session has the audio before it
                // sees the request as finished.
                TtsSession.handleFileReady(this.secondary as TtsSession, call, audioFile)
                TtsSession.handleComplete(this.secondary as TtsSession, call)
            } catch (e1: IOException) {
                AppLog.logInfoDefault("tts response read fail: requestId=${(this.context as RequestState).requestId}, stage=${(this.context as RequestState).status}, bytesRead=${(this.context as RequestState).firstAudioTime}, contentLength=${(this.context as RequestState).completedTime}, elapsedMs=" + (System.currentTimeMillis() - (this.context as RequestState).startTimeMillis) + ", message=" + e1.message)
                e1.printStackTrace()
                TtsSession.handleRetry(this.secondary as TtsSession, call, 1003)
            } finally {
                // Each close has its own try, so a failure closing the input still lets the output
                // be closed.
                try {
                    inputStream?.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
                try {
                    fileOutputStream?.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
            }
        } else {
            // A missing body retries with code 1002, which separates it from HTTP errors (1001)
            // and read errors (1003).
            AppLog.logWarnDefault("响应体为空")
            TtsSession.handleRetry(this.secondary as TtsSession, call, 1002)
        }
    }

    override fun onFailure(call: okhttp3.Call, e: IOException) {
        val elapsedMs = System.currentTimeMillis() - (this.context as RequestState).startTimeMillis
        val requestId = (this.context as RequestState).requestId
        val stage = (this.context as RequestState).status
        // The cast assumes the call came from an OkHttpClient, whose calls are RealCall instances.
        val realCall = call as okhttp3.internal.connection.RealCall
        AppLog.logInfoDefault("tts fail: requestId=" + requestId + ", elapsedMs=" + elapsedMs + ", stage=" + stage + ", canceled=" + realCall.isCanceled() + ", message=" + e.message)
        // A failure that was not a cancellation is treated like a bad status and retried with
        // 1001.
        if (!realCall.isCanceled()) {
            TtsSession.handleRetry(this.secondary as TtsSession, call, 1001)
            return
        }
        val client = this.secondary as TtsSession
        // The session's monitor is held so that checking for the current request and resetting
        // requesting, pendingCall, the timeout and the request status happen as one step against
        // other code synchronizing on the same session.
        synchronized(client) {
            if (client.isCurrentRequest(call)) {
                client.requesting = false
                client.pendingCall = null
                client.cancelScheduledTimeout()
                val currentRequest = client.currentRequest
                if (currentRequest != null) {
                    currentRequest.status = "finish"
                }
                return
            }
            AppLog.logInfoDefault("tts ignore stale finish")
        }
    }

    /**
     * On error the original input list in primary is passed on, so the handler still gets files
     * even when cropping failed.
     */
    override fun onError(e: Throwable) {
        StateNames.logError(e, StringBuilder("Batch image cropping failed: "))
        (this.context as MultiTaskHandler).handleFiles(this.primary as List<*>?)
    }

    override fun onSuccess(result: Any) {
        // The result must be a List; any other type throws ClassCastException before the handler
        // is called.
        val results = result as List<*>
        AppLog.logMessage("Image cropping processing completed, total number of processed images: ${results.size}")
        (this.context as MultiTaskHandler).handleFiles(results)
    }

}
