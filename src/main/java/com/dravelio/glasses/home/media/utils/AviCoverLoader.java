/*
 * Loads cover bitmaps for AVI video files, keyed by normalized path, file size and modification
 * time. loadCover answers from an in-memory cache when it can; otherwise it records the target in
 * a shared pending map under a lock, so only the first request for a key submits work to a
 * single-thread executor and later requests just join the list. deliverBitmap removes that key's
 * waiting targets and posts them together to the main thread. loadCoverSync reads a downscaled
 * JPEG from a disk cache named by the key's SHA-1, or extracts a frame from the file, writes it
 * via a temporary file and trims the disk cache.
 */
package com.dravelio.glasses.home.media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import app.avi.util.CommonHelpers;
import app.callback.DispatchTask;
import app.log.AppLog;
import app.tasks.ActionEvent;
import app.ui.adapter.BitmapLoadTarget;
import auth.NamedThreadFactory;
import com.dravelio.glasses.home.media.DispatchRunnable;
import text.StringUtils;
import lut.SortComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AviCoverLoader {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory(8));
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final BitmapLruCache BITMAP_CACHE = new BitmapLruCache(8192);
    public static final HashMap PENDING_CALLBACKS = new HashMap();

    /**
     * Removing the list under the lock means a later loadCover for the same key starts a fresh
     * request; if no list exists the bitmap is not posted anywhere.
     */
    public static void deliverBitmap(Bitmap bitmap, String key) {
        List callbacks;
        HashMap pending = PENDING_CALLBACKS;
        synchronized (pending) {
            callbacks = (List) pending.remove(key);
        }
        if (callbacks == null) {
            return;
        }
        MAIN_HANDLER.post(new DispatchRunnable(5, callbacks, bitmap));
    }

    public static boolean isAviPath(String path) {
        // Locale.ROOT keeps ".AVI" matching under locales such as Turkish, where the default
        // lowercase of 'I' is not 'i'.
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".avi");
    }

    public static String buildCacheKey(File file) {
        String pathText;
        String absolutePath = file.getAbsolutePath();
        // Maps the legacy app-data prefix to the per-user one so both spellings of one file share
        // a key; substring(11) drops the 11-character "/data/data/", e.g. "/data/data/x/a.avi"
        // becomes "/data/user/0/x/a.avi".
        if (absolutePath.startsWith("/data/data/")) {
            pathText = "/data/user/0/" + absolutePath.substring(11);
        } else {
            pathText = absolutePath;
        }
        // Size and modification time in the key mean a replaced file gets a new key and misses
        // both caches, e.g. "/sdcard/a.avi|1024|5000".
        return pathText + "|" + file.length() + "|" + file.lastModified();
    }

    public static void loadCover(Context context, File file, BitmapLoadTarget bitmapLoadTarget) {
        // A null context or a path that is not a regular file is answered at once with a null
        // delivery at the end of the method.
        if (context != null && file.isFile()) {
            Context applicationContext = context.getApplicationContext();
            String cacheKey = buildCacheKey(file);
            if (cacheKey == null) {
                bitmapLoadTarget.deliver(null);
                return;
            }
            Bitmap bitmap = BITMAP_CACHE.get(cacheKey);
            if (bitmap != null) {
                // A cache hit is delivered synchronously on the caller's thread, unlike executor
                // results, which arrive through the main handler.
                bitmapLoadTarget.deliver(bitmap);
                return;
            }
            HashMap pending = PENDING_CALLBACKS;
            // Check-and-insert happens under the same lock deliverBitmap uses, so two concurrent
            // callers cannot both start work for one key.
            synchronized (pending) {
                List waiting = (List) pending.get(cacheKey);
                if (waiting != null) {
                    waiting.add(bitmapLoadTarget);
                    return;
                }
                ArrayList callbacks = new ArrayList(1);
                callbacks.add(bitmapLoadTarget);
                pending.put(cacheKey, callbacks);
            }
            EXECUTOR.execute(new DispatchTask(applicationContext, file, cacheKey, 12));
            return;
        }
        bitmapLoadTarget.deliver(null);
    }

    /**
     * Blocking; returns null only when no usable cached JPEG exists and no frame could be
     * extracted.
     */
    public static Bitmap loadCoverSync(Context context, String key, File file) {
        File cacheDir = context.getCacheDir();
        File coverDir = new File(cacheDir, "avi_cover_cache");
        // Fallback file name used if SHA-1 is unavailable; otherwise the name is the 40-digit hex
        // digest.
        String hexString = Integer.toHexString(key.hashCode());
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first; masking with 15
                // removes sign extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 15, 16));
                sb.append(Character.forDigit(b & 15, 16));
            }
            hexString = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // keep the hashCode-based name
        }
        File coverFile = new File(coverDir, StringUtils.buildString(new StringBuilder(), hexString, ".jpg"));
        Bitmap bitmap = null;
        if (coverFile.isFile() && coverFile.length() > 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This pass reads only the image dimensions without allocating pixels, so the
                // sample size can be chosen first.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    int sampleSize = 1;
                    int max = Math.max(options.outWidth, options.outHeight);
                    // Doubles the sample size while the halved longest side stays at least 640:
                    // for 1920 wide, 960 passes and 480 fails, giving 2; for 1000, 500 fails,
                    // giving 1.
                    while (max / (sampleSize * 2) >= 640) {
                        sampleSize *= 2;
                    }
                    decodeOptions.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath(), decodeOptions);
                }
            } catch (RuntimeException e) {
                // unreadable cache entry, extract a new frame below
            }
        }
        if (bitmap != null) {
            return bitmap;
        }
        try {
            // the frame extractor may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            Bitmap[] frameHolder = new Bitmap[1];
            CommonHelpers.countFrames(file, 5, new ActionEvent(frameHolder, 24));
            // The result is read back from frameHolder[0]; if nothing was stored there, the method
            // returns null below.
            bitmap = frameHolder[0];
        } catch (IOException e) {
        }
        if (bitmap == null) {
            return null;
        }
        File parentFile = coverFile.getParentFile();
        // If the cache directory cannot be created the frame is still returned, just not written
        // to disk.
        if (parentFile != null && !parentFile.isDirectory() && !parentFile.mkdirs()) {
            return bitmap;
        }
        // Writing to ".tmp" and renaming keeps a half-written JPEG from sitting under the final
        // name that the read path above accepts.
        File tempFile = new File(coverFile.getAbsolutePath() + ".tmp");
        try (OutputStream outputStream = new FileOutputStream(tempFile)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)) {
                outputStream.flush();
            } else {
                try {
                    if (tempFile.isFile()) {
                        tempFile.delete();
                    }
                } catch (RuntimeException ignored) {
                }
                return bitmap;
            }
        } catch (IOException | RuntimeException e) {
            try {
                if (tempFile.isFile()) {
                    tempFile.delete();
                }
            } catch (RuntimeException ignored) {
            }
            // Only the exception class name is logged; the extracted bitmap is still returned.
            AppLog.logWarn("AviCoverLoader", "cover_cache_write_failed,error=" + e.getClass().getSimpleName());
            return bitmap;
        }
        // A failed rename removes the temp file and skips trimming; a successful one triggers the
        // size check on the directory.
        if (!tempFile.renameTo(coverFile)) {
            try {
                if (tempFile.isFile()) {
                    tempFile.delete();
                }
            } catch (RuntimeException ignored) {
            }
        } else if (coverDir.isDirectory()) {
            File[] listFiles = coverDir.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                ArrayList cachedFiles = new ArrayList(listFiles.length);
                for (File cachedFile : listFiles) {
                    if (cachedFile.isFile()) {
                        String name = cachedFile.getName();
                        // Leftover ".jpg.tmp" files count toward the limit so failed writes are
                        // also cleaned up.
                        if (name.endsWith(".jpg") || name.endsWith(".jpg.tmp")) {
                            cachedFiles.add(cachedFile);
                        }
                    }
                }
                // trim the cover cache down to 500 files
                int limit = Math.max(0, 500);
                // With 503 matching files the excess is 3, so the list is sorted and its first
                // three entries in that order are deleted.
                int excess = cachedFiles.size() - limit;
                if (excess > 0) {
                    cachedFiles.sort(new SortComparator(24));
                    for (int index = 0; index < excess; index++) {
                        ((File) cachedFiles.get(index)).delete();
                    }
                }
            }
        }
        return bitmap;
    }
}
