/*
 * Turns streamed or one-shot text into a chain of speech-synthesis HTTP requests, one chunk at a
 * time, and reports results through a TtsCallback. Text is cleaned and split into chunks of at
 * most 500 characters in textQueue. requestNextChunk posts the head chunk, and a 10 s timeout task
 * is scheduled on the main looper. The static handlers act only on responses whose call is still
 * pendingCall: completion drops the head and chains the next request, while a failure resends a
 * merged chunk or aborts. start cancels earlier work and resets every flag; finish or sendText
 * marks input complete, and onComplete fires once nothing is queued or in flight.
 */
package tts;

import auth.AuthManager;
import auth.AuthRequest;
import auth.SharedHolder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.avi.util.CommonHelpers;

import app.db.dao.ZipAudioHolder;

import app.media2.PlayerRef;

import app.net.HttpClientHolder;

import app.task.AiRuntime;
import app.task.AiSessionController;

import audio.AudioQueuePlayer;

import okhttp3.Call;

import com.dravelio.glasses.ai.tts.TTSParamInfo;

import json.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import storage.StorageDirs;

import tasks.SessionTask;

import text.SentenceSplitter;

import okhttp3.internal.connection.RealCall;

public final class TtsSession {
    /**
     * Unfinished trailing sentence kept between consumeCompleteSentences calls; finish appends it
     * to the final text.
     */
    public final StringBuilder pendingText = new StringBuilder();
    /**
     * Text held back until canFlushPending allows it; handleComplete, buildRetryText and finish
     * move it into the queue.
     */
    public final StringBuilder sentenceBuffer = new StringBuilder();
    /**
     * Chunks awaiting synthesis; index 0 is the chunk in flight and leaves only when its request
     * completes.
     */
    public final ArrayList<String> textQueue = new ArrayList<>();
    public boolean flushed = false;
    /**
     * Set once any nonempty text is queued; until then canFlushPending releases the buffer
     * regardless of size.
     */
    public boolean hasQueued = false;
    /**
     * The in-flight HTTP call; a response carrying any other call is treated as stale.
     */
    public volatile RealCall pendingCall;
    public volatile RequestState currentRequest;
    /**
     * Resends spent on the head chunk; requestNextChunk resets it, so each new chunk gets a fresh
     * budget.
     */
    public int retryCount = 0;
    public boolean cancelled = false;
    public boolean complete = false;
    /**
     * Keeps onComplete to at most one call; cancel and abort also set it to suppress completion.
     */
    public boolean completionNotified = false;
    /**
     * True from dispatch until completion, retry handling or cancel; blocks a second concurrent
     * request.
     */
    public volatile boolean requesting = false;
    public long requestCounter = 0L;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SessionTask timeoutTask;
    public TtsCallback callback;
    public String language;
    /**
     * Set by addText; an abort while streaming input is still open keeps the session alive instead
     * of ending it.
     */
    public boolean continuous;
    /**
     * Its target is cast to AudioQueuePlayer in canFlushPending; null skips the playback check.
     */
    public PlayerRef connectionState;
    public AuthRequest apiConfig;
    public boolean configLoaded;

    /**
     * Reports only length and emptiness, never the text itself; null gives length=0, empty=true.
     */
    public static String describeText(String text) {
        return "length=" + (text == null ? 0 : text.length()) + ", empty=" + TextUtils.isEmpty(text);
    }

    /**
     * Null or empty gives ""; otherwise trims and collapses each whitespace run to one space, e.g.
     * "  a\n\tb " becomes "a b".
     */
    public static String normalizeWhitespace(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.trim().replaceAll("[\\s]+", " ");
    }

    /**
     * Streaming entry point; input after cancel or completion is dropped.
     */
    public synchronized void addText(String text) {
        CommonHelpers.logVerbose("tts addText: " + describeText(text));
        if (cancelled || complete) {
            CommonHelpers.logVerbose("tts ignore addText after finish: cancel=" + cancelled + ", complete=" + complete);
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        continuous = true;
        boolean wasEmpty = textQueue.isEmpty();
        enqueueText(text);
        CommonHelpers.logVerbose("tts addText queue size: " + textQueue.size());
        // Only an empty queue starts a request; otherwise a request is already in flight or
        // queued, and handleComplete will chain to the new chunks.
        if (wasEmpty) {
            requestNextChunk();
        }
    }

    // Returns the finished sentences and keeps the trailing unfinished one buffered.
    public String consumeCompleteSentences(String text) {
        pendingText.append(text);
        String completeText = pendingText.toString();
        ArrayList<String> sentences = SentenceSplitter.split(completeText, language);
        CommonHelpers.logVerbose("tts sentences: count=" + sentences.size() + ", totalLength=" + completeText.length());
        StringBuilder complete = new StringBuilder();
        // Every element except the last is treated as finished; markup is stripped per sentence
        // and the sentences are joined with no separator before whitespace is normalized.
        for (int i = 0; i < sentences.size() - 1; i++) {
            String sentence = sentences.get(i);
            if (!sentence.trim().isEmpty()) {
                complete.append(TextCleaner.stripMarkup(sentence));
            }
        }
        // If the splitter yields [A, B], A is returned and B stays buffered; an empty split leaves
        // pendingText unchanged, holding all the text.
        if (!sentences.isEmpty()) {
            String lastSentence = sentences.get(sentences.size() - 1);
            CommonHelpers.logVerbose("tts lastSentence: " + describeText(lastSentence));
            if (!lastSentence.isEmpty()) {
                pendingText.setLength(0);
                pendingText.append(lastSentence);
            } else {
                pendingText.setLength(0);
            }
        }
        return normalizeWhitespace(complete.toString());
    }

    // Text longer than 300 chars is split into sentences; sentences over 500 chars into 300-char pieces.
    public void enqueueText(String text) {
        // Cleaning happens before the length checks, so the limits count cleaned characters.
        String cleanText = normalizeWhitespace(TextCleaner.stripMarkup(text));
        if (cleanText.isEmpty()) {
            return;
        }
        hasQueued = true;
        if (300 >= cleanText.length()) {
            textQueue.add(cleanText);
            return;
        }
        ArrayList<String> sentences = SentenceSplitter.split(cleanText, language);
        for (String sentence : sentences) {
            String cleanSentence = normalizeWhitespace(sentence);
            if (cleanSentence.isEmpty()) {
                continue;
            }
            if (500 >= cleanSentence.length()) {
                textQueue.add(cleanSentence);
                continue;
            }
            // Hard cut every 300 characters, ignoring word boundaries; e.g. a 650-character
            // sentence yields pieces of 300, 300 and 50.
            int start = 0;
            while (start < cleanSentence.length()) {
                int end = Math.min(start + 300, cleanSentence.length());
                textQueue.add(cleanSentence.substring(start, end));
                start = end;
            }
        }
    }

    /**
     * Sends the queue head without removing it, so a retry can resend the same text.
     */
    public void requestNextChunk() {
        if (requesting) {
            CommonHelpers.logVerbose("tts request already running");
            return;
        }
        if (textQueue.isEmpty()) {
            return;
        }
        retryCount = 0;
        String text = textQueue.get(0);
        // Credentials are fetched once and reused; start also loads them.
        if (!configLoaded) {
            apiConfig = SharedHolder.instance.getCredentials();
            configLoaded = true;
        }
        sendRequest(apiConfig, text);
    }

    /**
     * Builds the JSON body from the text, the controller's device model as voice and the optional
     * language, installs a fresh RequestState and posts the call.
     */
    public void sendRequest(AuthRequest config, String text) {
        AiSessionController controller = AiRuntime.controller;
        String voiceId = controller.config.deviceModel;
        TTSParamInfo params = new TTSParamInfo();
        params.setInput(text);
        params.setVoice(voiceId);
        if (!TextUtils.isEmpty(language)) {
            params.setLanguage(language);
        }
        String body = JsonUtils.toJson(params);
        // Ids start at 1 and every attempt, retries included, gets a new one.
        long requestId = requestCounter + 1L;
        requestCounter = requestId;
        long startTime = System.currentTimeMillis();
        RequestState state = new RequestState(requestId, startTime);
        currentRequest = state;
        CommonHelpers.logVerbose(
                "tts request start: requestId=" + requestId
                        + ", retryCount=" + retryCount
                        + ", queueSize=" + textQueue.size()
                        + ", textLength=" + (text == null ? 0 : text.length())
                        + ", timeoutMs=10000");
        CommonHelpers.logVerbose(
                "tts params: requestId=" + requestId
                        + ", input=" + describeText(text)
                        + ", language=" + (TextUtils.isEmpty(language) ? "default" : language)
                        + ", voice=" + controller.config.deviceModel);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        String url = AuthManager.getBaseUrl(config) + "api/v3/tts";
        // Raised before the post, so a concurrent requestNextChunk returns early while the call is
        // being created.
        requesting = true;
        state.status = "request";
        // Replacing pendingCall makes responses from any earlier call fail isCurrentRequest.
        pendingCall = HttpClientHolder.post(config, url, body, header, new ZipAudioHolder(this, state, text));
        RealCall call = pendingCall;
        // Request timeout after 10 s
        synchronized (this) {
            // A previous attempt's timeout is removed first, so the session keeps at most one
            // timeout scheduled.
            cancelScheduledTimeout();
            SessionTask task = new SessionTask(this, call, state, 2);
            timeoutTask = task;
            handler.postDelayed(task, 10000L);
        }
    }

    /**
     * Drops queued and buffered text, cancels the call and timeout, and marks the session
     * cancelled so later input, finish and results are ignored.
     */
    public synchronized void cancel(String reason) {
        CommonHelpers.logVerbose("tts cancel: reason=" + reason + ", queueSize=" + textQueue.size() + ", requesting=" + requesting);
        cancelled = true;
        // Blocks any later onComplete for this session.
        completionNotified = true;
        textQueue.clear();
        sentenceBuffer.setLength(0);
        pendingText.setLength(0);
        if (pendingCall != null) {
            pendingCall.cancel();
            // A response still arriving for this call now fails isCurrentRequest because
            // pendingCall is null.
            pendingCall = null;
        }
        cancelScheduledTimeout();
        requesting = false;
        RequestState currentState = currentRequest;
        if (currentState != null) {
            currentState.status = "cancel";
        }
    }

    /**
     * Runs cancel first to stop earlier work, reloads credentials, empties the audio directory and
     * resets every flag so the session accepts input again.
     */
    public synchronized void start(TtsCallback callback) {
        CommonHelpers.logVerbose("tts start");
        cancel("new TTS session");
        apiConfig = SharedHolder.instance.getCredentials();
        configLoaded = true;
        this.callback = callback;
        File root = new File(StorageDirs.ttsAudioDir());
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only plain files are deleted; subdirectories remain, and a failed delete is
                    // ignored.
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
        textQueue.clear();
        pendingText.setLength(0);
        sentenceBuffer.setLength(0);
        flushed = false;
        hasQueued = false;
        // cancel set cancelled and completionNotified; clearing them lets the new session run and
        // complete.
        cancelled = false;
        complete = false;
        completionNotified = false;
        continuous = false;
        requesting = false;
        currentRequest = null;
    }

    /**
     * Passes a finished audio file to the callback unless the session was cancelled or the call is
     * stale; the timeout is cleared, but requesting stays set until handleComplete.
     */
    public static void handleFileReady(TtsSession session, Call call, File result) {
        TtsCallback callback;
        synchronized (session) {
            if (session.cancelled || !session.isCurrentRequest(call)) {
                return;
            }
            if (session.currentRequest != null) {
                session.currentRequest.fileReady = true;
            }
            session.cancelScheduledTimeout();
            callback = session.callback;
        }
        // Called outside the monitor, so the callback runs without holding the session lock.
        if (callback != null) {
            callback.onFileReady(result);
        }
    }

    /**
     * Finishes the head chunk: clears request state, drops the head, may move held text into the
     * queue, chains the next request and reports completion when all is done.
     */
    public static void handleComplete(TtsSession session, Call call) {
        TtsCallback callback;
        synchronized (session) {
            if (!session.isCurrentRequest(call)) {
                CommonHelpers.logVerbose("tts ignore stale complete");
                return;
            }
            session.requesting = false;
            session.pendingCall = null;
            session.cancelScheduledTimeout();
            RequestState currentState = session.currentRequest;
            if (currentState != null) {
                currentState.status = "complete";
            }
            // The head is the chunk just synthesized, since requestNextChunk and buildRetryText
            // keep the in-flight text at index 0.
            if (!session.textQueue.isEmpty()) {
                session.textQueue.remove(0);
            }
            // requesting is already false here, so only buffer size and pending playback can still
            // hold the buffer back.
            if (session.textQueue.isEmpty() && session.canFlushPending()) {
                if (session.sentenceBuffer.length() != 0) {
                    session.enqueueText(session.sentenceBuffer.toString());
                    session.sentenceBuffer.setLength(0);
                }
            }
            // Returns early on an empty queue, leaving requesting false so takeCompletionCallback
            // can succeed.
            session.requestNextChunk();
            callback = session.takeCompletionCallback();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    // Retries the current chunk up to twice before aborting.
    public static void handleRetry(TtsSession session, Call call, int errorCode) {
        TtsCallback callback;
        synchronized (session) {
            if (!session.isCurrentRequest(call)) {
                CommonHelpers.logVerbose("tts ignore stale retry");
                return;
            }
            session.requesting = false;
            session.pendingCall = null;
            session.cancelScheduledTimeout();
            RequestState currentState = session.currentRequest;
            if (currentState != null) {
                currentState.status = "retry";
            }
            callback = null;
            // With an empty queue nothing is resent and no error is reported.
            if (!session.textQueue.isEmpty()) {
                // Counts 0 and 1 trigger resends, so the third consecutive failure of a chunk
                // aborts.
                if (session.retryCount >= 2) {
                    callback = session.abort(errorCode);
                } else {
                    session.retryCount++;
                    // The resend covers the head plus any following chunks merged by
                    // buildRetryText.
                    String retryText = session.buildRetryText();
                    // Credentials come from the failed call's request tag; calling sendRequest
                    // directly keeps retryCount from being reset.
                    session.sendRequest(call.request().tag(AuthRequest.class), retryText);
                }
            }
        }
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    /**
     * Ends streamed input: moves held and partial text into the queue, marks the session complete,
     * starts a request if none runs, and fires onComplete at once when nothing is queued or in
     * flight.
     */
    public void finish() {
        TtsCallback callback;
        synchronized (this) {
            if (cancelled || completionNotified || complete) {
                CommonHelpers.logVerbose("tts ignore duplicate finish: cancel=" + cancelled + ", complete=" + complete + ", completionNotified=" + completionNotified);
                return;
            }
            complete = true;
            String finalText = sentenceBuffer.toString();
            // The held buffer is placed before the unfinished tail in the final chunk.
            finalText = finalText + pendingText;
            sentenceBuffer.setLength(0);
            pendingText.setLength(0);
            if (!TextUtils.isEmpty(finalText)) {
                enqueueText(finalText);
            }
            CommonHelpers.logVerbose(
                    "tts finish: requesting=" + requesting
                            + ", queueSize=" + textQueue.size()
                            + ", content=" + describeText(finalText));
            // Means not requesting and queue nonempty; a running request reaches the new chunks
            // through handleComplete.
            if (!(requesting || textQueue.isEmpty())) {
                requestNextChunk();
            }
            callback = takeCompletionCallback();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Identity comparison: a null call, or any call after pendingCall was replaced or cleared,
     * counts as stale.
     */
    public boolean isCurrentRequest(Call call) {
        return call != null && call == pendingCall;
    }

    // Hands out the callback once, when the session is finished and nothing is left to send.
    public TtsCallback takeCompletionCallback() {
        // e.g. complete with one chunk still queued returns null, and handleComplete asks again
        // after that chunk finishes.
        if (cancelled || !complete || completionNotified
                || requesting || !textQueue.isEmpty()) {
            return null;
        }
        completionNotified = true;
        return callback;
    }

    /**
     * One-shot input: marks the session complete before queueing, so the last handleComplete
     * reports completion; empty text with nothing in flight completes right away.
     */
    public void sendText(String text) {
        TtsCallback callback;
        synchronized (this) {
            if (cancelled || complete) {
                return;
            }
            CommonHelpers.logVerbose("sendText: " + describeText(text));
            complete = true;
            if (text != null && !text.isEmpty()) {
                enqueueText(text);
            }
            requestNextChunk();
            callback = takeCompletionCallback();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    // A short buffer is held back while requests are running or the player still has queued audio.
    public boolean canFlushPending() {
        if (sentenceBuffer.length() == 0) {
            return false;
        }
        // Released at once before anything was queued or from 180 characters up; e.g. 200 buffered
        // characters flush even while a request runs.
        if (!hasQueued || sentenceBuffer.length() >= 180) {
            return true;
        }
        if (requesting || !textQueue.isEmpty()) {
            return false;
        }
        PlayerRef stateHolder = connectionState;
        if (stateHolder == null) {
            return true;
        }
        AudioQueuePlayer player = (AudioQueuePlayer) stateHolder.target;
        // The pending count is read under the player's own lock.
        synchronized (player.lock) {
            // One pending item still allows the flush; only two or more hold it back.
            if ((player.getPendingCount() > 1 ? 1 : 0) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears queued and buffered text after repeated failures and returns the callback to notify,
     * or null while streaming input stays open.
     */
    public TtsCallback abort(int errorCode) {
        CommonHelpers.logVerbose("tts abort: " + errorCode);
        textQueue.clear();
        pendingText.setLength(0);
        sentenceBuffer.setLength(0);
        retryCount = 0;
        flushed = false;
        // Only the failed text is lost; the queue is now empty, so the next addText starts a new
        // request.
        if (continuous && !complete) {
            CommonHelpers.logVerbose("tts batch failed; continuous input remains open");
            return null;
        }
        // Otherwise the session ends as if cancelled, and completionNotified keeps onComplete from
        // following the error.
        cancelled = true;
        completionNotified = true;
        RequestState currentState = currentRequest;
        if (currentState != null) {
            currentState.status = "abort";
        }
        return callback;
    }

    // Merges queued chunks into the head entry while the result stays within 300 chars.
    public String buildRetryText() {
        // Held text is queued first so it can be merged into the retry.
        if (sentenceBuffer.length() != 0) {
            enqueueText(sentenceBuffer.toString());
            sentenceBuffer.setLength(0);
        }
        if (textQueue.isEmpty()) {
            return "";
        }
        // Only additions are limited; the head itself may exceed 300 characters.
        String retryText = normalizeWhitespace(textQueue.get(0));
        // Chunks are joined without a space, and i-- keeps the index on the element shifted into
        // place; e.g. head 120, next 100 and 90 gives 220, then stops because 310 exceeds 300.
        for (int i = 1; i < textQueue.size(); i++) {
            String next = normalizeWhitespace(textQueue.get(i));
            if (next.isEmpty()) {
                textQueue.remove(i);
                i--;
            } else if (retryText.length() + next.length() <= 300) {
                retryText = retryText + next;
                textQueue.remove(i);
                i--;
            } else {
                break;
            }
        }
        // The merged text replaces the head, so the queue matches what is resent.
        textQueue.set(0, retryText);
        CommonHelpers.logVerbose("tts retry content: " + describeText(retryText));
        return retryText;
    }

    /**
     * Removes the pending timeout from the main handler and forgets it; nothing happens when none
     * is scheduled.
     */
    public void cancelScheduledTimeout() {
        SessionTask task = timeoutTask;
        if (task != null) {
            handler.removeCallbacks(task);
            timeoutTask = null;
        }
    }
}
