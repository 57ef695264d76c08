/*
 * Inserts entity objects into Room tables through one reusable compiled statement, where the
 * constructor's kind picks both the SQL and the field-binding code. Room's SharedSQLiteStatement
 * asks createQuery for the SQL when a statement is acquired. insertAll and insertAndReturnId then
 * acquire that statement, call bind to fill every placeholder from the object, run executeInsert
 * and release it in a finally block. createQuery and bind switch on the same kind, so the object
 * handed in must be the entity type for that kind. Kinds 0 to 13 each have their own branch, and
 * any other value reuses the TranslationChunkRecord insert.
 */
package app.db.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.base.db.bean.DeviceConfig;
import com.dravelio.base.db.bean.DialogueRecord;
import com.dravelio.base.db.bean.DialogueSessionRecord;
import com.dravelio.base.db.bean.InspirationRecord;
import com.dravelio.base.db.bean.NavPoiHistory;
import com.dravelio.base.db.bean.Notification;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.db.bean.RecordingTranscription;
import com.dravelio.base.db.bean.SimultaneousChunk;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.base.db.bean.TranslationChunkRecord;
import com.dravelio.base.db.bean.TranslationSessionRecord;

import java.util.List;

/**
 * One instance serves one kind for its whole life; because kind is final, the SQL from createQuery
 * and the casts in bind cannot drift apart after construction.
 */
public final class RecordInsertAdapter extends SharedSQLiteStatement {
    // Selects which entity table this adapter inserts into.
    public final int kind;

    /**
     * The database goes to the base class, which compiles the SQL from createQuery against it; i
     * is stored without a range check, so a value outside 0 to 13 lands in the default branches of
     * both switches.
     */
    public RecordInsertAdapter(AppDatabase appDatabase, int i) {
        super(appDatabase);
        this.kind = i;
    }

    /**
     * Room calls this to get the SQL it compiles; the column list of each string fixes the
     * placeholder positions that the matching branch of bind fills, so a column added here must be
     * bound at the same position there.
     */
    @Override
    public final String createQuery() {
        switch (this.kind) {
            // Kind 0 uses OR ABORT: a key conflict makes executeInsert fail with a constraint
            // error and leaves the existing DeviceBanner row untouched, while kind 1 writes the
            // same columns but replaces the conflicting row. The id goes in as a plain ?, so an id
            // of 0 is stored as 0.
            case 0:
                return "INSERT OR ABORT INTO `DeviceBanner` (`id`,`firmwareType`,`title`,`type`,`preview`,`url`) VALUES (?,?,?,?,?,?)";
            case 1:
                return "INSERT OR REPLACE INTO `DeviceBanner` (`id`,`firmwareType`,`title`,`type`,`preview`,`url`) VALUES (?,?,?,?,?,?)";
            case 2:
                // DeviceConfig has no id column in this insert; firmwareType is the first
                // placeholder, and all 18 columns are filled from string getters in bind.
                return "INSERT OR REPLACE INTO `DeviceConfig` (`firmwareType`,`name`,`previewUrl`,`displayVideo`,`videoType`,`bkVideoDiff`,`bkVideoDiffPortrait`,`pictureDiffPortrait`,`feature`,`energyThreshold`,`photoLut`,`photoCfg`,`photoCfgAllwinnerVersion`,`cameraStabilizationCalibAndroid`,`cameraStabilizationCalibPortraitAndroid`,`cameraValue`,`cameraPixels`,`cameraSize`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3:
                // nullif(?, 0) turns a bound id of 0 into NULL and passes any other id through,
                // so, for an INTEGER PRIMARY KEY column, an entity with id 0 gets a new rowid
                // while one with id 42 replaces the existing row 42. Kinds 3 to 6 and 8 to 13
                // share this pattern.
                return "INSERT OR REPLACE INTO `DialogueRecord` (`id`,`time`,`formGlasses`,`originalText`,`translatedText`,`sessionId`,`phoneLanguage`,`glassesLanguage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 4:
                return "INSERT OR REPLACE INTO `DialogueSessionRecord` (`id`,`createTime`,`endTime`,`originalText`,`translatedText`,`phoneLanguage`,`glassesLanguage`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 5:
                return "INSERT OR REPLACE INTO `InspirationRecord` (`id`,`createTime`,`updateTime`,`completeTime`,`taskId`,`status`,`title`,`content`,`imageUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 6:
                return "INSERT OR REPLACE INTO `NavPoiHistory` (`id`,`poiId`,`name`,`address`,`lat`,`lng`,`distanceMeters`,`providerSource`,`savedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 7:
                // Notification has only two columns and no id, so nothing goes through nullif;
                // type is bound first and enabled second.
                return "INSERT OR REPLACE INTO `Notification` (`type`,`enabled`) VALUES (?,?)";
            case 8:
                return "INSERT OR REPLACE INTO `PrompterContent` (`id`,`title`,`content`,`createTime`,`lastUsedTime`,`useCount`,`languageCode`,`fileStampId`,`updateStampId`,`glassFileName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            case 9:
                return "INSERT OR REPLACE INTO `RecordingTranscription` (`id`,`fileMd5`,`time`,`transcriptionTaskId`,`transcription`,`scene`,`summaryTaskId`,`summary`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 10:
                return "INSERT OR REPLACE INTO `SimultaneousChunk` (`id`,`chunkIndex`,`sessionId`,`time`,`sourceText`,`targetText`) VALUES (nullif(?, 0),?,?,?,?,?)";
            case 11:
                return "INSERT OR REPLACE INTO `SimultaneousSession` (`id`,`sourceLanguage`,`targetLanguage`,`startTime`,`endTime`,`duration`,`hasContent`,`summary`,`summaryTaskId`,`scene`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            case 12:
                return "INSERT OR REPLACE INTO `TranslationChunkRecord` (`id`,`time`,`originalText`,`translatedText`,`sessionId`,`sourceLanguage`,`targetLanguage`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 13:
                return "INSERT OR REPLACE INTO `TranslationSessionRecord` (`id`,`createTime`,`endTime`,`originalText`,`translatedText`,`sourceLanguage`,`targetLanguage`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            // Any kind outside 0 to 13, such as 14 or -1, gets the same TranslationChunkRecord
            // insert as kind 12, and the default branch of bind casts to that same type, so the
            // pair stays consistent.
            default:
                return "INSERT OR REPLACE INTO `TranslationChunkRecord` (`id`,`time`,`originalText`,`translatedText`,`sessionId`,`sourceLanguage`,`targetLanguage`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
        }
    }

    // Binds the entity's fields in the column order of the query for this kind.
    public final void bind(SupportSQLiteStatement supportStatement, Object obj) {
        // Each branch casts obj to its entity first, so an object of the wrong type throws
        // ClassCastException before any value is bound. Every branch binds every placeholder of
        // its query from 1 upward, which matters because the statement is reused and SQLite keeps
        // earlier bindings until they are overwritten.
        switch (this.kind) {
            case 0:
                DeviceBanner deviceBanner = (DeviceBanner) obj;
                // The id is read from a field rather than a getter and bound as it is; with the
                // plain ? of kind 0 there is no zero-to-NULL conversion.
                supportStatement.bindLong(1, deviceBanner.id);
                // Android's bindString does not accept null, so each nullable string is checked
                // and sent through bindNull instead; the same pattern repeats for every string
                // column below.
                if (deviceBanner.getFirmwareType() == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, deviceBanner.getFirmwareType());
                }
                if (deviceBanner.getTitle() == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, deviceBanner.getTitle());
                }
                if (deviceBanner.getType() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, deviceBanner.getType());
                }
                if (deviceBanner.getPreview() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, deviceBanner.getPreview());
                }
                if (deviceBanner.getUrl() == null) {
                    supportStatement.bindNull(6);
                    // The return ends the case. The switch has no break statements, so without
                    // these returns control would fall into the next case and cast the same object
                    // to another entity type.
                    return;
                } else {
                    supportStatement.bindString(6, deviceBanner.getUrl());
                    return;
                }
            // Binds exactly like kind 0; only the conflict clause of the query differs.
            case 1:
                DeviceBanner deviceBanner2 = (DeviceBanner) obj;
                supportStatement.bindLong(1, deviceBanner2.id);
                if (deviceBanner2.getFirmwareType() == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, deviceBanner2.getFirmwareType());
                }
                if (deviceBanner2.getTitle() == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, deviceBanner2.getTitle());
                }
                if (deviceBanner2.getType() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, deviceBanner2.getType());
                }
                if (deviceBanner2.getPreview() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, deviceBanner2.getPreview());
                }
                if (deviceBanner2.getUrl() == null) {
                    supportStatement.bindNull(6);
                    return;
                } else {
                    supportStatement.bindString(6, deviceBanner2.getUrl());
                    return;
                }
            case 2:
                // Positions 1 to 18 follow the column list of query 2 exactly, starting with
                // firmwareType because this table has no id column.
                DeviceConfig deviceConfig = (DeviceConfig) obj;
                if (deviceConfig.getFirmwareType() == null) {
                    supportStatement.bindNull(1);
                } else {
                    supportStatement.bindString(1, deviceConfig.getFirmwareType());
                }
                if (deviceConfig.getName() == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, deviceConfig.getName());
                }
                if (deviceConfig.getPreviewUrl() == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, deviceConfig.getPreviewUrl());
                }
                if (deviceConfig.getDisplayVideo() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, deviceConfig.getDisplayVideo());
                }
                if (deviceConfig.getVideoType() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, deviceConfig.getVideoType());
                }
                if (deviceConfig.getBkVideoDiff() == null) {
                    supportStatement.bindNull(6);
                } else {
                    supportStatement.bindString(6, deviceConfig.getBkVideoDiff());
                }
                if (deviceConfig.getBkVideoDiffPortrait() == null) {
                    supportStatement.bindNull(7);
                } else {
                    supportStatement.bindString(7, deviceConfig.getBkVideoDiffPortrait());
                }
                if (deviceConfig.getPictureDiffPortrait() == null) {
                    supportStatement.bindNull(8);
                } else {
                    supportStatement.bindString(8, deviceConfig.getPictureDiffPortrait());
                }
                if (deviceConfig.getFeature() == null) {
                    supportStatement.bindNull(9);
                } else {
                    supportStatement.bindString(9, deviceConfig.getFeature());
                }
                if (deviceConfig.getEnergyThreshold() == null) {
                    supportStatement.bindNull(10);
                } else {
                    supportStatement.bindString(10, deviceConfig.getEnergyThreshold());
                }
                if (deviceConfig.getPhotoLut() == null) {
                    supportStatement.bindNull(11);
                } else {
                    supportStatement.bindString(11, deviceConfig.getPhotoLut());
                }
                if (deviceConfig.getPhotoCfg() == null) {
                    supportStatement.bindNull(12);
                } else {
                    supportStatement.bindString(12, deviceConfig.getPhotoCfg());
                }
                if (deviceConfig.getPhotoCfgAllwinnerVersion() == null) {
                    supportStatement.bindNull(13);
                } else {
                    supportStatement.bindString(13, deviceConfig.getPhotoCfgAllwinnerVersion());
                }
                if (deviceConfig.getCameraStabilizationCalibAndroid() == null) {
                    supportStatement.bindNull(14);
                } else {
                    supportStatement.bindString(14, deviceConfig.getCameraStabilizationCalibAndroid());
                }
                if (deviceConfig.getCameraStabilizationCalibPortraitAndroid() == null) {
                    supportStatement.bindNull(15);
                } else {
                    supportStatement.bindString(15, deviceConfig.getCameraStabilizationCalibPortraitAndroid());
                }
                if (deviceConfig.getCameraValue() == null) {
                    supportStatement.bindNull(16);
                } else {
                    supportStatement.bindString(16, deviceConfig.getCameraValue());
                }
                if (deviceConfig.getCameraPixels() == null) {
                    supportStatement.bindNull(17);
                } else {
                    supportStatement.bindString(17, deviceConfig.getCameraPixels());
                }
                if (deviceConfig.getCameraSize() == null) {
                    supportStatement.bindNull(18);
                    return;
                } else {
                    supportStatement.bindString(18, deviceConfig.getCameraSize());
                    return;
                }
            case 3:
                DialogueRecord dialogueRecord = (DialogueRecord) obj;
                // Position 1 is wrapped in nullif in query 3, so an id of 0 reaches the table as
                // NULL.
                supportStatement.bindLong(1, dialogueRecord.getId());
                supportStatement.bindLong(2, dialogueRecord.getTime());
                // The boolean is stored as an integer: true binds 1 and false binds 0. Kinds 7 and
                // 11 do the same for enabled and hasContent.
                supportStatement.bindLong(3, dialogueRecord.isFormGlasses() ? 1L : 0L);
                if (dialogueRecord.getOriginalText() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, dialogueRecord.getOriginalText());
                }
                if (dialogueRecord.getTranslatedText() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, dialogueRecord.getTranslatedText());
                }
                // sessionId is bound with bindLong and no null check, so it is always written as
                // an integer.
                supportStatement.bindLong(6, dialogueRecord.getSessionId());
                if (dialogueRecord.getPhoneLanguage() == null) {
                    supportStatement.bindNull(7);
                } else {
                    supportStatement.bindString(7, dialogueRecord.getPhoneLanguage());
                }
                if (dialogueRecord.getGlassesLanguage() == null) {
                    supportStatement.bindNull(8);
                    return;
                } else {
                    supportStatement.bindString(8, dialogueRecord.getGlassesLanguage());
                    return;
                }
            case 4:
                DialogueSessionRecord dialogueSessionRecord = (DialogueSessionRecord) obj;
                supportStatement.bindLong(1, dialogueSessionRecord.getId());
                supportStatement.bindLong(2, dialogueSessionRecord.getCreateTime());
                supportStatement.bindLong(3, dialogueSessionRecord.getEndTime());
                if (dialogueSessionRecord.getOriginalText() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, dialogueSessionRecord.getOriginalText());
                }
                if (dialogueSessionRecord.getTranslatedText() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, dialogueSessionRecord.getTranslatedText());
                }
                if (dialogueSessionRecord.getPhoneLanguage() == null) {
                    supportStatement.bindNull(6);
                } else {
                    supportStatement.bindString(6, dialogueSessionRecord.getPhoneLanguage());
                }
                if (dialogueSessionRecord.getGlassesLanguage() == null) {
                    supportStatement.bindNull(7);
                    return;
                } else {
                    supportStatement.bindString(7, dialogueSessionRecord.getGlassesLanguage());
                    return;
                }
            case 5:
                InspirationRecord inspirationRecord = (InspirationRecord) obj;
                // Positions 2 to 4 take the three timestamps in the order createTime, updateTime,
                // completeTime; swapping two getters here would store each value under the wrong
                // column without any error.
                supportStatement.bindLong(1, inspirationRecord.getId());
                supportStatement.bindLong(2, inspirationRecord.getCreateTime());
                supportStatement.bindLong(3, inspirationRecord.getUpdateTime());
                supportStatement.bindLong(4, inspirationRecord.getCompleteTime());
                if (inspirationRecord.getTaskId() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, inspirationRecord.getTaskId());
                }
                if (inspirationRecord.getStatus() == null) {
                    supportStatement.bindNull(6);
                } else {
                    supportStatement.bindString(6, inspirationRecord.getStatus());
                }
                if (inspirationRecord.getTitle() == null) {
                    supportStatement.bindNull(7);
                } else {
                    supportStatement.bindString(7, inspirationRecord.getTitle());
                }
                if (inspirationRecord.getContent() == null) {
                    supportStatement.bindNull(8);
                } else {
                    supportStatement.bindString(8, inspirationRecord.getContent());
                }
                if (inspirationRecord.getImageUrl() == null) {
                    supportStatement.bindNull(9);
                    return;
                } else {
                    supportStatement.bindString(9, inspirationRecord.getImageUrl());
                    return;
                }
            case 6:
                NavPoiHistory navPoiHistory = (NavPoiHistory) obj;
                supportStatement.bindLong(1, navPoiHistory.getId());
                if (navPoiHistory.getPoiId() == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, navPoiHistory.getPoiId());
                }
                if (navPoiHistory.getName() == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, navPoiHistory.getName());
                }
                if (navPoiHistory.getAddress() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, navPoiHistory.getAddress());
                }
                // Coordinates are bound with bindDouble. Kind 5 of RecordStatementAdapter matches
                // rows by exact equality on lat and lng, so a later update finds this row only
                // when given the same double values.
                supportStatement.bindDouble(5, navPoiHistory.getLat());
                supportStatement.bindDouble(6, navPoiHistory.getLng());
                supportStatement.bindLong(7, navPoiHistory.getDistanceMeters());
                if (navPoiHistory.getProviderSource() == null) {
                    supportStatement.bindNull(8);
                } else {
                    supportStatement.bindString(8, navPoiHistory.getProviderSource());
                }
                supportStatement.bindLong(9, navPoiHistory.getSavedAt());
                // This case ends without an if-else, so this explicit return is what stops
                // fall-through into the Notification case.
                return;
            case 7:
                Notification notification = (Notification) obj;
                supportStatement.bindLong(1, notification.getType());
                supportStatement.bindLong(2, notification.isEnabled() ? 1L : 0L);
                return;
            case 8:
                PrompterContent promptItem = (PrompterContent) obj;
                // PrompterContent exposes id as a field; it lands in the nullif placeholder, so 0
                // means a new row.
                supportStatement.bindLong(1, promptItem.id);
                if (promptItem.getTitle() == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, promptItem.getTitle());
                }
                if (promptItem.getContent() == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, promptItem.getContent());
                }
                supportStatement.bindLong(4, promptItem.getCreateTime());
                supportStatement.bindLong(5, promptItem.getLastUsedTime());
                // useCount is bound from the object as it is; kind 11 of RecordStatementAdapter is
                // what increments it in place.
                supportStatement.bindLong(6, promptItem.getUseCount());
                if (promptItem.getLanguageCode() == null) {
                    supportStatement.bindNull(7);
                } else {
                    supportStatement.bindString(7, promptItem.getLanguageCode());
                }
                supportStatement.bindLong(8, promptItem.getFileStampId());
                supportStatement.bindLong(9, promptItem.getUpdateStampId());
                if (promptItem.getGlassFileName() == null) {
                    supportStatement.bindNull(10);
                    return;
                } else {
                    supportStatement.bindString(10, promptItem.getGlassFileName());
                    return;
                }
            case 9:
                RecordingTranscription recordingTranscription = (RecordingTranscription) obj;
                // RecordingTranscription also exposes id as a field; position 2 carries fileMd5,
                // the column that kind 16 of RecordStatementAdapter deletes by.
                supportStatement.bindLong(1, recordingTranscription.id);
                if (recordingTranscription.getFileMd5() == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, recordingTranscription.getFileMd5());
                }
                supportStatement.bindLong(3, recordingTranscription.getTime());
                if (recordingTranscription.getTranscriptionTaskId() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, recordingTranscription.getTranscriptionTaskId());
                }
                if (recordingTranscription.getTranscription() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, recordingTranscription.getTranscription());
                }
                if (recordingTranscription.getScene() == null) {
                    supportStatement.bindNull(6);
                } else {
                    supportStatement.bindString(6, recordingTranscription.getScene());
                }
                if (recordingTranscription.getSummaryTaskId() == null) {
                    supportStatement.bindNull(7);
                } else {
                    supportStatement.bindString(7, recordingTranscription.getSummaryTaskId());
                }
                if (recordingTranscription.getSummary() == null) {
                    supportStatement.bindNull(8);
                    return;
                } else {
                    supportStatement.bindString(8, recordingTranscription.getSummary());
                    return;
                }
            case 10:
                SimultaneousChunk chunk = (SimultaneousChunk) obj;
                // Positions 2 to 4 take chunkIndex, sessionId and time in that order; sessionId is
                // the column that kind 17 of RecordStatementAdapter deletes by.
                supportStatement.bindLong(1, chunk.id);
                supportStatement.bindLong(2, chunk.getChunkIndex());
                supportStatement.bindLong(3, chunk.getSessionId());
                supportStatement.bindLong(4, chunk.getTime());
                if (chunk.getSourceText() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, chunk.getSourceText());
                }
                if (chunk.getTargetText() == null) {
                    supportStatement.bindNull(6);
                    return;
                } else {
                    supportStatement.bindString(6, chunk.getTargetText());
                    return;
                }
            case 11:
                SimultaneousSession session = (SimultaneousSession) obj;
                supportStatement.bindLong(1, session.id);
                if (session.getSourceLanguage() == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, session.getSourceLanguage());
                }
                if (session.getTargetLanguage() == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, session.getTargetLanguage());
                }
                supportStatement.bindLong(4, session.getStartTime());
                supportStatement.bindLong(5, session.getEndTime());
                supportStatement.bindLong(6, session.getDuration());
                supportStatement.bindLong(7, session.isHasContent() ? 1L : 0L);
                // summary, summaryTaskId and scene fill positions 8 to 10, the same three columns
                // that kinds 19 and 20 of RecordStatementAdapter update later.
                if (session.getSummary() == null) {
                    supportStatement.bindNull(8);
                } else {
                    supportStatement.bindString(8, session.getSummary());
                }
                if (session.getSummaryTaskId() == null) {
                    supportStatement.bindNull(9);
                } else {
                    supportStatement.bindString(9, session.getSummaryTaskId());
                }
                if (session.getScene() == null) {
                    supportStatement.bindNull(10);
                    return;
                } else {
                    supportStatement.bindString(10, session.getScene());
                    return;
                }
            case 12:
                TranslationChunkRecord translationChunkRecord = (TranslationChunkRecord) obj;
                // Every field, including id, comes from a getter here; sessionId in position 5 is
                // the column that the default statement of RecordStatementAdapter deletes by.
                supportStatement.bindLong(1, translationChunkRecord.getId());
                supportStatement.bindLong(2, translationChunkRecord.getTime());
                if (translationChunkRecord.getOriginalText() == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, translationChunkRecord.getOriginalText());
                }
                if (translationChunkRecord.getTranslatedText() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, translationChunkRecord.getTranslatedText());
                }
                supportStatement.bindLong(5, translationChunkRecord.getSessionId());
                if (translationChunkRecord.getSourceLanguage() == null) {
                    supportStatement.bindNull(6);
                } else {
                    supportStatement.bindString(6, translationChunkRecord.getSourceLanguage());
                }
                if (translationChunkRecord.getTargetLanguage() == null) {
                    supportStatement.bindNull(7);
                    return;
                } else {
                    supportStatement.bindString(7, translationChunkRecord.getTargetLanguage());
                    return;
                }
            case 13:
                TranslationSessionRecord translationSessionRecord = (TranslationSessionRecord) obj;
                // Same shape as kind 4, but with sourceLanguage and targetLanguage in positions 6
                // and 7.
                supportStatement.bindLong(1, translationSessionRecord.getId());
                supportStatement.bindLong(2, translationSessionRecord.getCreateTime());
                supportStatement.bindLong(3, translationSessionRecord.getEndTime());
                if (translationSessionRecord.getOriginalText() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, translationSessionRecord.getOriginalText());
                }
                if (translationSessionRecord.getTranslatedText() == null) {
                    supportStatement.bindNull(5);
                } else {
                    supportStatement.bindString(5, translationSessionRecord.getTranslatedText());
                }
                if (translationSessionRecord.getSourceLanguage() == null) {
                    supportStatement.bindNull(6);
                } else {
                    supportStatement.bindString(6, translationSessionRecord.getSourceLanguage());
                }
                if (translationSessionRecord.getTargetLanguage() == null) {
                    supportStatement.bindNull(7);
                    return;
                } else {
                    supportStatement.bindString(7, translationSessionRecord.getTargetLanguage());
                    return;
                }
            default:
                // Reached for any kind outside 0 to 13; it repeats the kind 12 binding so that it
                // matches the default query.
                TranslationChunkRecord translationChunkRecord2 = (TranslationChunkRecord) obj;
                supportStatement.bindLong(1, translationChunkRecord2.getId());
                supportStatement.bindLong(2, translationChunkRecord2.getTime());
                if (translationChunkRecord2.getOriginalText() == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, translationChunkRecord2.getOriginalText());
                }
                if (translationChunkRecord2.getTranslatedText() == null) {
                    supportStatement.bindNull(4);
                } else {
                    supportStatement.bindString(4, translationChunkRecord2.getTranslatedText());
                }
                supportStatement.bindLong(5, translationChunkRecord2.getSessionId());
                if (translationChunkRecord2.getSourceLanguage() == null) {
                    supportStatement.bindNull(6);
                } else {
                    supportStatement.bindString(6, translationChunkRecord2.getSourceLanguage());
                }
                if (translationChunkRecord2.getTargetLanguage() == null) {
                    supportStatement.bindNull(7);
                    return;
                } else {
                    supportStatement.bindString(7, translationChunkRecord2.getTargetLanguage());
                    return;
                }
        }
    }

    /**
     * Runs one insert per element on a single acquired statement, rebinding it each time; an empty
     * list acquires and releases without writing. No transaction is opened here, so if one insert
     * throws, rows already written stay and the rest of the list is skipped.
     */
    public final void insertAll(List<? extends Object> list) {
        // acquire hands out the shared statement compiled from createQuery; it must always be
        // paired with release.
        SupportSQLiteStatement statement = acquire();
        try {
            for (Object obj : list) {
                bind(statement, obj);
                // The returned rowid is discarded; insertAndReturnId serves callers that need it.
                statement.executeInsert();
            }
        } finally {
            // Releasing in finally returns the shared statement even when bind or executeInsert
            // throws, so later calls reuse it instead of compiling a new one.
            release(statement);
        }
    }

    /**
     * Inserts one object and returns the result of executeInsert: the rowid of the new row, or -1
     * if the insert failed. For kinds using nullif, an entity with id 0 returns the rowid SQLite
     * assigned, usually 17 when the highest existing rowid is 16.
     */
    public final long insertAndReturnId(Object obj) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, obj);
            return statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
