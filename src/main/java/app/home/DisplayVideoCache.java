/*
 * Downloads a display video and installs it as the single cached file in an app-private directory.
 * A generation counter decides which request may install its file: cancel raises it, and
 * replaceCachedFile accepts only a request id equal to the current value. downloadTo streams an
 * HTTP body into a temporary file. replaceCachedFile then, under the same lock as cancel, backs up
 * the old file, renames the new one into place, and deletes every other entry in the directory.
 * sha256Hex turns a URL string into a fixed-length hex digest.
 */
package app.home;

import android.content.Context;

import app.log.AppLog;
import app.media.util.MediaUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.rx.CallbackObserver;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CancellationException;

/**
 * 展示视频的下载与本地缓存管理。
 */
public final class DisplayVideoCache {
    /**
     * Subscription that cancel disposes and then sets to null; cancel accesses it under the
     * instance lock.
     */
    public CallbackObserver disposable;
    /**
     * Incremented only inside cancel and compared in replaceCachedFile, both under the instance
     * lock; volatile lets reads outside the lock see the latest value.
     */
    public volatile int generation;

    /**
     * 使当前请求失效，并释放尚未完成的订阅。
     */
    public final synchronized void cancel() {
        // After this increment, a download that is still in flight with the old id fails its check
        // in replaceCachedFile, even if its bytes are already complete.
        generation++;
        if (disposable != null && !disposable.isDisposed()) {
            DisposableHelper.dispose(disposable);
        }
        disposable = null;
    }

    /**
     * 将临时下载结果替换到目标缓存文件，并清理同目录其他文件。
     *
     * @param dir 目标目录
     * @param targetFile 最终缓存文件
     * @param tmpFile 临时下载文件
     * @param requestId 当前下载请求编号
     * @throws IOException 替换失败时抛出异常
     */
    public final void replaceCachedFile(File dir, File targetFile, File tmpFile, int requestId) throws IOException {
        // This is the same lock as cancel, so a cancel cannot slip in between the generation check
        // and the renames.
        synchronized (this) {
            if (requestId != generation) {
                deleteQuietly(tmpFile);
                throw new CancellationException("display video request replaced");
            }
            // The backup name carries the request id, for example "v.mp4.backup.3" for request 3;
            // any stale file with that name is deleted first so the rename can succeed.
            File backupFile = new File(dir, targetFile.getName() + ".backup." + requestId);
            deleteQuietly(backupFile);
            // Only an existing non-empty target gets a backup, so an empty or missing target is
            // simply replaced.
            boolean hadTarget = targetFile.isFile() && targetFile.length() > 0;
            if (hadTarget && !targetFile.renameTo(backupFile)) {
                throw new IOException("backup display video failed");
            }
            if (!tmpFile.renameTo(targetFile)) {
                // If the new file cannot be moved in, the old file is put back, so a failed swap
                // keeps the previous video; a failed restore is only logged.
                if (hadTarget && !backupFile.renameTo(targetFile)) {
                    AppLog.logError("HomeDisplayVideo", "restore cached display video failed");
                }
                throw new IOException("replace display video failed");
            }
            deleteQuietly(backupFile);
            // Every entry except the new target is removed, including backups and the temporary
            // download files of other request ids; listFiles returns null when the directory
            // cannot be listed, and the cleanup is then skipped.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.equals(targetFile)) {
                        deleteQuietly(file);
                    }
                }
            }
        }
    }

    /**
     * 将视频地址下载到本地缓存文件。
     *
     * @param targetFile 目标文件
     * @param url 视频地址
     * @throws IOException 下载失败时抛出异常
     */
    public static void downloadTo(File targetFile, String url) throws IOException {
        // Blocking call: execute runs the request on the calling thread, so this must not be
        // called on the Android main thread.
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // A malformed URL is wrapped as an IOException, so callers handle a single exception
            // type for every download failure.
            throw new IOException("invalid display video url", e);
        }
        // A new client is built for each download; the response is closed by try-with-resources on
        // every path.
        OkHttpClient client = MediaUtils.createHttpClientBuilder();
        try (Response response = client.newCall(request).execute()) {
            // Any non-2xx status fails with the code in the message, for example "HTTP 404".
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty response body");
            }
            try (InputStream inputStream = body.byteStream();
                 FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            }
        }
    }

    /**
     * Returns the directory even when mkdirs fails; that failure is only logged, and later file
     * operations in it will then fail.
     */
    public static File getDisplayVideoDir(Context context) {
        File cacheDir = new File(context.getFilesDir(), "home_display_video");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            AppLog.logWarn("HomeDisplayVideo", "create display video directory failed");
        }
        return cacheDir;
    }

    public static String sha256Hex(String url) throws NoSuchAlgorithmException {
        byte[] bytes = MessageDigest.getInstance("SHA-256")
                .digest(url.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension: the byte -1 becomes 255 and prints as "ff".
            // The 32 digest bytes give a 64-character lowercase string.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * A missing file is a no-op; a failed delete is logged by name only and never throws.
     */
    public static void deleteQuietly(File file) {
        if (file.exists() && !file.delete()) {
            AppLog.logWarn("HomeDisplayVideo", "delete cached file failed: " + file.getName());
        }
    }
}
