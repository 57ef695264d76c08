/*
 * Declares the Room database: Room's generated subclass implements its abstract getters, named
 * accessors each forward to one getter, and clearAllTables wipes every table. Several accessor
 * names lead to the same getter, so one DAO instance can be reached by more than one name.
 * Clearing runs off the main thread, deletes all rows in one transaction, then checkpoints the
 * write-ahead log and compacts the file.
 */
package com.dravelio.base.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db.dao.SimultaneousChunkDaoImpl;
import app.db.dao.AudioConvertCallback;
import app.db.dao.TranslationSessionDaoImpl;
import app.db.dao.InspirationDaoImpl;
import app.db.dao.BondFlowManager;
import app.db.dao.CalendarTtsHelper;
import app.db.dao.DialogueRecordDaoImpl;
import app.db.dao.NavPoiHistoryDaoImpl;
import app.db.dao.PrompterContentStore;
import app.db.dao.ProviderHolder;
import app.db.dao.TaggedDelegate;
import app.db.dao.DeviceConfigDaoImpl;
import app.db.dao.ZipAudioHolder;

/**
 * The app's Room database ("DaEco.db"); AppDatabase_Impl builds and caches one DAO per table.
 * Callers ask for a DAO by its table's name, which leads to the getter that builds that DAO.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract ProviderHolder getDeviceBannerDao();

    public abstract DeviceConfigDaoImpl getDeviceConfigDao();

    public abstract DialogueRecordDaoImpl getDialogueRecordDao();

    public abstract CalendarTtsHelper getNotificationDao();

    public abstract InspirationDaoImpl getNavPoiHistoryDao();

    /**
     * navPoiHistoryDao, navPoiHolder and getPoiHolder all return this getter's result, so a change
     * to its return type reaches all three.
     */
    public abstract NavPoiHistoryDaoImpl getTranslationChunkDao();

    public abstract AudioConvertCallback getPrompterContentDao();

    /**
     * prompterContentDao, prompterContentStore, getContentStore and promptDao all forward to this
     * getter.
     */
    public abstract PrompterContentStore getDialogueSessionDao();

    public abstract ZipAudioHolder getRecordingTranscriptionDao();

    public abstract SimultaneousChunkDaoImpl getSimultaneousSessionDao();

    public abstract BondFlowManager getTranslationSessionDao();

    public abstract TaggedDelegate getSimultaneousChunkDao();

    public abstract TranslationSessionDaoImpl getInspirationRecordDao();

    // DialogueRecord
    public DialogueRecordDaoImpl dialogueRecordDao() { return getDialogueRecordDao(); }

    // DialogueSessionRecord
    public CalendarTtsHelper dialogueSessionRecordDao() { return getNotificationDao(); }

    // InspirationRecord
    public InspirationDaoImpl inspirationDao() { return getNavPoiHistoryDao(); }

    // NavPoiHistory
    public NavPoiHistoryDaoImpl navPoiHistoryDao() { return getTranslationChunkDao(); }

    public NavPoiHistoryDaoImpl navPoiHolder() { return getTranslationChunkDao(); }

    public NavPoiHistoryDaoImpl getPoiHolder() { return getTranslationChunkDao(); }

    // Notification
    public AudioConvertCallback notificationDao() { return getPrompterContentDao(); }

    public AudioConvertCallback notificationConfigDao() { return getPrompterContentDao(); }

    // PrompterContent
    public PrompterContentStore prompterContentDao() { return getDialogueSessionDao(); }

    public PrompterContentStore prompterContentStore() { return getDialogueSessionDao(); }

    public PrompterContentStore getContentStore() { return getDialogueSessionDao(); }

    public PrompterContentStore promptDao() { return getDialogueSessionDao(); }

    // RecordingTranscription
    public ZipAudioHolder getRecordDao() { return getRecordingTranscriptionDao(); }

    public ZipAudioHolder transcriptionDao() { return getRecordingTranscriptionDao(); }

    // SimultaneousChunk
    public SimultaneousChunkDaoImpl simultaneousDao() { return getSimultaneousSessionDao(); }

    public SimultaneousChunkDaoImpl actionTask() { return getSimultaneousSessionDao(); }

    // SimultaneousSession
    public BondFlowManager simultaneousSessionDao() { return getTranslationSessionDao(); }

    public BondFlowManager getBondFlowManager() { return getTranslationSessionDao(); }

    public BondFlowManager bondFlowManager() { return getTranslationSessionDao(); }

    // TranslationChunkRecord
    public TaggedDelegate translationChunkRecordDao() { return getSimultaneousChunkDao(); }

    // TranslationSessionRecord
    public TranslationSessionDaoImpl translationSessionRecordDao() { return getInspirationRecordDao(); }

    /**
     * Empties every table in one transaction, then checkpoints the log and, outside a transaction,
     * compacts the file.
     */
    @Override
    public void clearAllTables() {
        // Room throws IllegalStateException here on the main thread unless main-thread queries are
        // allowed.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // All the deletes share one transaction, so a failure on any table rolls back the
            // tables already emptied.
            beginTransaction();
            // Each name must match an entity table. A name with no table makes execSQL throw,
            // which skips setTransactionSuccessful, so nothing is deleted.
            for (String table : new String[] {"DeviceConfig", "DeviceBanner", "DialogueRecord", "RecordingTranscription", "SimultaneousSession", "SimultaneousChunk", "DialogueSessionRecord", "Notification", "PrompterContent", "TranslationSessionRecord", "TranslationChunkRecord", "InspirationRecord", "NavPoiHistory"}) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            // Runs even when a delete threw: endTransaction then rolls back, and the checkpoint
            // and VACUUM below still run before the exception leaves.
            endTransaction();
            // A FULL checkpoint copies the write-ahead log into the main file; the cursor is
            // closed at once because only the side effect is needed.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!db.inTransaction()) {
                // Rebuilds the file so the pages freed by the deletes are returned and the file
                // shrinks.
                db.execSQL("VACUUM");
            }
        }
    }
}
