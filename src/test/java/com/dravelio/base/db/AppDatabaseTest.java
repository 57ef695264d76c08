package com.dravelio.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.EmptyResultSetException;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import app.bridge3.CallbackHub;
import app.firmware.ota.TranslationCallbacks;
import app.db.PooledQuery;
import app.db.dao.DbCallable;
import app.db.dao.DeviceConfigDaoImpl;
import app.db.dao.ProviderHolder;
import app.db.dao.RecordInsertAdapter;
import app.db.dao.RecordStatementAdapter;
import app.util4.ImageBackupUtils;

import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.base.db.bean.DeviceConfig;

import db.migrations.MigrationConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's Room database: its DAOs store, read and delete rows; older files are migrated. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void deviceConfigAndBannersAreStoredReadAndReplaced() throws Exception {
        offMainThread(() -> { storeReadAndReplaceDeviceConfigAndBanners(); return null; });
    }

    @Test
    public void theDeviceConfigIsStoredOnTheMainThreadInATransaction() throws Exception {
        // As DeviceConfigViewModel's request, observed on the main thread, stores it (BackgroundTask kind 10).
        DeviceConfigDaoImpl configDao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getDeviceConfigDao();
        AppDatabase database = (AppDatabase) configDao.database;
        DeviceConfig config = new DeviceConfig();
        config.setFirmwareType("CG1");
        database.beginTransaction();
        try {
            SupportSQLiteStatement statement = configDao.insertAdapter.acquire();
            configDao.insertAdapter.bind(statement, config);
            statement.executeInsert();
            configDao.insertAdapter.release(statement);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        assertEquals("CG1", ((DeviceConfig) new DbCallable(1, configDao, configQuery("CG1")).call()).getFirmwareType());
    }

    private static void storeReadAndReplaceDeviceConfigAndBanners() throws Exception {
        AppDatabase database = (AppDatabase) MigrationConstants.DEFAULT_SPEC.database;
        DeviceConfigDaoImpl configDao = database.getDeviceConfigDao();
        DeviceConfig config = new DeviceConfig();
        config.setFirmwareType("A1V");
        config.setName("Glasses");
        config.setCameraStabilizationCalibPortraitAndroid("calib");
        RecordInsertAdapter insert = configDao.insertAdapter;
        SupportSQLiteStatement statement = insert.acquire();
        insert.bind(statement, config);
        statement.executeInsert();
        insert.release(statement);

        DeviceConfig read = (DeviceConfig) new DbCallable(1, configDao, configQuery("A1V")).call();
        assertEquals("Glasses", read.getName());
        assertEquals("calib", read.getCameraStabilizationCalibPortraitAndroid());
        assertNull(read.getPhotoLut());
        try {
            new DbCallable(1, configDao, configQuery("A5A")).call();
            fail("a firmware type without a row has no config");
        } catch (EmptyResultSetException expected) {
        }

        // A banner list replaces the firmware type's old rows: delete by type, then insert.
        ProviderHolder bannerDao = database.getDeviceBannerDao();
        ((RecordInsertAdapter) bannerDao.secondary).insertAll(Arrays.asList(banner(0, "A1V", "old"), banner(1, "A5A", "other")));
        RecordStatementAdapter delete = (RecordStatementAdapter) bannerDao.tertiary;
        SupportSQLiteStatement deleteStatement = delete.acquire();
        deleteStatement.bindString(1, "A1V");
        assertEquals(1, deleteStatement.executeUpdateDelete());
        delete.release(deleteStatement);
        ((RecordInsertAdapter) bannerDao.secondary).insertAll(Arrays.asList(banner(0, "A1V", "new")));

        List<?> banners = (List<?>) new DbCallable(0, bannerDao, bannerQuery("A1V")).call();
        assertEquals(1, banners.size());
        assertEquals("new", ((DeviceBanner) banners.get(0)).getTitle());
        assertEquals(1, ((List<?>) new DbCallable(0, bannerDao, bannerQuery("A5A")).call()).size());
    }

    @Test
    public void anOlderFileIsMigratedToTheCurrentSchemaKeepingItsRows() throws Exception {
        offMainThread(() -> { migrateAVersion25File(); return null; });
    }

    private static void migrateAVersion25File() throws Exception {
        File file = ImageBackupUtils.appContext.getApplicationContext().getDatabasePath("DaEco.db");
        file.getParentFile().mkdirs();
        file.delete();
        // Version 25: every table, but DeviceConfig, SimultaneousSession and PrompterContent
        // without their later columns.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            TranslationCallbacks.createTables(new FrameworkSQLiteDatabase(old));
            old.execSQL("DROP TABLE `DeviceConfig`");
            old.execSQL("CREATE TABLE `DeviceConfig` (`firmwareType` TEXT NOT NULL, `name` TEXT, `previewUrl` TEXT, "
                    + "`displayVideo` TEXT, `videoType` TEXT, `bkVideoDiff` TEXT, `bkVideoDiffPortrait` TEXT, "
                    + "`pictureDiffPortrait` TEXT, `feature` TEXT, PRIMARY KEY(`firmwareType`))");
            old.execSQL("INSERT INTO `DeviceConfig` (`firmwareType`, `name`) VALUES ('A1V', 'Glasses')");
            old.execSQL("DROP TABLE `SimultaneousSession`");
            old.execSQL("CREATE TABLE `SimultaneousSession` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`sourceLanguage` TEXT, `targetLanguage` TEXT, `startTime` INTEGER NOT NULL, "
                    + "`endTime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `hasContent` INTEGER NOT NULL)");
            old.execSQL("DROP TABLE `PrompterContent`");
            old.execSQL("CREATE TABLE `PrompterContent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, "
                    + "`content` TEXT, `createTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, "
                    + "`useCount` INTEGER NOT NULL, `languageCode` TEXT, `glassFileName` TEXT)");
            old.execSQL("INSERT INTO `PrompterContent` (`title`, `createTime`, `lastUsedTime`, `useCount`) VALUES ('Talk', 1, 1, 0)");
            old.setVersion(25);
        }

        AppDatabase database = (AppDatabase) new CallbackHub(22).database;
        try {
            DeviceConfig config = (DeviceConfig) new DbCallable(1, database.getDeviceConfigDao(), configQuery("A1V")).call();
            assertEquals("Glasses", config.getName());
            assertNull(config.getCameraSize());
            try (Cursor cursor = database.getOpenHelper().getReadableDatabase().query("SELECT `fileStampId` FROM `PrompterContent`")) {
                assertTrue(cursor.moveToFirst());
                assertEquals(0, cursor.getInt(0));
            }
            assertEquals(26, database.getOpenHelper().getReadableDatabase().getVersion());
        } finally {
            database.close();
        }
    }

    /** The app reaches its database on worker threads only (Room refuses the main thread). */
    private static void offMainThread(Callable<Object> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(work).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw (Exception) e.getCause();
        } finally {
            worker.shutdown();
        }
    }

    private static PooledQuery configQuery(String type) {
        PooledQuery query = PooledQuery.obtain(1, "SELECT * FROM DeviceConfig WHERE firmwareType = ?");
        query.bindString(1, type);
        return query;
    }

    private static PooledQuery bannerQuery(String type) {
        PooledQuery query = PooledQuery.obtain(1, "SELECT * FROM DeviceBanner WHERE firmwareType = ?");
        query.bindString(1, type);
        return query;
    }

    private static DeviceBanner banner(int id, String type, String title) {
        DeviceBanner banner = new DeviceBanner();
        banner.id = id;
        banner.setFirmwareType(type);
        banner.setTitle(title);
        return banner;
    }
}
