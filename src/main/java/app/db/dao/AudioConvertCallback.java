/*
 * Holds three untyped values whose meaning depends on the method used, and each method casts them
 * to the types it expects, so calling a method on an instance built for another purpose throws
 * ClassCastException. buildScreenshotPackages turns resource paths into download contexts grouped
 * per package, with addResource and childFile doing the per-file work, and returns an instance
 * whose fields hold the results. The remaining methods build TaskArguments, run database writes in
 * a transaction, or act as an audio-decode callback that logs and signals an RxJava emitter.
 */
package app.db.dao;


import io.reactivex.rxjava3.core.ObservableEmitter;
import ftp.download.DownloadContext;
import ftp.download.DownloadRequest;
import ftp.download.RetryCounter;
import app.format.LogFormatter;
import app.log.AppLog;
import crash.process.PlatformInfoProvider;
import media.runtime.NativeRuntime;
import task.TaskArguments;
import app.screenshot.ScreenshotResourceException;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.text.StringUtils;

import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;


public final class AudioConvertCallback implements OnStateCallback {

    // What these hold depends on the constructor or factory method that created the instance
    public Object first, second, third;

    /**
     * Stores the three values as given, with no checks or copying.
     */
    public AudioConvertCallback(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public AudioConvertCallback() {
    }

    /**
     * Splits on both slash kinds and rejects a segment that is exactly "..", so "a/../b" throws
     * while "a..b" passes; a null name skips the check but File(File, null) then throws
     * NullPointerException.
     */
    private static File childFile(File base, String name) throws ScreenshotResourceException {
        if (name != null) {
            for (String part : name.split("[/\\\\]")) {
                if ("..".equals(part)) {
                    throw new ScreenshotResourceException("Invalid resource path: ".concat(name));
                }
            }
        }
        return new File(base, name);
    }

    /**
     * Groups files by package name, one DownloadRequest per package, kept in insertion order. When
     * MediaStorageHelpers.parsePhmuxPath yields nothing for str, this throws.
     */
    public static void addResource(String str, File file, RetryCounter retryCounter, ArrayList arrayList, LinkedHashMap linkedHashMap) throws ScreenshotResourceException {
        PlatformInfoProvider info = com.bumptech.glide.MediaStorageHelpers.parsePhmuxPath(str);
        if (info != null) {
            // The parsed frameworkName is both the map key and the package folder name under file,
            // so every resource of one package reuses the first request created for it.
            String packageName = info.frameworkName;
            DownloadRequest request = (DownloadRequest) linkedHashMap.get(packageName);
            if (request == null) {
                request = new DownloadRequest(childFile(file, packageName), packageName);
                linkedHashMap.put(packageName, request);
            }
            // frameworkVersion names the file inside the package; msg_list.bin sets ready,
            // photo.jpg sets started, and any other name sets neither; buildScreenshotPackages
            // later requires both flags.
            String fileName = info.frameworkVersion;
            if ("msg_list.bin".equals(fileName)) {
                request.ready = true;
            } else if ("photo.jpg".equals(fileName)) {
                request.started = true;
            }
            // The local file sits inside the package folder, and the caller's retryCounter is
            // shared by every resource of one input entry.
            arrayList.add(new DownloadContext(str, childFile(request.localFile, fileName), retryCounter, request, info));
            return;
        }
        throw new ScreenshotResourceException(StringUtils.concat("Unsupported AR screenshot resource: ", str));
    }

    // A path whose last folder starts with "phmux-" expands to that package's msg_list.bin and photo.jpg
    public static AudioConvertCallback buildScreenshotPackages(ArrayList arrayList, File file, File file2) throws ScreenshotResourceException {
        // counters gets one entry per input entry, arrayList2 gets the download contexts in input
        // order, and linkedHashMap gets one request per package.
        ArrayList counters = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            String packagePath;
            if (str != null && str.length() != 0) {
                // Normalises the entry, for example " a\phmux-x\ " becomes "a/phmux-x", whose last
                // segment starts with "phmux-", so it is taken as a package folder; "///"
                // normalises to empty and gives null.
                String trim = str.replace('\\', '/').trim();
                // The loop repeats until trim no longer ends with "/".
                while (trim.endsWith("/")) {
                    trim = LogFormatter.dropLast(1, 0, trim);
                }
                if (trim.length() == 0) {
                    packagePath = null;
                } else {
                    String[] split = trim.split("/");
                    if (split[split.length - 1].startsWith("phmux-")) {
                        packagePath = trim;
                    } else {
                        packagePath = null;
                    }
                }
            } else {
                packagePath = null;
            }
            PlatformInfoProvider info = com.bumptech.glide.MediaStorageHelpers.parsePhmuxPath(str);
            // An entry that is both a package folder and parsed by MediaStorageHelpers.parsePhmuxPath is treated as a single
            // resource with count 1.
            if (packagePath != null && info == null) {
                // A package folder becomes two resources that share one counter built with 2, one
                // for each file.
                RetryCounter retryCounter = new RetryCounter(2);
                counters.add(retryCounter);
                addResource(packagePath.concat("/msg_list.bin"), file2, retryCounter, arrayList2, linkedHashMap);
                addResource(packagePath.concat("/photo.jpg"), file2, retryCounter, arrayList2, linkedHashMap);
            } else if (info != null) {
                RetryCounter retryCounter = new RetryCounter(1);
                counters.add(retryCounter);
                addResource(str, file2, retryCounter, arrayList2, linkedHashMap);
            } else {
                // An entry reaching this branch with any segment starting with "phmux-", such as
                // "x/phmux-a/extra.txt", is rejected instead of being fetched as a plain file.
                if (str != null && str.length() != 0) {
                    String[] parts = str.replace('\\', '/').split("/");
                    for (String part : parts) {
                        if (part.startsWith("phmux-")) {
                            throw new ScreenshotResourceException("Unsupported AR screenshot resource: ".concat(str));
                        }
                    }
                }
                RetryCounter retryCounter = new RetryCounter(1);
                counters.add(retryCounter);
                // Plain files resolve under file, not file2, and carry no package request or
                // parsed info.
                arrayList2.add(new DownloadContext(str, childFile(file, str), retryCounter, null, null));
            }
        }
        // A package is incomplete when the input gave msg_list.bin without photo.jpg, or the
        // reverse; such packages are listed by remoteName.
        ArrayList incomplete = new ArrayList();
        Iterator it2 = linkedHashMap.values().iterator();
        while (it2.hasNext()) {
            DownloadRequest downloadRequest = (DownloadRequest) it2.next();
            if (!(downloadRequest.ready && downloadRequest.started)) {
                incomplete.add(downloadRequest.remoteName);
            }
        }
        if (incomplete.isEmpty()) {
            // The result holds counters in first, download contexts in second and the package map
            // in third.
            return new AudioConvertCallback(counters, arrayList2, linkedHashMap);
        }
        // The whole call fails and no partial result is returned.
        throw new ScreenshotResourceException("Incomplete AR screenshot packages: " + incomplete);
    }

    public TaskArguments buildRequest() {
        String str = (String) this.first;
        // A null value is allowed; a non-null one must not be blank and may have at most 1048576
        // (1024 × 1024) UTF-16 units.
        if (str != null && (str.trim().isEmpty() || ((String) this.first).length() > 1048576)) {
            throw new IllegalArgumentException("Parameter package must be nonempty and <= 1 MiB characters");
        } else if ((String) this.first != null) {
            for (int i = 0; i < ((String) this.first).length(); i++) {
                char charAt = ((String) this.first).charAt(i);
                if (Character.isHighSurrogate(charAt)) {
                    i++;
                    if (i >= ((String) this.first).length() || !Character.isLowSurrogate(((String) this.first).charAt(i))) {
                        throw new IllegalArgumentException("Parameter JSON contains invalid Unicode");
                    }
                } else if (Character.isLowSurrogate(charAt)) {
                    throw new IllegalArgumentException("Parameter JSON contains invalid Unicode");
                }
            }
        }
        // second must be a File and third a NativeRuntime, or the casts throw; null values pass
        // through the casts.
        TaskArguments bkPhotoParameter = new TaskArguments();
        bkPhotoParameter.first = (String) this.first;
        bkPhotoParameter.second = (File) this.second;
        bkPhotoParameter.third = (NativeRuntime) this.third;
        return bkPhotoParameter;
    }

    public void deleteRows() {
        AppDatabase appDatabase = (AppDatabase_Impl) this.first;
        appDatabase.assertNotSuspendingTransaction();
        RecordStatementAdapter recordStatementAdapter = (RecordStatementAdapter) this.third;
        // The statement is acquired before the transaction and released in the outer finally, so
        // it is returned even when beginTransaction or the execute call throws.
        SupportSQLiteStatement statement = recordStatementAdapter.acquire();
        try {
            appDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Marked successful only after the statement ran; if it throws, endTransaction
                // rolls the work back.
                appDatabase.setTransactionSuccessful();
            } finally {
                appDatabase.endTransaction();
            }
        } finally {
            recordStatementAdapter.release(statement);
        }
    }

    public void insertAll(ArrayList arrayList) {
        AppDatabase appDatabase = (AppDatabase_Impl) this.first;
        appDatabase.assertNotSuspendingTransaction();
        // All rows go in one transaction, so a failure on any row rolls back the whole batch.
        appDatabase.beginTransaction();
        try {
            ((RecordInsertAdapter) this.second).insertAll(arrayList);
            appDatabase.setTransactionSuccessful();
        } finally {
            appDatabase.endTransaction();
        }
    }

    @Override
    public void onComplete(String str) {
        // Here second is the output file and first is the input; the input is deleted, its delete
        // result is ignored, and the output is emitted once before completion.
        File file = (File) this.second;
        AppLog.logMessage("转换音频文件完成: " + file.getPath() + ", pcmSize=" + file.length());
        ((File) this.first).delete();
        ObservableEmitter callback = (ObservableEmitter) this.third;
        callback.onNext(file);
        callback.onComplete();
    }

    @Override
    public void onError(int i, String str) {
        // Deletes the output file and completes the emitter without onNext or onError, so
        // subscribers see an empty stream rather than an error.
        AppLog.logMessage("转换音频文件错误: " + ((File) this.first).getName() + " - " + str);
        ((File) this.second).delete();
        ((ObservableEmitter) this.third).onComplete();
    }

    @Override
    public void onStart() {
        AppLog.logMessage("开始转换音频文件: " + ((File) this.first).getName());
    }
}
