/*
 * Per-frame callback that passes each incoming frame's bytes to EventTask.encodeFrame, along with
 * the enhancer, planes, encoder and buffers captured at construction. A shared AtomicInteger gives
 * each call a sequential frame index. The first failure of a run is parked in the shared
 * AtomicReference as a TaskException carrying that index. Cancellation through the
 * CancellationToken also asks a live native enhancer to cancel. matches returns true when
 * cancelled or failed, and false after a frame is encoded.
 */
package com.dravelio.glasses.home.media.stabilize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelio.glasses.home.media.utils.ByteMatcher;
import com.dravelio.glasses.media.CancellationToken;
import com.dravelio.glasses.media.MediaException;
import com.dravelio.glasses.media.VideoEnhancer;
import com.dravelio.glasses.media.internal.MoycvNative;

import app.enhance.StateNames;
import text.StringUtils;
import app.translation2.SampleBuffer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 逐帧增强回调
 */
public final class FrameEnhancer implements ByteMatcher {
    public final EventTask session;
    public final CancellationToken cancelState;
    public final VideoEnhancer handle;
    /**
     * Shared across calls; getAndIncrement gives each frame a distinct index even if callbacks
     * overlap.
     */
    public final AtomicInteger frameCounter;
    public final boolean useHardware;
    public final YuvPlanes planes;
    public final VideoEncoder encoder;
    public final int width;
    public final int height;
    public final SampleBuffer frameSource;
    public final BitmapFactory.Options decodeOptions;
    public final Bitmap[] bitmaps;
    public final long[] timestamps;
    /**
     * Holds the first TaskException of the run; later failures leave it untouched.
     */
    public final AtomicReference failure;
    public final StabilizeTask task;

    public FrameEnhancer(EventTask session, CancellationToken cancelState, VideoEnhancer handle, AtomicInteger frameCounter, boolean useHardware, YuvPlanes planes, VideoEncoder encoder, int width, int height, SampleBuffer frameSource, BitmapFactory.Options decodeOptions, Bitmap[] bitmaps, long[] timestamps, AtomicReference failure, StabilizeTask task) {
        super();
        this.session = session;
        this.cancelState = cancelState;
        this.handle = handle;
        this.frameCounter = frameCounter;
        this.useHardware = useHardware;
        this.planes = planes;
        this.encoder = encoder;
        this.width = width;
        this.height = height;
        this.frameSource = frameSource;
        this.decodeOptions = decodeOptions;
        this.bitmaps = bitmaps;
        this.timestamps = timestamps;
        this.failure = failure;
        this.task = task;
    }

    @Override
    public final boolean matches(byte[] frameData) {
        StringBuilder progress;
        AtomicInteger frameIdx = this.frameCounter;
        boolean hdEnabled = this.useHardware;
        YuvPlanes demuxer = this.planes;
        VideoEncoder muxer = this.encoder;
        int width = this.width;
        int height = this.height;
        SampleBuffer dst = this.frameSource;
        BitmapFactory.Options opts = this.decodeOptions;
        Bitmap[] bitmapArr = this.bitmaps;
        long[] timestamps = this.timestamps;
        AtomicReference errHolder = this.failure;

        CancellationToken tokenCancelState = cancelState;
        VideoEnhancer handle = this.handle;

        // When cancelled, the frame is skipped, and veRequestCancel is sent only for a handle that
        // is non-null, non-zero and not closed.
        if (tokenCancelState.cancelled.get()) {
            if (handle != null) {
                if (0 != handle.handle) {
                    if (!handle.closed) {
                        MoycvNative.veRequestCancel(handle.handle);
                    }
                }
            }
            return true;
        }
        // The index is taken before encoding, so a failed frame still uses its number; e.g. frames
        // 0, 1 and 2 succeed and frame 3 fails, so the TaskException carries 3.
        int idx = frameIdx.getAndIncrement();
        try {
            EventTask.encodeFrame(handle, hdEnabled, frameData, demuxer, muxer, width, height, dst, opts, bitmapArr, timestamps, idx);
        } catch (MediaException e) {
            // A MediaException is recorded only when the token is not cancelled and its code is
            // not CANCELLED, so an abort caused by cancelling is not reported as a failure; true
            // is returned either way.
            if (!tokenCancelState.cancelled.get()) {
            if (e.getCode() != MediaException.Code.CANCELLED) {
                TaskException wrapped = new TaskException(e, idx);
                // compareAndSet(null, ...) keeps the first error, and the loop exits as soon as
                // any error is present, so a second failure is dropped.
                while (!errHolder.compareAndSet(null, wrapped)) {
                    if (errHolder.get() != null) { break; }
                }
            }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            TaskException wrapped = new TaskException(e, idx);
            while (!errHolder.compareAndSet(null, wrapped)) {
                if (errHolder.get() != null) { break; }
            }
            return true;
        }
        // Progress is logged for indexes 0, 30, 60 and so on.
        if (idx % 30 == 0) {
            progress = StateNames.startBuilder(idx, "BkAviEnhance frame=", ", taskId=");
            StringUtils.appendAndLog(progress, task.taskId);
        }
        return false;
    }
}
