package avi.normalize;

import java.util.concurrent.atomic.AtomicBoolean;

import media.ffmpeg.Job;

/**
 * Cancels an AVI repair (VideoNormalizer.repairAvi): the flag is checked before and after the
 * FFmpeg job, and the running job is exposed here only while it is awaited.
 */
public final class CancelToken {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public volatile Job job;
}
