/*
 * Plays a queue of audio file paths back to back using two MediaPlayer objects. The primary plays
 * while the standby is prepared on a single-thread executor through PrepareStandbyTask, and when
 * the primary completes, CompletionListener swaps the two so the next file starts without a
 * blocking prepare. enqueue, stop, notifyIfDrained and setListener take lock, and so do the
 * completion, prepared and error listeners before they touch the shared queue, flags and player
 * fields, so the unsynchronized helpers run under that lock on those paths. A generation counter,
 * bumped by each standby request and by stop, lets late standby callbacks be recognised and
 * dropped. Once notifyIfDrained marks the end of input, the drain listener fires once when nothing
 * is left to play.
 */
package audio;

import app.task.NamedThreadFactory;

import app.task.AiRuntime;

import app.web.PrepareStandbyTask;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.text.TextUtils;

import app.avi.util.CommonHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封装 MediaPlayer 队列调度的引擎
 * <p>
 * 实现原理：
 * 采用双播放器（Primary/Standby）轮换机制，配合 ExecutorService 后台预加载。
 * 当 Primary 播放时，Standby 异步准备下一曲；准备完成后切换播放对象。
 * <p>
 * 内部回调在 MediaPlayer 监听线程与 executor 线程间切换，
 * 依赖内部 lock 保证状态一致性。
 */
public final class AudioQueuePlayer {
    /**
     * Swapped with standbyPlayer on each promotion, so the two fields trade MediaPlayer objects
     * over time, and callbacks tell the roles apart by comparing against these fields.
     */
    public MediaPlayer primaryPlayer = new MediaPlayer();
    public MediaPlayer standbyPlayer = new MediaPlayer();
    /**
     * Gets no completion listener in this class and takes no queued files; playNext stops it
     * before a queued file plays, and stop ends it only while it is looping.
     */
    public final MediaPlayer loopPlayer = new MediaPlayer();
    /**
     * Raw list of pending file path strings in play order; playNext and prepareNextStandby take
     * from index 0, so the file held by the standby is no longer in it.
     */
    public final ArrayList queue = new ArrayList();
    /**
     * A single worker thread, so standby preparations submitted by prepareNextStandby run one at a
     * time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    public final Object lock = new Object();
    /**
     * Set by notifyIfDrained to mark that no more files are expected; advanceQueue only sends the
     * drain notice after this is set, and stop clears it.
     */
    public boolean finishRequested = false;
    /**
     * Limits the drain notice to one per run; enqueue and stop reset it so that a later drain can
     * notify again.
     */
    public boolean notified = false;
    /**
     * Elapsed-realtime start of a switch being timed; 0 means no measurement is pending, and
     * playNext logs the cost and clears it after start.
     */
    public long enqueueTime = 0L;
    public boolean standbyPreparing = false;
    public boolean standbyReady = false;
    public String currentFile;
    /**
     * Bumped by prepareNextStandby and by stop; the standby listeners capture it and ignore
     * callbacks whose value no longer matches.
     */
    public int generation = 0;
    public QueueDrainListener listener;
    public final CompletionListener completionListener = new CompletionListener(this);

    /**
     * Both players share one completion listener, which ignores completions from whichever object
     * currently holds the standby role.
     */
    public AudioQueuePlayer() {
        this.primaryPlayer.setOnCompletionListener(this.completionListener);
        this.standbyPlayer.setOnCompletionListener(this.completionListener);
    }

    /**
     * Logs the same fields the standby listeners compare, so a dropped callback shows which check
     * failed.
     */
    public static void logStaleCallback(AudioQueuePlayer engine, String callbackType, MediaPlayer player, String callbackFile, int callbackGeneration) {
        StringBuilder message = new StringBuilder();
        message.append("ignore stale standby ");
        message.append(callbackType);
        message.append(": playerMatches=");
        message.append(player == engine.standbyPlayer);
        message.append(", preparing=");
        message.append(engine.standbyPreparing);
        message.append(", callbackGeneration=");
        message.append(callbackGeneration);
        message.append(", currentGeneration=");
        message.append(engine.generation);
        message.append(", callbackFile=");
        message.append(callbackFile);
        message.append(", currentFile=");
        message.append(engine.currentFile);
        CommonHelpers.logVerbose(message.toString());
    }

    /**
     * 设置 MediaPlayer 播放速度并消除音调偏移
     */
    public static void applyPlaybackSpeed(MediaPlayer mp) {
        // Reads the configured speed ratio on every call, so a changed value takes effect from the
        // next file; a player that rejects the parameters is logged and plays on without the
        // change.
        try {
            PlaybackParams params = mp.getPlaybackParams();
            float speed = AiRuntime.controller.config.speedRatio;
            CommonHelpers.logInfo("play audio speed: " + speed);
            params.setSpeed(speed);
            // Pitch 1.0 keeps the original pitch when the speed differs from 1.0.
            params.setPitch(1.0f);
            mp.setPlaybackParams(params);
        } catch (IllegalStateException | IllegalArgumentException e) {
            CommonHelpers.logError("setPlaybackParams error: " + e.getMessage());
        }
    }

    public static void clearListeners(MediaPlayer player) {
        player.setOnPreparedListener(null);
        player.setOnErrorListener(null);
    }

    /**
     * Swallows any exception so that teardown and promotion go on with their remaining steps.
     */
    public static void resetSafely(MediaPlayer player) {
        try {
            player.reset();
        } catch(Exception ignored) {
        }
    }


    /**
     * isPlaying can throw when the player is in an invalid state, so both the check and stop are
     * guarded and failures are ignored.
     */
    public static void stopSafely(MediaPlayer player) {
        try {
            if(player.isPlaying()) {
                player.stop();
            }
        } catch(Exception ignored) {
        }
    }

    /**
     * Binds the prepared and error callbacks to this file and generation so they can later be
     * checked against the engine's current standby.
     */
    public final void attachListeners(MediaPlayer target, String filePath, int generation) {
        target.setOnPreparedListener(new StandbyPreparedListener(this, generation, filePath));
        target.setOnErrorListener(new StandbyErrorListener(this, generation, filePath));
    }

    /**
     * Resets only the bookkeeping; the standby MediaPlayer keeps its state, so callers such as
     * promoteStandby, discardStandby and stop reset it themselves.
     */
    public final void clearStandby() {
        this.standbyPreparing = false;
        this.standbyReady = false;
        this.currentFile = null;
    }


    /**
     * 对外入队入口：触发播放或后台预加载
     *
     * @param file 待播放音频文件绝对路径字符串
     */
    public final void enqueue(String file) {
        synchronized (this.lock) {
            // Clears any earlier drain notice so the listener can fire again once this file has
            // played.
            this.notified = false;
            this.queue.add(file);
            CommonHelpers.logVerbose("audio enqueue: file=" + file + ", pendingCount=" + this.getPendingCount());
            // When something is already playing or the standby is busy, the file only waits;
            // prepareNextStandby returns early if a standby already exists. Otherwise the file
            // plays at once, and the switch time is measured from now.
            if (this.primaryPlayer.isPlaying() || this.standbyReady || this.standbyPreparing) {
                this.prepareNextStandby();
            } else {
                this.enqueueTime = SystemClock.elapsedRealtime();
                this.playNext();
            }
        }
    }

    /**
     * 全局待播放文件数量统计
     */
    public final int getPendingCount() {
        // Counts the queue, plus one for a playing primary and one for a standby that is preparing
        // or ready; for example, 2 queued with the primary playing and the standby ready gives 4.
        // An isPlaying error counts the primary as idle.
        int count = this.queue.size();
        MediaPlayer primary = this.primaryPlayer;
        boolean primaryPlaying = false;
        try {
            primaryPlaying = primary.isPlaying();
        } catch(Exception ignored) {
        }

        if (primaryPlaying) {
            count++;
        }
        if(this.standbyPreparing || this.standbyReady) {
            return count + 1;
        }
        return count;
    }

    /**
     * 判定引擎是否存在待处理任务（播放/预备/队列）
     */
    public final boolean hasPending() {
        MediaPlayer primary = this.primaryPlayer;
        boolean primaryPlaying = false;
        try {
            primaryPlaying = primary.isPlaying();
        } catch(Exception ignored) {
        }

        // True while any of the sources that getPendingCount counts is present, with an erroring
        // primary treated as idle.
        return primaryPlaying || this.standbyPreparing || this.standbyReady ||
                !this.queue.isEmpty();
    }

    public final void notifyIfDrained() {
        QueueDrainListener drainListener;
        synchronized(this.lock) {
            this.finishRequested = true;
            // Sends the notice at most once, and only when nothing is pending; otherwise
            // advanceQueue sends it later, when playback runs out. The listener itself is called
            // outside lock.
            if(this.notified || this.hasPending()) {
                drainListener = null;
            } else {
                this.notified = true;
                drainListener = this.listener;
            }
        }
        if(drainListener != null) {
            drainListener.onQueueDrained();
        }
    }

    /**
     * Plays the queue head on the primary with a blocking prepare, then fills the standby. An
     * empty or missing path, or a prepare or start failure, goes to advanceQueue, which calls back
     * here, so a run of bad entries is skipped one by one until a file plays or the queue empties.
     */
    public final void playNext() {
        if(this.queue.isEmpty()) {
            return;
        }

        // Otherwise the looping player would keep sounding over the queued file.
        if(this.loopPlayer.isPlaying()) {
            this.loopPlayer.stop();
        }
        try {
            if(this.primaryPlayer.isPlaying()) {
                this.primaryPlayer.stop();
            }

            String filePath = (String)this.queue.remove(0);
            if(TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                CommonHelpers.logError("audio file not exist: " + filePath);
                this.advanceQueue();
                return;
            }

            CommonHelpers.logVerbose("currentFilePath: " + filePath);
            AudioQueuePlayer.clearListeners(this.primaryPlayer);
            // reset returns the player to the idle state so that setDataSource is accepted again.
            this.primaryPlayer.reset();
            this.primaryPlayer.setOnCompletionListener(this.completionListener);
            this.primaryPlayer.setDataSource(filePath);
            this.primaryPlayer.prepare();
            AudioQueuePlayer.applyPlaybackSpeed(this.primaryPlayer);
            this.primaryPlayer.start();
            if(this.enqueueTime > 0) {
                CommonHelpers.logInfo("audio switch cost: " + (SystemClock.elapsedRealtime() - this.enqueueTime) + "ms, file: " + filePath);
                this.enqueueTime = 0;
            }
            // With the primary running, the following entry is preloaded so that completion can
            // swap players instead of preparing.
            this.prepareNextStandby();
        } catch(IOException | IllegalStateException e) {
            CommonHelpers.logError("play audio error: " + e.getMessage());
            e.printStackTrace();
            this.advanceQueue();
        }
    }

    /**
     * Runs when the current file has ended or failed: it plays the next queued entry, or, with an
     * empty queue, sends the single drain notice if notifyIfDrained has already run and nothing
     * else is pending. A standby that is still preparing holds the notice back.
     */
    public final void advanceQueue() {
        if(!this.queue.isEmpty()) {
            this.enqueueTime = SystemClock.elapsedRealtime();
            this.playNext();
            return;
        }

        QueueDrainListener drainListener = null;
        if(this.finishRequested) {
            if(!this.notified && this.finishRequested && !this.hasPending()) {
                this.notified = true;
                drainListener = this.listener;
            }
            if(drainListener != null) {
                drainListener.onQueueDrained();
            }
        }
    }

    /**
     * Swaps the ready standby into the primary role; a ready flag paired with a still-preparing
     * flag or no tracked file counts as invalid and is discarded instead.
     */
    public final void promoteStandby() {
        if(!this.standbyReady) {
            return;
        }
        if(this.standbyPreparing || TextUtils.isEmpty(this.currentFile)) {
            CommonHelpers.logError("reject invalid standby promotion: preparing=" + this.standbyPreparing + ", ready=" + this.standbyReady + ", file=" + this.currentFile + ", generation=" + this.generation);
            this.clearStandby();
            this.discardStandby();
            return;
        }
        // The old primary becomes the new standby: its callbacks are removed, it is reset so it
        // can take the next file, and it gets the completion listener again.
        AudioQueuePlayer.clearListeners(this.standbyPlayer);
        MediaPlayer previous = this.primaryPlayer;
        this.primaryPlayer = this.standbyPlayer;
        this.standbyPlayer = previous;
        AudioQueuePlayer.clearListeners(previous);
        AudioQueuePlayer.resetSafely(this.standbyPlayer);
        this.standbyPlayer.setOnCompletionListener(this.completionListener);
        String promotedFile = this.currentFile;
        this.clearStandby();
        // The swapped-in player was prepared elsewhere, so the configured speed is applied here
        // before it starts.
        AudioQueuePlayer.applyPlaybackSpeed(this.primaryPlayer);
        boolean playing = false;
        try {
            playing = this.primaryPlayer.isPlaying();
        } catch(IllegalStateException ignored) {
        }
        // A freshly prepared player is normally idle and is started here; if it already plays, the
        // swap is only logged, and a failed start moves on to the next queued entry.
        if(!playing) {
            try {
                this.primaryPlayer.start();
            } catch(IllegalStateException e) {
                CommonHelpers.logError("promote start error: " + e.getMessage());
                this.advanceQueue();
                return;
            }
            CommonHelpers.logInfo("promote and start: " + promotedFile);
        } else {
            CommonHelpers.logInfo("seamless audio swap: " + promotedFile);
        }
        this.prepareNextStandby();
    }

    /**
     * Drops the standby's file; while the primary plays, the next queued file is preloaded in its
     * place, otherwise the queue moves straight on.
     */
    public final void discardStandby() {
        AudioQueuePlayer.clearListeners(this.standbyPlayer);
        AudioQueuePlayer.resetSafely(this.standbyPlayer);
        if(this.primaryPlayer.isPlaying()) {
            this.prepareNextStandby();
            return;
        }
        this.advanceQueue();
    }

    public final void setListener(QueueDrainListener listener) {
        synchronized(this.lock) {
            this.listener = listener;
        }
    }


    /**
     * Abandons all playback: it empties the queue, resets both players and the standby flags, and
     * clears the end-of-input marks. Bumping generation makes callbacks from a standby that was
     * still preparing fail their generation check.
     */
    public final void stop(String reason) {
        synchronized(this.lock) {
            CommonHelpers.logVerbose("audio stop: reason=" + reason + ", pendingCount=" + this.getPendingCount());
            ++this.generation;
            this.queue.clear();
            AudioQueuePlayer.stopSafely(this.primaryPlayer);
            AudioQueuePlayer.clearListeners(this.primaryPlayer);
            AudioQueuePlayer.resetSafely(this.primaryPlayer);
            AudioQueuePlayer.stopSafely(this.standbyPlayer);
            AudioQueuePlayer.clearListeners(this.standbyPlayer);
            AudioQueuePlayer.resetSafely(this.standbyPlayer);
            this.clearStandby();
            this.finishRequested = false;
            this.notified = false;
        }
        // The looping player is handled outside lock, and only while it loops.
        if(this.loopPlayer.isLooping()) {
            this.loopPlayer.setLooping(false);
            this.loopPlayer.stop();
        }
    }

    public final void onPlayCompleted(boolean playCompleted) {
        this.stop("playCompleted=" + playCompleted);
        // stop has just emptied the queue and cleared the standby flags, so with playCompleted the
        // drain check can notify the listener right away; with false, no notice is sent.
        if(playCompleted) {
            this.notifyIfDrained();
        }
    }

    public final void prepareNextStandby() {
        // Only one standby exists at a time, so this returns while one is preparing or ready;
        // otherwise the queue head moves into the standby slot.
        if(this.standbyPreparing || this.standbyReady || this.queue.isEmpty()) {
            return;
        }
        String filePath = (String)this.queue.remove(0);
        this.currentFile = filePath;
        this.standbyPreparing = true;
        // the generation lets callbacks of an outdated standby be recognised and ignored
        int callbackGeneration = ++this.generation;
        // The task receives the file and the new generation value, which its callbacks are later
        // matched against.
        executor.submit(new PrepareStandbyTask(this, filePath, callbackGeneration, 1));
    }

}
