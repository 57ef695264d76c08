/*
 * Turns one pending AVI recording into a playable output file and posts the resulting path and
 * success flag to a video fragment on the main thread. normalize first checks the shared
 * CancelToken and logs the queue sizes. A cached mapping is returned directly, and a source that
 * is not an AVI or no longer pending is returned as its own path. Otherwise it probes the file,
 * repairs it when the probe is invalid, and skips transcoding for non-MJPEG video. After a storage
 * check it reuses a valid earlier output, or runs ffmpeg into a temporary file, validates it,
 * commits it and deletes the source. The token's cancelled flag is checked between steps, and its
 * job field exposes the running ffmpeg job while normalize waits on it.
 */
package avi.normalize;

import app.bridge2.VideoNormalizer;
import app.callback.PlaybackCallbackRunner;
import app.db.PendingNormalize;
import app.log.AppLog;
import app.util4.ImageBackupUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.bumptech.glide.MediaStorageHelpers;
import com.bumptech.glide.MediaExportHelpers;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.base.utils.HeavyFfmpegGate;
import com.dravelio.base.utils.MediaImportCallback;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.media.VideoFragment;
import app.dialog.DialogAction;
import media.ffmpeg.Job;
import media.runtime.ColorStops;
import app.db.dao.TaggedDelegate;
import app.audio.convert.RecordAudioConvertCoordinator;
import avi.repair.RepairOutcome;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Normalizes an AVI source for playback and posts the result to the main thread
 * via {@link PlaybackCallbackRunner}. The callback is skipped when the result is
 * not a success and the session was cancelled.
 */
public final class AviVideoNormalizer {
    /**
     * Supplies the queue coordinator (primary), the pending-set delegate (secondary) and the
     * source-to-output path map (tertiary) that normalize casts and uses.
     */
    public final VideoNormalizer normalizer;
    /**
     * Shared cancellation state, read repeatedly during normalize and given the running ffmpeg
     * job.
     */
    public final CancelToken state;
    public final String path;
    public final File source;
    /**
     * Its primary is cast to the target VideoFragment and its secondary to the key passed to
     * PlaybackCallbackRunner.
     */
    public final MediaActionHandler callback;

    /**
     * Only stores the references, so all work happens in normalize.
     */
    public AviVideoNormalizer(VideoNormalizer videoNormalizer, CancelToken state2, String str, File file, MediaActionHandler playbackCallback) {
        this.normalizer = videoNormalizer;
        this.state = state2;
        this.path = str;
        this.source = file;
        this.callback = playbackCallback;
    }

    /**
     * Copies the fields into locals, then runs the whole pipeline on the calling thread, which
     * blocks during the repair and ffmpeg steps.
     */
    public final void normalize() {
        VideoNormalizer normalizer = this.normalizer;
        CancelToken state = this.state;
        String path = this.path;
        File source = this.source;
        MediaActionHandler callback = this.callback;
        // A cancel before any work skips the callback entirely.
        if (state.cancelled.get()) {
            AppLog.logDebug("BkAviVideoNormalizer", "event=playback_normalize_skipped,path=" + path + ",reason=cancelled");
            return;
        }
        StringBuilder event = new StringBuilder("event=playback_normalize_start,path=").append(path).append(",pendingPlayback=");
        RecordAudioConvertCoordinator playbackQueue = (RecordAudioConvertCoordinator) normalizer.primary;
        int pendingPlayback;
        // Both queue sizes are read under the coordinator's monitor so the deque is not read while
        // it is being modified.
        synchronized (playbackQueue) {
            pendingPlayback = ((ArrayDeque) playbackQueue.tasksByPath).size();
        }
        event.append(pendingPlayback).append(",pendingBatch=");
        // This is the same coordinator object as above, now sampled for its second deque.
        RecordAudioConvertCoordinator batchQueue = (RecordAudioConvertCoordinator) normalizer.primary;
        int pendingBatch;
        synchronized (batchQueue) {
            pendingBatch = ((ArrayDeque) batchQueue.listenersByPath).size();
        }
        AppLog.logDebug("BkAviVideoNormalizer", event.append(pendingBatch).toString());
        // Start time passed to every failure and success log so each can report elapsed time.
        long startedAt = System.currentTimeMillis();
        String cached = normalizer.lookupCachedPath(source);
        PendingNormalize result;
        if (cached != null) {
            result = PendingNormalize.fromPath(cached);
        } else if (VideoNormalizer.isAviFile(source) && ((TaggedDelegate) normalizer.secondary).isPendingValid(source)) {
            // set once the normalized output has been committed; it is removed again if a later step throws while the source still exists
            boolean outputCommitted = false;
            File output = null;
            File temp = null;
            File repairOutput = null;
            File repairedInput = null;
            try {
                done:
                {
                    // The probe result feeds the codec check, output naming, validation and the
                    // ffmpeg arguments.
                    ProbeResult probe = VideoNormalizer.probeMedia(source);
                    if (!probe.valid) {
                        // An invalid file is copied aside before any repair, and failing to make
                        // that copy stops the run with a failure instead of risking the only copy.
                        boolean diagnosticCopied = FileUtils.copyToDiagnostics(source);
                        if (!diagnosticCopied) {
                            result = normalizer.markNormalizeFailed(source, "avi_diagnostic_copy_failed", startedAt, new File[0]);
                            break done;
                        }
                        // The repair may produce a new input file and a separate output file, and
                        // the finally block deletes both once the run ends.
                        RepairOutcome repair = VideoNormalizer.repairAvi(source, state);
                        repairOutput = repair.outputFile;
                        repairedInput = repair.inputFile;
                        // Only a successful repair is re-probed, and the repaired file then
                        // becomes the probe and ffmpeg input.
                        if (repair.fromRepair) {
                            probe = VideoNormalizer.probeMedia(repairedInput);
                            if (!probe.valid) {
                                // Deleting the source is allowed only because the diagnostic copy
                                // exists, and the file is also dropped from the pending set.
                                if (diagnosticCopied && source.delete()) {
                                    ((TaggedDelegate) normalizer.secondary).removePending(source);
                                    AppLog.logWarn("BkAviVideoNormalizer", "normalize quarantined, attempt=PLAYBACK, reason=avi_repair_probe_invalid, path=" + source.getAbsolutePath());
                                    result = new PendingNormalize("", false, 3);
                                } else {
                                    result = normalizer.markNormalizeFailed(source, "avi_repair_probe_invalid_quarantine_delete_failed", startedAt);
                                }
                                break done;
                            }
                            AppLog.logDebug("BkAviVideoNormalizer", "avi_normalize_after_repair,source=" + source.getAbsolutePath() + ",input=" + repairedInput.getAbsolutePath());
                        } else if (state.cancelled.get() || "cancelled".equals(repair.error) || "interrupted".equals(repair.error)) {
                            // A cancelled or interrupted repair keeps the source and returns its
                            // own path, so it is not treated as a failure.
                            AppLog.logDebug("BkAviVideoNormalizer", "avi_repair_cancelled, attempt=PLAYBACK, path=" + source.getAbsolutePath());
                            result = PendingNormalize.fromPath(source.getAbsolutePath());
                            break done;
                        } else {
                            // An empty repair error falls back to a generic reason, which also
                            // prefixes the quarantine-delete failure reason.
                            String reason = TextUtils.isEmpty(repair.error) ? "avi_repair_failed" : repair.error;
                            if (diagnosticCopied && source.delete()) {
                                ((TaggedDelegate) normalizer.secondary).removePending(source);
                                AppLog.logWarn("BkAviVideoNormalizer", "normalize quarantined, attempt=PLAYBACK, reason=" + reason + ", path=" + source.getAbsolutePath());
                                result = new PendingNormalize("", false, 3);
                            } else {
                                result = normalizer.markNormalizeFailed(source, reason + "_quarantine_delete_failed", startedAt, new File[0]);
                            }
                            break done;
                        }
                    }
                    // Only MJPEG video is transcoded, and any other codec is left as is, removed
                    // from pending and played from the source path.
                    if (!"mjpeg".equalsIgnoreCase(probe.videoCodec)) {
                        AppLog.logDebug("BkAviVideoNormalizer", "normalize bypass, attempt=PLAYBACK, path=" + source.getAbsolutePath() + ", codec=" + probe.videoCodec);
                        ((TaggedDelegate) normalizer.secondary).removePending(source);
                        result = PendingNormalize.fromPath(source.getAbsolutePath());
                        break done;
                    }
                    // Needs twice the source size plus 104857600 bytes, for example a
                    // 52428800-byte source requires 209715200 bytes, and an empty source requires
                    // 104857600.
                    long required = Math.max(104857600L, (source.length() * 2L) + 104857600L);
                    // true means there is not enough free storage for the normalize
                    if (MediaStorageHelpers.isStorageLow(ImageBackupUtils.appContext.getApplicationContext(), required)) {
                        result = normalizer.markNormalizeFailed(source, "storage_low", startedAt, new File[0]);
                        break done;
                    }
                    output = VideoNormalizer.chooseOutputFile(source, probe);
                    // An existing output counts only if it passes validation against the current
                    // probe.
                    if (output.exists() && VideoNormalizer.validateOutput(output, probe)) {
                        // a valid output from an earlier run is reused
                        if (state.cancelled.get()) {
                            result = PendingNormalize.fromPath(source.getAbsolutePath());
                        } else if (source.delete()) {
                            ((TaggedDelegate) normalizer.secondary).removePending(source);
                            ConcurrentHashMap normalizedPaths = (ConcurrentHashMap) normalizer.tertiary;
                            String canonicalPath;
                            try {
                                // The canonical path is the map key, with the absolute path as a
                                // fallback when canonicalization throws, the same rule used on the
                                // normal success path below.
                                canonicalPath = source.getCanonicalPath();
                            } catch (IOException e) {
                                canonicalPath = source.getAbsolutePath();
                            }
                            normalizedPaths.put(canonicalPath, output.getAbsolutePath());
                            VideoNormalizer.logNormalizeSuccess(source, output, probe, startedAt, true);
                            result = new PendingNormalize(output.getAbsolutePath(), true, 3);
                        } else {
                            result = normalizer.markNormalizeFailed(source, "source_delete_failed_after_reuse", startedAt, new File[0]);
                        }
                        break done;
                    }
                    Context applicationContext = ImageBackupUtils.appContext.getApplicationContext();
                    // Temporary outputs are written under app-private storage rather than next to
                    // the source.
                    File cacheDir = new File(applicationContext.getFilesDir(), "dravelio/wifi/media_cache/normalize");
                    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                        result = normalizer.markNormalizeFailed(source, "cache_dir_create_failed", startedAt, new File[0]);
                        break done;
                    }
                    // The nanoTime suffix keeps temp names distinct when the same output name is
                    // normalized more than once.
                    temp = new File(cacheDir, ".tmp-" + output.getName() + "-" + System.nanoTime() + ".mp4");
                    // Prefers the repaired file when a repair ran.
                    File input = repairedInput == null ? source : repairedInput;
                    // The gate is held only around the ffmpeg run and is released in the finally
                    // block even if starting or awaiting the job throws.
                    MediaImportCallback gate = HeavyFfmpegGate.acquireGate(480000L, "avi_normalize");
                    Job job;
                    try {
                        job = MediaExportHelpers.executeFfmpegAsync(VideoNormalizer.buildNormalizeArgs(input, temp, probe.durationMs), new DialogAction(26));
                        // Publishes the running job on the shared token before blocking on it, and
                        // clears it afterwards.
                        state.job = job;
                        VideoNormalizer.awaitOrCancel(job, state);
                        state.job = null;
                    } finally {
                        gate.release();
                    }
                    // A cancel during ffmpeg discards the partial temp file and returns the
                    // untouched source.
                    if (state.cancelled.get()) {
                        VideoNormalizer.deleteQuietly(temp);
                        result = PendingNormalize.fromPath(source.getAbsolutePath());
                        break done;
                    }
                    ColorStops returnCode = job.result;
                    // Any non-empty return code is a failure, and the reason embeds the code value
                    // or "null".
                    if (!ColorStops.isEmpty(returnCode)) {
                        String reason2 = "ffmpeg_rc_" + (job.result == null ? "null" : job.result.value);
                        result = normalizer.markNormalizeFailed(source, reason2, startedAt, temp);
                        break done;
                    }
                    // Exit status alone is not trusted, so the temp output is validated against
                    // the probe before commit.
                    if (!VideoNormalizer.validateOutput(temp, probe)) {
                        result = normalizer.markNormalizeFailed(source, "output_validation_failed", startedAt, temp);
                        break done;
                    }
                    if (state.cancelled.get()) {
                        VideoNormalizer.deleteQuietly(temp);
                        result = PendingNormalize.fromPath(source.getAbsolutePath());
                        break done;
                    }
                    // The temp file is committed only by copying into the output location, and a
                    // failed copy records a failure.
                    if (!VideoNormalizer.copyIfMissing(temp, output)) {
                        result = normalizer.markNormalizeFailed(source, "output_commit_failed", startedAt, temp);
                        break done;
                    }
                    outputCommitted = true;
                    // The output takes the source's modification time, so its timestamp follows
                    // the recording.
                    output.setLastModified(source.lastModified());
                    // A cancel after commit removes the committed output so the source stays the
                    // only copy.
                    if (state.cancelled.get()) {
                        VideoNormalizer.deleteQuietly(output);
                        result = PendingNormalize.fromPath(source.getAbsolutePath());
                        break done;
                    }
                    // If the source cannot be deleted the new output is removed, so source and
                    // output never both remain after a failure.
                    if (!source.delete()) {
                        VideoNormalizer.deleteQuietly(output);
                        result = normalizer.markNormalizeFailed(source, "source_delete_failed", startedAt, new File[0]);
                        break done;
                    }
                    ((TaggedDelegate) normalizer.secondary).removePending(source);
                    // The source-to-output mapping recorded here is the cache that later calls
                    // read through lookupCachedPath.
                    ConcurrentHashMap normalizedPaths = (ConcurrentHashMap) normalizer.tertiary;
                    String canonicalPath;
                    try {
                        canonicalPath = source.getCanonicalPath();
                    } catch (IOException e) {
                        canonicalPath = source.getAbsolutePath();
                    }
                    normalizedPaths.put(canonicalPath, output.getAbsolutePath());
                    VideoNormalizer.logNormalizeSuccess(source, output, probe, startedAt, false);
                    result = new PendingNormalize(output.getAbsolutePath(), true, 3);
                }
            } catch (Exception error) {
                // The failure reason carries the exception's simple class name, for example
                // "exception_IOException".
                String reason3 = "exception_" + error.getClass().getSimpleName();
                AppLog.logErrorWithThrowable("BkAviVideoNormalizer", "normalize exception, attempt=PLAYBACK, source=" + source.getAbsolutePath(), error);
                // A committed output is dropped only while the source still exists, so the last
                // copy of the video is kept.
                if (outputCommitted && source.exists()) {
                    VideoNormalizer.deleteQuietly(output);
                }
                result = normalizer.markNormalizeFailed(source, reason3, startedAt, temp);
            } finally {
                // Runs on every path, including early exits from the labelled block, clearing the
                // job reference and deleting the intermediate files.
                state.job = null;
                VideoNormalizer.deleteQuietly(temp);
                VideoNormalizer.deleteQuietly(repairedInput);
                VideoNormalizer.deleteQuietly(repairOutput);
            }
        } else {
            result = PendingNormalize.fromPath(source.getAbsolutePath());
        }
        if (result.success || !state.cancelled.get()) {
            String resultPath = result.path;
            boolean success = result.success;
            VideoFragment fragment = (VideoFragment) callback.primary;
            // Posting to the main looper delivers the result on the UI thread whichever thread ran
            // normalize.
            Handler handler = new Handler(Looper.getMainLooper());
            String key = (String) callback.secondary;
            handler.post(new PlaybackCallbackRunner(fragment, key, resultPath, success));
        }
    }
}
