package com.dravelio.glasses.media;

import android.os.Looper;
import android.os.SystemClock;

import com.dravelio.glasses.media.internal.MoycvNative;
import com.dravelio.glasses.media.internal.PhotoEnhancePipeline;

import java.io.File;
import java.io.IOException;

import media.runtime.AtomSizeInfo;
import progress.ProgressListener;
import task.TaskArguments;

/** The photo enhancement entry: loads the native library and runs the JPEG pipeline on a worker. */
public final class PhotoProcessor {
    private PhotoProcessor() {
    }

    /** Loads the native library ahead of the first photo. */
    public static void prepare() {
        MoycvNative.load();
    }

    /** Enhancement blocks for seconds, so it never runs on the main thread. */
    public static void ensureWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Photo enhancement must not run on the main thread");
        }
    }

    /**
     * Enhances the JPEG input into output; the result holds the output width (type), height
     * (minHeaderSize) and the time taken in ms (size).
     */
    public static AtomSizeInfo processPhoto(File input, File output, TaskArguments request, ProgressListener listener)
            throws IOException {
        ensureWorkerThread();
        long start = SystemClock.elapsedRealtime();
        int[] size = PhotoEnhancePipeline.enhanceFile(input, output, request, listener, new CancellationToken());
        return new AtomSizeInfo(size[0], size[1], SystemClock.elapsedRealtime() - start);
    }
}
