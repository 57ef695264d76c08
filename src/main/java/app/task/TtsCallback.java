/*
 * Handles the TTS engine's completion, error and file callbacks for one ResponsePlaybackController
 * request, and validates auth token responses. Each callback first acquires the AI manager for the
 * stored generation, then ignores the result unless sequence still equals the controller's
 * counter. Once acquisition has succeeded, stopAiManager runs in finally whatever happens. File
 * callbacks enqueue audio, while completion and error stop a playing player that has nothing
 * pending and then check whether the queue has drained.
 */
package app.task;


import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.auth.bean.AuthResultInfo;

import app.avi.util.CommonHelpers;
import app.bridge2.BridgeAdapter;
import audio.AudioQueuePlayer;


import java.io.File;

public final class TtsCallback implements tts.TtsCallback {
    private static final long MAX_TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L; // upper bound (2 hours) of the minimum remaining token lifetime

    /**
     * generation is checked against the AI manager, and sequence is compared with the controller's
     * own counter, so results from a superseded request are dropped.
     */
    public long generation;
    public long sequence;
    public Object target;

    public TtsCallback(Object target, long generation, long sequence) {
        this.target = target;
        this.generation = generation;
        this.sequence = sequence;
    }

    /**
     * Accepts only non-empty strings of printable ASCII; any space, control character, DEL or
     * non-ASCII character fails.
     */
    public static boolean isValidTokenChars(String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        for (int i = 0; i < token.length(); i++) {
            char ch = token.charAt(i);
            if (ch <= ' ' || ch >= 127) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a usable token, otherwise the code of the first failed check. The final
     * check requires the time left, obtainedAt plus expires_in seconds minus now, to exceed the
     * smaller of 2 hours and a tenth of the full lifetime. Example: expires_in 3600 gives a 360000
     * ms threshold, so a token obtained at 0 and checked at 3300000 has 300000 ms left and fails;
     * with 86400 the tenth would be 8640000, so the 2 hour cap applies.
     */
    public static String validateToken(AuthResultInfo info, long obtainedAt, long now) {
        if (info == null) {
            return "RESPONSE_NULL";
        }
        if (!"success".equals(info.getStatus())) {
            return "STATUS_INVALID";
        }
        if (!"Bearer".equalsIgnoreCase(info.getToken_type())) {
            return "TOKEN_TYPE_INVALID";
        }
        if (info.getExpires_in() <= 0) {
            return "EXPIRES_IN_INVALID";
        }
        String bearer_token = info.getBearer_token();
        if (bearer_token == null || bearer_token.isEmpty()) {
            return "TOKEN_EMPTY";
        }
        if (!isValidTokenChars(bearer_token)) {
            return "TOKEN_CHARACTERS_INVALID";
        }
        if ((info.getExpires_in() * 1000L + obtainedAt) - now <= Math.min(MAX_TOKEN_LIFETIME_MS, (info.getExpires_in() * 1000L) / 10L)) {
            return "TOKEN_LIFETIME_TOO_SHORT";
        }
        return null;
    }

    @Override
    public void onComplete() {
        ResponsePlaybackController clickHandler = (ResponsePlaybackController) target;
        // When the generation check fails, the method returns without calling stopAiManager.
        boolean zCheckGeneration = AIManager.acquireForGeneration((AIManager) clickHandler.aiSession.target, generation);
        if (!zCheckGeneration) {
            return;
        }
        try {
            boolean current = sequence == clickHandler.generation.get(); // 验证音频是否过期
            if (!current) {
                return;
            }
            CommonHelpers.logVerbose("tts onComplete");
            AudioQueuePlayer audioQueue = clickHandler.audioPlayer;
            // A player still playing with nothing pending is stopped; the pending check is made
            // under the queue lock.
            if (audioQueue.loopPlayer.isPlaying()) {
                boolean hasAudio;
                synchronized (audioQueue.lock) {
                    hasAudio = audioQueue.hasPending();
                }
                if (!hasAudio) {
                    audioQueue.stop("TTS finished without playable audio");
                }
            }
            audioQueue.notifyIfDrained();
        } finally {
            clickHandler.aiSession.stopAiManager();
        }
    }

    @Override
    public void onError(int code) {
        // Handles the error the same way as onComplete; the code is only logged.
        ResponsePlaybackController clickHandler = (ResponsePlaybackController) target;
        boolean iCheckGeneration = AIManager.acquireForGeneration((AIManager) clickHandler.aiSession.target, generation);
        if (!iCheckGeneration) {
            return;
        }
        try {
            boolean current = sequence == clickHandler.generation.get(); // 验证音频是否过期
            if (!current) {
                return;
            }
            CommonHelpers.logVerbose("tts onError: " + code);
            AudioQueuePlayer audioQueue = clickHandler.audioPlayer;
            if (audioQueue.loopPlayer.isPlaying()) {
                boolean hasAudio;
                synchronized (audioQueue.lock) {
                    hasAudio = audioQueue.hasPending();
                }
                if (!hasAudio) {
                    audioQueue.stop("TTS finished without playable audio");
                }
            }
            audioQueue.notifyIfDrained();
        } finally {
            clickHandler.aiSession.stopAiManager();
        }
    }

    @Override
    public void onFileReady(File file) {
        ResponsePlaybackController clickHandler = (ResponsePlaybackController) target;
        BridgeAdapter bridge = clickHandler.aiSession;
        AIManager aiManager = (AIManager) bridge.target;
        long generation = this.generation;
        if (!AIManager.acquireForGeneration(aiManager, generation)) {
            CommonHelpers.logVerbose("ignore stale TTS result: generation=" + generation);
            return;
        }
        try {
            boolean current = this.sequence == clickHandler.generation.get(); // 验证音频是否过期
            if (!current) {
                return;
            }
            // Only the file's path is queued for playback.
            clickHandler.audioPlayer.enqueue(file.getPath());
        } finally {
            bridge.stopAiManager();
        }
    }

}
