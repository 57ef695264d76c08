/*
 * Room database implementation that opens the SQLite file DaEco.db and hands out the thirteen
 * DAOs, one per getter. Each getter creates its DAO on first use, caches it in a volatile field
 * and returns that same instance afterwards, guarding creation with this object's monitor. Some
 * DAOs take the database in their constructor, while others are filled field by field with the
 * database and insert or statement adapters before being cached. The invalidation tracker names
 * the thirteen tables whose changes Room watches. Which field backs which getter is fixed by the
 * getter bodies, not by the field names.
 */
package com.dravelio.base.db;

import androidx.room.InvalidationTracker;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import app.db.AppDatabaseOpenDelegate;

import app.firmware.ota.TranslationCallbacks;

import androidx.room.DatabaseConfiguration;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.dao.RecordStatementAdapter;
import app.db.dao.ProviderHolder;
import app.db.dao.DialogueRecordDaoImpl;
import app.db.dao.ZipAudioHolder;
import app.db.dao.CalendarTtsHelper;
import app.db.dao.DeviceConfigDaoImpl;
import app.db.dao.InspirationDaoImpl;
import app.db.dao.NavPoiHistoryDaoImpl;
import app.db.dao.TranslationSessionDaoImpl;
import app.db.dao.PrompterContentStore;
import app.db.dao.TaggedDelegate;
import app.db.dao.SimultaneousChunkDaoImpl;
import app.db.dao.BondFlowManager;
import app.db.dao.AudioConvertCallback;
import app.db.dao.RecordInsertAdapter;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each field caches one DAO after first use; volatile lets a getter's unlocked read see a
     * completely wired instance. This one backs getPrompterContentDao.
     */
    public volatile AudioConvertCallback navPoiHistoryDao;
    public volatile DialogueRecordDaoImpl dialogueRecordDao;
    public volatile CalendarTtsHelper notificationDao;
    /**
     * Backs getTranslationChunkDao.
     */
    public volatile NavPoiHistoryDaoImpl translationChunkDao;
    /**
     * Backs getInspirationRecordDao.
     */
    public volatile TranslationSessionDaoImpl inspirationRecordDao;
    /**
     * Backs getTranslationSessionDao.
     */
    public volatile BondFlowManager translationSessionDao;
    public volatile DeviceConfigDaoImpl deviceConfigDao;
    public volatile ZipAudioHolder recordingTranscriptionDao;
    public volatile PrompterContentStore dialogueSessionDao;
    public volatile SimultaneousChunkDaoImpl simultaneousSessionDao;
    /**
     * Backs getSimultaneousChunkDao.
     */
    public volatile TaggedDelegate prompterContentDao;
    /**
     * Backs getNavPoiHistoryDao.
     */
    public volatile InspirationDaoImpl simultaneousChunkDao;
    public volatile ProviderHolder deviceBannerDao;

    /**
     * No automatic migrations exist, whatever specs are passed in; a new empty list is returned on
     * each call.
     */
    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * Lists all thirteen DAO classes, each with an empty converter list, so none of them needs a
     * type converter supplied.
     */
    @Override
    public final Map getRequiredTypeConverters() {
        Map map = new HashMap();
        map.put(DeviceConfigDaoImpl.class, Collections.emptyList());
        map.put(ProviderHolder.class, Collections.emptyList());
        map.put(DialogueRecordDaoImpl.class, Collections.emptyList());
        map.put(ZipAudioHolder.class, Collections.emptyList());
        map.put(CalendarTtsHelper.class, Collections.emptyList());
        map.put(BondFlowManager.class, Collections.emptyList());
        map.put(SimultaneousChunkDaoImpl.class, Collections.emptyList());
        map.put(AudioConvertCallback.class, Collections.emptyList());
        map.put(PrompterContentStore.class, Collections.emptyList());
        map.put(TaggedDelegate.class, Collections.emptyList());
        map.put(TranslationSessionDaoImpl.class, Collections.emptyList());
        map.put(InspirationDaoImpl.class, Collections.emptyList());
        map.put(NavPoiHistoryDaoImpl.class, Collections.emptyList());
        return map;
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The open delegate gets the configuration plus a TranslationCallbacks bound to this
        // database; the integer argument is passed through as written.
        AppDatabaseOpenDelegate openCallback = new AppDatabaseOpenDelegate(config, new TranslationCallbacks(this, 20));
        Context context = config.context;
        // The two false flags are FrameworkSQLiteOpenHelper's useNoBackupDirectory and
        // allowDataLossOnRecovery options.
        return new FrameworkSQLiteOpenHelper(context, "DaEco.db", openCallback, false, false);
    }

    /**
     * Double-checked lazy creation: a cached DAO is returned without locking, and on a miss the
     * field is read again under this object's monitor. Two threads racing on the first call
     * therefore build only one instance, and every later call gets that same object.
     */
    @Override
    public final ProviderHolder getDeviceBannerDao() {
        ProviderHolder temp = this.deviceBannerDao;
        if (temp != null) return temp;
        synchronized (this) {
            // The second read is needed because another thread may have stored a DAO between the
            // unlocked check and entering the monitor.
            temp = this.deviceBannerDao;
            if (temp == null) {
                temp = new ProviderHolder(this);
                this.deviceBannerDao = temp;
            }
            return temp;
        }
    }

    @Override
    public final DeviceConfigDaoImpl getDeviceConfigDao() {
        DeviceConfigDaoImpl temp = this.deviceConfigDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.deviceConfigDao;
            if (temp == null) {
                temp = new DeviceConfigDaoImpl(this);
                this.deviceConfigDao = temp;
            }
            return temp;
        }
    }

    /**
     * This DAO is wired field by field. The database and both adapters are set before the single
     * volatile store, so a thread reading the field without the lock never sees it half wired.
     */
    @Override
    public final DialogueRecordDaoImpl getDialogueRecordDao() {
        DialogueRecordDaoImpl temp = this.dialogueRecordDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.dialogueRecordDao;
            if (temp == null) {
                temp = new DialogueRecordDaoImpl();
                temp.database = this;
                temp.insertAdapter = new RecordInsertAdapter(this, 3);
                temp.deleteAdapter = new RecordStatementAdapter(this, 2);
                this.dialogueRecordDao = temp;
            }
            return temp;
        }
    }

    @Override
    public final CalendarTtsHelper getNotificationDao() {
        CalendarTtsHelper temp = this.notificationDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.notificationDao;
            if (temp == null) {
                temp = new CalendarTtsHelper(this);
                this.notificationDao = temp;
            }
            return temp;
        }
    }

    /**
     * Both maps are empty, so no shadow tables or view-to-table links are declared. Only the
     * thirteen named tables are tracked for changes.
     */
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "DeviceConfig", "DeviceBanner", "DialogueRecord", "RecordingTranscription", "SimultaneousSession", "SimultaneousChunk", "DialogueSessionRecord", "Notification", "PrompterContent", "TranslationSessionRecord", "TranslationChunkRecord", "InspirationRecord", "NavPoiHistory");
    }

    /**
     * Returns an InspirationDaoImpl cached in simultaneousChunkDao; keep this field pairing when
     * editing.
     */
    @Override
    public final InspirationDaoImpl getNavPoiHistoryDao() {
        InspirationDaoImpl temp = this.simultaneousChunkDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.simultaneousChunkDao;
            if (temp == null) {
                temp = new InspirationDaoImpl(this);
                this.simultaneousChunkDao = temp;
            }
            return temp;
        }
    }

    /**
     * Caches a NavPoiHistoryDaoImpl in translationChunkDao and sets four adapters for insert,
     * update, delete and clear before storing it.
     */
    @Override
    public final NavPoiHistoryDaoImpl getTranslationChunkDao() {
        NavPoiHistoryDaoImpl temp = this.translationChunkDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.translationChunkDao;
            if (temp == null) {
                temp = new NavPoiHistoryDaoImpl();
                temp.database = this;
                temp.insertAdapter = new RecordInsertAdapter(this, 6);
                temp.updateAdapter = new RecordStatementAdapter(this, 5);
                temp.deleteAdapter = new RecordStatementAdapter(this, 6);
                // All four adapters are assigned before the volatile write below, which publishes
                // the whole DAO at once.
                temp.clearAdapter = new RecordStatementAdapter(this, 7);
                this.translationChunkDao = temp;
            }
            return temp;
        }
    }

    /**
     * The AudioConvertCallback is kept in navPoiHistoryDao; first holds the database, second an
     * insert adapter and third a statement adapter.
     */
    @Override
    public final AudioConvertCallback getPrompterContentDao() {
        AudioConvertCallback temp = this.navPoiHistoryDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.navPoiHistoryDao;
            if (temp == null) {
                temp = new AudioConvertCallback();
                temp.first = this;
                temp.second = new RecordInsertAdapter(this, 7);
                temp.third = new RecordStatementAdapter(this, 8);
                this.navPoiHistoryDao = temp;
            }
            return temp;
        }
    }

    @Override
    public final PrompterContentStore getDialogueSessionDao() {
        PrompterContentStore temp = this.dialogueSessionDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.dialogueSessionDao;
            if (temp == null) {
                temp = new PrompterContentStore(this);
                this.dialogueSessionDao = temp;
            }
            return temp;
        }
    }

    /**
     * ZipAudioHolder's context field holds this database, and primary and secondary hold its
     * insert and statement adapters.
     */
    @Override
    public final ZipAudioHolder getRecordingTranscriptionDao() {
        ZipAudioHolder temp = this.recordingTranscriptionDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.recordingTranscriptionDao;
            if (temp == null) {
                temp = new ZipAudioHolder();
                temp.context = this;
                temp.primary = new RecordInsertAdapter(this, 9);
                temp.secondary = new RecordStatementAdapter(this, 16);
                this.recordingTranscriptionDao = temp;
            }
            return temp;
        }
    }

    @Override
    public final SimultaneousChunkDaoImpl getSimultaneousSessionDao() {
        SimultaneousChunkDaoImpl temp = this.simultaneousSessionDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.simultaneousSessionDao;
            if (temp == null) {
                temp = new SimultaneousChunkDaoImpl(this);
                this.simultaneousSessionDao = temp;
            }
            return temp;
        }
    }

    /**
     * The BondFlowManager gets the database in primary, an insert adapter in secondary, and
     * statement adapters in store and extra before it is cached.
     */
    @Override
    public final BondFlowManager getTranslationSessionDao() {
        BondFlowManager temp = this.translationSessionDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.translationSessionDao;
            if (temp == null) {
                temp = new BondFlowManager();
                temp.primary = this;
                temp.secondary = new RecordInsertAdapter(this, 11);
                new RecordStatementAdapter(this, 18);
                temp.store = new RecordStatementAdapter(this, 19);
                temp.extra = new RecordStatementAdapter(this, 20);
                this.translationSessionDao = temp;
            }
            return temp;
        }
    }

    /**
     * Returns a TaggedDelegate cached in prompterContentDao, built from this database.
     */
    @Override
    public final TaggedDelegate getSimultaneousChunkDao() {
        TaggedDelegate temp = this.prompterContentDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.prompterContentDao;
            if (temp == null) {
                temp = new TaggedDelegate(this);
                this.prompterContentDao = temp;
            }
            return temp;
        }
    }

    /**
     * Cached in inspirationRecordDao. Its update adapter is a RecordInsertAdapter, while its
     * delete adapter is a RecordStatementAdapter.
     */
    @Override
    public final TranslationSessionDaoImpl getInspirationRecordDao() {
        TranslationSessionDaoImpl temp = this.inspirationRecordDao;
        if (temp != null) return temp;
        synchronized (this) {
            temp = this.inspirationRecordDao;
            if (temp == null) {
                temp = new TranslationSessionDaoImpl();
                temp.database = this;
                temp.insertAdapter = new RecordInsertAdapter(this, 13);
                temp.updateAdapter = new RecordInsertAdapter(this, 14);
                temp.deleteAdapter = new RecordStatementAdapter(this, 21);
                this.inspirationRecordDao = temp;
            }
            return temp;
        }
    }
}
