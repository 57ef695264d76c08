/*
 * Routes callbacks from several sources to the object held in `target`, with `kind` choosing which
 * role an instance plays: microphone and decoder audio, translation-server events, media import
 * results, permission outcomes, a Wi-Fi list click, wear state and debug log downloads. Each
 * callback casts `target` to the type its role needs, so an instance must be built with a target
 * of the matching type before that callback fires. The phone translation callbacks follow one
 * pattern: check socket generation, operation generation and trimmed server session id while
 * holding the manager's lock, copy what they need, then call the client outside the lock and lock
 * again before queuing playback. The class also holds two static Room schema helpers:
 * `createTables` creates the tables and `validateDatabaseSchema` checks the live tables against
 * the same definitions.
 */
package app.firmware.ota;

import app.task.TaggedHolder;
import app.task.CallbackRunnable;
import app.task.CallbackAdapter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.translation2.PhoneTranslationManager;
import app.translation2.PlaybackSession;
import app.translation2.SampleBuffer;
import app.translation2.TranslationSession;
import app.translation.PlaybackController;
import app.translation.TranslationManager;
import app.translation.TranslationCallback;
import app.audio.MicrophoneCallback;
import app.translation2.AudioPipeline;
import app.binding.BindingWorkTask;
import dispatch.DispatchRunnable;
import app.keepalive.ListResultListener;
import app.live.VersionedLiveData;
import lut.SortComparator;
import app.db.ValidationResult;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.avi.util.CommonHelpers;
import app.log.AppLog;
import app.reminder.StateNames;
import ai.assistant.FilterPredicate;
import view.ViewCallback;
import view.BaseListAdapter;
import translation2.TranslationSessionController;
import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.ai.translation.TranslationEndResponse;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.ai.translation.TranslationStartResponse;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationActivity;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import com.dravelio.glasses.conn.listener.CRPWearStateChangeListener;
import com.dravelio.glasses.device.live.data.bean.WifiItem;
import com.dravelio.glasses.device.live.ui.LiveWifiActivity;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.setting.SettingDebugActivity;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import android.text.TextUtils;
import android.view.View;

public final class TranslationCallbacks implements MicrophoneCallback, TranslationCallback, OnDecodeStreamCallback, CRPWearStateChangeListener, ViewCallback, SingleObserver, CRPFileDownloadCallback, ListResultListener {
    /**
     * Lazily created by `getInstance` with kind 0 and a null target; `volatile` is what makes the
     * double-checked locking there publish a fully built object to other threads.
     */
    public static volatile TranslationCallbacks instance;
    // Selects which of the callback roles this instance plays.
    public final int kind;
    /**
     * The object each callback works on; its runtime type depends on the role, for example a
     * MediaViewModel, PhoneTranslationManager, TranslationActivity, AudioPipeline, Disposable or
     * VersionedLiveData. `cancelDownload` sets it to null.
     */
    public Object target;

    /**
     * Stores only the kind; the boolean is not kept and `target` stays null, so callbacks that
     * cast `target` need it assigned before they run.
     */
    public TranslationCallbacks(int i, boolean z) {
        this.kind = i;
    }

    /**
     * Handles a microphone failure. The error response is built before the lock is taken. Under
     * the manager's lock it gives up if AI is inactive; otherwise it ends the session with
     * MICROPHONE_ERROR, disconnects, and captures the pending callback and request id. The
     * callback is notified afterwards, on the main handler.
     */
    @Override
    public void onError2(String str) {
        TranslationManager translationManager = (TranslationManager) this.target;
        CommonHelpers.logErrorTagged("sdk_translation", "麦克风数据接收错误: " + str);
        TranslationErrorResponse translationErrorResponse = new TranslationErrorResponse();
        translationErrorResponse.markAsTranslationError();
        translationErrorResponse.setErrorCode("MICROPHONE_ERROR");
        translationErrorResponse.setErrorMessage(str);
        translationErrorResponse.setTimestamp(System.currentTimeMillis());
        CallbackAdapter pendingCallback;
        int requestId;
        // Reading `pending` and `requestId` in the same locked block as `endSession` and
        // `disconnect` ensures the notification targets the request that was active when this
        // session was torn down, not one started by another thread a moment later.
        synchronized (translationManager) {
            if (!translationManager.aiActive) {
                return;
            }
            pendingCallback = translationManager.pending;
            translationManager.endSession("MICROPHONE_ERROR", false);
            translationManager.sessions.disconnect();
            requestId = translationManager.requestId;
        }
        // With no pending callback the session is still ended and disconnected; only the
        // notification is skipped.
        if (pendingCallback == null) {
            return;
        }
        // Posting to `mainHandler` delivers the error on the main thread. The captured `requestId`
        // goes along so the receiver can tie the error to the request that failed.
        translationManager.mainHandler.post(new BindingWorkTask(requestId, 2, translationManager, pendingCallback, translationErrorResponse));
    }

    /**
     * Decoder failure: only logs the message together with the numeric code, with no state change.
     */
    @Override
    public void onError(int i, String msg) {
        String msg1 = "decode error: " + msg + ", code: " + i;

        CommonHelpers.logError(msg1);
    }

    @Override
    public void onSuccess() {
        AppLog.logMessage("allwinner log download onSuccess");
    }


    /**
     * Receives the imported media list as a SingleObserver result and merges it into the view
     * model's current items by file path, keeping user selection across the merge. The incoming
     * list is cached first and, at the end, passed to `notifyMediaPaths` whether or not it was
     * merged.
     */
    @Override
    public void onSuccess(Object obj) {
        List<MediaItem> list = (List) obj;
        MediaViewModel mediaViewModel = (MediaViewModel) this.target;
        AppLog.logDebug(mediaViewModel.tag, "processMediaFiles: mappedItems.count=" + list.size());
        MediaViewModel.cacheItems(list);
        // An empty import leaves the displayed groups untouched but still reaches the cache and
        // `notifyMediaPaths`.
        if (!list.isEmpty()) {
            List<MediaItem> value = (List) mediaViewModel.mediaItems.getValue();
            // With nothing shown yet, the imported list is grouped as is, without the filtering,
            // de-duplication or sorting used in the merge branch.
            if (value == null || value.isEmpty()) {
                mediaViewModel.loadMediaGroups(list);
            } else {
                // Existing items are first narrowed with FilterPredicate(9); only the survivors
                // take part in the merge, and the others are dropped from the regrouped list.
                List<MediaItem> list2 = (List) value.stream().filter(new FilterPredicate(9)).collect(Collectors.toList());
                // Keyed by path, so each path appears once. A later `put` for a path already
                // present replaces the value but keeps the slot where that path was first
                // inserted.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                for (MediaItem mediaItem : list2) {
                    if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getPath())) {
                        linkedHashMap.put(mediaItem.getPath(), mediaItem);
                    }
                }
                for (MediaItem mediaItem2 : list) {
                    // Imported items that are null, have type 0 or have an empty path are not
                    // merged.
                    if (mediaItem2 != null && mediaItem2.getType() != 0 && !TextUtils.isEmpty(mediaItem2.getPath())) {
                        MediaItem mediaItem3 = (MediaItem) linkedHashMap.get(mediaItem2.getPath());
                        // Example: an existing item at path /a is selected, and the import also
                        // contains /a. The new object is marked selected and replaces the old one
                        // in /a's original slot, so the selection survives the refresh.
                        if (mediaItem3 != null && mediaItem3.isSelected()) {
                            mediaItem2.setSelected(true);
                        }
                        linkedHashMap.put(mediaItem2.getPath(), mediaItem2);
                    }
                }
                List<MediaItem> arrayList = new ArrayList<>(linkedHashMap.values());
                // ArrayList sorting is stable, so items the SortComparator(23) treats as equal
                // keep the map's insertion order.
                arrayList.sort(new SortComparator(23));
                mediaViewModel.loadMediaGroups(arrayList);
            }
        }
        // Passes the raw imported list, not the merged one.
        MediaViewModel.notifyMediaPaths(list);
    }

    /**
     * Import failure is only logged under the view model's tag; the displayed items are left as
     * they were.
     */
    @Override
    public void onError(Throwable th) {
        MediaViewModel mediaViewModel = (MediaViewModel) this.target;
        StateNames.logThrowableWithBuilder(th, new StringBuilder("处理导入媒体文件失败:"), mediaViewModel.tag);
    }

    /**
     * Both switch branches store `obj` the same way, so every kind given to this constructor gets
     * `obj` as its target.
     */
    public TranslationCallbacks(Object obj, int i) {
        this.kind = i;
        switch (i) {
            case 10:
                this.target = obj;
                return;
            default:
                this.target = obj;
                return;
        }
    }

    /**
     * Kind 18 always holds its flag in a new AtomicBoolean, so the value can be read and changed
     * across threads without a lock.
     */
    public TranslationCallbacks(boolean z) {
        this.kind = 18;
        this.target = new AtomicBoolean(z);
    }

    /**
     * Kind 9 gets a VersionedLiveData that starts at FALSE; `onWearStateChange` posts into it.
     */
    public TranslationCallbacks(int i) {
        this.kind = i;
        switch (i) {
            case 9:
                this.target = new VersionedLiveData(Boolean.FALSE);
                return;
            default:
                // The other kinds' target is a library object R8 merged here; nothing in the app
                // makes one (TranslationCallbacksLibraryInternals).
                return;
        }
    }

    /**
     * Kind 19 keeps only the first UUID as its target; the int, the byte array and the UUID array
     * are not stored.
     */
    public TranslationCallbacks(UUID uuid, int i, byte[] bArr, UUID[] uuids) {
        this.kind = 19;
        this.target = uuid;
    }

    /**
     * Checks 13 tables in a fixed order. For each one it builds the expected TableInfo (columns,
     * foreign keys, indices), reads the actual table from SQLite, and returns a failing result at
     * the first mismatch, so later tables are not checked. It returns success only after every
     * table matches.
     */
    public static ValidationResult validateDatabaseSchema(SupportSQLiteDatabase db) throws IOException {
        // The map's initial capacity is only a sizing hint and has no effect on the comparison;
        // here it equals the 18 DeviceConfig columns.
        HashMap columns = new HashMap(18);
        // In each TableInfo.Column, the fifth argument is the DEFAULT clause text, exactly as
        // createTables writes it. The fourth argument is 1 only for the PRIMARY KEY column, and
        // the boolean is true for NOT NULL columns. All three must change together with
        // createTables.
        columns.put("firmwareType", new TableInfo.Column("firmwareType", "TEXT", true, 1, null, 1));
        columns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        columns.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", false, 0, null, 1));
        columns.put("displayVideo", new TableInfo.Column("displayVideo", "TEXT", false, 0, null, 1));
        columns.put("videoType", new TableInfo.Column("videoType", "TEXT", false, 0, null, 1));
        columns.put("bkVideoDiff", new TableInfo.Column("bkVideoDiff", "TEXT", false, 0, null, 1));
        columns.put("bkVideoDiffPortrait", new TableInfo.Column("bkVideoDiffPortrait", "TEXT", false, 0, null, 1));
        columns.put("pictureDiffPortrait", new TableInfo.Column("pictureDiffPortrait", "TEXT", false, 0, null, 1));
        columns.put("feature", new TableInfo.Column("feature", "TEXT", false, 0, null, 1));
        columns.put("energyThreshold", new TableInfo.Column("energyThreshold", "TEXT", false, 0, null, 1));
        columns.put("photoLut", new TableInfo.Column("photoLut", "TEXT", false, 0, null, 1));
        columns.put("photoCfg", new TableInfo.Column("photoCfg", "TEXT", false, 0, null, 1));
        columns.put("photoCfgAllwinnerVersion", new TableInfo.Column("photoCfgAllwinnerVersion", "TEXT", false, 0, null, 1));
        columns.put("cameraStabilizationCalibAndroid", new TableInfo.Column("cameraStabilizationCalibAndroid", "TEXT", false, 0, null, 1));
        columns.put("cameraStabilizationCalibPortraitAndroid", new TableInfo.Column("cameraStabilizationCalibPortraitAndroid", "TEXT", false, 0, null, 1));
        columns.put("cameraValue", new TableInfo.Column("cameraValue", "TEXT", false, 0, null, 1));
        columns.put("cameraPixels", new TableInfo.Column("cameraPixels", "TEXT", false, 0, null, 1));
        columns.put("cameraSize", new TableInfo.Column("cameraSize", "TEXT", false, 0, null, 1));
        HashSet foreignKeys = new HashSet(0);
        HashSet indices = new HashSet(0);
        // The table name passed here must equal the one given to `TableInfo.read`, and both must
        // match the name in the CREATE statement, or the comparison fails on the name alone.
        TableInfo expected = new TableInfo("DeviceConfig", columns, foreignKeys, indices);
        // Reads the table's real column, foreign key and index metadata from SQLite. A missing
        // table yields a description that cannot equal the expected one, so that case is reported
        // as a mismatch too.
        TableInfo read = TableInfo.read(db, "DeviceConfig");
        if (!expected.equals(read)) {
            // The message embeds both descriptions one after the other, so a failing check shows
            // exactly which column, key or index differs.
            return new ValidationResult(false, "DeviceConfig(com.dravelio.base.db.bean.DeviceConfig).\n Expected:\n" + expected + "\n Found:\n" + read, 0);
        }
        HashMap columns2 = new HashMap(6);
        columns2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns2.put("firmwareType", new TableInfo.Column("firmwareType", "TEXT", false, 0, null, 1));
        columns2.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        columns2.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        columns2.put("preview", new TableInfo.Column("preview", "TEXT", false, 0, null, 1));
        columns2.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        HashSet foreignKeys2 = new HashSet(0);
        HashSet indices2 = new HashSet(0);
        TableInfo expected2 = new TableInfo("DeviceBanner", columns2, foreignKeys2, indices2);
        TableInfo read2 = TableInfo.read(db, "DeviceBanner");
        if (!expected2.equals(read2)) {
            return new ValidationResult(false, "DeviceBanner(com.dravelio.base.db.bean.DeviceBanner).\n Expected:\n" + expected2 + "\n Found:\n" + read2, 0);
        }
        HashMap columns3 = new HashMap(8);
        columns3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // Example: createTables declares `time INTEGER NOT NULL DEFAULT 0`, giving default "0"
        // here with NOT NULL true. `phoneLanguage TEXT DEFAULT ''` gives "''", quotes included,
        // with NOT NULL false.
        columns3.put("time", new TableInfo.Column("time", "INTEGER", true, 0, "0", 1));
        columns3.put("formGlasses", new TableInfo.Column("formGlasses", "INTEGER", true, 0, null, 1));
        columns3.put("originalText", new TableInfo.Column("originalText", "TEXT", false, 0, null, 1));
        columns3.put("translatedText", new TableInfo.Column("translatedText", "TEXT", false, 0, null, 1));
        columns3.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, "1", 1));
        columns3.put("phoneLanguage", new TableInfo.Column("phoneLanguage", "TEXT", false, 0, "''", 1));
        columns3.put("glassesLanguage", new TableInfo.Column("glassesLanguage", "TEXT", false, 0, "''", 1));
        HashSet foreignKeys3 = new HashSet(1);
        // Mirrors the CREATE clause: `sessionId` references DialogueSessionRecord.id with ON
        // DELETE CASCADE and ON UPDATE NO ACTION. When SQLite foreign keys are enforced, deleting
        // a session row deletes its dialogue rows.
        foreignKeys3.add(new TableInfo.ForeignKey("DialogueSessionRecord", "CASCADE", "NO ACTION", Arrays.asList("sessionId"), Arrays.asList("id")));
        HashSet indices3 = new HashSet(1);
        // A non-unique ascending index on sessionId; its name must equal the CREATE INDEX name in
        // createTables.
        indices3.add(new TableInfo.Index("index_DialogueRecord_sessionId", false, Arrays.asList("sessionId"), Arrays.asList("ASC")));
        TableInfo expected3 = new TableInfo("DialogueRecord", columns3, foreignKeys3, indices3);
        TableInfo read3 = TableInfo.read(db, "DialogueRecord");
        if (!expected3.equals(read3)) {
            return new ValidationResult(false, "DialogueRecord(com.dravelio.base.db.bean.DialogueRecord).\n Expected:\n" + expected3 + "\n Found:\n" + read3, 0);
        }
        HashMap columns4 = new HashMap(8);
        columns4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns4.put("fileMd5", new TableInfo.Column("fileMd5", "TEXT", false, 0, null, 1));
        columns4.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        columns4.put("transcriptionTaskId", new TableInfo.Column("transcriptionTaskId", "TEXT", false, 0, null, 1));
        columns4.put("transcription", new TableInfo.Column("transcription", "TEXT", false, 0, null, 1));
        columns4.put("scene", new TableInfo.Column("scene", "TEXT", false, 0, null, 1));
        columns4.put("summaryTaskId", new TableInfo.Column("summaryTaskId", "TEXT", false, 0, null, 1));
        columns4.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
        HashSet foreignKeys4 = new HashSet(0);
        HashSet indices4 = new HashSet(0);
        TableInfo expected4 = new TableInfo("RecordingTranscription", columns4, foreignKeys4, indices4);
        TableInfo read4 = TableInfo.read(db, "RecordingTranscription");
        if (!expected4.equals(read4)) {
            return new ValidationResult(false, "RecordingTranscription(com.dravelio.base.db.bean.RecordingTranscription).\n Expected:\n" + expected4 + "\n Found:\n" + read4, 0);
        }
        HashMap columns5 = new HashMap(10);
        columns5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns5.put("sourceLanguage", new TableInfo.Column("sourceLanguage", "TEXT", false, 0, null, 1));
        columns5.put("targetLanguage", new TableInfo.Column("targetLanguage", "TEXT", false, 0, null, 1));
        columns5.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, 1));
        columns5.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, 1));
        columns5.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        columns5.put("hasContent", new TableInfo.Column("hasContent", "INTEGER", true, 0, null, 1));
        columns5.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
        columns5.put("summaryTaskId", new TableInfo.Column("summaryTaskId", "TEXT", false, 0, null, 1));
        columns5.put("scene", new TableInfo.Column("scene", "TEXT", false, 0, null, 1));
        HashSet foreignKeys5 = new HashSet(0);
        HashSet indices5 = new HashSet(0);
        TableInfo expected5 = new TableInfo("SimultaneousSession", columns5, foreignKeys5, indices5);
        TableInfo read5 = TableInfo.read(db, "SimultaneousSession");
        if (!expected5.equals(read5)) {
            return new ValidationResult(false, "SimultaneousSession(com.dravelio.base.db.bean.SimultaneousSession).\n Expected:\n" + expected5 + "\n Found:\n" + read5, 0);
        }
        HashMap columns6 = new HashMap(6);
        columns6.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // Unlike DialogueRecord and TranslationChunkRecord, this chunk table's sessionId has no
        // foreign key and no index, so the expected sets below are empty.
        columns6.put("chunkIndex", new TableInfo.Column("chunkIndex", "INTEGER", true, 0, null, 1));
        columns6.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, 1));
        columns6.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        columns6.put("sourceText", new TableInfo.Column("sourceText", "TEXT", false, 0, null, 1));
        columns6.put("targetText", new TableInfo.Column("targetText", "TEXT", false, 0, null, 1));
        HashSet foreignKeys6 = new HashSet(0);
        HashSet indices6 = new HashSet(0);
        TableInfo expected6 = new TableInfo("SimultaneousChunk", columns6, foreignKeys6, indices6);
        TableInfo read6 = TableInfo.read(db, "SimultaneousChunk");
        if (!expected6.equals(read6)) {
            return new ValidationResult(false, "SimultaneousChunk(com.dravelio.base.db.bean.SimultaneousChunk).\n Expected:\n" + expected6 + "\n Found:\n" + read6, 0);
        }
        HashMap columns7 = new HashMap(7);
        columns7.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns7.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        columns7.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, 1));
        columns7.put("originalText", new TableInfo.Column("originalText", "TEXT", false, 0, null, 1));
        columns7.put("translatedText", new TableInfo.Column("translatedText", "TEXT", false, 0, null, 1));
        columns7.put("phoneLanguage", new TableInfo.Column("phoneLanguage", "TEXT", false, 0, null, 1));
        columns7.put("glassesLanguage", new TableInfo.Column("glassesLanguage", "TEXT", false, 0, null, 1));
        HashSet foreignKeys7 = new HashSet(0);
        HashSet indices7 = new HashSet(0);
        TableInfo expected7 = new TableInfo("DialogueSessionRecord", columns7, foreignKeys7, indices7);
        TableInfo read7 = TableInfo.read(db, "DialogueSessionRecord");
        if (!expected7.equals(read7)) {
            return new ValidationResult(false, "DialogueSessionRecord(com.dravelio.base.db.bean.DialogueSessionRecord).\n Expected:\n" + expected7 + "\n Found:\n" + read7, 0);
        }
        HashMap columns8 = new HashMap(2);
        // The key of this table is the integer `type` column, not an autoincrement id, so each
        // notification type has at most one row.
        columns8.put("type", new TableInfo.Column("type", "INTEGER", true, 1, null, 1));
        columns8.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, 1));
        HashSet foreignKeys8 = new HashSet(0);
        HashSet indices8 = new HashSet(0);
        TableInfo expected8 = new TableInfo("Notification", columns8, foreignKeys8, indices8);
        TableInfo read8 = TableInfo.read(db, "Notification");
        if (!expected8.equals(read8)) {
            return new ValidationResult(false, "Notification(com.dravelio.base.db.bean.Notification).\n Expected:\n" + expected8 + "\n Found:\n" + read8, 0);
        }
        HashMap columns9 = new HashMap(10);
        columns9.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns9.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        columns9.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        columns9.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        columns9.put("lastUsedTime", new TableInfo.Column("lastUsedTime", "INTEGER", true, 0, null, 1));
        columns9.put("useCount", new TableInfo.Column("useCount", "INTEGER", true, 0, null, 1));
        columns9.put("languageCode", new TableInfo.Column("languageCode", "TEXT", false, 0, null, 1));
        columns9.put("fileStampId", new TableInfo.Column("fileStampId", "INTEGER", true, 0, null, 1));
        columns9.put("updateStampId", new TableInfo.Column("updateStampId", "INTEGER", true, 0, null, 1));
        columns9.put("glassFileName", new TableInfo.Column("glassFileName", "TEXT", false, 0, null, 1));
        HashSet foreignKeys9 = new HashSet(0);
        HashSet indices9 = new HashSet(0);
        TableInfo expected9 = new TableInfo("PrompterContent", columns9, foreignKeys9, indices9);
        TableInfo read9 = TableInfo.read(db, "PrompterContent");
        if (!expected9.equals(read9)) {
            return new ValidationResult(false, "PrompterContent(com.dravelio.base.db.bean.PrompterContent).\n Expected:\n" + expected9 + "\n Found:\n" + read9, 0);
        }
        HashMap columns10 = new HashMap(7);
        columns10.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns10.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        columns10.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, 1));
        columns10.put("originalText", new TableInfo.Column("originalText", "TEXT", false, 0, null, 1));
        columns10.put("translatedText", new TableInfo.Column("translatedText", "TEXT", false, 0, null, 1));
        columns10.put("sourceLanguage", new TableInfo.Column("sourceLanguage", "TEXT", false, 0, null, 1));
        columns10.put("targetLanguage", new TableInfo.Column("targetLanguage", "TEXT", false, 0, null, 1));
        HashSet foreignKeys10 = new HashSet(0);
        HashSet indices10 = new HashSet(0);
        TableInfo expected10 = new TableInfo("TranslationSessionRecord", columns10, foreignKeys10, indices10);
        TableInfo read10 = TableInfo.read(db, "TranslationSessionRecord");
        if (!expected10.equals(read10)) {
            return new ValidationResult(false, "TranslationSessionRecord(com.dravelio.base.db.bean.TranslationSessionRecord).\n Expected:\n" + expected10 + "\n Found:\n" + read10, 0);
        }
        HashMap columns11 = new HashMap(7);
        columns11.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns11.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        columns11.put("originalText", new TableInfo.Column("originalText", "TEXT", false, 0, null, 1));
        columns11.put("translatedText", new TableInfo.Column("translatedText", "TEXT", false, 0, null, 1));
        columns11.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, 1));
        columns11.put("sourceLanguage", new TableInfo.Column("sourceLanguage", "TEXT", false, 0, null, 1));
        columns11.put("targetLanguage", new TableInfo.Column("targetLanguage", "TEXT", false, 0, null, 1));
        HashSet foreignKeys11 = new HashSet(1);
        // Same structure as the DialogueRecord key: chunk rows are removed in cascade when their
        // TranslationSessionRecord row is deleted, and updates to the parent id are not
        // propagated.
        foreignKeys11.add(new TableInfo.ForeignKey("TranslationSessionRecord", "CASCADE", "NO ACTION", Arrays.asList("sessionId"), Arrays.asList("id")));
        HashSet indices11 = new HashSet(1);
        indices11.add(new TableInfo.Index("index_TranslationChunkRecord_sessionId", false, Arrays.asList("sessionId"), Arrays.asList("ASC")));
        TableInfo expected11 = new TableInfo("TranslationChunkRecord", columns11, foreignKeys11, indices11);
        TableInfo read11 = TableInfo.read(db, "TranslationChunkRecord");
        if (!expected11.equals(read11)) {
            return new ValidationResult(false, "TranslationChunkRecord(com.dravelio.base.db.bean.TranslationChunkRecord).\n Expected:\n" + expected11 + "\n Found:\n" + read11, 0);
        }
        HashMap columns12 = new HashMap(9);
        columns12.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns12.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        columns12.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        columns12.put("completeTime", new TableInfo.Column("completeTime", "INTEGER", true, 0, null, 1));
        columns12.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, 1));
        columns12.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        columns12.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        columns12.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        columns12.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        HashSet foreignKeys12 = new HashSet(0);
        HashSet indices12 = new HashSet(0);
        TableInfo expected12 = new TableInfo("InspirationRecord", columns12, foreignKeys12, indices12);
        TableInfo read12 = TableInfo.read(db, "InspirationRecord");
        if (!expected12.equals(read12)) {
            return new ValidationResult(false, "InspirationRecord(com.dravelio.base.db.bean.InspirationRecord).\n Expected:\n" + expected12 + "\n Found:\n" + read12, 0);
        }
        HashMap columns13 = new HashMap(9);
        columns13.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        columns13.put("poiId", new TableInfo.Column("poiId", "TEXT", false, 0, null, 1));
        columns13.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        columns13.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        // The coordinates are REAL NOT NULL, so this check fails if the live columns were created
        // with another type or allow null.
        columns13.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        columns13.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
        columns13.put("distanceMeters", new TableInfo.Column("distanceMeters", "INTEGER", true, 0, null, 1));
        columns13.put("providerSource", new TableInfo.Column("providerSource", "TEXT", false, 0, null, 1));
        columns13.put("savedAt", new TableInfo.Column("savedAt", "INTEGER", true, 0, null, 1));
        HashSet foreignKeys13 = new HashSet(0);
        HashSet indices13 = new HashSet(0);
        TableInfo expected13 = new TableInfo("NavPoiHistory", columns13, foreignKeys13, indices13);
        TableInfo read13 = TableInfo.read(db, "NavPoiHistory");
        if (!expected13.equals(read13)) {
            return new ValidationResult(false, "NavPoiHistory(com.dravelio.base.db.bean.NavPoiHistory).\n Expected:\n" + expected13 + "\n Found:\n" + read13, 0);
        }
        // The message is null on success; it is set only on the failing results above.
        return new ValidationResult(true, null, 0);
    }

    /**
     * Double-checked locking: the unlocked read avoids locking on every call, and the second check
     * inside the lock stops two threads from each creating an instance.
     */
    public static TranslationCallbacks getInstance() {
        if (instance == null) {
            synchronized (TranslationCallbacks.class) {
                if (instance == null) {
                    instance = new TranslationCallbacks(0, false);
                }
            }
        }
        return instance;
    }

    /**
     * Each statement uses IF NOT EXISTS, so running this on a database that already has these
     * tables changes nothing, including tables whose definitions have since changed. Every column,
     * default, key and index written here must stay identical to validateDatabaseSchema, or
     * validation fails on a newly created database.
     */
    public static void createTables(SupportSQLiteDatabase db) {
        // The text primary key `firmwareType` is NOT NULL, which the validator records as the only
        // column with primary-key position 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceConfig` (`firmwareType` TEXT NOT NULL, `name` TEXT, `previewUrl` TEXT, `displayVideo` TEXT, `videoType` TEXT, `bkVideoDiff` TEXT, `bkVideoDiffPortrait` TEXT, `pictureDiffPortrait` TEXT, `feature` TEXT, `energyThreshold` TEXT, `photoLut` TEXT, `photoCfg` TEXT, `photoCfgAllwinnerVersion` TEXT, `cameraStabilizationCalibAndroid` TEXT, `cameraStabilizationCalibPortraitAndroid` TEXT, `cameraValue` TEXT, `cameraPixels` TEXT, `cameraSize` TEXT, PRIMARY KEY(`firmwareType`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceBanner` (`id` INTEGER NOT NULL, `firmwareType` TEXT, `title` TEXT, `type` TEXT, `preview` TEXT, `url` TEXT, PRIMARY KEY(`id`))");
        // DialogueRecord references DialogueSessionRecord, which is created further down. SQLite
        // accepts a foreign key to a table that does not exist yet and resolves it when rows are
        // written, so this order works.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DialogueRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL DEFAULT 0, `formGlasses` INTEGER NOT NULL, `originalText` TEXT, `translatedText` TEXT, `sessionId` INTEGER NOT NULL DEFAULT 1, `phoneLanguage` TEXT DEFAULT '', `glassesLanguage` TEXT DEFAULT '', FOREIGN KEY(`sessionId`) REFERENCES `DialogueSessionRecord`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // These indexes must match the TableInfo.Index entries in validateDatabaseSchema, including
        // their names.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DialogueRecord_sessionId` ON `DialogueRecord` (`sessionId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecordingTranscription` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileMd5` TEXT, `time` INTEGER NOT NULL, `transcriptionTaskId` TEXT, `transcription` TEXT, `scene` TEXT, `summaryTaskId` TEXT, `summary` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SimultaneousSession` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceLanguage` TEXT, `targetLanguage` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `hasContent` INTEGER NOT NULL, `summary` TEXT, `summaryTaskId` TEXT, `scene` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SimultaneousChunk` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chunkIndex` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL, `time` INTEGER NOT NULL, `sourceText` TEXT, `targetText` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DialogueSessionRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `originalText` TEXT, `translatedText` TEXT, `phoneLanguage` TEXT, `glassesLanguage` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Notification` (`type` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`type`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PrompterContent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `content` TEXT, `createTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, `useCount` INTEGER NOT NULL, `languageCode` TEXT, `fileStampId` INTEGER NOT NULL, `updateStampId` INTEGER NOT NULL, `glassFileName` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TranslationSessionRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `originalText` TEXT, `translatedText` TEXT, `sourceLanguage` TEXT, `targetLanguage` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TranslationChunkRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `originalText` TEXT, `translatedText` TEXT, `sessionId` INTEGER NOT NULL, `sourceLanguage` TEXT, `targetLanguage` TEXT, FOREIGN KEY(`sessionId`) REFERENCES `TranslationSessionRecord`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_TranslationChunkRecord_sessionId` ON `TranslationChunkRecord` (`sessionId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `InspirationRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `completeTime` INTEGER NOT NULL, `taskId` TEXT, `status` TEXT, `title` TEXT, `content` TEXT, `imageUrl` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `NavPoiHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `poiId` TEXT, `name` TEXT, `address` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `distanceMeters` INTEGER NOT NULL, `providerSource` TEXT, `savedAt` INTEGER NOT NULL)");
        // This table holds a single row with the fixed id 42. INSERT OR REPLACE rewrites that row
        // each time instead of adding a second one, so the stored identity hash always matches the
        // schema just created.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3e37b01691f9a2cbacca9cb984760c7')");
    }

    /**
     * Registers the subscription with the view model so the import can be disposed together with
     * the view model's other subscriptions.
     */
    @Override
    public void onSubscribe(Disposable disposable2) {
        ((MediaViewModel) this.target).addDisposable(disposable2);
    }

    /**
     * Runs when the record permission is fully granted, as the log states. It clears `started`,
     * then chooses a path. If the activity is not auto-translating, it always starts the
     * activity's translation. If it is, the shared controller is asked to start only when its
     * state is 2, and the activity starts only if the controller then reports it is translating;
     * otherwise nothing further happens.
     */
    @Override
    public void onComplete2() {
        TranslationActivity translationActivity = (TranslationActivity) this.target;
        translationActivity.started = false;
        AppLog.logInfoDefault("TranslateStatusCallback(Translation), requestRecordPermission onFullGranted, start translation");
        if (translationActivity.autoTranslating) {
            TranslationSessionController translationRequester2 = TranslationSessionController.INSTANCE;
            if (translationRequester2.state == 2) {
                translationRequester2.startTranslation();
            }
            if (!translationRequester2.isTranslating()) {
                return;
            }
        }
        translationActivity.startTranslation();
    }

    /**
     * Partial grant: both permission lists are ignored; the pending start is cleared and the
     * controller's translation is finished.
     */
    @Override
    public void onPartial(ArrayList arrayList, ArrayList arrayList2) {
        ((TranslationActivity) this.target).started = false;
        TranslationSessionController.INSTANCE.finishTranslation();
    }

    /**
     * Reads the SSID of the tapped row and opens the password dialog for it. The row's
     * `ssid.mValue` must hold a String, or the cast fails.
     */
    @Override
    public void onViewEvent(BaseListAdapter baseListAdapter, View view, int i) {
        String str = (String) ((WifiItem) baseListAdapter.getItem(i)).ssid.mValue;
        ((LiveWifiActivity) this.target).showPasswordDialog(str);
    }

    /**
     * Signals the end of a phone translation. The call is ignored when the manager is not
     * translating or when `currentResult.isFormat(sentenceGeneration)` holds, which the log
     * reports as interrupted. Otherwise the client reference is copied under the lock and
     * `notifyReady` is called after the lock is released, so the manager is not held while the
     * client runs.
     */
    @Override
    public void onTranslationEnd(TranslationEndResponse response) {
        PhoneTranslationManager manager = (PhoneTranslationManager) this.target;
        TaggedHolder pipeline;
        synchronized (manager) {
            if (!manager.translating || manager.currentResult.isFormat(manager.sentenceGeneration)) {
                CommonHelpers.logVerboseTagged("PhoneTranslationManager", "ignore PHONE translation_end: active=" + manager.translating + ", operationGeneration=" + manager.sentenceGeneration + ", interrupted=" + manager.currentResult.isFormat(manager.sentenceGeneration) + ", sessionId=" + (response == null ? null : response.getSessionId()));
                return;
            }
            pipeline = manager.client;
        }
        if (pipeline != null) {
            pipeline.notifyReady();
        }
    }

    /**
     * Handles one result chunk from the phone server. The socket generation is read first, outside
     * the lock. Under the lock the chunk must belong to the bound session. It is then classified:
     * while translating it goes through `acceptChunk`, and after capture has stopped it goes
     * through the drain state. Generations are copied while still locked. Outside the lock the
     * chunk goes to the client, and translation text is queued for TTS only after a second locked
     * check that the playback session and drain have not moved on.
     */
    @Override
    public void onTranslationChunk(TranslationChunkResponse response) {
        PhoneTranslationManager manager = (PhoneTranslationManager) this.target;
        int resultGeneration = manager.generation;
        boolean zPassesResponseOffset;
        boolean active;
        int drainMode;
        int drainResult;
        boolean drainFinished;
        TaggedHolder pipeline;
        int operationGeneration;
        long sessionGeneration;
        long drainGeneration;
        synchronized (manager) {
            SampleBuffer session = manager.currentResult;
            String sessionId = response.getSessionId();
            zPassesResponseOffset = false;
            boolean capturing = false;
            // Example: the result is at step 3, its format equals the generation read at 500 (say
            // 5), and its bound id is "abc". A response id of " abc " trims to "abc" and matches.
            // An empty or all-space id becomes null and never matches. A chunk from a socket after
            // generation 5 fails the format test and is dropped as stale.
            if (session.step == 3 && session.format == resultGeneration) {
                String currentSessionId = (String) session.data;
                if (currentSessionId != null) {
                    String trimmed = null;
                    if (sessionId != null) {
                        String candidate = sessionId.trim();
                        if (!candidate.isEmpty()) {
                            trimmed = candidate;
                        }
                    }
                    capturing = currentSessionId.equals(trimmed);
                }
            }
            if (!capturing) {
                PhoneTranslationManager.logStaleResult(manager, response, "connection generation or session changed");
                return;
            }
            active = manager.translating;
            // While translating, a chunk for an operation flagged as interrupted is dropped, even
            // though its session matches.
            if (active && manager.currentResult.isFormat(manager.sentenceGeneration)) {
                PhoneTranslationManager.logStaleResult(manager, response, "PHONE capture interrupted by connection loss");
                return;
            }
            if (active) {
                // `acceptChunk` decides only whether the chunk may be queued for TTS. Every chunk
                // that got this far still reaches the client at 566.
                zPassesResponseOffset = manager.resultState.acceptChunk(response);
                drainFinished = false;
                // These drain values are placeholders on the active path; drainMode and
                // drainResult are read only when `active` is false.
                drainMode = 1;
                drainResult = 2;
            } else {
                TranslationSession resultDrain = manager.resultState;
                // The mode is read before `handleResponse`, so later checks use the drain mode
                // that held when the chunk arrived, even if handling the chunk changes it.
                drainMode = resultDrain.state;
                drainResult = resultDrain.handleResponse(response);
                if (drainResult == 1) {
                    PhoneTranslationManager.logIgnoredPlayback(response, "drain rejected");
                    return;
                }
                // Result 3 is the final translation of the drain: the drain timeout is cancelled,
                // buffered frames are cleared and `drainStartTime` goes back to -1, its value for
                // "no drain owns playback".
                if (drainResult == 3) {
                    manager.cancelDrainTimeout();
                    manager.frames.clear();
                    manager.drainStartTime = -1L;
                    CommonHelpers.logVerboseTagged("PhoneTranslationManager", "PHONE result drain finished: reason=final translation, finalState=success");
                    drainFinished = !manager.translating;
                } else {
                    drainFinished = false;
                }
            }
            pipeline = manager.client;
            operationGeneration = manager.sentenceGeneration;
            sessionGeneration = manager.playbackSession.generation;
            // Recorded only for the drain path so the second locked block can detect a drain that
            // was restarted or replaced in between; the 0 on the active path is never compared.
            drainGeneration = !active ? manager.resultState.version : 0L;
        }
        // With no client, nothing is delivered and no active-path TTS is queued, but the drain
        // path below still runs because it sits outside this block.
        if (pipeline != null) {
            pipeline.onDialogueChunk(2, response);
            if (active && zPassesResponseOffset && response.isTranslation()) {
                synchronized (manager) {
                    // Locks again because the playback session may have been replaced while the
                    // lock was released. `matchesSession` compares both the generation copied
                    // earlier and the response's session id.
                    if (!manager.playbackSession.matchesSession(sessionGeneration, response.getSessionId())) {
                        PhoneTranslationManager.logIgnoredPlayback(response, "playback session changed");
                    } else {
                        manager.enqueueTts(response, "active");
                    }
                }
            } else if (active && response.isTranslation()) {
                // A translation chunk that `acceptChunk` rejected is only logged, so an already
                // completed result is not spoken twice.
                PhoneTranslationManager.logIgnoredPlayback(response, "active result already completed");
            }
        }
        if (!active) {
            CommonHelpers.logVerboseTagged("PhoneTranslationManager", "forward drained PHONE result: sessionId=" + response.getSessionId() + ", sentenceId=" + response.getSentenceId() + ", sentenceEnd=" + response.isSentenceEnd() + ", type=" + response.getContentType());
            // The label lets each rejection leave the enqueue step with `break forward` while
            // still reaching the `drainFinished` disconnect at 611.
            forward: {
                // Only content of type "translation" is spoken; other content types of a drained
                // result reach the client only.
                if (drainResult != 1 && "translation".equals(response.getContentType())) {
                    synchronized (manager) {
                        if (!manager.playbackSession.matchesSession(sessionGeneration, response.getSessionId())) {
                            PhoneTranslationManager.logIgnoredPlayback(response, "playback session changed");
                        } else {
                            // Drain mode 2 queues speech only if capture has not restarted, the
                            // operation generation is unchanged, and the drain version is still
                            // the one recorded at 563.
                            if (drainMode == 2) {
                                if (manager.translating || manager.sentenceGeneration != operationGeneration) {
                                    PhoneTranslationManager.logIgnoredPlayback(response, "PHONE operation changed");
                                    break forward;
                                }
                                TranslationSession resultDrain = manager.resultState;
                                if (drainResult == 1) {
                                    PhoneTranslationManager.logIgnoredPlayback(response, "drain expired or superseded");
                                    break forward;
                                }
                                // `&&` binds tighter than `||`: a changed version alone rejects.
                                // With the same version, the chunk is rejected only when it is not
                                // the final result (3) and the drain is no longer active. Example:
                                // recorded version 7, current 8, so it is superseded.
                                if (resultDrain.version != drainGeneration || drainResult != 3 && !resultDrain.active) {
                                    PhoneTranslationManager.logIgnoredPlayback(response, "drain expired or superseded");
                                    break forward;
                                }
                            } else if (drainMode != 3) {
                                PhoneTranslationManager.logIgnoredPlayback(response, "unexpected drain mode=".concat(StateNames.switchReasonName(drainMode)));
                                break forward;
                            }
                            CommonHelpers.logVerboseTagged("PhoneTranslationManager", "drained translation enqueue playback: sessionId=" + response.getSessionId() + ", sentenceId=" + response.getSentenceId() + ", sentenceEnd=" + response.isSentenceEnd());
                            manager.enqueueTts(response, "drain");
                        }
                    }
                }
            }
            // Disconnecting happens after the lock is released, and only when this chunk finished
            // the drain while capture was off.
            if (drainFinished) {
                manager.disconnectIfInactive("PHONE result drain success");
            }
        }
    }

    /**
     * Forwards microphone audio only while the translation sessions are in state 3; in any other
     * state the buffer is dropped, not queued, and only a debug line is logged.
     */
    @Override
    public void onAudioData(byte[] bArr) {
        if ((((TranslationManager) this.target).sessions.state == 3) != false) {
            ((TranslationManager) this.target).sessions.sendAudio(bArr);
            CommonHelpers.logVerboseTagged("sdk_translation", "发送音频数据:" + bArr.length);
            return;
        }
        CommonHelpers.logDebugTagged("sdk_translation", "翻译未连接，无法发送音频数据");
    }

    /**
     * Disposes the running download if it is still live, then clears `target`, so a second call
     * finds null and does nothing. Because `target` is null afterwards, it must not be used with
     * callbacks that cast it.
     */
    public void cancelDownload() {
        Disposable disposable2 = (Disposable) this.target;
        if (disposable2 != null && !disposable2.isDisposed()) {
            AppLog.logMessage("FileDownloader cancel");
            ((Disposable) this.target).dispose();
        }
        this.target = null;
    }

    /**
     * After all files arrive, it schedules a 4-second timer on the io scheduler whose result is
     * handled on the main thread by MediaActionHandler with the IMEI. The Wi-Fi transfer is
     * cancelled right away, before the timer fires. The timer is added to the activity's
     * CompositeDisposable, so clearing that container cancels it. When the container is null,
     * neither the timer nor the cancellation happens.
     */
    @Override
    public void onAllFilesDownloaded(String imei, List list) {
        AppLog.logMessage("onDownloadFile: " + imei + " " + list);
        SettingDebugActivity settingDebugActivity = (SettingDebugActivity) this.target;
        CompositeDisposable compositeDisposable = settingDebugActivity.scheduler;
        if (compositeDisposable == null) {
            AppLog.logTrace("disposable is null");
        } else {
            compositeDisposable.add(Observable.timer(4L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MediaActionHandler(13, this, imei)));
            settingDebugActivity.cancelWifiTransfer();
        }
    }

    @Override
    public void onComplete(String timestamp) {
        String msg1 = "decode complete: " + timestamp;

        CommonHelpers.logVerbose(msg1);
    }

    /**
     * Each decoded chunk is logged by size and handed to the audio pipeline in arrival order, with
     * no copy made here.
     */
    @Override
    public void onDecodeStream(byte[] data) {
        String msg1 = "decode stream: " + data.length;
        CommonHelpers.logVerbose(msg1);
        ((AudioPipeline) this.target).enqueue(data);
    }

    @Override
    public void onDownloadSpeed(int i) {
    }

    /**
     * The Wi-Fi transfer is cancelled on the calling thread first; the UI reaction to the failure
     * code is posted to the activity's UI thread.
     */
    @Override
    public void onFail(int i) {
        AppLog.logTrace("allwinner log download onFail: " + i);
        SettingDebugActivity settingDebugActivity = (SettingDebugActivity) this.target;
        settingDebugActivity.cancelWifiTransfer();
        settingDebugActivity.runOnUiThread(new CallbackRunnable(i, 12, this));
    }

    @Override
    public void onFileDownloaded(String imei) {
    }

    @Override
    public void onProgress(int i, int i2, int i3) {
    }

    /**
     * Kind 7 is the decoder role and only logs. Every other kind assumes `target` is a
     * SettingDebugActivity and posts UI work to it.
     */
    @Override
    public void onStart() {
        switch (kind) {
            case 7:
                CommonHelpers.logVerbose("decode start");
                break;
            default:
                ((SettingDebugActivity) this.target).runOnUiThread(new DispatchRunnable(this, 17));
                break;
        }
    }

    /**
     * `postValue` records the latest wear flag without requiring the caller to be on the main
     * thread. Only kind 9 instances built with the int constructor have a VersionedLiveData
     * target.
     */
    @Override
    public void onWearStateChange(boolean z) {
        AppLog.logInfoDefault("DeviceWearStateListener, isWear = " + z);
        ((VersionedLiveData) this.target).postValue(Boolean.valueOf(z));
    }

    /**
     * `manager.stop()` runs on all three paths. If capture is already off, the late close also
     * ends any result drain. If the operation was interrupted, the close is logged and the client
     * is not told. Otherwise the client is notified outside the lock, then the manager stops.
     */
    @Override
    public void onConnectionClosed() {
        PhoneTranslationManager manager = (PhoneTranslationManager) this.target;
        TaggedHolder client;
        synchronized (manager) {
            if (!manager.translating) {
                manager.endDrain("late connection closed");
                manager.stop();
                return;
            }
            if (manager.currentResult.isFormat(manager.sentenceGeneration)) {
                String msg1 = "ignore PHONE connection_closed for interrupted operation: operationGeneration="
                        + manager.sentenceGeneration
                        + ", socketGeneration=" + manager.generation;
                CommonHelpers.logVerboseTagged("PhoneTranslationManager", msg1);
                manager.stop();
                return;
            }
            client = manager.client;
        }
        if (client != null) {
            client.onConnectionClosed();
        }
        manager.stop();
    }

    /**
     * Runs when the record permission is denied, as the log states: it clears `started` and
     * finishes the controller's translation instead of starting.
     */
    @Override
    public void onEmpty() {
        TranslationActivity translationActivity = (TranslationActivity) this.target;
        translationActivity.started = false;
        AppLog.logTrace("TranslateStatusCallback(Translation), requestRecordPermission onDenied, end translation");
        TranslationSessionController.INSTANCE.finishTranslation();
    }

    /**
     * Binds a new server session to the current result and starts playback or capture to match.
     * The first locked block binds ids and records flags; the input queue is reset if the session
     * id changed. When capture is off, only drain-owned playback can start. When capture is on and
     * the format matches, playback starts, the client is told it is idle, and a final locked
     * recheck starts capture and TTS.
     */
    @Override
    public void onTranslationStart(TranslationStartResponse response) {
        PhoneTranslationManager manager = (PhoneTranslationManager) this.target;
        // Read before locking and used both as the value bound into the result and as the
        // generation later compared against `manager.generation`.
        int resultGeneration = manager.generation;
        String trimmedSessionId;
        String previousVersion;
        boolean sessionMatches;
        boolean resetInput;
        boolean wasTranslating;
        boolean hasDrainState;
        boolean sessionChanged;
        int operationGeneration;
        boolean hasFormatMatch;
        TaggedHolder pipeline;
        bind: {
            synchronized (manager) {
                SampleBuffer session = manager.currentResult;
                String sessionId = response.getSessionId();
                trimmedSessionId = null;
                String newSessionId;
                if (sessionId == null || (newSessionId = sessionId.trim()).isEmpty()) {
                    newSessionId = null;
                }
                // Binding needs step 3, a non-blank id, and a result that is unbound (-1) or
                // already bound to this socket generation. Example: channels -1, generation 4, so
                // channels and format become 4. Channels 3 with generation 4 is treated as a stale
                // start and ignored.
                if (session.step == 3 && newSessionId != null) {
                    int boundGeneration = session.channels;
                    if (boundGeneration == -1 || boundGeneration == resultGeneration) {
                        session.channels = resultGeneration;
                        session.format = resultGeneration;
                        session.data = newSessionId;
                        PlaybackSession playbackSession = manager.playbackSession;
                        previousVersion = playbackSession.sessionId;
                        String responseSessionId = response.getSessionId();
                        String normalizedSessionId;
                        if (responseSessionId == null || (normalizedSessionId = responseSessionId.trim()).isEmpty()) {
                            normalizedSessionId = null;
                        }
                        String currentVersion = playbackSession.sessionId;
                        sessionMatches = true;
                        // The input queue is reset only when an old id and a new id both exist and
                        // differ. Example: "s1" to "s2" resets; null to "s2" or "s2" to "s2" does
                        // not.
                        resetInput = currentVersion != null && normalizedSessionId != null && !currentVersion.equals(normalizedSessionId);
                        playbackSession.sessionId = normalizedSessionId;
                        // `handleText` reports whether the new server session invalidates the
                        // current drain, in which case the drain timeout, buffered frames and
                        // drain ownership are cleared at once.
                        boolean drainSessionChanged = manager.resultState.handleText(response.getSessionId());
                        if (drainSessionChanged) {
                            manager.cancelDrainTimeout();
                            manager.frames.clear();
                            manager.drainStartTime = -1L;
                            CommonHelpers.logVerboseTagged("PhoneTranslationManager", "PHONE result drain invalidated by new server session: previousSessionId=" + previousVersion + ", sessionId=" + response.getSessionId() + ", preserveQueuedPlayback=true");
                        }
                        wasTranslating = manager.translating;
                        hasDrainState = manager.resultState.active;
                        sessionChanged = drainSessionChanged && !wasTranslating;
                        operationGeneration = manager.sentenceGeneration;
                        // Only a translating manager whose result matches both this socket
                        // generation and the current operation generation counts as
                        // playback-active; the rest of the method reads this flag.
                        hasFormatMatch = wasTranslating && manager.currentResult.matchesFormat(resultGeneration, operationGeneration);
                        manager.playbackActive = hasFormatMatch;
                        pipeline = wasTranslating ? manager.client : null;
                        break bind;
                    }
                }
                CommonHelpers.logVerboseTagged("PhoneTranslationManager", "ignore stale PHONE translation_start: socketGeneration=" + resultGeneration + ", sessionId=" + response.getSessionId());
                return;
            }
        }
        // Reset under the playback controller's own lock: the current sentence is dropped, the
        // text queue is cleared and the position goes back to 0. The TTS and audio queues are not
        // touched here.
        if (resetInput) {
            PlaybackController playbackController = manager.playbackPipeline;
            synchronized (playbackController) {
                CommonHelpers.logVerboseTagged("SentencePlayer", "\u91cd\u7f6e\u6587\u672c\u8f93\u5165\u4f1a\u8bdd\uff0c\u4fdd\u7559 TTS \u548c\u97f3\u9891\u64ad\u653e\u961f\u5217");
                playbackController.current = null;
                playbackController.queue.clear();
                playbackController.position = 0;
            }
        }
        // With capture off, this start can only give playback to the result drain. On success
        // `drainStartTime` stores the drain version, marking that drain as the owner. The method
        // returns without starting capture, after disconnecting if the drain's session changed.
        if (!wasTranslating) {
            if (hasDrainState) {
                synchronized (manager) {
                    if (manager.startPlaybackSession("PHONE result drain translation_start", true)) {
                        manager.drainStartTime = manager.resultState.version;
                        CommonHelpers.logVerboseTagged("PhoneTranslationManager", "PHONE playback owned by result drain: generation=" + manager.drainStartTime);
                    }
                }
            }
            CommonHelpers.logVerboseTagged("PhoneTranslationManager", "bind inactive PHONE server session: previousSessionId=" + previousVersion + ", sessionId=" + response.getSessionId());
            if (sessionChanged) {
                manager.disconnectIfInactive("PHONE inactive reconnect created new server session");
            }
            return;
        }
        // Capture is on, but the result belongs to another generation or operation, so nothing
        // starts and the next start event is awaited.
        if (!hasFormatMatch) {
            CommonHelpers.logVerboseTagged("PhoneTranslationManager", "PHONE translation_start bound without capture: socketGeneration=" + resultGeneration + ", sessionId=" + response.getSessionId() + ", operationGeneration=" + operationGeneration + ", interrupted=" + manager.currentResult.isFormat(operationGeneration) + ", waitForNextStart=true");
            return;
        }
        synchronized (manager) {
            // A capture-owned playback session sets `drainStartTime` to -1 so later drain chunks
            // do not treat playback as theirs.
            if (manager.startPlaybackSession("PHONE translation_start", false)) {
                manager.drainStartTime = -1L;
            }
        }
        if (pipeline != null) {
            pipeline.notifyIdle();
        }
        String responseSessionId = response.getSessionId();
        capture: {
            synchronized (manager) {
                // Rechecks that the client, operation generation, socket generation and
                // playbackActive are all unchanged since the first locked block, and that the
                // result is still bound to this exact trimmed session id. Only then are the frame
                // consumer and TTS started.
                if (manager.client == pipeline && manager.translating && operationGeneration == manager.sentenceGeneration && manager.playbackActive && manager.generation == resultGeneration) {
                    SampleBuffer session = manager.currentResult;
                    if (session.step == 3 && session.format == resultGeneration) {
                        String currentSessionId = (String) session.data;
                        if (currentSessionId != null) {
                            if (responseSessionId != null) {
                                String candidate = responseSessionId.trim();
                                if (!candidate.isEmpty()) {
                                    trimmedSessionId = candidate;
                                }
                            }
                            if (!currentSessionId.equals(trimmedSessionId)) {
                                sessionMatches = false;
                            }
                        } else {
                            sessionMatches = false;
                        }
                    } else {
                        sessionMatches = false;
                    }
                    if (sessionMatches && manager.currentResult.matchesFormat(resultGeneration, operationGeneration)) {
                        // The frame consumer starts before recording.
                        manager.start();
                        // TTS output goes to the client's `execute` when a client exists, or to
                        // null otherwise, and is tied to the operation generation captured in the
                        // first locked block.
                        manager.startTts(pipeline == null ? null : pipeline::execute, operationGeneration);
                        break capture;
                    }
                }
                CommonHelpers.logVerboseTagged("PhoneTranslationManager", "ignore stale PHONE capture start: operationGeneration=" + operationGeneration + ", currentOperationGeneration=" + manager.sentenceGeneration + ", socketGeneration=" + resultGeneration + ", currentSocketGeneration=" + manager.generation + ", sessionId=" + responseSessionId + ", active=" + manager.translating);
            }
        }
        // Reached after a successful start and after the stale-capture log alike, because both
        // exit the labeled block.
        CommonHelpers.logVerboseTagged("PhoneTranslationManager", "bind PHONE playback server session: previousSessionId=" + previousVersion + ", sessionId=" + response.getSessionId() + ", resetInput=" + resetInput + ", socketGeneration=" + resultGeneration + ", preserveQueuedAudio=true");
    }

    public boolean isAiReady() {
        // The ASR connection is ready in its state 3 (connected).
        return ((AIManager) this.target).asrSessionManager.state.state == 3;
    }

    /**
     * Reports a server translation error. If capture is off, it ends any drain under the lock and
     * then, outside the lock, disconnects if the manager is inactive. An error for an interrupted
     * operation is logged and ignored. Otherwise the client gets the server's error message behind
     * a fixed prefix, outside the lock.
     */
    @Override
    public void onTranslationError(TranslationErrorResponse response) {
        PhoneTranslationManager manager = (PhoneTranslationManager) this.target;
        boolean inactive;
        TaggedHolder pipeline;
        synchronized (manager) {
            pipeline = null;
            if (!manager.translating) {
                manager.endDrain("late translation error");
                inactive = true;
            } else {
                if (manager.currentResult.isFormat(manager.sentenceGeneration)) {
                    CommonHelpers.logVerboseTagged("PhoneTranslationManager", "ignore PHONE translation_error for interrupted operation: operationGeneration=" + manager.sentenceGeneration + ", socketGeneration=" + manager.generation + ", sessionId=" + (response == null ? null : response.getSessionId()) + ", errorCode=" + (response != null ? response.getErrorCode() : null));
                    return;
                }
                pipeline = manager.client;
                inactive = false;
            }
        }
        if (inactive) {
            manager.disconnectIfInactive("PHONE inactive translation error");
            return;
        }
        if (pipeline != null) {
            pipeline.onTranslationError("\u7ffb\u8bd1\u9519\u8bef: " + response.getErrorMessage());
        }
    }

}
