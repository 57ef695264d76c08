/*
 * Turns AVI recordings into H.264 MP4 copies with ffmpeg-kit and tracks where each result lives.
 * probeMedia runs ffprobe and reduces its JSON to a ProbeResult. buildNormalizeArgs and
 * chooseOutputFile prepare a transcode, and validateOutput checks the produced file against the
 * source probe. registerNormalizedOutput records source-to-output pairs in a shared
 * ConcurrentHashMap, which lookupCachedPath and resolveNormalizedPath read. repairAvi rebuilds a
 * playable AVI from the complete JPEG frames it can salvage, markNormalizeFailed records a failed
 * source in SharedPreferences, and the three untyped fields hold different objects per
 * constructor, so each instance method casts them to the type its own job expects.
 */
package app.bridge2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.text.TextUtils;
import android.util.Log;


import app.audio.convert.RecordAudioConvertCoordinator;
import app.binding2.CommandRuntime;
import app.binding2.ProgressCallback;
import app.db.PendingNormalize;
import app.log.AppLog;
import logutil.LogHelper;
import app.session.PrefixFilenameFilter;
import app.translation2.DeferredTask;
import app.util4.ImageBackupUtils;
import avi.normalize.CancelToken;
import avi.normalize.CanonicalPathReplacer;
import avi.normalize.NormalizerDefaults;
import avi.normalize.ProbeResult;
import avi.repair.RepairOutcome;
import device.bk.FragmentTask;
import media.ffmpeg.FfSession;
import media.ffmpeg.Job;
import media.ffmpeg.LogEntry;
import media.ffmpeg.MediaStream;
import media.info.MediaInfo;
import media.runtime.ColorStops;
import app.format.LogFormatter;
import text.StringUtils;
import app.dialog.DialogAction;
import json.JsonUtils;
import app.db.dao.TaggedDelegate;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.bumptech.glide.MediaExportHelpers;
import com.dravelio.base.utils.FileMover;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress callbacks post tasks to a CommandRuntime in tertiary; other instances reuse the same
 * three fields for the path cache, the retry store or the Bluetooth and audio services.
 */
public final class VideoNormalizer implements ProgressCallback {
    /**
     * Volatile, so an instance stored here by one thread is seen by readers on other threads.
     */
    public static volatile VideoNormalizer instance;
    /**
     * The types held in primary, secondary and tertiary depend on the constructor used, and every
     * instance method casts whichever field it reads without checking.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Argument order differs from field order: the first argument goes to tertiary, the second to
     * primary, the third to secondary.
     */
    public VideoNormalizer(Object obj, Object obj2, Object obj3) {
        this.tertiary = obj;
        this.primary = obj2;
        this.secondary = obj3;
    }

    /**
     * Mode 5 holds the normalize coordinator and the path cache in tertiary. Any other mode holds context,
     * Bluetooth adapter and AudioManager for isBluetoothAudioActive.
     */
    public VideoNormalizer(int i) {
        switch (i) {
            case 5:
                this.primary = new RecordAudioConvertCoordinator(Executors.newSingleThreadExecutor());
                this.secondary = NormalizerDefaults.INSTANCE;
                // Keys are canonical source paths and values are absolute output paths; both
                // readers and writers also lock on this map so that replace-then-put is seen as
                // one step.
                this.tertiary = new ConcurrentHashMap();
                return;
            default:
                // ImageBackupUtils.appContext must already be set, or this dereference throws
                // NullPointerException.
                Context applicationContext = ImageBackupUtils.appContext.getApplicationContext();
                this.primary = applicationContext;
                // getDefaultAdapter returns null on devices without Bluetooth;
                // isBluetoothAudioActive checks for that.
                this.secondary = BluetoothAdapter.getDefaultAdapter();
                this.tertiary = (AudioManager) applicationContext.getSystemService("audio");
                return;
        }
    }

    /**
     * Leaves all three fields null, so any instance method that casts or locks on them throws
     * until they are assigned.
     */
    public VideoNormalizer() {
    }

    /**
     * A null or missing file is a no-op; a failed delete is only logged, never thrown, so cleanup
     * paths can call this freely.
     */
    public static void deleteQuietly(File file) {
        if (file == null || !file.exists() || file.delete()) {
            return;
        }
        AppLog.logError("BkAviVideoNormalizer", "delete failed: " + file.getAbsolutePath());
    }

    /**
     * Probes the target again and compares it with the source probe. Each side prefers its video
     * stream duration and falls back to the container duration when that is 0. For example, source
     * video 0 with container 12000 gives sourceVideoMs 12000, and target video 11960 gives diffMs
     * -40. "capped" reports only whether the source had a video duration; j is the start time in
     * milliseconds used for elapsedMs.
     */
    public static void logNormalizeSuccess(File file, File file2, ProbeResult probeResult, long j, boolean z) {
        ProbeResult probeResultProbeMedia = probeMedia(file2);
        long j2 = probeResult.videoDurationMs;
        long j3 = probeResult.durationMs;
        long j4 = j2 > 0 ? j2 : j3;
        long j5 = probeResultProbeMedia.videoDurationMs;
        long j6 = probeResultProbeMedia.durationMs;
        long j7 = j5 > 0 ? j5 : j6;
        StringBuilder sbBuildSuccessPrefix = new StringBuilder("normalize success, attempt=PLAYBACK, reused=").append(z).append(", elapsedMs=");
        sbBuildSuccessPrefix.append(System.currentTimeMillis() - j);
        sbBuildSuccessPrefix.append(", capped=");
        sbBuildSuccessPrefix.append(j2 > 0);
        sbBuildSuccessPrefix.append(", sourceVideoMs=");
        sbBuildSuccessPrefix.append(j4);
        sbBuildSuccessPrefix.append(", targetVideoMs=");
        sbBuildSuccessPrefix.append(j7);
        sbBuildSuccessPrefix.append(", diffMs=");
        sbBuildSuccessPrefix.append(j7 - j4);
        sbBuildSuccessPrefix.append(", containerMs=");
        sbBuildSuccessPrefix.append(j3);
        sbBuildSuccessPrefix.append("/");
        sbBuildSuccessPrefix.append(j6);
        sbBuildSuccessPrefix.append(", source=");
        sbBuildSuccessPrefix.append(file.getAbsolutePath());
        sbBuildSuccessPrefix.append(", target=");
        sbBuildSuccessPrefix.append(file2.getAbsolutePath());
        AppLog.logDebug("BkAviVideoNormalizer", sbBuildSuccessPrefix.toString());
    }

    /**
     * Does nothing unless the output is an existing regular file. The canonical path falls back to
     * the absolute path exactly as in lookupCachedPath, so both compute the same key for the same
     * source.
     */
    public static void registerNormalizedOutput(File file, File file2, ConcurrentHashMap concurrentHashMap) {
        String canonicalPath;
        synchronized (concurrentHashMap) {
            if (file2.isFile()) {
                try {
                    canonicalPath = file.getCanonicalPath();
                } catch (IOException unused) {
                    canonicalPath = file.getAbsolutePath();
                }
                // Existing values are rewritten by CanonicalPathReplacer before the new pair is
                // stored; both steps run under the map's own lock.
                concurrentHashMap.replaceAll(new CanonicalPathReplacer(file2, canonicalPath));
                concurrentHashMap.put(canonicalPath, file2.getAbsolutePath());
            }
        }
    }

    /**
     * Picks a free .mp4 name beside the source. The plain base name comes first; if taken, a tag
     * made of the base, "-normalized-", the source length and its lastModified. That tagged file
     * is returned even when present if it validates against the probe, so a finished earlier
     * output can be reused.
     */
    public static File chooseOutputFile(File file, ProbeResult probeResult) {
        File parentFile = file.getParentFile();
        String name = file.getName();
        // 46 is '.'; an index of 0 (a name like ".avi") keeps the whole name as the base.
        int iLastIndexOf = name.lastIndexOf(46);
        if (iLastIndexOf > 0) {
            name = name.substring(0, iLastIndexOf);
        }
        File file2 = new File(parentFile, StringUtils.appendSuffix(name, ".mp4"));
        if (!file2.exists()) {
            return file2;
        }
        String strAppendTag = new StringBuilder().append(name).append("-normalized-").append(file.length()).append("-")
                .append(file.lastModified()).toString();
        File file3 = new File(parentFile, StringUtils.appendSuffix(strAppendTag, ".mp4"));
        if (!file3.exists() || validateOutput(file3, probeResult)) {
            return file3;
        }
        // Numbered fallbacks follow, tag-1.mp4, tag-2.mp4 and so on, returning the first that does
        // not exist; running out of ints ends in IllegalStateException.
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            File file4 = new File(parentFile, strAppendTag + "-" + i + ".mp4");
            if (!file4.exists()) {
                return file4;
            }
        }
        throw new IllegalStateException("unable_to_choose_output_file");
    }

    /**
     * Returns true only when every check passes and MediaExtractor finds a video track; every
     * false return is logged with a reason.
     */
    public static boolean validateOutput(File file, ProbeResult probeResult) {
        ProbeResult probeResultProbeMedia = probeMedia(file);
        // Checks run in a fixed order and the first failure names the reason: probe validity, h264
        // codec, a container name containing mp4, pixel format yuv420p or yuvj420p, width and
        // height equal to the source, then audio, which is required only if the source had audio.
        String str = !probeResultProbeMedia.valid ? "output_probe_invalid" : !"h264".equalsIgnoreCase(probeResultProbeMedia.videoCodec) ? "video_codec_mismatch" : !probeResultProbeMedia.container.toLowerCase(Locale.US).contains("mp4") ? "container_mismatch" : !(("yuv420p".equals(probeResultProbeMedia.pixelFormat.toLowerCase(Locale.US)) || "yuvj420p".equals(probeResultProbeMedia.pixelFormat.toLowerCase(Locale.US))) ? false : true) ? "pixel_format_unsupported" : (probeResultProbeMedia.width != probeResult.width || probeResultProbeMedia.height != probeResult.height) ? "dimensions_mismatch" : (!probeResult.hasAudio || probeResultProbeMedia.hasAudio) ? null : "audio_missing";
        if (str != null) {
            logValidationFailure(file, probeResult, probeResultProbeMedia, str);
            return false;
        }
        // Duration drift is tolerated and only warned about. The limit is a tenth of the source
        // video duration with a floor of one second: 30000 ms allows 3000, and 8000 ms allows
        // 1000.
        long jMax = Math.max(1000L, probeResult.videoDurationMs / 10);
        if (Math.abs(probeResultProbeMedia.videoDurationMs - probeResult.videoDurationMs) > jMax) {
            AppLog.logWarn("BkAviVideoNormalizer", "output duration mismatch tolerated, check=duration_mismatch" + describeOutput(file, probeResult, probeResultProbeMedia));
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            try {
                mediaExtractor.setDataSource(file.getAbsolutePath());
                int i = 0;
                // Scans tracks in order and accepts the first whose mime starts with "video/"; a
                // file with no such track fails as extractor_no_video_track.
                while (true) {
                    if (i >= mediaExtractor.getTrackCount()) {
                        logValidationFailure(file, probeResult, probeResultProbeMedia, "extractor_no_video_track");
                        return false;
                    }
                    String string = mediaExtractor.getTrackFormat(i).getString("mime");
                    if (string != null && string.startsWith("video/")) {
                        return true;
                    }
                    i++;
                }
            } catch (Exception e) {
                logValidationFailure(file, probeResult, probeResultProbeMedia, "extractor_exception");
                AppLog.logErrorWithThrowable("BkAviVideoNormalizer", "MediaExtractor validation failed, output=" + file.getAbsolutePath(), e);
                return false;
            }
        } finally {
            // Released in finally so the extractor's native resources are freed on every return
            // path, including the exception path.
            mediaExtractor.release();
        }
    }

    public static void logValidationFailure(File file, ProbeResult probeResult, ProbeResult probeResult2, String str) {
        AppLog.logError("BkAviVideoNormalizer", "output validation failed, check=" + str + describeOutput(file, probeResult, probeResult2));
    }

    /**
     * Flattens every probe field into one key=value string so logs show both sides of a
     * comparison.
     */
    public static String describeProbe(ProbeResult probeResult) {
        return "valid=" + probeResult.valid + ", error=" + probeResult.error + ", container=" + probeResult.container
                + ", videoCodec=" + probeResult.videoCodec + ", pixelFormat=" + probeResult.pixelFormat + ", width="
                + probeResult.width + ", height=" + probeResult.height + ", durationMs=" + probeResult.durationMs
                + ", videoDurationMs=" + probeResult.videoDurationMs + ", hasAudio=" + probeResult.hasAudio;
    }

    // Scans forward for the next "00dc" (video frame) chunk id.
    public static long findChunkOffset(RandomAccessFile randomAccessFile, long j) throws IOException {
        byte[] bArr = new byte[4];
        // A negative start is clamped to 0.
        randomAccessFile.seek(Math.max(0L, j));
        // Stops once fewer than 4 bytes remain and then returns -1; otherwise returns the offset
        // of the id's first byte.
        while (randomAccessFile.getFilePointer() + 4 <= randomAccessFile.length()) {
            long filePointer = randomAccessFile.getFilePointer();
            randomAccessFile.readFully(bArr);
            if (bArr[0] == 48 && bArr[1] == 48 && bArr[2] == 100 && bArr[3] == 99) {
                return filePointer;
            }
            // Steps one byte, not four, so an id at any alignment is still found.
            randomAccessFile.seek(filePointer + 1);
        }
        return -1L;
    }

    /**
     * Returns false if the target already exists, otherwise tries to move the source onto it. If
     * that move fails, it copies into a ".part" temp file, syncs it, and moves the temp into
     * place. True means the target was put in place by one of the two moves; the copy path leaves
     * the source where it was.
     */
    public static boolean copyIfMissing(File file, File file2) throws IOException {
        if (file2.exists()) {
            return false;
        }
        if (!FileMover.move(file, file2)) {
            File fileCreateTempFile = JsonUtils.createTempFile(file2, "normalize", ".normalize-" + file2.getName() + ".part");
            if (fileCreateTempFile == null) {
                return false;
            }
            // Clears whatever is at the temp path before the copy is written there.
            deleteQuietly(fileCreateTempFile);
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(fileCreateTempFile);
                try {
                    byte[] bArr = new byte[65536];
                    while (true) {
                        int i = fileInputStream.read(bArr);
                        if (i < 0) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, i);
                    }
                    // Syncs to disk before the rename, so the final name never points at data that
                    // is still only buffered.
                    fileOutputStream.getFD().sync();
                } catch (Throwable th) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th3) {
                try {
                    fileInputStream.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            fileInputStream.close();
            // If the temp cannot be moved into place, it is deleted so no stray .part file
            // remains.
            if (!FileMover.move(fileCreateTempFile, file2)) {
                deleteQuietly(fileCreateTempFile);
                return false;
            }
        }
        return true;
    }

    public static boolean isAviFile(File file) {
        // The extension check ignores case (".AVI" passes), and directories or missing paths are
        // rejected.
        return file.exists() && file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".avi");
    }

    // Polls until the job has a result or the token is cancelled.
    public static void awaitOrCancel(Job job, CancelToken cancelToken) throws InterruptedException {
        AtomicBoolean atomicBoolean;
        while (true) {
            // Re-reads the result and the cancel flag on every pass, sleeping 50 ms between
            // checks; an interrupt during the sleep propagates to the caller.
            ColorStops colorStops = job.result;
            atomicBoolean = cancelToken.cancelled;
            if (colorStops != null || atomicBoolean.get()) {
                break;
            }
            Thread.sleep(50L);
        }
        // Cancels the job only when the token was set, even if a result arrived on the same pass.
        if (atomicBoolean.get()) {
            job.cancel();
        }
    }

    /**
     * Computes the allowed difference with the same formula as validateOutput, so the two must
     * change together.
     */
    public static String describeOutput(File file, ProbeResult probeResult, ProbeResult probeResult2) {
        StringBuilder sb = new StringBuilder();
        sb.append(", output=");
        sb.append(file.getAbsolutePath());
        sb.append(", outputBytes=");
        sb.append(file.length());
        sb.append(", sourceInfo={");
        sb.append(describeProbe(probeResult));
        sb.append("}, outputInfo={");
        sb.append(describeProbe(probeResult2));
        sb.append("}, videoDurationDiffMs=");
        sb.append(Math.abs(probeResult2.videoDurationMs - probeResult.videoDurationMs));
        sb.append(", allowedDurationDiffMs=");
        sb.append(Math.max(1000L, probeResult.videoDurationMs / 10));
        return sb.toString();
    }

    /**
     * Builds ffmpeg arguments: the first video stream plus the first audio stream if any (the "?"
     * lets sources without audio pass), re-timed to 25 fps as libx264 at veryfast/CRF 23 in
     * yuv420p, which matches what validateOutput demands. Audio becomes 96k 48 kHz AAC; -y
     * overwrites the output.
     */
    public static String[] buildNormalizeArgs(File file, File file2, long j) {
        boolean z = j > 0;
        ArrayList arrayList = new ArrayList();
        arrayList.add("-y");
        arrayList.add("-i");
        arrayList.add(file.getAbsolutePath());
        arrayList.add("-map");
        arrayList.add("0:v:0");
        arrayList.add("-map");
        arrayList.add("0:a:0?");
        arrayList.add("-r");
        arrayList.add("25");
        arrayList.add("-c:v");
        arrayList.add("libx264");
        arrayList.add("-preset");
        arrayList.add("veryfast");
        arrayList.add("-crf");
        arrayList.add("23");
        arrayList.add("-pix_fmt");
        arrayList.add("yuv420p");
        // With a positive cap, apad pads audio with silence and -shortest plus -t trim the output
        // to j milliseconds, so a short audio track does not cut the video.
        if (z) {
            arrayList.add("-af");
            arrayList.add("apad");
        }
        arrayList.add("-c:a");
        arrayList.add("aac");
        arrayList.add("-b:a");
        arrayList.add("96k");
        arrayList.add("-ar");
        arrayList.add("48000");
        if (z) {
            arrayList.add("-shortest");
            arrayList.add("-t");
            // Locale.US keeps a decimal point on every device: j = 12345 yields "12.345".
            arrayList.add(String.format(Locale.US, "%.3f", Double.valueOf(j / 1000.0d)));
        }
        // +faststart moves the index to the front of the MP4 so playback can begin before the
        // whole file is read.
        arrayList.add("-movflags");
        arrayList.add("+faststart");
        arrayList.add("-f");
        arrayList.add("mp4");
        arrayList.add(file2.getAbsolutePath());
        return (String[]) arrayList.toArray(new String[0]);
    }

    /**
     * Rejects null, missing, non-regular or empty files before running ffprobe. The process runs
     * synchronously through FFmpegKitConfig and its JSON output is parsed into MediaInfo. The
     * three failure reasons are file_invalid, video_stream_invalid and ffprobe_failed, each logged
     * with details.
     */
    public static ProbeResult probeMedia(File file) {
        if (file == null || !file.exists() || !file.isFile() || file.length() <= 0) {
            AppLog.logError("BkAviVideoNormalizer", "probe failed, reason=file_invalid, path=" + file + ", exists=" + (file != null && file.exists()) + ", isFile=" + (file != null && file.isFile()) + ", bytes=" + (file == null ? 0L : file.length()));
            return ProbeResult.failure("file_invalid");
        }
        String[] args = {"-v", "error", "-hide_banner", "-print_format", "json", "-show_format", "-show_streams", "-show_chapters", "-i", file.getAbsolutePath()};
        long jRound = 0;
        boolean z = false;
        // State, start time, end time and return code are filled in by hand around the native call
        // instead of through a session runner.
        FfSession ffSession = new FfSession(args, 5);
        ffSession.state = 2;
        ffSession.startTime = new Date();
        String[] strArr = ffSession.arguments;
        try {
            int iNativeFFprobeExecute = FFmpegKitConfig.nativeFFprobeExecute(ffSession.sessionId, strArr);
            ffSession.returnCode = new ColorStops(iNativeFFprobeExecute, 9);
            ffSession.state = 4;
            ffSession.endTime = new Date();
            if (iNativeFFprobeExecute == 0) {
                LinkedList logs = ffSession.getLogs();
                StringBuilder sb = new StringBuilder();
                int size = logs.size();
                // Concatenates only entries whose type is 1; that text is what MediaInfo.from
                // parses.
                for (int i = 0; i < size; i++) {
                    LogEntry logEntry = (LogEntry) logs.get(i);
                    if (logEntry.type == 1) {
                        sb.append(logEntry.message);
                    }
                }
                ffSession.mediaInfo = MediaInfo.from(sb.toString());
            }
        } catch (Exception e) {
            // Exceptions are recorded on the session and logged, leaving mediaInfo null so the
            // code below takes the ffprobe_failed path.
            ffSession.fail(e);
            Log.w("ffmpeg-kit", "Get media information execute failed: " + FFmpegKitConfig.a(strArr) + "." + Log.getStackTraceString(e));
        }
        MediaInfo mediaInfo = ffSession.mediaInfo;
        if (ColorStops.isEmpty(ffSession.returnCode) && mediaInfo != null) {
            int i2 = 0;
            int i3 = 0;
            String property = "";
            String property2 = property;
            for (MediaStream mediaStream : mediaInfo.streams) {
                // Only the first video stream whose codec name was still empty fills the video
                // fields; any audio stream sets hasAudio.
                if ("video".equalsIgnoreCase(mediaStream.getProperty("codec_type")) && TextUtils.isEmpty(property)) {
                    property = mediaStream.getProperty("codec_name");
                    property2 = mediaStream.getProperty("pix_fmt");
                    JSONObject jSONObject = mediaStream.json;
                    Long lValueOf = jSONObject.has("width") ? Long.valueOf(jSONObject.optLong("width")) : null;
                    // Width and height outside 1..Integer.MAX_VALUE, or missing, become 0, which
                    // later makes the probe invalid.
                    i2 = (lValueOf == null || lValueOf.longValue() <= 0 || lValueOf.longValue() > 2147483647L) ? 0 : lValueOf.intValue();
                    Long lValueOf2 = jSONObject.has("height") ? Long.valueOf(jSONObject.optLong("height")) : null;
                    i3 = (lValueOf2 == null || lValueOf2.longValue() <= 0 || lValueOf2.longValue() > 2147483647L) ? 0 : lValueOf2.intValue();
                    String property3 = mediaStream.getProperty("duration");
                    if (!TextUtils.isEmpty(property3)) {
                        try {
                            // ffprobe reports seconds as text: "12.04" becomes 12040 ms; an
                            // unparsable value becomes 0.
                            jRound = Math.round(Double.parseDouble(property3) * 1000.0d);
                        } catch (NumberFormatException unused) {
                            jRound = 0;
                        }
                    } else {
                        jRound = 0;
                    }
                } else if ("audio".equalsIgnoreCase(mediaStream.getProperty("codec_type"))) {
                    z = true;
                }
            }
            String property4 = mediaInfo.getProperty("duration");
            long jRound2 = 0;
            if (!TextUtils.isEmpty(property4)) {
                try {
                    jRound2 = Math.round(Double.parseDouble(property4) * 1000.0d);
                } catch (NumberFormatException unused2) {
                }
            }
            // Validity needs a codec, positive dimensions and a positive container duration; the
            // stream duration may stay 0, which is why callers fall back to durationMs.
            if (!TextUtils.isEmpty(property) && i2 > 0 && i3 > 0 && jRound2 > 0) {
                return new ProbeResult(true, mediaInfo.getProperty("format_name"), property, property2, i2, i3, jRound2, jRound, z, "");
            }
            StringBuilder sb2 = new StringBuilder("probe failed, reason=video_stream_invalid, path=");
            sb2.append(file.getAbsolutePath());
            sb2.append(", container=");
            sb2.append(mediaInfo.getProperty("format_name"));
            StringUtils.appendAll(sb2, ", videoCodec=", property, ", pixelFormat=", property2);
            sb2.append(", width=");
            sb2.append(i2);
            sb2.append(", height=");
            sb2.append(i3);
            sb2.append(", rawDuration=");
            sb2.append(mediaInfo.getProperty("duration"));
            sb2.append(", durationMs=");
            sb2.append(jRound2);
            sb2.append(", hasAudio=");
            sb2.append(z);
            AppLog.logError("BkAviVideoNormalizer", sb2.toString());
            return ProbeResult.failure("video_stream_invalid");
        }
        StringBuilder sb3 = new StringBuilder("probe failed, reason=ffprobe_failed, path=");
        sb3.append(file.getAbsolutePath());
        sb3.append(", returnCode=");
        sb3.append(ffSession.returnCode);
        sb3.append(", hasMediaInformation=");
        sb3.append(ffSession.mediaInfo != null);
        AppLog.logError("BkAviVideoNormalizer", sb3.toString());
        return ProbeResult.failure("ffprobe_failed");
    }

    /**
     * Rebuilds a damaged AVI from its video chunks. Complete JPEG frames are appended into a raw
     * .mjpeg file in the app's normalize cache, then ffmpeg copies them unchanged into a new
     * audio-less AVI at 25 fps. On success both files are returned; every failure deletes both and
     * returns a reason.
     */
    public static RepairOutcome repairAvi(File file, CancelToken cancelToken) {
        File file2 = new File(ImageBackupUtils.appContext.getApplicationContext().getFilesDir(), "vendorapp/wifi/media_cache/normalize");
        if (!file2.exists() && !file2.mkdirs()) {
            return RepairOutcome.failure("repair_cache_create_failed");
        }
        // System.nanoTime in both names keeps concurrent repairs of the same source from sharing
        // temp files.
        File file3 = new File(file2, ".repair-" + file.getName() + "-" + System.nanoTime() + ".mjpeg");
        File file4 = new File(file2, ".repair-" + file.getName() + "-" + System.nanoTime() + ".avi");
        int i = 0;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file3);
                try {
                    long offset = findChunkOffset(randomAccessFile, 0L);
                    while (offset >= 0) {
                        randomAccessFile.seek(offset + 4);
                        // The chunk size follows the id as a 32-bit little-endian value; readInt
                        // is big-endian, so the bytes are reversed and read as unsigned.
                        long jUnsignedInt = Integer.toUnsignedLong(Integer.reverseBytes(randomAccessFile.readInt()));
                        long j = offset + 8 + jUnsignedInt;
                        // Stops at a zero size, a size over 67108864 bytes (64 MiB), or a chunk
                        // that runs past the end of the file; frames gathered so far are kept.
                        if (jUnsignedInt <= 0 || jUnsignedInt > 67108864 || j > randomAccessFile.length()) {
                            break;
                        }
                        byte[] bArr = new byte[(int) jUnsignedInt];
                        randomAccessFile.seek(offset + 8);
                        randomAccessFile.readFully(bArr);
                        // Keep only complete JPEG frames (FF D8 ... FF D9).
                        if (bArr.length >= 4 && bArr[0] == -1 && bArr[1] == -40 && bArr[bArr.length - 2] == -1 && bArr[bArr.length - 1] == -39) {
                            fileOutputStream.write(bArr);
                            i++;
                        }
                        // Chunks are padded to even length: a chunk at 1000 with size 5001 ends at
                        // 6009, so the next search starts at 6010.
                        offset = findChunkOffset(randomAccessFile, j + (jUnsignedInt & 1));
                    }
                    fileOutputStream.getFD().sync();
                } catch (Throwable th) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th3) {
                try {
                    randomAccessFile.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            randomAccessFile.close();
        } catch (IOException | RuntimeException e) {
            deleteQuietly(file3);
            deleteQuietly(file4);
            return RepairOutcome.failure("avi_chunk_parse_failed_".concat(e.getClass().getSimpleName()));
        }
        // Runs ffmpeg only if no cancel arrived during parsing and at least one frame was
        // recovered.
        if (!cancelToken.cancelled.get() && i != 0) {
            AppLog.logDebug("BkAviVideoNormalizer", "avi_repair_start,source=" + file.getAbsolutePath() + ",frames=" + i + ",bytes=" + file.length());
            Job jobExecuteFFmpegCommandAsync = MediaExportHelpers.executeFfmpegAsync(new String[]{"-y", "-f", "mjpeg", "-framerate", "25", "-i", file3.getAbsolutePath(), "-c:v", "copy", "-an", "-f", "avi", file4.getAbsolutePath()}, new DialogAction(26));
            // Stores the job on the token while it runs and clears it in finally, so it is
            // reachable only during the wait.
            cancelToken.job = jobExecuteFFmpegCommandAsync;
            try {
                try {
                    awaitOrCancel(jobExecuteFFmpegCommandAsync, cancelToken);
                } catch (InterruptedException unused) {
                    // Restores the interrupt flag for callers and stops the job before cleaning
                    // up.
                    Thread.currentThread().interrupt();
                    jobExecuteFFmpegCommandAsync.cancel();
                    deleteQuietly(file3);
                    deleteQuietly(file4);
                    return RepairOutcome.failure("interrupted");
                }
            } finally {
                cancelToken.job = null;
            }
            if (cancelToken.cancelled.get()) {
                deleteQuietly(file3);
                deleteQuietly(file4);
                return RepairOutcome.failure("cancelled");
            }
            // Success also needs the repaired file on disk and a valid probe of it.
            if (ColorStops.isEmpty(jobExecuteFFmpegCommandAsync.result) && file4.isFile()) {
                ProbeResult probeResultProbeMedia = probeMedia(file4);
                if (!probeResultProbeMedia.valid) {
                    deleteQuietly(file3);
                    deleteQuietly(file4);
                    return RepairOutcome.failure("avi_repair_probe_invalid");
                }
                AppLog.logDebug("BkAviVideoNormalizer", "avi_repair_result,source=" + file.getAbsolutePath() + ",frames=" + i + ",repairedBytes=" + file4.length() + ",durationMs=" + probeResultProbeMedia.durationMs);
                return new RepairOutcome(true, "", file3, file4);
            }
            deleteQuietly(file3);
            deleteQuietly(file4);
            return RepairOutcome.failure("avi_repair_ffmpeg_failed");
        }
        deleteQuietly(file3);
        deleteQuietly(file4);
        // Zero frames wins as the reason even when a cancel also arrived.
        return RepairOutcome.failure(i == 0 ? "avi_no_recoverable_frames" : "cancelled");
    }

    /**
     * Resolves a path in this order: a cached output, the input unchanged if it is null, empty, an
     * existing file or not an .avi name, then a sibling .mp4, then the newest "-normalized-"
     * sibling, and finally the input unchanged.
     */
    public String resolveNormalizedPath(String str) {
        // The cache is consulted first but only answers when the source no longer exists, as
        // lookupCachedPath enforces.
        String strLookupCachedPath = lookupCachedPath(new File(str == null ? "" : str));
        if (strLookupCachedPath != null) {
            return strLookupCachedPath;
        }
        if (str == null || str.isEmpty()) {
            return str;
        }
        File file = new File(str);
        if (file.isFile()) {
            return str;
        }
        String name = file.getName();
        if (!name.toLowerCase(Locale.US).endsWith(".avi")) {
            return str;
        }
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return str;
        }
        String baseName = LogFormatter.cutFromEnd(4, 0, name);
        File file2 = new File(parentFile, StringUtils.appendSuffix(baseName, ".mp4"));
        if (file2.isFile()) {
            return file2.getAbsolutePath();
        }
        String strAppendSuffix = StringUtils.appendSuffix(baseName, "-normalized-");
        File[] fileArrListFiles = parentFile.listFiles(new PrefixFilenameFilter(strAppendSuffix, 2));
        File file3 = null;
        if (fileArrListFiles != null && fileArrListFiles.length != 0) {
            File file4 = fileArrListFiles[0];
            // Keeps the candidate with the latest lastModified; on a tie the one found first
            // stays.
            for (File file5 : fileArrListFiles) {
                if (file5.lastModified() > file4.lastModified()) {
                    file4 = file5;
                }
            }
            file3 = file4;
        }
        return file3 != null ? file3.getAbsolutePath() : str;
    }

    /**
     * Returns the mapped output only while the source is gone and the output is still a regular
     * file. When the source exists again, its entry is removed so a later call will not serve a
     * stale mapping. A mapping whose output has vanished returns null but stays in the map.
     */
    public String lookupCachedPath(File file) {
        ConcurrentHashMap cache = (ConcurrentHashMap) this.tertiary;
        synchronized (cache) {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException unused) {
                canonicalPath = file.getAbsolutePath();
            }
            if (file.exists()) {
                cache.remove(canonicalPath);
                return null;
            }
            String str = (String) cache.get(canonicalPath);
            if (str == null || !new File(str).isFile()) {
                return null;
            }
            return str;
        }
    }

    /**
     * Both callbacks just wrap their arguments in a task and post it to the CommandRuntime in
     * tertiary, so they need the three-argument constructor to have put one there.
     */
    @Override
    public void onDone(long j) {
        ((CommandRuntime) this.tertiary).post(new DeferredTask(this, j, 4));
    }

    @Override
    public void onChunk(int i, long j) {
        ((CommandRuntime) this.tertiary).post(new FragmentTask(this, j, i, 1));
    }

    /**
     * For each listed path that is an existing .avi file, its pending retry entry is removed. Null
     * entries become empty paths, which isAviFile rejects. A null or empty list does nothing.
     */
    public void registerCandidates(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (String str : list) {
            if (str == null) {
                str = "";
            }
            File file = new File(str);
            if (isAviFile(file)) {
                ((TaggedDelegate) this.secondary).removePending(file);
            }
        }
    }

    /**
     * Deletes the given partial outputs first, then records an existing source as pending in the
     * retry store's SharedPreferences under a prefixed canonical-path key. Store errors are
     * logged, not thrown. Returns a PendingNormalize for the source's absolute path; j is the
     * start time used for elapsedMs.
     */
    public PendingNormalize markNormalizeFailed(File file, String str, long j, File... fileArr) {
        for (File file2 : fileArr) {
            deleteQuietly(file2);
        }
        TaggedDelegate retryStore = (TaggedDelegate) this.secondary;
        if (file != null && file.exists() && file.isFile()) {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException unused) {
                canonicalPath = file.getAbsolutePath();
            }
            String key = TaggedDelegate.prefixKey(canonicalPath);
            try {
                JSONObject jSONObject = new JSONObject();
                SharedPreferences sharedPreferences = (SharedPreferences) retryStore.target;
                String string = sharedPreferences.getString(key, "");
                JSONObject previous = null;
                if (!TextUtils.isEmpty(string)) {
                    try {
                        // A corrupt stored entry is ignored and replaced by a fresh one without
                        // attempts history.
                        previous = new JSONObject(string);
                    } catch (JSONException unused) {
                    }
                }
                // Carry the retry bookkeeping over from an earlier entry.
                if (previous != null) {
                    jSONObject.put("attempts", previous.optInt("attempts", 0));
                    jSONObject.put("lastAttemptAtMs", previous.optLong("lastAttemptAtMs", 0L));
                }
                jSONObject.put("length", file.length());
                jSONObject.put("modified", file.lastModified());
                jSONObject.put("protocol", "BK");
                jSONObject.put("codec", "mjpeg");
                jSONObject.put("failure", TextUtils.isEmpty(str) ? "unknown" : str);
                jSONObject.put("updatedAt", System.currentTimeMillis());
                // apply() writes asynchronously, so the entry may not be on disk yet when this
                // returns.
                sharedPreferences.edit().putString(key, jSONObject.toString()).apply();
                AppLog.logDebug("VideoNormalizeRetryStore", "mark pending, source=" + canonicalPath + ", reason=" + str);
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("mark pending failed: "), "VideoNormalizeRetryStore");
            }
        }
        AppLog.logError("BkAviVideoNormalizer", new StringBuilder("normalize failed, attempt=PLAYBACK, reason=").append(str).append(", elapsedMs=").append(System.currentTimeMillis() - j).append(", path=").append(file.getAbsolutePath()).toString());
        return new PendingNormalize(file.getAbsolutePath(), false, 3);
    }

    /**
     * Reports true at the first of three checks that succeeds: a profile proxy answer,
     * AudioManager's A2DP routing flag, then a reflective getProfileConnectionState call. The
     * proxy check blocks the caller up to 3 seconds, so it should not run on a thread that must
     * stay responsive.
     */
    public boolean isBluetoothAudioActive() {
        // One-element array so the MediaSelection callback can hand its answer back to this thread
        // along with the latch.
        boolean[] zArr = new boolean[1];
        boolean z = false;
        zArr[0] = false;
        BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) this.secondary;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            bluetoothAdapter.getProfileProxy((Context) this.primary, new MediaSelection(zArr, countDownLatch), 2);
            try {
                // On timeout, the code reads whatever the array holds, which is false unless the
                // callback already wrote true.
                countDownLatch.await(3L, TimeUnit.SECONDS);
            } catch (InterruptedException unused) {
                // Restores the interrupt flag and falls through to the remaining checks.
                Thread.currentThread().interrupt();
            }
            z = zArr[0];
        }
        if (z) {
            return true;
        }
        AudioManager audioManager = (AudioManager) this.tertiary;
        boolean zIsBluetoothA2dpOn = false;
        if (audioManager != null) {
            zIsBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
            Log.d("BluetoothAudio", "A2DP音频路由状态: " + zIsBluetoothA2dpOn);
        }
        if (zIsBluetoothA2dpOn) {
            return true;
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            try {
                // Profile 2 is A2DP; connection state 2 means connected.
                int state = (Integer) bluetoothAdapter.getClass().getMethod("getProfileConnectionState", int.class)
                        .invoke(bluetoothAdapter, 2);
                Log.d("BluetoothAudio", "反射获取A2DP状态: " + state);
                if (state == 2) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("BluetoothAudio", "反射查询A2DP状态失败", e);
            }
        }
        return false;
    }

}
