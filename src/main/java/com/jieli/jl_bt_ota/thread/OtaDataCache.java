/*
 * Supplies firmware bytes for an OTA transfer by offset and length. The bytes come either from an
 * in-memory array or from a file opened for random access. init picks the source: an existing file
 * path goes to loadFile, which reads the whole file into cacheData when its length is at most
 * BluetoothOTAManager.FILE_CACHE_DATA_LIMIT and otherwise only opens a RandomAccessFile. Failing
 * that, byte data from the configure object is cached directly. readOtaData serves from cacheData
 * when it is non-empty, and otherwise queues a seek-and-read on the single-thread executor so file
 * reads run in submission order. release shuts the executor down and drops both sources, so init
 * must run again before further reads succeed.
 */
package com.jieli.jl_bt_ota.thread;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.OTAError;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.util.CommonUtil;
import com.jieli.jl_bt_ota.util.FileUtil;
import com.jieli.jl_bt_ota.util.JL_Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OtaDataCache {
    private final String tag = this.getClass().getSimpleName();
    /**
     * Set only for files over the cache limit; null otherwise and after release.
     */
    private RandomAccessFile randomAccessFile;
    /**
     * Whole firmware image when small enough or supplied as bytes; readOtaData checks it first, so
     * while it is non-empty the file handle is never consulted.
     */
    private byte[] cacheData;
    /**
     * Single worker that runs both the background load and every file-backed read, so the seek and
     * read of one request cannot interleave with another's.
     */
    private ExecutorService executor;

    /**
     * Runs on the executor and reads len bytes from offset in one call. A short read is reported
     * as error 16388 with the sizes instead of being returned partial: e.g. asking for 100 bytes
     * at offset 950 of a 1000-byte file reads 50.
     */
    private void readFileData(int len, int offset, IActionCallback<byte[]> callback){
        try {
            byte[] data = new byte[len];
            randomAccessFile.seek(offset);
            int read = randomAccessFile.read(data);
            if (read != len) {
                CommonUtil.callbackError(tag, "readOtaData", callback, OTAError.buildError(16388,
                        CommonUtil.formatString("Can not read file data by RandomAccessFile. offset = %d, len = %d, read data size = %d, file data length = %d.",
                                offset, len, read, randomAccessFile.length())));
                return;
            }
            if (callback != null) {
                callback.onSuccess(Arrays.copyOfRange(data, 0, read));
            }
        } catch (IOException e) {
            // Seek or read failures become error 20486 carrying the exception message.
            CommonUtil.callbackError(tag, "readOtaData", callback, OTAError.buildError(20486,
                    "Failed to read data. " + e.getMessage()));
        }
    }

    /**
     * Chooses the load strategy by file size and finishes asynchronously, so the callback fires on
     * the executor thread rather than the caller's.
     */
    private void loadFile(String filePath, IActionCallback<Boolean> callback){
        File file = new File(filePath);
        // A missing path or a directory is rejected with 20484 before any thread work.
        if (!file.exists() || !file.isFile()) {
            CommonUtil.callbackError(tag, "readFile", callback, OTAError.buildError(20484));
            return;
        }
        // Recreates the worker after release so the same instance can be initialised again.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (file.length() > BluetoothOTAManager.FILE_CACHE_DATA_LIMIT) {
            // Large files are read on demand instead of being cached in memory
            executor.execute(() -> openRandomAccessFile(file, callback));
        } else {
            // Small files are read whole by ReadFileThread on the executor and kept in cacheData
            // so later reads can be sliced synchronously.
            executor.execute(new ReadFileThread(filePath, new IActionCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] datum) {
                    // Stored before success is signalled, so a readOtaData issued from inside the
                    // callback already sees the buffer; a null datum leaves the cache empty.
                    cacheData = datum;
                    JL_Log.i(tag, "readFile", "onSuccess, length = " + (datum == null ? 0 : datum.length));
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void onError(BaseError error) {
                    CommonUtil.callbackError(tag, "readFile", callback, error);
                }
            }));
        }
    }

    /**
     * Any exception while opening is mapped to the same 20484 code used for a missing file.
     */
    private void openRandomAccessFile(File file, IActionCallback<Boolean> callback){
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            if (callback != null) {
                callback.onSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.callbackError(tag, "readFile", callback, OTAError.buildError(20484));
        }
    }

    /**
     * A usable file path wins over in-memory bytes; when both are set the bytes are ignored.
     * Success for bytes is reported synchronously on the caller's thread, while the file path
     * completes later on the executor.
     */
    public void init(BluetoothOTAConfigure configure, IActionCallback<Boolean> callback){
        if (configure == null) {
            CommonUtil.callbackError(tag, "init", callback, OTAError.buildError(4097,
                    "BluetoothOTAConfigure is null."));
            return;
        }
        String filePath = configure.getFirmwareFilePath();
        JL_Log.d(tag, "init", "ota file path : " + filePath);
        if (FileUtil.checkFileExist(filePath)) {
            loadFile(filePath, callback);
            return;
        }
        byte[] fileData = configure.getFirmwareFileData();
        // An empty array counts as absent, so with no usable file either the call ends in error
        // 20485.
        if (fileData != null && fileData.length > 0) {
            cacheData = fileData;
            JL_Log.d(tag, "init", "ota data size : " + fileData.length);
            if (callback != null) {
                callback.onSuccess(true);
            }
            return;
        }
        CommonUtil.callbackError(tag, "init", callback, OTAError.buildError(20485));
    }

    public void readOtaData(int offset, int len, IActionCallback<byte[]> callback){
        if (offset < 0 || len < 0) {
            CommonUtil.callbackError(tag, "readOtaData", callback, OTAError.buildError(4097,
                    CommonUtil.formatString("Can not read file data. offset = %d, len = %d.", offset, len)));
            return;
        }
        // Buffer path answers synchronously: with a 4096-byte cache, offset 4000 and len 96 copy
        // bytes 4000 to 4095, while len 97 fails with 16388.
        if (cacheData != null && cacheData.length > 0) {
            byte[] data = new byte[len];
            if (offset + len <= cacheData.length) {
                System.arraycopy(cacheData, offset, data, 0, len);
                if (callback != null) {
                    callback.onSuccess(data);
                }
                return;
            } else {
                CommonUtil.callbackError(tag, "readOtaData", callback, OTAError.buildError(16388,
                        CommonUtil.formatString("Can not read file data by Buffer. offset = %d, len = %d, file data length = %d.",
                                offset, len, cacheData.length)));
                return;
            }
        }
        // The file path needs an open handle and a live executor; otherwise the request fails with
        // 4097, as does a read issued before an asynchronous load has finished.
        boolean readFail = randomAccessFile == null || executor == null || executor.isShutdown();
        if (readFail) {
            CommonUtil.callbackError(tag, "readOtaData", callback, OTAError.buildError(4097,
                    CommonUtil.formatString("Can not read file data. offset = %d, len = %d.", offset, len)));
        } else {
            // Queued behind earlier reads; the result arrives on the worker thread.
            executor.execute(() -> readFileData(len, offset, callback));
        }
    }

    /**
     * Each resource is checked before being released, so repeated calls do nothing further.
     */
    public void release(){
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow attempts to interrupt a running load or read and drops queued reads,
            // whose callbacks then never fire.
            executor.shutdownNow();
            executor = null;
        }
        if (cacheData != null) {
            cacheData = null;
            System.gc();
        }
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Nulled even if close throws, so a closed handle is never reused by readOtaData.
                randomAccessFile = null;
            }
        }
    }
}
