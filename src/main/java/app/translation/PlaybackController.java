package app.translation;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.avi.util.CommonHelpers;
import audio.AudioQueuePlayer;
import audio.QueueDrainListener;
import tts.TtsCallback;
import tts.TtsSession;

/**
 * Speaks translated sentences: finished sentences are queued, handed to the TTS session while a
 * playback session runs, and the TTS files play one after another through the audio queue. A
 * drain finishes the TTS session and runs drainCallback once the last file has played.
 */
public final class PlaybackController implements TtsCallback, QueueDrainListener {
    public final SentencePlayerState state = new SentencePlayerState();
    public final AtomicReference<Runnable> drainCallback = new AtomicReference<>();
    public final TtsSession ttsSession = new TtsSession();
    public final AudioQueuePlayer audioPlayer = new AudioQueuePlayer();
    public String language;
    /** The text of the sentence still being translated, null between sentences. */
    public String current;
    /** Finished sentences of this text input session; position counts those handed to TTS. */
    public final ArrayList<String> queue = new ArrayList<>();
    public int position;

    public PlaybackController() {
        audioPlayer.setListener(this);
    }

    /**
     * Starts a new playback session: earlier audio and TTS are dropped, and queued sentences not
     * yet spoken are.
     */
    public final void startPlayback() {
        synchronized (state) {
            state.generation++;
            state.ready = true;
            state.drainStarted = false;
        }
        drainCallback.set(null);
        audioPlayer.stop("SentencePlayer start");
        ttsSession.language = language;
        ttsSession.start(this);
        synchronized (this) {
            speakQueued();
        }
    }

    /**
     * content is the sentence's text so far; a sentence that ends is queued and, while playing,
     * spoken.
     */
    public final synchronized void enqueueSentence(String content, boolean sentenceEnd) {
        if (!sentenceEnd) {
            current = content;
            return;
        }
        current = null;
        if (content != null && !content.trim().isEmpty()) {
            queue.add(content);
        }
        speakQueued();
    }

    private void speakQueued() {
        boolean ready;
        synchronized (state) {
            ready = state.ready && !state.drainStarted;
        }
        while (ready && position < queue.size()) {
            ttsSession.addText(queue.get(position++));
        }
    }

    /** Stops playback at once; a pending drain callback is dropped. */
    public final void release() {
        synchronized (state) {
            state.generation++;
            state.ready = false;
            state.drainStarted = false;
        }
        drainCallback.set(null);
        ttsSession.cancel("SentencePlayer released");
        audioPlayer.stop("SentencePlayer released");
    }

    @Override // tts.TtsCallback
    public void onFileReady(File file) {
        // Empty or missing files are skipped.
        if (file != null && file.exists() && file.length() > 0) {
            audioPlayer.enqueue(file.getPath());
        }
    }

    @Override // tts.TtsCallback
    public void onComplete() {
        // TTS has nothing left to send: the drain ends once the audio queue has played out.
        audioPlayer.notifyIfDrained();
    }

    @Override // tts.TtsCallback
    public void onError(int errorCode) {
        CommonHelpers.logErrorTagged("SentencePlayer", "tts error: " + errorCode);
        audioPlayer.notifyIfDrained();
    }

    @Override // audio.QueueDrainListener
    public void onQueueDrained() {
        Runnable callback = drainCallback.getAndSet(null);
        if (callback != null) {
            callback.run();
        }
    }
}
