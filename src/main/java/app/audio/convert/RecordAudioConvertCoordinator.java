/*
 * Converts recorded opus or pcm audio into an mp3 under StorageDirs.getDirectory(), keyed by
 * target path, and tracks one ConvertTask per target. It tells registered ConvertTaskCallback
 * listeners about each change and writes SharedPreferences tombstones on delete, so a conversion
 * that ends after its record was deleted is thrown away rather than kept. startConvert, putTask,
 * onConvertFailed and deleteRecord change the task map under the shared lock and then call
 * notifyListeners outside it. The task map, listener map and set of active targets are all guarded
 * by that one lock object. The executor form of the fields serves hasPendingTasks and startWorker
 * instead.
 */
package app.audio.convert;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.glasses.device.TaskDispatcher;
import app.log.AppLog;
import app.rx.ConsumerObserver;
import app.session.PrefixFilenameFilter;
import app.util4.ImageBackupUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import app.tasks.CheckConnectedTask;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.dravelio.glasses.audio.recording.bean.Record;

import app.format.LogFormatter;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import text.StringUtils;

import storage.StorageDirs;

import text.Strings;


/**
 * Coordinates converting recorded audio (opus/pcm) to mp3: tracks the state of each
 * conversion, notifies listeners and keeps delete tombstones so that conversions of
 * deleted records are discarded.
 *
 * <p>The fields hold different objects depending on the constructor used; the other
 * constructors back {@link #get()}, {@link #enqueueUpload}, {@link #startWorker()} and
 * {@link #hasPendingTasks()}.
 */
public final class RecordAudioConvertCoordinator {
    private static final String TAG = "RecordAudioConvertCoordinator";
    /**
     * Volatile so that getInstance's double-checked locking never hands out a half-built instance.
     */
    public static volatile RecordAudioConvertCoordinator instance;
    /**
     * Monitor for every read and write of the three collections in the no-argument form; in the
     * executor form it holds the ExecutorService used by startWorker.
     */
    public final Object lock;
    /**
     * In the no-argument form this maps target path to ConvertTask; in the executor form it is a
     * deque read by hasPendingTasks.
     */
    public final Object tasksByPath;
    public final Object listenersByPath;
    /**
     * In the no-argument form this holds the target paths whose conversion is running; in the
     * executor form it is the AtomicBoolean that stops startWorker from running twice.
     */
    public final Object activeTargets;
    public final Object tombstonePrefs;

    /**
     * Stores the five objects as given, so the caller decides which of the two layouts the casts
     * in the other methods will find.
     */
    public RecordAudioConvertCoordinator(Object lock, Object tasksByPath, Object listenersByPath,
                                         Object activeTargets, Object tombstonePrefs) {
        this.lock = lock;
        this.tasksByPath = tasksByPath;
        this.listenersByPath = listenersByPath;
        this.activeTargets = activeTargets;
        this.tombstonePrefs = tombstonePrefs;
    }

    /**
     * Builds the worker layout: two empty deques, a cleared running flag, a zero counter, and the
     * executor held in the lock field.
     */
    public RecordAudioConvertCoordinator(ExecutorService executor) {
        this.tasksByPath = new ArrayDeque<>();
        this.listenersByPath = new ArrayDeque<>();
        this.activeTargets = new AtomicBoolean(false);
        this.tombstonePrefs = new AtomicInteger(0);
        this.lock = executor;
    }

    /**
     * Builds the conversion layout used by getInstance; ImageBackupUtils.appContext must already
     * be set, or this throws while the tombstone preferences are opened.
     */
    public RecordAudioConvertCoordinator() {
        this.lock = new Object();
        this.tasksByPath = new HashMap<>();
        this.listenersByPath = new HashMap<>();
        this.activeTargets = new HashSet<>();
        SharedPreferences sp = ImageBackupUtils.appContext
                .getApplicationContext()
                .getSharedPreferences("record_audio_convert_delete", Context.MODE_PRIVATE);
        this.tombstonePrefs = sp;
    }

    /**
     * Lazily builds the conversion-layout instance; the second null check inside the class lock
     * stops two threads from each creating one.
     */
    public static RecordAudioConvertCoordinator getInstance() {
        if (instance == null) {
            synchronized (RecordAudioConvertCoordinator.class) {
                if (instance == null) {
                    instance = new RecordAudioConvertCoordinator();
                }
            }
        }
        return instance;
    }

    /**
     * Drops a trailing .opus, .pcm or .mp3, matched in any case, by cutting at the last dot; for
     * example "Rec.OPUS" gives "Rec", "a.wav" comes back unchanged, and a null or empty name gives
     * "".
     */
    public static String stripAudioExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String lower = name.toLowerCase();
        if (!lower.endsWith(".opus")
                && !lower.endsWith(".pcm")
                && !lower.endsWith(".mp3")) {
            return name;
        }
        int dotIndex = name.lastIndexOf('.');
        return name.substring(0, dotIndex);
    }

    /**
     * Gives "" when there is no source, no name, or the name strips to nothing (".opus" becomes
     * ""); otherwise it is the absolute path of the stripped name with the mp3 suffix in the
     * storage directory, so "clip.opus" and "clip.pcm" share one target.
     */
    public static String getConvertTargetPath(File source) {
        if (source == null || TextUtils.isEmpty(source.getName())) {
            return "";
        }
        String stripped = stripAudioExtension(source.getName());
        if (TextUtils.isEmpty(stripped)) {
            return "";
        }
        File target = new File(StorageDirs.getDirectory(), StringUtils.withSuffix(stripped, ".mp3"));
        return target.getAbsolutePath();
    }

    /**
     * Gathers every side file a conversion may leave: the target's .tmp, the source variants and
     * .mp3.bak.* copies next to the base name, and two cache temp files; it takes the base name
     * from the target, or from the source when there is no target.
     */
    public static HashSet collectConvertFiles(String sourcePath, String targetPath) {
        HashSet files = new HashSet();
        File parentDir = null;
        String baseName = "";

        File targetFile;
        if (!TextUtils.isEmpty(targetPath)) {
            targetFile = new File(targetPath);
            parentDir = targetFile.getParentFile();
            baseName = stripAudioExtension(targetFile.getName());
            files.add(new File(StringUtils.withSuffix(targetPath, ".tmp")));
        }

        // Falls back to the source only when the target gave no base name, so when both are given
        // the target's folder and name win.
        if (TextUtils.isEmpty(baseName) && !TextUtils.isEmpty(sourcePath)) {
            File sourceFile = new File(sourcePath);
            parentDir = sourceFile.getParentFile();
            baseName = stripAudioExtension(sourceFile.getName());
        }

        if (!TextUtils.isEmpty(baseName)) {
            if (parentDir != null) {
                // Source audio variants in the record directory
                files.add(new File(parentDir, StringUtils.withSuffix(baseName, ".opus")));
                files.add(new File(parentDir, StringUtils.withSuffix(baseName, ".pcm")));
                files.add(new File(parentDir, StringUtils.withSuffix(baseName, ".mp3")));
                files.add(new File(parentDir, StringUtils.withSuffix(baseName, ".mp3.tmp")));
                // Backup copies: audioName.mp3.bak.*
                String bakPrefix = baseName + ".mp3.bak.";
                // listFiles gives null when the folder is missing or cannot be read, hence the
                // null check below.
                File[] bakFiles = parentDir.listFiles(new PrefixFilenameFilter(bakPrefix, 1));
                if (bakFiles != null) {
                    for (File bak : bakFiles) {
                        files.add(bak);
                    }
                }
            }
            // Temporary convert files in cache directory
            Context ctx = ImageBackupUtils.appContext.getApplicationContext();
            // These cache entries are added even when no parent folder was found, as long as a
            // base name exists.
            File cacheDir = new File(ctx.getCacheDir(), "record_convert");
            files.add(new File(cacheDir, StringUtils.withSuffix(baseName, ".pcm.tmp")));
            files.add(new File(cacheDir, StringUtils.withSuffix(baseName, ".mp3.tmp")));
        }
        return files;
    }

    /**
     * A missing file or a null argument is skipped; a failed delete is only logged, so callers
     * never learn about it.
     */
    public static void deleteFileQuietly(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        boolean deleted = file.delete();
        if (!deleted) {
            AppLog.logError(TAG, "delete file failed: " + file.getAbsolutePath());
        }
    }

    /**
     * Deletes the source, the target and every path from collectConvertFiles; a path that is
     * already gone is skipped, so calling this twice does no harm.
     */
    public static void deleteConvertFiles(String sourcePath, String targetPath) {
        if (!TextUtils.isEmpty(sourcePath)) {
            deleteFileQuietly(new File(sourcePath));
        }
        if (!TextUtils.isEmpty(targetPath)) {
            deleteFileQuietly(new File(targetPath));
        }
        for (File tmpFile : (HashSet<File>) collectConvertFiles(sourcePath, targetPath)) {
            deleteFileQuietly(tmpFile);
        }
    }

    /**
     * Registers the listener in the set for its target, where a repeated listener is stored once.
     * If a task exists, the listener at once receives a copy of it, built under the lock and
     * delivered after the lock is released.
     */
    public void addListener(String targetPath, ConvertTaskCallback listener) {
        if (TextUtils.isEmpty(targetPath) || listener == null) {
            return;
        }
        ConvertTask matchedTask = null;
        synchronized (this.lock) {
            Set listeners = (Set) ((HashMap) this.listenersByPath).get(targetPath);
            if (listeners == null) {
                listeners = new HashSet();
                ((HashMap) this.listenersByPath).put(targetPath, listeners);
            }
            listeners.add(listener);

            ConvertTask task = (ConvertTask) ((HashMap) this.tasksByPath).get(targetPath);
            if (task != null) {
                matchedTask = new ConvertTask(
                        task.sourcePath,
                        task.targetPath,
                        task.state,
                        task.sourceLength,
                        task.sourceModified,
                        task.convertedFile
                );
            }
        }
        if (matchedTask != null) {
            listener.onTaskReady(matchedTask);
        }
    }

    /**
     * Removes tombstones only when nothing for the target remains: no source, no target, no side
     * file and no running conversion. While any of these remains, the tombstone stays so later
     * work still sees the delete.
     */
    public void clearDeleteTombstones(String targetPath, String sourcePath) {
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }
        if ((!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists())
                || (!TextUtils.isEmpty(targetPath) && new File(targetPath).exists())) {
            return;
        }

        HashSet allFiles = collectConvertFiles(sourcePath, targetPath);
        Iterator it = allFiles.iterator();
        while (it.hasNext()) {
            File f = (File) it.next();
            if (f != null && f.exists()) {
                return;
            }
        }

        synchronized (this.lock) {
            if (((HashSet) this.activeTargets).contains(targetPath)) {
                return;
            }
        }

        SharedPreferences.Editor editor = ((SharedPreferences) this.tombstonePrefs).edit();
        // The prefix matches both the bare key and the exact keys
        // "deleted:<target>:<length>:<mtime>", so one pass clears every tombstone for this target.
        String prefix = Strings.concat("deleted:", targetPath);
        for (String key : ((SharedPreferences) this.tombstonePrefs).getAll().keySet()) {
            String k = key;
            if (k.startsWith(prefix)) {
                editor.remove(k);
            }
        }
        // commit writes synchronously, so the removal is on disk before the method returns.
        editor.commit();
    }

    /**
     * Deletes a record in a fixed order: gather metadata, write a tombstone, delete the files,
     * drop the task, notify, then try to clear the tombstone. Writing the tombstone first means a
     * conversion that finishes in between still finds it.
     */
    public void deleteRecord(Record record) {
        if (record == null) {
            return;
        }
        String targetPath = TextUtils.isEmpty(record.getTargetPath())
                ? record.getFilePath()
                : record.getTargetPath();

        String sourcePath = record.getSourcePath();
        long sourceLength = record.getSourceLength();
        long sourceModified = record.getSourceLastModified();

        // Resolve source metadata from the actual file if available
        if (!TextUtils.isEmpty(sourcePath)) {
            // A source file on disk overrides the length and time stored on the record.
            File srcFile = new File(sourcePath);
            if (srcFile.exists()) {
                sourceLength = srcFile.length();
                sourceModified = srcFile.lastModified();
            }
        }

        // Merge with pending task metadata if available
        if (!TextUtils.isEmpty(targetPath)) {
            synchronized (this.lock) {
                ConvertTask task = (ConvertTask) ((HashMap) this.tasksByPath).get(targetPath);
                if (task != null) {
                    // The pending task only fills values that are still missing (zero or less, or
                    // an empty path); it never overrides known ones.
                    if (sourceLength <= 0) {
                        sourceLength = task.sourceLength;
                    }
                    if (sourceModified <= 0) {
                        sourceModified = task.sourceModified;
                    }
                    if (TextUtils.isEmpty(sourcePath)) {
                        sourcePath = task.sourcePath;
                    }
                }
            }
        }

        // Write tombstone so in-flight conversions are discarded
        if (!TextUtils.isEmpty(targetPath)) {
            SharedPreferences.Editor editor = ((SharedPreferences) this.tombstonePrefs).edit();
            // For example, length 2048 and mtime 5000 give the key "deleted:/x.mp3:2048:5000"; if
            // either is 0, the bare key "deleted:/x.mp3" is written, and isDeleted matches that
            // key for any length and time.
            boolean hasExactMatch = sourceLength > 0 && sourceModified > 0;
            if (hasExactMatch) {
                String exactKey = "deleted:" + targetPath + ":" + sourceLength + ":" + sourceModified;
                editor.putBoolean(exactKey, true);
            } else {
                String prefixKey = "deleted:" + targetPath;
                editor.putBoolean(prefixKey, true);
            }
            boolean committed = editor.commit();
            StringBuilder sb = new StringBuilder();
            sb.append("write delete tombstone, committed = ");
            sb.append(committed);
            sb.append(", target = ");
            sb.append(targetPath);
            sb.append(", exact = ");
            LogFormatter.logWithFlag(TAG, sb, hasExactMatch);
        }

        deleteConvertFiles(sourcePath, targetPath);

        synchronized (this.lock) {
            if (!TextUtils.isEmpty(targetPath)) {
                ((HashMap) this.tasksByPath).remove(targetPath);
            }
        }

        // Runs after the task is removed, so every listener receives null for this target.
        notifyListeners(targetPath);
        // Runs last, once the files are gone; the tombstone is still kept if the target is listed
        // as converting.
        clearDeleteTombstones(targetPath, sourcePath);
    }

    /**
     * Returns 1 for an empty path or an unknown target; otherwise the stored state, which this
     * class sets to 0 for an mp3 already present, 2 while converting and 3 after a failure.
     */
    public int getConvertState(String targetPath) {
        if (TextUtils.isEmpty(targetPath)) {
            return 1;
        }
        synchronized (this.lock) {
            ConvertTask task = (ConvertTask) ((HashMap) this.tasksByPath).get(targetPath);
            if (task != null) {
                return task.state;
            }
            return 1;
        }
    }

    /**
     * Locks on this rather than the lock field and reads the executor-layout deques, so it only
     * works on an instance built with an ExecutorService.
     */
    public boolean hasPendingTasks() {
        synchronized (this) {
            return !((ArrayDeque) this.tasksByPath).isEmpty()
                    || !((ArrayDeque) this.listenersByPath).isEmpty();
        }
    }

    /**
     * Checks the exact key for this length and time first, then the bare key, so a bare tombstone
     * covers every version of the source.
     */
    public boolean isDeleted(long sourceLength, long sourceModified, String targetPath) {
        String exactKey = "deleted:" + targetPath + ":" + sourceLength + ":" + sourceModified;
        String prefixKey = "deleted:" + targetPath;

        SharedPreferences sp = ((SharedPreferences) this.tombstonePrefs);
        if (sp.getBoolean(exactKey, false)) {
            return true;
        }
        return sp.getBoolean(prefixKey, false);
    }

    /**
     * Copies the task and the listener set under the lock, then calls each listener outside it, so
     * a listener can add or remove listeners without hitting a ConcurrentModificationException.
     * The task passed is null when none exists.
     */
    public void notifyListeners(String targetPath) {
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }

        Set listenerCopy;
        ConvertTask currentTask = null;
        synchronized (this.lock) {
            ConvertTask task = (ConvertTask) ((HashMap) this.tasksByPath).get(targetPath);
            if (task != null) {
                currentTask = new ConvertTask(
                        task.sourcePath,
                        task.targetPath,
                        task.state,
                        task.sourceLength,
                        task.sourceModified,
                        task.convertedFile
                );
            }

            Set listeners = (Set) ((HashMap) this.listenersByPath).get(targetPath);
            listenerCopy = listeners != null
                    ? new HashSet(listeners)
                    : new HashSet();
        }

        Iterator it = listenerCopy.iterator();
        while (it.hasNext()) {
            ConvertTaskCallback callback = (ConvertTaskCallback) it.next();
            callback.onTaskReady(currentTask);
        }
    }

    /**
     * Takes the target out of the active set first, so that clearDeleteTombstones below is not
     * stopped by it.
     */
    public void onConvertFailed(long sourceLength, long sourceModified, String sourcePath,
                          String targetPath, String errorMessage) {
        synchronized (this.lock) {
            ((HashSet) this.activeTargets).remove(targetPath);
        }

        boolean deleted = isDeleted(sourceLength, sourceModified, targetPath);
        // A record deleted while its conversion ran is fully cleaned up instead of being marked
        // failed.
        if (deleted) {
            deleteConvertFiles(sourcePath, targetPath);
            synchronized (this.lock) {
                ((HashMap) this.tasksByPath).remove(targetPath);
            }
            notifyListeners(targetPath);
            clearDeleteTombstones(targetPath, sourcePath);
            return;
        }

        StringBuilder msg = new StringBuilder();
        msg.append("convert failed, source = ");
        msg.append(sourcePath);
        msg.append(", message = ");
        msg.append(errorMessage);
        AppLog.logError(TAG, msg.toString());

        // A failed task keeps the source metadata but has no converted file, and getConvertState
        // then reports 3.
        ConvertTask failedTask = new ConvertTask(sourcePath, targetPath, 3, sourceLength, sourceModified, null);
        putTask(failedTask);
    }

    /**
     * Removes the callback from the set of every target; sets left empty stay in the map.
     */
    public void removeListener(ConvertTaskCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (this.lock) {
            for (Set listeners : (Collection<Set>) ((HashMap) this.listenersByPath).values()) {
                listeners.remove(callback);
            }
        }
    }

    /**
     * The source must be an existing regular file; a null sourceFile throws NullPointerException.
     * The listener is added before any check, so it also hears about the done or in-progress task
     * set below.
     */
    public void startConvert(File sourceFile, ConvertTaskCallback listener) {
        if (!sourceFile.exists() || !sourceFile.isFile()) {
            return;
        }
        String targetPath = getConvertTargetPath(sourceFile);
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }

        addListener(targetPath, listener);
        long fileLength = sourceFile.length();
        long fileLastModified = sourceFile.lastModified();

        // Discard if tombstoned (deleted)
        boolean deleted = isDeleted(fileLength, fileLastModified, targetPath);
        if (deleted) {
            StringBuilder msg = new StringBuilder();
            msg.append("skip deleted pending audio, source = ");
            msg.append(sourceFile.getAbsolutePath());
            AppLog.logDebug(TAG, msg.toString());
            deleteConvertFiles(sourceFile.getAbsolutePath(), targetPath);
            clearDeleteTombstones(targetPath, sourceFile.getAbsolutePath());
            return;
        }

        // Already converted: skip re-conversion
        File targetFile = new File(targetPath);
        // A zero-length mp3 counts as not converted and is converted again.
        if (targetFile.exists() && targetFile.length() > 0) {
            ConvertTask doneTask = new ConvertTask(
                    sourceFile.getAbsolutePath(),
                    targetPath,
                    0,
                    fileLength,
                    fileLastModified,
                    targetFile
            );
            putTask(doneTask);
            return;
        }

        // De-duplicate: only start if not already converting
        boolean startNew = false;
        synchronized (this.lock) {
            // Only the first caller for a target marks it active; later callers still refresh the
            // in-progress task with the newest metadata.
            if (!((HashSet) this.activeTargets).contains(targetPath)) {
                startNew = true;
                ((HashSet) this.activeTargets).add(targetPath);
            }
            ConvertTask progressTask = new ConvertTask(
                    sourceFile.getAbsolutePath(),
                    targetPath,
                    2,
                    fileLength,
                    fileLastModified,
                    null
            );
            ((HashMap) this.tasksByPath).put(targetPath, progressTask);
        }
        notifyListeners(targetPath);

        // Only the call that marked the target active starts the pipeline; the others wait for
        // listener updates. The work runs on the io scheduler and the results arrive on the main
        // thread.
        if (startNew) {
            // shared between the success and completion callbacks
            boolean[] converted = {false};
            Observable.just(sourceFile)
                    .flatMap(new TaskDispatcher(27))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConsumerObserver(
                            new ConvertSuccessConsumer(this, converted,
                                    sourceFile, targetPath, fileLength, fileLastModified),
                            new ConvertStartTask(this, sourceFile, targetPath,
                                    fileLength, fileLastModified),
                            new ConvertFailureRunnable(this, converted,
                                    sourceFile, targetPath, fileLength, fileLastModified)
                    ));
        }
    }

    /**
     * compareAndSet lets only one worker be scheduled at a time. If execute throws, the flag is
     * reset so a later call can try again, and the exception is thrown again.
     */
    public void startWorker() {
        if (!((AtomicBoolean) this.activeTargets).compareAndSet(false, true)) {
            return;
        }
        try {
            ((ExecutorService) this.lock).execute(new CheckConnectedTask(this, 4));
        } catch (RuntimeException e) {
            ((AtomicBoolean) this.activeTargets).set(false);
            throw e;
        }
    }

    /**
     * Ignores tasks without a target path; otherwise it replaces the stored task and notifies that
     * target's listeners.
     */
    public void putTask(ConvertTask task) {
        if (TextUtils.isEmpty(task.targetPath)) {
            return;
        }
        synchronized (this.lock) {
            ((HashMap) this.tasksByPath).put(task.targetPath, task);
        }
        notifyListeners(task.targetPath);
    }
}
