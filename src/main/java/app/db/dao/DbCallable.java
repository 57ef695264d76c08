/*
 * Carries out one of eighteen Room database operations chosen by an integer kind, so one Callable
 * type covers reads, inserts and deletes across several owner objects. The owner supplies the
 * database plus, for writes, an insert adapter or a shared compiled statement. The argument
 * supplies the input: a pooled query, a bean, a list of ids or a string. Read kinds run the query,
 * map each cursor row to a bean by column name and close the cursor in finally. Insert and delete
 * kinds run inside a transaction that commits only when the operation returns normally. Query
 * arguments go back to their pool from finalize, not from call.
 */
package app.db.dao;


import android.database.Cursor;

import app.db.PooledQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EmptyResultSetException;
import app.util4.ImageBackupUtils;
import androidx.room.util.DBUtil;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.base.db.bean.DeviceConfig;
import com.dravelio.base.db.bean.DialogueRecord;
import com.dravelio.base.db.bean.DialogueSessionRecord;
import com.dravelio.base.db.bean.InspirationRecord;
import com.dravelio.base.db.bean.NavPoiHistory;
import com.dravelio.base.db.bean.Notification;
import com.dravelio.base.db.bean.SimultaneousChunk;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.base.db.bean.TranslationChunkRecord;
import com.dravelio.base.db.bean.TranslationSessionRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.StringUtil;


/**
 * Each instance is bound to one operation when it is built, and its three final fields never
 * change, so calling call() again on the same instance repeats the same operation against the same
 * owner and argument.
 */
public final class DbCallable implements Callable {
    /**
     * Selects the branch in call() and in finalize(). Values 0 through 17 are handled, and any
     * other value makes call() throw IllegalStateException. The kind also fixes which classes
     * owner and argument are cast to, so a mismatched pair fails with ClassCastException at the
     * cast.
     */
    public final int kind;
    /**
     * Object whose field holds the database and, for writes, the insert adapter or shared
     * statement. Its type depends on kind: for example kinds 5 and 6 cast it to
     * InspirationDaoImpl, and kinds 13 and 14 cast it to BondFlowManager.
     */
    public final Object owner;
    /**
     * Per-kind input: a PooledQuery for the nine read kinds, a bean for the four insert kinds, an
     * ArrayList of ids for kinds 4, 12, 13 and 17, and a String for kind 6.
     */
    public final Object argument;

    /**
     * Dispatches on kind. Every case returns or throws from inside its own block, so no case falls
     * through into the next one, and the finally blocks only release resources without replacing
     * the result.
     */
    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Used only by kind 0 for the current row's nullable firmwareType. It is declared outside
        // the switch but is reassigned on every row before it is read.
        String str;
        switch (this.kind) {
            case 0:
                // Kind 0 reads every row into a list of DeviceBanner. DBUtil.query runs the pooled
                // query without copying the cursor and without a cancellation signal. The cursor
                // is closed in finally whether the mapping succeeds or throws.
                Cursor query = DBUtil.query((AppDatabase_Impl) ((ProviderHolder) this.owner).primary, (PooledQuery) this.argument, false, null);
                try {
                    // Column indexes are looked up by name once, before the loop, so the per-row
                    // reads below depend on the result's column names rather than on their order
                    // in the SELECT.
                    int columnIndexOrThrow = ImageBackupUtils.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = ImageBackupUtils.getColumnIndexOrThrow(query, "firmwareType");
                    int columnIndexOrThrow3 = ImageBackupUtils.getColumnIndexOrThrow(query, "title");
                    int columnIndexOrThrow4 = ImageBackupUtils.getColumnIndexOrThrow(query, "type");
                    int columnIndexOrThrow5 = ImageBackupUtils.getColumnIndexOrThrow(query, "preview");
                    int columnIndexOrThrow6 = ImageBackupUtils.getColumnIndexOrThrow(query, "url");
                    // Presizing with getCount() avoids regrowth. An empty result yields an empty
                    // list, never null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        DeviceBanner deviceBanner = new DeviceBanner();
                        deviceBanner.id = query.getInt(columnIndexOrThrow);
                        // Declared inside the loop, so a NULL url on one row gives null rather
                        // than carrying over the previous row's url.
                        String str2 = null;
                        if (query.isNull(columnIndexOrThrow2)) {
                            str = null;
                        } else {
                            str = query.getString(columnIndexOrThrow2);
                        }
                        deviceBanner.setFirmwareType(str);
                        deviceBanner.setTitle(query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3));
                        deviceBanner.setType(query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4));
                        deviceBanner.setPreview(query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5));
                        if (!query.isNull(columnIndexOrThrow6)) {
                            str2 = query.getString(columnIndexOrThrow6);
                        }
                        deviceBanner.setUrl(str2);
                        arrayList.add(deviceBanner);
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            case 1:
                // Kind 1 expects a single DeviceConfig row. Only the first row is mapped and any
                // further rows are ignored. All eighteen columns are read as nullable strings.
                Cursor query2 = DBUtil.query((AppDatabase_Impl) ((DeviceConfigDaoImpl) this.owner).database, (PooledQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow7 = ImageBackupUtils.getColumnIndexOrThrow(query2, "firmwareType");
                    int columnIndexOrThrow8 = ImageBackupUtils.getColumnIndexOrThrow(query2, "name");
                    int columnIndexOrThrow9 = ImageBackupUtils.getColumnIndexOrThrow(query2, "previewUrl");
                    int columnIndexOrThrow10 = ImageBackupUtils.getColumnIndexOrThrow(query2, "displayVideo");
                    int columnIndexOrThrow11 = ImageBackupUtils.getColumnIndexOrThrow(query2, "videoType");
                    int columnIndexOrThrow12 = ImageBackupUtils.getColumnIndexOrThrow(query2, "bkVideoDiff");
                    int columnIndexOrThrow13 = ImageBackupUtils.getColumnIndexOrThrow(query2, "bkVideoDiffPortrait");
                    int columnIndexOrThrow14 = ImageBackupUtils.getColumnIndexOrThrow(query2, "pictureDiffPortrait");
                    int columnIndexOrThrow15 = ImageBackupUtils.getColumnIndexOrThrow(query2, "feature");
                    int columnIndexOrThrow16 = ImageBackupUtils.getColumnIndexOrThrow(query2, "energyThreshold");
                    int columnIndexOrThrow17 = ImageBackupUtils.getColumnIndexOrThrow(query2, "photoLut");
                    int columnIndexOrThrow18 = ImageBackupUtils.getColumnIndexOrThrow(query2, "photoCfg");
                    int columnIndexOrThrow19 = ImageBackupUtils.getColumnIndexOrThrow(query2, "photoCfgAllwinnerVersion");
                    int columnIndexOrThrow20 = ImageBackupUtils.getColumnIndexOrThrow(query2, "cameraStabilizationCalibAndroid");
                    int columnIndexOrThrow21 = ImageBackupUtils.getColumnIndexOrThrow(query2, "cameraStabilizationCalibPortraitAndroid");
                    int columnIndexOrThrow22 = ImageBackupUtils.getColumnIndexOrThrow(query2, "cameraValue");
                    int columnIndexOrThrow23 = ImageBackupUtils.getColumnIndexOrThrow(query2, "cameraPixels");
                    int columnIndexOrThrow24 = ImageBackupUtils.getColumnIndexOrThrow(query2, "cameraSize");
                    DeviceConfig deviceConfig = null;
                    // moveToFirst returns false on an empty result. That leaves deviceConfig null
                    // and leads to the exception below.
                    if (query2.moveToFirst()) {
                        DeviceConfig deviceConfig2 = new DeviceConfig();
                        // Each setter receives null for a NULL column, so a DeviceConfig built
                        // from a sparse row has null fields rather than empty strings.
                        deviceConfig2.setFirmwareType(query2.isNull(columnIndexOrThrow7) ? null : query2.getString(columnIndexOrThrow7));
                        deviceConfig2.setName(query2.isNull(columnIndexOrThrow8) ? null : query2.getString(columnIndexOrThrow8));
                        deviceConfig2.setPreviewUrl(query2.isNull(columnIndexOrThrow9) ? null : query2.getString(columnIndexOrThrow9));
                        deviceConfig2.setDisplayVideo(query2.isNull(columnIndexOrThrow10) ? null : query2.getString(columnIndexOrThrow10));
                        deviceConfig2.setVideoType(query2.isNull(columnIndexOrThrow11) ? null : query2.getString(columnIndexOrThrow11));
                        deviceConfig2.setBkVideoDiff(query2.isNull(columnIndexOrThrow12) ? null : query2.getString(columnIndexOrThrow12));
                        deviceConfig2.setBkVideoDiffPortrait(query2.isNull(columnIndexOrThrow13) ? null : query2.getString(columnIndexOrThrow13));
                        deviceConfig2.setPictureDiffPortrait(query2.isNull(columnIndexOrThrow14) ? null : query2.getString(columnIndexOrThrow14));
                        deviceConfig2.setFeature(query2.isNull(columnIndexOrThrow15) ? null : query2.getString(columnIndexOrThrow15));
                        deviceConfig2.setEnergyThreshold(query2.isNull(columnIndexOrThrow16) ? null : query2.getString(columnIndexOrThrow16));
                        deviceConfig2.setPhotoLut(query2.isNull(columnIndexOrThrow17) ? null : query2.getString(columnIndexOrThrow17));
                        deviceConfig2.setPhotoCfg(query2.isNull(columnIndexOrThrow18) ? null : query2.getString(columnIndexOrThrow18));
                        deviceConfig2.setPhotoCfgAllwinnerVersion(query2.isNull(columnIndexOrThrow19) ? null : query2.getString(columnIndexOrThrow19));
                        deviceConfig2.setCameraStabilizationCalibAndroid(query2.isNull(columnIndexOrThrow20) ? null : query2.getString(columnIndexOrThrow20));
                        deviceConfig2.setCameraStabilizationCalibPortraitAndroid(query2.isNull(columnIndexOrThrow21) ? null : query2.getString(columnIndexOrThrow21));
                        deviceConfig2.setCameraValue(query2.isNull(columnIndexOrThrow22) ? null : query2.getString(columnIndexOrThrow22));
                        deviceConfig2.setCameraPixels(query2.isNull(columnIndexOrThrow23) ? null : query2.getString(columnIndexOrThrow23));
                        deviceConfig2.setCameraSize(query2.isNull(columnIndexOrThrow24) ? null : query2.getString(columnIndexOrThrow24));
                        deviceConfig = deviceConfig2;
                    }
                    if (deviceConfig != null) {
                        return deviceConfig;
                    }
                    // An empty result is reported as Room's EmptyResultSetException, with the
                    // query's SQL appended to the message, instead of returning null. Callers
                    // therefore get either a populated DeviceConfig or this exception.
                    throw new EmptyResultSetException("Query returned empty result set: ".concat(((PooledQuery) this.argument).getSql()));
                } finally {
                    query2.close();
                }
            case 2:
                // Kind 2 maps every row to a DialogueRecord. id, time and sessionId are read as
                // longs without a NULL check, while the text and language columns keep NULL as
                // null.
                Cursor query3 = DBUtil.query((AppDatabase_Impl) ((DialogueRecordDaoImpl) this.owner).database, (PooledQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow25 = ImageBackupUtils.getColumnIndexOrThrow(query3, "id");
                    int columnIndexOrThrow26 = ImageBackupUtils.getColumnIndexOrThrow(query3, "time");
                    int columnIndexOrThrow27 = ImageBackupUtils.getColumnIndexOrThrow(query3, "formGlasses");
                    int columnIndexOrThrow28 = ImageBackupUtils.getColumnIndexOrThrow(query3, "originalText");
                    int columnIndexOrThrow29 = ImageBackupUtils.getColumnIndexOrThrow(query3, "translatedText");
                    int columnIndexOrThrow30 = ImageBackupUtils.getColumnIndexOrThrow(query3, "sessionId");
                    int columnIndexOrThrow31 = ImageBackupUtils.getColumnIndexOrThrow(query3, "phoneLanguage");
                    int columnIndexOrThrow32 = ImageBackupUtils.getColumnIndexOrThrow(query3, "glassesLanguage");
                    ArrayList arrayList2 = new ArrayList(query3.getCount());
                    while (query3.moveToNext()) {
                        DialogueRecord dialogueRecord = new DialogueRecord();
                        dialogueRecord.setId(query3.getLong(columnIndexOrThrow25));
                        dialogueRecord.setTime(query3.getLong(columnIndexOrThrow26));
                        // formGlasses is stored as an integer: any non-zero value becomes true and
                        // 0 becomes false, so a stored 2 also reads as true.
                        dialogueRecord.setFormGlasses(query3.getInt(columnIndexOrThrow27) != 0);
                        dialogueRecord.setOriginalText(query3.isNull(columnIndexOrThrow28) ? null : query3.getString(columnIndexOrThrow28));
                        dialogueRecord.setTranslatedText(query3.isNull(columnIndexOrThrow29) ? null : query3.getString(columnIndexOrThrow29));
                        dialogueRecord.setSessionId(query3.getLong(columnIndexOrThrow30));
                        dialogueRecord.setPhoneLanguage(query3.isNull(columnIndexOrThrow31) ? null : query3.getString(columnIndexOrThrow31));
                        dialogueRecord.setGlassesLanguage(query3.isNull(columnIndexOrThrow32) ? null : query3.getString(columnIndexOrThrow32));
                        arrayList2.add(dialogueRecord);
                    }
                    return arrayList2;
                } finally {
                    query3.close();
                }
            case 3:
                // Kind 3 maps rows to DialogueSessionRecord, using the owner's first field as the
                // database. createTime and endTime are read as longs, and the text and language
                // columns as nullable strings.
                Cursor query4 = DBUtil.query((AppDatabase_Impl) ((CalendarTtsHelper) this.owner).first, (PooledQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow33 = ImageBackupUtils.getColumnIndexOrThrow(query4, "id");
                    int columnIndexOrThrow34 = ImageBackupUtils.getColumnIndexOrThrow(query4, "createTime");
                    int columnIndexOrThrow35 = ImageBackupUtils.getColumnIndexOrThrow(query4, "endTime");
                    int columnIndexOrThrow36 = ImageBackupUtils.getColumnIndexOrThrow(query4, "originalText");
                    int columnIndexOrThrow37 = ImageBackupUtils.getColumnIndexOrThrow(query4, "translatedText");
                    int columnIndexOrThrow38 = ImageBackupUtils.getColumnIndexOrThrow(query4, "phoneLanguage");
                    int columnIndexOrThrow39 = ImageBackupUtils.getColumnIndexOrThrow(query4, "glassesLanguage");
                    ArrayList arrayList3 = new ArrayList(query4.getCount());
                    while (query4.moveToNext()) {
                        DialogueSessionRecord dialogueSessionRecord = new DialogueSessionRecord();
                        dialogueSessionRecord.setId(query4.getLong(columnIndexOrThrow33));
                        dialogueSessionRecord.setCreateTime(query4.getLong(columnIndexOrThrow34));
                        dialogueSessionRecord.setEndTime(query4.getLong(columnIndexOrThrow35));
                        dialogueSessionRecord.setOriginalText(query4.isNull(columnIndexOrThrow36) ? null : query4.getString(columnIndexOrThrow36));
                        dialogueSessionRecord.setTranslatedText(query4.isNull(columnIndexOrThrow37) ? null : query4.getString(columnIndexOrThrow37));
                        dialogueSessionRecord.setPhoneLanguage(query4.isNull(columnIndexOrThrow38) ? null : query4.getString(columnIndexOrThrow38));
                        dialogueSessionRecord.setGlassesLanguage(query4.isNull(columnIndexOrThrow39) ? null : query4.getString(columnIndexOrThrow39));
                        arrayList3.add(dialogueSessionRecord);
                    }
                    return arrayList3;
                } finally {
                    query4.close();
                }
            case 4:
                // Kind 4 deletes the DialogueSessionRecord rows whose id is in the argument list
                // and returns the affected row count. The SQL gets one placeholder per id. For ids
                // [5, null, 9] it becomes '... WHERE id IN (?,?,?)', with 5, NULL and 9 bound to
                // positions 1 to 3.
                StringBuilder beginString = new StringBuilder("DELETE FROM DialogueSessionRecord WHERE id IN (");
                ArrayList ids = (ArrayList) this.argument;
                // A null list still gets one placeholder so the SQL stays well formed. That
                // placeholder is bound to NULL below, and because id IN (NULL) matches no row in
                // SQL, the count returned is 0.
                int size = ids == null ? 1 : ids.size();
                // appendPlaceholders writes size question marks separated by commas, so a size of
                // 3 gives '?,?,?'.
                StringUtil.appendPlaceholders(beginString, size);
                String deleteSql = beginString.append(")").toString();
                AppDatabase db = (AppDatabase_Impl) ((CalendarTtsHelper) this.owner).first;
                // The statement is compiled before the transaction begins; only its execution is
                // wrapped in the transaction.
                SupportSQLiteStatement compileStatement = db.compileStatement(deleteSql);
                if (ids == null) {
                    compileStatement.bindNull(1);
                } else {
                    // SQLite bind positions start at 1. The counter also advances for null
                    // elements, so every element keeps its own position.
                    int argIndex = 1;
                    Iterator it = ids.iterator();
                    while (it.hasNext()) {
                        Long l = (Long) it.next();
                        if (l == null) {
                            compileStatement.bindNull(argIndex);
                        } else {
                            compileStatement.bindLong(argIndex, l.longValue());
                        }
                        argIndex++;
                    }
                }
                // setTransactionSuccessful is reached only if executeUpdateDelete returns
                // normally. A failure therefore makes endTransaction in finally roll back instead
                // of commit.
                db.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed, boxed here as the
                    // Integer result of call().
                    Integer valueOf = Integer.valueOf(compileStatement.executeUpdateDelete());
                    db.setTransactionSuccessful();
                    return valueOf;
                } finally {
                    db.endTransaction();
                }
            case 5:
                // Kind 5 inserts one InspirationRecord through the owner's adapter and returns the
                // new row id as a Long. The insert is committed only if it returns normally.
                InspirationDaoImpl inspirationDao = (InspirationDaoImpl) this.owner;
                AppDatabase db2 = (AppDatabase_Impl) inspirationDao.database;
                db2.beginTransaction();
                try {
                    Long insertAndReturnId = inspirationDao.adapter.insertAndReturnId((InspirationRecord) this.argument);
                    db2.setTransactionSuccessful();
                    return insertAndReturnId;
                } finally {
                    db2.endTransaction();
                }
            case 6:
                InspirationDaoImpl inspirationDao2 = (InspirationDaoImpl) this.owner;
                AppDatabase db3 = (AppDatabase_Impl) inspirationDao2.database;
                // Kind 6 runs the owner's shared statement with the String argument bound as its
                // single parameter and returns the affected row count.
                SharedSQLiteStatement statement = inspirationDao2.statement;
                // acquire hands out the owner's shared compiled statement. The outer finally
                // releases it even when execution throws, so the statement can be acquired again
                // later.
                SupportSQLiteStatement acquire = statement.acquire();
                String value = (String) this.argument;
                // A null argument is bound as SQL NULL rather than throwing. Binding happens
                // before the transaction starts.
                if (value == null) {
                    acquire.bindNull(1);
                } else {
                    acquire.bindString(1, value);
                }
                // The nesting order matters: the inner finally closes the transaction before the
                // outer finally releases the statement.
                try {
                    db3.beginTransaction();
                    try {
                        Integer valueOf2 = Integer.valueOf(acquire.executeUpdateDelete());
                        db3.setTransactionSuccessful();
                        return valueOf2;
                    } finally {
                        db3.endTransaction();
                    }
                } finally {
                    statement.release(acquire);
                }
            case 7:
                // Kind 7 inserts a NavPoiHistory through the owner's insertAdapter inside a
                // transaction and returns its row id.
                NavPoiHistoryDaoImpl navPoiHistoryDao = (NavPoiHistoryDaoImpl) this.owner;
                AppDatabase db4 = (AppDatabase_Impl) navPoiHistoryDao.database;
                db4.beginTransaction();
                try {
                    Long insertAndReturnId2 = navPoiHistoryDao.insertAdapter.insertAndReturnId((NavPoiHistory) this.argument);
                    db4.setTransactionSuccessful();
                    return insertAndReturnId2;
                } finally {
                    db4.endTransaction();
                }
            case 8:
                // Kind 8 maps rows to NavPoiHistory. lat and lng are read as doubles,
                // distanceMeters as an int, and id and savedAt as longs. poiId, name, address and
                // providerSource keep NULL as null.
                Cursor query5 = DBUtil.query((AppDatabase_Impl) ((NavPoiHistoryDaoImpl) this.owner).database, (PooledQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow40 = ImageBackupUtils.getColumnIndexOrThrow(query5, "id");
                    int columnIndexOrThrow41 = ImageBackupUtils.getColumnIndexOrThrow(query5, "poiId");
                    int columnIndexOrThrow42 = ImageBackupUtils.getColumnIndexOrThrow(query5, "name");
                    int columnIndexOrThrow43 = ImageBackupUtils.getColumnIndexOrThrow(query5, "address");
                    int columnIndexOrThrow44 = ImageBackupUtils.getColumnIndexOrThrow(query5, "lat");
                    int columnIndexOrThrow45 = ImageBackupUtils.getColumnIndexOrThrow(query5, "lng");
                    int columnIndexOrThrow46 = ImageBackupUtils.getColumnIndexOrThrow(query5, "distanceMeters");
                    int columnIndexOrThrow47 = ImageBackupUtils.getColumnIndexOrThrow(query5, "providerSource");
                    int columnIndexOrThrow48 = ImageBackupUtils.getColumnIndexOrThrow(query5, "savedAt");
                    ArrayList arrayList4 = new ArrayList(query5.getCount());
                    while (query5.moveToNext()) {
                        NavPoiHistory navPoiHistory = new NavPoiHistory();
                        navPoiHistory.setId(query5.getLong(columnIndexOrThrow40));
                        navPoiHistory.setPoiId(query5.isNull(columnIndexOrThrow41) ? null : query5.getString(columnIndexOrThrow41));
                        navPoiHistory.setName(query5.isNull(columnIndexOrThrow42) ? null : query5.getString(columnIndexOrThrow42));
                        navPoiHistory.setAddress(query5.isNull(columnIndexOrThrow43) ? null : query5.getString(columnIndexOrThrow43));
                        navPoiHistory.setLat(query5.getDouble(columnIndexOrThrow44));
                        navPoiHistory.setLng(query5.getDouble(columnIndexOrThrow45));
                        navPoiHistory.setDistanceMeters(query5.getInt(columnIndexOrThrow46));
                        navPoiHistory.setProviderSource(query5.isNull(columnIndexOrThrow47) ? null : query5.getString(columnIndexOrThrow47));
                        navPoiHistory.setSavedAt(query5.getLong(columnIndexOrThrow48));
                        arrayList4.add(navPoiHistory);
                    }
                    return arrayList4;
                } finally {
                    query5.close();
                }
            case 9:
                // Kind 9 builds each Notification from two columns through its constructor: type
                // as an int, and enabled as an int where non-zero means true. A row (3, 0) becomes
                // Notification(3, false).
                Cursor query6 = DBUtil.query((AppDatabase_Impl) ((AudioConvertCallback) this.owner).first, (PooledQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow49 = ImageBackupUtils.getColumnIndexOrThrow(query6, "type");
                    int columnIndexOrThrow50 = ImageBackupUtils.getColumnIndexOrThrow(query6, "enabled");
                    ArrayList arrayList5 = new ArrayList(query6.getCount());
                    while (query6.moveToNext()) {
                        arrayList5.add(new Notification(query6.getInt(columnIndexOrThrow49), query6.getInt(columnIndexOrThrow50) != 0));
                    }
                    return arrayList5;
                } finally {
                    query6.close();
                }
            case 10:
                // Kind 10 inserts a SimultaneousChunk through the owner's adapter and returns its
                // row id, committing only on normal return.
                SimultaneousChunkDaoImpl chunkDao = (SimultaneousChunkDaoImpl) this.owner;
                AppDatabase db5 = (AppDatabase_Impl) chunkDao.database;
                db5.beginTransaction();
                try {
                    Long insertAndReturnId3 = chunkDao.adapter.insertAndReturnId((SimultaneousChunk) this.argument);
                    db5.setTransactionSuccessful();
                    return insertAndReturnId3;
                } finally {
                    db5.endTransaction();
                }
            case 11:
                // Kind 11 builds each SimultaneousChunk through its five-argument constructor from
                // chunkIndex, sessionId, time, sourceText and targetText. The id field is then
                // assigned from its own column after construction.
                Cursor query7 = DBUtil.query((AppDatabase_Impl) ((SimultaneousChunkDaoImpl) this.owner).database, (PooledQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow51 = ImageBackupUtils.getColumnIndexOrThrow(query7, "id");
                    int columnIndexOrThrow52 = ImageBackupUtils.getColumnIndexOrThrow(query7, "chunkIndex");
                    int columnIndexOrThrow53 = ImageBackupUtils.getColumnIndexOrThrow(query7, "sessionId");
                    int columnIndexOrThrow54 = ImageBackupUtils.getColumnIndexOrThrow(query7, "time");
                    int columnIndexOrThrow55 = ImageBackupUtils.getColumnIndexOrThrow(query7, "sourceText");
                    int columnIndexOrThrow56 = ImageBackupUtils.getColumnIndexOrThrow(query7, "targetText");
                    ArrayList arrayList6 = new ArrayList(query7.getCount());
                    while (query7.moveToNext()) {
                        SimultaneousChunk simultaneousChunk = new SimultaneousChunk(query7.getInt(columnIndexOrThrow52), query7.getInt(columnIndexOrThrow53), query7.getLong(columnIndexOrThrow54), query7.isNull(columnIndexOrThrow55) ? null : query7.getString(columnIndexOrThrow55), query7.isNull(columnIndexOrThrow56) ? null : query7.getString(columnIndexOrThrow56));
                        simultaneousChunk.id = query7.getInt(columnIndexOrThrow51);
                        arrayList6.add(simultaneousChunk);
                    }
                    return arrayList6;
                } finally {
                    query7.close();
                }
            case 12:
                // Kind 12 deletes every SimultaneousChunk belonging to any of the listed session
                // ids and returns null; the row count from executeUpdateDelete is discarded. The
                // list must be non-null, because size() is called on it directly. For [4, 7] the
                // SQL ends in 'sessionId IN (?,?)'.
                StringBuilder beginString2 = new StringBuilder("DELETE FROM SimultaneousChunk WHERE sessionId IN (");
                ArrayList sessionIds = (ArrayList) this.argument;
                StringUtil.appendPlaceholders(beginString2, sessionIds.size());
                String deleteSql2 = beginString2.append(")").toString();
                AppDatabase db6 = (AppDatabase_Impl) ((SimultaneousChunkDaoImpl) this.owner).database;
                SupportSQLiteStatement compileStatement2 = db6.compileStatement(deleteSql2);
                int argIndex2 = 1;
                for (Iterator it2 = sessionIds.iterator(); it2.hasNext(); ) {
                    Integer num = (Integer) it2.next();
                    if (num == null) {
                        compileStatement2.bindNull(argIndex2);
                    } else {
                        // Each Integer id is widened to long for bindLong, which leaves its value
                        // unchanged.
                        compileStatement2.bindLong(argIndex2, (long) num.intValue());
                    }
                    argIndex2++;
                }
                db6.beginTransaction();
                try {
                    compileStatement2.executeUpdateDelete();
                    db6.setTransactionSuccessful();
                    return null;
                } finally {
                    db6.endTransaction();
                }
            case 13:
                // Kind 13 deletes SimultaneousSession rows by id. It builds and binds placeholders
                // the same way as kind 12, but uses the owner's primary database. It also returns
                // null and needs a non-null list.
                StringBuilder beginString3 = new StringBuilder("DELETE FROM SimultaneousSession WHERE id IN (");
                ArrayList sessionIds2 = (ArrayList) this.argument;
                StringUtil.appendPlaceholders(beginString3, sessionIds2.size());
                String deleteSql3 = beginString3.append(")").toString();
                AppDatabase db7 = (AppDatabase_Impl) ((BondFlowManager) this.owner).primary;
                SupportSQLiteStatement compileStatement3 = db7.compileStatement(deleteSql3);
                int argIndex3 = 1;
                for (Iterator it3 = sessionIds2.iterator(); it3.hasNext(); ) {
                    Integer num2 = (Integer) it3.next();
                    if (num2 == null) {
                        compileStatement3.bindNull(argIndex3);
                    } else {
                        compileStatement3.bindLong(argIndex3, (long) num2.intValue());
                    }
                    argIndex3++;
                }
                db7.beginTransaction();
                try {
                    compileStatement3.executeUpdateDelete();
                    db7.setTransactionSuccessful();
                    return null;
                } finally {
                    db7.endTransaction();
                }
            case 14:
                // Kind 14 inserts a SimultaneousSession through the owner's secondary object, cast
                // to RecordInsertAdapter, and returns the new row id from a committed transaction.
                BondFlowManager sessionDao = (BondFlowManager) this.owner;
                AppDatabase db8 = (AppDatabase_Impl) sessionDao.primary;
                db8.beginTransaction();
                try {
                    Long insertAndReturnId4 = ((RecordInsertAdapter) sessionDao.secondary).insertAndReturnId((SimultaneousSession) this.argument);
                    db8.setTransactionSuccessful();
                    return insertAndReturnId4;
                } finally {
                    db8.endTransaction();
                }
            case 15:
                // Kind 15 maps rows to TranslationChunkRecord, using the owner's target as the
                // database. id, time and sessionId are read as longs, and the text and language
                // columns as nullable strings.
                Cursor query8 = DBUtil.query((AppDatabase_Impl) ((TaggedDelegate) this.owner).target, (PooledQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow57 = ImageBackupUtils.getColumnIndexOrThrow(query8, "id");
                    int columnIndexOrThrow58 = ImageBackupUtils.getColumnIndexOrThrow(query8, "time");
                    int columnIndexOrThrow59 = ImageBackupUtils.getColumnIndexOrThrow(query8, "originalText");
                    int columnIndexOrThrow60 = ImageBackupUtils.getColumnIndexOrThrow(query8, "translatedText");
                    int columnIndexOrThrow61 = ImageBackupUtils.getColumnIndexOrThrow(query8, "sessionId");
                    int columnIndexOrThrow62 = ImageBackupUtils.getColumnIndexOrThrow(query8, "sourceLanguage");
                    int columnIndexOrThrow63 = ImageBackupUtils.getColumnIndexOrThrow(query8, "targetLanguage");
                    ArrayList arrayList7 = new ArrayList(query8.getCount());
                    while (query8.moveToNext()) {
                        TranslationChunkRecord translationChunkRecord = new TranslationChunkRecord();
                        translationChunkRecord.setId(query8.getLong(columnIndexOrThrow57));
                        translationChunkRecord.setTime(query8.getLong(columnIndexOrThrow58));
                        translationChunkRecord.setOriginalText(query8.isNull(columnIndexOrThrow59) ? null : query8.getString(columnIndexOrThrow59));
                        translationChunkRecord.setTranslatedText(query8.isNull(columnIndexOrThrow60) ? null : query8.getString(columnIndexOrThrow60));
                        translationChunkRecord.setSessionId(query8.getLong(columnIndexOrThrow61));
                        translationChunkRecord.setSourceLanguage(query8.isNull(columnIndexOrThrow62) ? null : query8.getString(columnIndexOrThrow62));
                        translationChunkRecord.setTargetLanguage(query8.isNull(columnIndexOrThrow63) ? null : query8.getString(columnIndexOrThrow63));
                        arrayList7.add(translationChunkRecord);
                    }
                    return arrayList7;
                } finally {
                    query8.close();
                }
            case 16:
                // Kind 16 maps rows to TranslationSessionRecord with the same column layout as
                // kind 3, except that sourceLanguage and targetLanguage replace the phone and
                // glasses language columns.
                Cursor query9 = DBUtil.query((AppDatabase_Impl) ((TranslationSessionDaoImpl) this.owner).database, (PooledQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow64 = ImageBackupUtils.getColumnIndexOrThrow(query9, "id");
                    int columnIndexOrThrow65 = ImageBackupUtils.getColumnIndexOrThrow(query9, "createTime");
                    int columnIndexOrThrow66 = ImageBackupUtils.getColumnIndexOrThrow(query9, "endTime");
                    int columnIndexOrThrow67 = ImageBackupUtils.getColumnIndexOrThrow(query9, "originalText");
                    int columnIndexOrThrow68 = ImageBackupUtils.getColumnIndexOrThrow(query9, "translatedText");
                    int columnIndexOrThrow69 = ImageBackupUtils.getColumnIndexOrThrow(query9, "sourceLanguage");
                    int columnIndexOrThrow70 = ImageBackupUtils.getColumnIndexOrThrow(query9, "targetLanguage");
                    ArrayList arrayList8 = new ArrayList(query9.getCount());
                    while (query9.moveToNext()) {
                        TranslationSessionRecord translationSessionRecord = new TranslationSessionRecord();
                        translationSessionRecord.setId(query9.getLong(columnIndexOrThrow64));
                        translationSessionRecord.setCreateTime(query9.getLong(columnIndexOrThrow65));
                        translationSessionRecord.setEndTime(query9.getLong(columnIndexOrThrow66));
                        translationSessionRecord.setOriginalText(query9.isNull(columnIndexOrThrow67) ? null : query9.getString(columnIndexOrThrow67));
                        translationSessionRecord.setTranslatedText(query9.isNull(columnIndexOrThrow68) ? null : query9.getString(columnIndexOrThrow68));
                        translationSessionRecord.setSourceLanguage(query9.isNull(columnIndexOrThrow69) ? null : query9.getString(columnIndexOrThrow69));
                        translationSessionRecord.setTargetLanguage(query9.isNull(columnIndexOrThrow70) ? null : query9.getString(columnIndexOrThrow70));
                        arrayList8.add(translationSessionRecord);
                    }
                    return arrayList8;
                } finally {
                    query9.close();
                }
            case 17:
                // Kind 17 mirrors kind 4 for TranslationSessionRecord. A null list binds one NULL
                // placeholder; otherwise each Long id gets its own placeholder. The deleted row
                // count is returned.
                StringBuilder beginString4 = new StringBuilder("DELETE FROM TranslationSessionRecord WHERE id IN (");
                ArrayList ids2 = (ArrayList) this.argument;
                int size2 = ids2 == null ? 1 : ids2.size();
                StringUtil.appendPlaceholders(beginString4, size2);
                String deleteSql4 = beginString4.append(")").toString();
                AppDatabase db9 = (AppDatabase_Impl) ((TranslationSessionDaoImpl) this.owner).database;
                SupportSQLiteStatement compileStatement4 = db9.compileStatement(deleteSql4);
                if (ids2 == null) {
                    compileStatement4.bindNull(1);
                } else {
                    int argIndex4 = 1;
                    Iterator it4 = ids2.iterator();
                    while (it4.hasNext()) {
                        Long l2 = (Long) it4.next();
                        if (l2 == null) {
                            compileStatement4.bindNull(argIndex4);
                        } else {
                            compileStatement4.bindLong(argIndex4, l2.longValue());
                        }
                        argIndex4++;
                    }
                }
                db9.beginTransaction();
                try {
                    Integer valueOf3 = Integer.valueOf(compileStatement4.executeUpdateDelete());
                    db9.setTransactionSuccessful();
                    return valueOf3;
                } finally {
                    db9.endTransaction();
                }
            default:
                // Reached only for a kind outside 0 to 17. The message carries the bad value, for
                // example 'unknown DbCallable kind 18'.
                throw new IllegalStateException("unknown DbCallable kind " + this.kind);
        }
    }

    // Query kinds give their pooled query back when this callable is collected.
    @Override // java.lang.Object
    public void finalize() throws Throwable {
        // Only the nine read kinds hold a PooledQuery in argument. Because call() never recycles
        // it, the query stays usable across repeated calls until the callable itself is collected.
        switch (this.kind) {
            case 0:
                ((PooledQuery) this.argument).recycle();
                return;
            // Kind 1 reads getSql() from its query to build the empty-result message during
            // call(). The callable is still reachable at that point, so the query has not been
            // recycled yet.
            case 1:
                ((PooledQuery) this.argument).recycle();
                return;
            case 2:
                ((PooledQuery) this.argument).recycle();
                return;
            case 3:
                ((PooledQuery) this.argument).recycle();
                return;
            case 8:
                ((PooledQuery) this.argument).recycle();
                return;
            case 9:
                ((PooledQuery) this.argument).recycle();
                return;
            case 11:
                ((PooledQuery) this.argument).recycle();
                return;
            case 15:
                ((PooledQuery) this.argument).recycle();
                return;
            case 16:
                ((PooledQuery) this.argument).recycle();
                return;
            // Insert and delete kinds hold beans, id lists or a String, none of which is recycled,
            // so they defer to Object's finalize.
            default:
                super.finalize();
                return;
        }
    }

    /**
     * Nothing is validated here. An unknown kind, or an owner or argument of the wrong type, is
     * detected only when call() or finalize() casts or dispatches on it.
     */
    public DbCallable(int i, Object obj, Object message) {
        this.kind = i;
        this.owner = obj;
        this.argument = message;
    }
}
