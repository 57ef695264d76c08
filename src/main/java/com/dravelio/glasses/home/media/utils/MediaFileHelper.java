/*
 * Splits combined video recordings from the device into their parts, writes and updates rows in
 * the ai_event table, and answers device-link events. For media, recoverVideoFile reads a trailer
 * at the end of a file named "video-…". With the marker present, it passes three part names and
 * sizes to splitStreamToFiles. Without it, the file is moved into the video directory as an .mp4.
 * On the protocol side, the int type chosen at construction picks which branch handle() and
 * parse() run, so one class serves several payload kinds. The shared instance from getInstance()
 * uses type 0, which falls to the default branches.
 */
package com.dravelio.glasses.home.media.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.util4.ImageBackupUtils;
import app.binding.DeviceCache;
import app.binding2.BkDeviceStateManager;
import app.binding2.CallbackDispatchTask;
import app.binding2.CallbackRunner;
import app.binding2.TranslationStateTask;
import app.command.Command;
import app.dialog2.AppDatabaseHolder;
import app.avi.util.CommonHelpers;
import app.singleton.SharedInstance;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.p2p.ConnectionListener;
import app.p2p.NetworkBinder;
import app.parse.Commands;
import app.parse.PayloadException;
import app.parse.PayloadParser;
import app.parse.ResponseHandler;
import app.prefs2.PrefsHolder;
import app.ble.queue.CommandPriority;
import app.glasses.command.CommandSender;
import storage.StorageDirs;
import app.task.DispatchTask;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.android.mltcode.paycertificationapi.IWrite;
import com.dravelio.glasses.conn.callback.CRPAIMemoryReminderCallback;
import com.dravelio.glasses.conn.callback.CRPConfigValueCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPNavFunctionConfigCallback;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemInfoPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkTranslationStatePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.NavFunctionConfig;
import com.dravelio.glasses.model.db.bean.AIEvent;

import java.nio.charset.StandardCharsets;

/**
 * Each instance is built for one payload kind. The payload passed to handle() must match the class
 * its type branch casts to, or a ClassCastException is thrown.
 */
public final class MediaFileHelper implements IWrite, ConnectionListener, PayloadParser, ResponseHandler,
        CRPNavFunctionConfigCallback, CreationExtras.Key {
    /**
     * Volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance.
     */
    public static volatile MediaFileHelper instance;
    // Selects which variant of handle() and parse() this instance serves.
    public final int type;

    public MediaFileHelper(int i) {
        type = i;
    }

    /**
     * The SharedInstance argument is ignored. Type 2 matches no case in handle() or parse(), so
     * this instance takes both default branches.
     */
    public MediaFileHelper(SharedInstance sharedInstance) {
        type = 2;
    }

    /**
     * Checks once without the lock and once inside it, so concurrent first calls create a single
     * type-0 instance.
     */
    public static MediaFileHelper getInstance() {
        if (instance == null) {
            synchronized (MediaFileHelper.class) {
                if (instance == null) {
                    instance = new MediaFileHelper(0);
                }
            }
        }
        return instance;
    }

    /**
     * Maps each AIEvent field to a column of the same name, with completed stored as 1 or 0. It
     * returns the new row id, or -1 when SQLiteDatabase.insert fails without throwing.
     */
    public static long insertAiEvent(AIEvent aiEvent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", aiEvent.getDate());
        contentValues.put("type", aiEvent.getType());
        contentValues.put("user", aiEvent.getUser());
        contentValues.put("attachment", aiEvent.getAttachment());
        contentValues.put("assistant", aiEvent.getAssistant());
        contentValues.put("address", aiEvent.getAddress());
        contentValues.put("completed", Integer.valueOf(aiEvent.isCompleted() ? 1 : 0));

        SQLiteDatabase sQLiteDatabase = AppDatabaseHolder.database;
        // endTransaction in the finally block commits only when setTransactionSuccessful was
        // reached. An exception from insert rolls back and propagates before the log line.
        sQLiteDatabase.beginTransaction();

        long id;
        try {
            id = sQLiteDatabase.insert("ai_event", null, contentValues);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }

        CommonHelpers.logVerbose("插入数据到 ai_event，ID: " + id);
        return id;
    }

    /**
     * True for types 2 through 8 inclusive. For example, 1 and 9 return false.
     */
    public static boolean isTrackedEventType(int i) {
        return i == 2 || i == 3 || i == 4 || i == 5 || i == 6 || i == 7 || i == 8;
    }

    /**
     * Accepts exactly 1, 10, 11, 12 and 13.
     */
    public static boolean isNonRecordingType(int i) {
        return i == 1 || i == 12 || i == 10 || i == 11 || i == 13;
    }

    /**
     * Copies one input stream into three files in order. Each file takes the next fileSizes[i]
     * bytes. With sizes {100, 50, 30}, part one gets bytes 0–99, part two 100–149 and part three
     * 150–179. Bytes after the total are not copied. If the input ends early, the later parts come
     * out short without an error.
     */
    public static java.io.File splitStreamToFiles(String inputFilePath, String[] outputFileNames, long[] fileSizes) {
        if (outputFileNames.length != 3 || fileSizes.length != 3) {
            throw new IllegalArgumentException("目标文件名和大小数组的长度必须为3。");
        }

        java.io.File inputFile = new java.io.File(inputFilePath);
        if (!inputFile.exists() || !inputFile.isFile()) {
            throw new IllegalArgumentException("源文件不存在或不是文件");
        }

        // The part directory is named after the text following "video-" in the path, so
        // /d/video-abc gives /d/abc. A path without "video-" throws ArrayIndexOutOfBoundsException
        // here.
        java.io.File file = new java.io.File(inputFile.getParent() + "/" + inputFilePath.split("video-")[1]);
        file.mkdir();

        // Only the first target is removed beforehand. The other two are truncated when
        // FileOutputStream opens them.
        java.io.File firstFile = new java.io.File(outputFileNames[0]);
        if (firstFile.exists()) {
            firstFile.delete();
        }

        java.io.InputStream inputStream = null;
        try {
            inputStream = new java.io.BufferedInputStream(new java.io.FileInputStream(inputFile));

            for (int i = 0; i < 3; i++) {
                String outputFileName = outputFileNames[i];
                long fileSize = fileSizes[i];
                java.io.OutputStream outputStream = null;
                try {
                    outputStream = new java.io.BufferedOutputStream(new java.io.FileOutputStream(outputFileName));
                    byte[] buffer = new byte[1024 * 1024];
                    int bytesRead;
                    long totalBytesRead = 0;
                    // Each read asks for at most the bytes this part still needs, so no read
                    // crosses into the next part. Reaching -1 ends the part early.
                    while (totalBytesRead < fileSize && (bytesRead = inputStream.read(buffer, 0, (int) Math.min(buffer.length, fileSize - totalBytesRead))) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                    }
                } catch (java.io.IOException e) {
                    AppLog.logTrace("写入目标文件 " + outputFileName + " 时发生错误：" + e.getMessage());
                    // The rethrow reaches the outer catch, which returns null. The input is left
                    // in place, and any parts already written remain.
                    throw e;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (java.io.IOException e) {
                            AppLog.logTrace("关闭输出流时发生错误：" + e.getMessage());
                        }
                    }
                }
            }

            // Reached only when the input opened. It runs only when every part was written.
            inputFile.delete();
        } catch (java.io.IOException e) {
            AppLog.logTrace("读取源文件时发生错误：" + e.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (java.io.IOException e) {
                    AppLog.logTrace("关闭输入流时发生错误：" + e.getMessage());
                }
            }
        }

        // The first part is returned once every copy has completed.
        return firstFile;
    }

    /**
     * Returns non-files, and names not starting with "video-", unchanged. Any exception while
     * reading the trailer, splitting or renaming makes it return null instead.
     */
    public static java.io.File recoverVideoFile(java.io.File file) {
        java.io.File result = null;
        java.io.RandomAccessFile randomAccessFile = null;

        try {
            if (!file.isFile() || !file.getName().startsWith("video-")) {
                return file;
            }

            String[] splitResult = file.getName().split("video-");
            String videoName = splitResult[1];

            randomAccessFile = new java.io.RandomAccessFile(file, "r");
            // A file shorter than 8 bytes gives a negative seek. That throws, and the method
            // returns null.
            randomAccessFile.seek(file.length() - 8);
            byte[] buffer = new byte[8];
            randomAccessFile.read(buffer);
            String moShuBuffer = new String(buffer, StandardCharsets.UTF_8);
            AppLog.logMessage("AllWinnerMediaFileParser moShuBuffer : " + moShuBuffer);

            // A combined file ends with a trailer of hex sizes and zero-padded names for its three parts.
            if (moShuBuffer.equals("Thisadir")) {
                // Trailer layout measured from the end: 8-byte marker, 8 hex digits whose value is
                // parsed and discarded, 8 hex digits for part three's size, then 32-byte name of
                // part three. Next come 8 hex size and 32-byte name for part two, then the same
                // for part one, 136 bytes in all. For example, the size text "0000A000" parses as
                // 40960.
                randomAccessFile.seek(file.length() - 16);
                randomAccessFile.read(buffer = new byte[8]);
                Integer.parseInt(new String(buffer, StandardCharsets.UTF_8), 16); // unused value

                randomAccessFile.seek(file.length() - 24);
                randomAccessFile.read(buffer = new byte[8]);
                long lengthC = Long.parseLong(new String(buffer, StandardCharsets.UTF_8), 16);

                randomAccessFile.seek(file.length() - 56);
                randomAccessFile.read(buffer = new byte[32]);
                // The regex removes every trailing '0' character, which strips the zero padding
                // from the 32-byte name field.
                String name3 = new String(buffer, StandardCharsets.UTF_8).replaceAll("0+$", "");

                randomAccessFile.seek(file.length() - 64);
                randomAccessFile.read(buffer = new byte[8]);
                long lengthB = Long.parseLong(new String(buffer, StandardCharsets.UTF_8), 16);

                randomAccessFile.seek(file.length() - 96);
                randomAccessFile.read(buffer = new byte[32]);
                String name2 = new String(buffer, StandardCharsets.UTF_8).replaceAll("0+$", "");

                randomAccessFile.seek(file.length() - 104);
                randomAccessFile.read(buffer = new byte[8]);
                long lengthA = Long.parseLong(new String(buffer, StandardCharsets.UTF_8), 16);

                randomAccessFile.seek(file.length() - 136);
                randomAccessFile.read(buffer = new byte[32]);
                String name1 = new String(buffer, StandardCharsets.UTF_8).replaceAll("0+$", "");
                // Matches the directory splitStreamToFiles creates from the same "video-" suffix.
                // The trailing '/' is needed because resolveInDir joins by plain concatenation.
                String outputFileDir = file.getParent() + "/" + videoName + '/';
                // A part name that resolves outside the part directory throws IOException. The
                // catch below turns that into a null result, and no file is split.
                String[] outputFileNames = new String[]{
                        resolveInDir(outputFileDir, name1),
                        resolveInDir(outputFileDir, name2),
                        resolveInDir(outputFileDir, name3)};
                long[] fileLengths = new long[]{lengthA, lengthB, lengthC};
                file = splitStreamToFiles(file.getAbsolutePath(), outputFileNames, fileLengths);
            } else {
                // Used when the marker is absent: the file is moved to the video directory under
                // the suffix after "video-" plus ".mp4".
                java.io.File videoFile = new java.io.File(StorageDirs.getVideoDir() + java.io.File.separator + videoName + ".mp4");
                file.renameTo(videoFile);
                file = videoFile;
            }
            // After a split this is the first part, or null if splitStreamToFiles failed.
            result = file;
        } catch (Exception exception) {
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (java.io.IOException e) {
                    AppLog.logTrace("关闭文件时发生错误：" + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Canonicalises both paths and requires the target to lie strictly inside base. The separator
     * in the check rejects base itself and a sibling such as /a/bc when base is /a/b. It returns
     * the uncanonicalised dir + name, so dir must already end with a separator.
     */
    private static String resolveInDir(String dir, String name) throws java.io.IOException {
        java.io.File base = new java.io.File(dir).getCanonicalFile();
        java.io.File target = new java.io.File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + java.io.File.separator)) {
            throw new java.io.IOException("Invalid part name: " + name);
        }
        return dir + name;
    }

    /**
     * Rewrites every column of the row whose id matches aIEvent.getId(). No matching row changes
     * nothing.
     */
    public static void updateAiEvent(AIEvent aIEvent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", aIEvent.getDate());
        contentValues.put("type", aIEvent.getType());
        contentValues.put("user", aIEvent.getUser());
        contentValues.put("attachment", aIEvent.getAttachment());
        contentValues.put("assistant", aIEvent.getAssistant());
        contentValues.put("address", aIEvent.getAddress());
        contentValues.put("completed", Integer.valueOf(aIEvent.isCompleted() ? 1 : 0));

        SQLiteDatabase sQLiteDatabase = AppDatabaseHolder.database;
        sQLiteDatabase.beginTransaction();

        long id;
        try {
            // SQLiteDatabase.update returns the number of rows affected, so the logged value is a
            // row count, not a row id.
            id = sQLiteDatabase.update("ai_event", contentValues, "id = ?", new String[]{String.valueOf(aIEvent.getId())});
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }

        CommonHelpers.logVerbose("更新数据到 ai_event，ID: " + id);
    }

    /**
     * Pairs with onConnectFailed: the same holder is told true on success and false on failure.
     */
    @Override
    public void onReady() {
        // The Wi-Fi listener hears the connect result, as the other P2P connect listeners tell it.
        NetworkBinder.liveUrlHolder.notifyWifiConnectionChanged(true);
    }

    @Override
    public void handle(BkDeviceStateManager bkDeviceStateManager, Command command, Object payload) {
        switch (type) {
            case 12:
                BkTranslationStatePayload p = (BkTranslationStatePayload) payload;

                if (p != null) {
                    // The running flag reaches the state manager even when the command carries no
                    // result callback.
                    bkDeviceStateManager.onTranslationState("QUERY_TRANSLATION_STATE", p.isRunning());
                    Object cb = null;
                    if (command != null) {
                        cb = command.getResultCallback(BkTranslationStatePayload.ResultCallback.class);
                    }

                    if (cb != null) {
                        CallbackRunner.runSafely(
                                new TranslationStateTask((BkTranslationStatePayload.ResultCallback) cb, p),
                                "bkTranslationState"
                        );
                    }
                }
                return;

            // A null value, or a missing CRPConfigValueCallback, skips dispatch silently.
            case 13:
                Integer value = (Integer) payload;

                Object vCb = BkDeviceStateManager.resolveCallback(
                        command,
                        CRPConfigValueCallback.class,
                        "binding value"
                );

                if (vCb != null && value != null) {
                    CallbackRunner.runSafely(
                            new CallbackDispatchTask(9, (CRPConfigValueCallback) vCb, value),
                            "bkBindingValue"
                    );
                }
                return;

            case 16:
                bkDeviceStateManager.onCameraOrientation(command, (BkMediaParamPayload) payload);
                return;

            case 17:
                GallaLinReminderList list = (GallaLinReminderList) payload;

                Object aCb = BkDeviceStateManager.resolveCallback(
                        command,
                        CRPAIMemoryReminderCallback.class,
                        "ai memory reminder query"
                );

                // Unlike the value branch, the reminder list is forwarded even when it is null.
                if (aCb != null) {
                    CallbackRunner.runSafely(
                            new CallbackDispatchTask(2, (CRPAIMemoryReminderCallback) aCb, list),
                            "bkGallaLinReminderQuery"
                    );
                }
                return;

            // Every type without its own case lands here, including 0 from getInstance() and 2
            // from the SharedInstance constructor.
            default:
                BkSystemInfoPayload info = (BkSystemInfoPayload) payload;

                if (info != null) {
                    String deviceId;
                    // The checked JSONException is rethrown as an unchecked
                    // IllegalArgumentException, because handle() cannot declare it.
                    try {
                        deviceId = info.getDeviceId();
                    } catch (org.json.JSONException e) {
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }

                    Object dCb = BkDeviceStateManager.resolveCallback(
                            command,
                            CRPDeviceIdCallback.class,
                            "device id"
                    );

                    if (dCb != null) {
                        CallbackRunner.runSafely(
                                new DispatchTask(22, (CRPDeviceIdCallback) dCb, deviceId, false),
                                "bkDeviceId"
                        );
                    }
                }
                return;
        }
    }

    @Override
    public void onConnectFailed() {
        NetworkBinder.liveUrlHolder.notifyWifiConnectionChanged(false);
    }

    /**
     * Only the nav flag is kept. It is saved to preferences under "device_support_navigation".
     */
    @Override
    public void onNavFunctionConfig(NavFunctionConfig navFunctionConfig) {
        AppLog.logInfoDefault("navFunctionConfig === " + navFunctionConfig);
        boolean nav = navFunctionConfig.getNav();
        VersionedLiveData versionedLiveData = DeviceCache.deviceLock;
        PrefsHolder.prefs.putBoolean("device_support_navigation", nav);
    }

    /**
     * Logs the bytes as hex, then queues them to the glasses at normal priority. It reports true
     * as soon as they are queued, before any delivery.
     */
    @Override
    public boolean onWrite(byte[] bArr) {
        CommonHelpers.logVerbose("PayCertificationApi init: " + ImageBackupUtils.bytesToHex(bArr));
        CommandSender.getInstance().enqueue(bArr, 1, CommandPriority.NORMAL);
        return true;
    }

    /**
     * Turns raw bytes into the object handle() expects. Each JSON failure becomes a
     * PayloadException carrying the cause.
     */
    @Override
    public Object parse(byte[] payload) throws PayloadException {
        switch (type) {
            case 11:
                try {
                    BkWifiFtpConfigPayload p =
                            BkWifiFtpConfigPayload.fromJson(payload);

                    // A port of zero or below is rejected even when the JSON itself parsed.
                    if (p.getFtpPort() <= 0) {
                        throw new PayloadException("ftp port invalid");
                    }
                    return p;
                } catch (org.json.JSONException e) {
                    throw new PayloadException("wifi ftp config json invalid", e);
                }

            case 14:
                org.json.JSONObject json = Commands.parseJsonPayload("camera LED level", payload);
                try {
                    // An absent key yields null rather than an error. A present but non-integer
                    // value throws.
                    return json.has("camera_led_level")
                            ? Integer.valueOf(json.getInt("camera_led_level"))
                            : null;
                } catch (org.json.JSONException e) {
                    throw new PayloadException("camera_led_level invalid", e);
                }

            // The default serves types 0 and 2 as well as the orientation type 16 used by
            // handle().
            default:
                try {
                    BkMediaParamPayload p =
                            BkMediaParamPayload.parseBase(payload);

                    if (p.getVideoPortrait() == null && p.getPhotoPortrait() == null) {
                        // Thrown as JSONException so the catch below wraps it like any other
                        // malformed orientation payload. At least one of the two orientations must
                        // be present.
                        throw new org.json.JSONException("camera orientation missing");
                    }
                    return p;
                } catch (org.json.JSONException e) {
                    throw new PayloadException("camera orientation json invalid", e);
                }
        }
    }

}
