/*
 * Supplies the body of an Observable for one TranscriptionRequester, and the stage chosen at
 * construction decides what it does. Stage 0 finds the file's MD5 in the local transcription
 * table, copies the stored task IDs onto the requester, and posts stored results or starts the
 * next request. Every other stage submits a summary task when the requester has no summary task ID
 * yet, then passes the emitter to a timed request on requester.taskId. Failures reach the emitter
 * through onError, and only while it is not disposed. The two stages share their state through the
 * requester's fields.
 */
package app.audio.convert;

import okhttp3.MediaType;
import okhttp3.Request;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;

import auth.AuthManager;
import auth.AuthRequest;
import auth.SharedHolder;

import app.db.dao.TranscriptionApi;
import app.device.ToastUtils;
import app.firmware.ota.ImageFileChecker;
import app.avi.util.CommonHelpers;
import app.log.AppLog;
import db.migrations.MigrationConstants;

import android.text.TextUtils;


import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.RecordingTranscription;
import com.dravelio.glasses.ai.transcription.bean.SummaryTaskInfo;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionEntity;


import json.JsonUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class TranscriptionTask implements ObservableOnSubscribe {
    /**
     * Stage 0 runs the local lookup; every other value runs the summary branch.
     */
    public final int stage;
    public final TranscriptionRequester requester;
    /**
     * Holds the constructor's filePath argument; stage 0 uses it as the file to hash, and the
     * other stages send it as the "scene" field.
     */
    public final String scene;

    public TranscriptionTask(TranscriptionRequester recorder, String filePath, int stage) {
        this.stage = stage;
        this.requester = recorder;
        this.scene = filePath;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        TranscriptionRequester requester = this.requester;
        String scene = this.scene;
        switch (stage) {
            case 0:
                // Throws NullPointerException at once when no requester was given.
                requester.getClass();
                String fileMd5 = ImageFileChecker.computeMd5(scene);
                if (TextUtils.isEmpty(fileMd5)) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("calculateFileMD5 failed"));
                    }
                    return;
                }
                {
                    RecordingTranscription transcription =
                            ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database)
                                    .transcriptionDao().findByFileMd5(fileMd5);
                    // The MD5 is stored on the requester's current transcription before the error
                    // is signalled.
                    if (transcription == null) {
                        requester.transcription.setFileMd5(fileMd5);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Throwable("transcriptionEntity not found"));
                        }
                    } else {
                        // The database row replaces the requester's transcription object, so later
                        // fields are read from and written to that row.
                        requester.transcription = transcription;
                        AppLog.logDebug("TranscriptionRequester",
                                new StringBuilder("loadLocalTranscription success, fileMd5 = ").append(fileMd5).append("; rowId = ")
                                        .append(transcription.id).toString());

                        requester.taskId = transcription.getTranscriptionTaskId();
                        if (TextUtils.isEmpty(requester.taskId)) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new Throwable("transcriptionTaskId is empty"));
                            }
                        } else {
                            String transcriptionText = transcription.getTranscription();
                            // A null transcription text means none was ever stored, so a new
                            // transcription is started. An empty text posts state 2, and any other
                            // text is parsed and posts state 4.
                            if (transcriptionText != null) {
                                if (TextUtils.isEmpty(transcriptionText)) {
                                    requester.postState(2);
                                } else {
                                    RecordingTranscriptionEntity entity =
                                            JsonUtils.fromJson(
                                                    RecordingTranscriptionEntity.class, transcriptionText);
                                    if (entity == null) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(new Throwable("json2Bean failed"));
                                        }
                                    } else {
                                        requester.entityResult.postValue(entity);
                                        requester.postState(4);
                                    }
                                }
                                // The summary step runs whenever a transcription text exists: an
                                // empty summary posts 12, a stored one posts 14, and a missing one
                                // starts a summary only if a summary task ID is known.
                                String scene2 = transcription.getScene();
                                requester.summaryText = transcription.getSummaryTaskId();
                                String summary = transcription.getSummary();
                                if (summary != null) {
                                    if (TextUtils.isEmpty(summary)) {
                                        requester.postState(12);
                                    } else {
                                        requester.summaryResult.postValue(summary);
                                        requester.postState(14);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(requester.summaryText)) {
                                        requester.startSummary(scene2);
                                    }
                                }
                            } else {
                                requester.startTranscription(scene, "", "");
                            }
                        }
                    }
                }
                break;
            default:
                TranscriptionApi api = requester.subscriptions;
                // A known summary task ID skips the submission and goes straight to the timed
                // request.
                if (TextUtils.isEmpty(requester.summaryText)) {
                    String taskId = requester.taskId;
                    api.getClass();
                    AuthRequest request = SharedHolder.instance.getCredentials();
                    String baseUrl = AuthManager.getBaseUrl(request);
                    // The endpoint path is added to the base URL taken from the current
                    // credentials.
                    String url = baseUrl + "api/v3/asr-transcription/summarize";
                    JSONObject params = new JSONObject();
                    SummaryTaskInfo summaryTaskInfo = null;
                    try {
                        // lets the IOException handler below compile
                        if (false) {
                            throw (IOException) null;
                        }
                        params.put("task_id", taskId);
                        params.put("scene", scene);
                        Request.Builder okRequest = new Request.Builder();
                        AuthManager.deliverResponse(okRequest, request);
                        okRequest.url(url);
                        okRequest.addHeader("Content-Type", "application/json");
                        String jsonString = params.toString();
                        okRequest.method("POST", ToastUtils.createBody(jsonString, MediaType.parse("application/json")));
                        String response = api.execute(okRequest.build());
                        summaryTaskInfo = JsonUtils.fromJson(SummaryTaskInfo.class, response);
                        if (summaryTaskInfo == null) {
                            CommonHelpers.logVerbose("submitSummaryTask: json2Bean failed");
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    // The info stays null after a JSON or IO exception and after a failed parse;
                    // both end the stream with the same error.
                    if (summaryTaskInfo == null) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Throwable("submitTranscription failed"));
                        }
                        return;
                    }
                    // The new summary task ID goes onto the requester, and the scene and ID go
                    // onto its transcription row.
                    requester.summaryText = summaryTaskInfo.getData().getTaskId();
                    requester.transcription.setScene(scene);
                    requester.transcription.setSummaryTaskId(requester.summaryText);
                }
                // TaskWaiter receives the emitter, so the timed request on requester.taskId
                // decides what the stream emits next.
                api.startTimedRequest(requester.taskId, new TaskWaiter(emitter));
                break;
        }
    }
}
