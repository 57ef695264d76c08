/*
 * Follows a speaker through a prepared text by streaming audio to a speech-recognition WebSocket
 * through asrClient, keeping the SentenceMatcher's match window current and mirroring the reading
 * position to connected glasses. Start, pause, resume and stop come in a phone variant and a
 * FromGlass variant; the FromGlass variants set handlingGlassCommand while they run, and while it
 * is set sendGlassPlayState and syncViewportStateToGlass return early. Positions flow from
 * currentOffset (an offset into the matcher's full text) through alignToWordBoundary into the
 * glass text and then to rows via glassFile.locate. lastSentLocation, lastSyncTimeMillis and
 * syncedRow together debounce row updates. Glass sync does nothing until enableGlassSync supplies
 * a file, and release, reached from onDestroy, clears all of this state only once.
 */
package app.lorromex;

import com.dravelio.glasses.R;
import okhttp3.Request;
import app.binding.BleSessionHolder;
import app.ble.BleGatt;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.task.AiConfig;
import app.task.AiRuntime;
import app.db.dao.AsrConnectConfig;
import app.db.dao.CalendarTtsHelper;
import app.audio.record.ActionDispatcher;
import io.reactivex.rxjava3.processors.PublishProcessor;
import app.firmware.ota.TranslationCallbacks;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.media.tasks.GlassFileBuilder;
import app.network.NetworkMonitor;
import packet.PacketBuilder;
import app.galroza.PrompterSessionState;
import app.util4.ImageBackupUtils;
import app.viewmodel2.SessionViewModel;
import asr.AsrClient;
import asr.AsrConnectionState;
import auth.AuthRequest;
import auth.SharedHolder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.LifecycleOwner;

import com.dravelio.glasses.audio.zalvalix.data.bean.MatchResult;
import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import com.dravelio.glasses.conn.protos.TelePlayInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

import java.util.ArrayList;

public class PrompterRequester extends SessionViewModel implements androidx.lifecycle.DefaultLifecycleObserver {
    public ActionDispatcher actionDispatcher;
    public AsrConnectionState asrConnectionState;
    public PrompterSession session;
    public GlassFileBuilder glassFile;
    public String glassFileName;
    /**
     * Uptime in ms of the last reading location the BLE link accepted; scheduleGlassSync measures
     * its 150 ms debounce from it, and 0 means nothing has been sent.
     */
    public long lastSyncTimeMillis = 0L;
    /**
     * Last location actually written to the glasses, or -1 before any write; repeats of it are
     * dropped unless forced.
     */
    public int lastSentLocation = -1;
    /**
     * Current reading offset in the matcher's full text; -1 means no position yet, and the row
     * floors in setViewportRow and buildPlayState are applied only when it is 0 or more.
     */
    public int currentOffset = -1;
    /**
     * Row scheduleGlassSync has queued for sending, or -1 when nothing is pending; every path that
     * sends or cancels resets it to -1.
     */
    public int syncedRow = -1;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ConnectionFailureTask syncTask = new ConnectionFailureTask(this, 0);
    public boolean released = false;
    public boolean handlingGlassCommand = false;
    /**
     * Set by pause and stop and cleared again by connectAsr.
     */
    public boolean suppressSync = false;
    public boolean recoveryPending = false;
    public boolean followingActive = false;
    public final PublishProcessor matchResultLiveData = PublishProcessor.create();
    public final VersionedLiveData stateLiveData = new VersionedLiveData();
    public final VersionedLiveData positionLiveData = new VersionedLiveData();
    public final VersionedLiveData errorLiveData = new VersionedLiveData();
    public final VersionedLiveData lineLiveData = new VersionedLiveData();
    public final VersionedLiveData progressLiveData = new VersionedLiveData();
    public boolean glassSyncEnabled = false;
    /**
     * First visible row on the phone, sent as the play-state row; setViewportRow never lets it
     * fall behind the reading row.
     */
    public int viewportRow = 0;
    /**
     * File stamp sent with play states; only positive values are stored or sent.
     */
    public int stampId = 0;
    public final Handler syncHandler = new Handler(Looper.getMainLooper());
    public final ConnectionFailureTask syncRunnable = new ConnectionFailureTask(this, 1);
    public final TranslationCallbacks zeroPositionTask = new TranslationCallbacks(this, 13);
    public final AsrErrorHandler asrCallback = new AsrErrorHandler(this);
    public final AsrClient asrClient = new AsrClient();
    public final SentenceMatcher matchingEngine = new SentenceMatcher();

    /**
     * Matchable means any letter or digit, or a character in one of the three CJK ideograph
     * blocks; a space also counts, but only when the language is not Chinese. For example, 'a' is
     * matchable, ',' never is, and ' ' is matchable for English but not for Chinese.
     */
    public static boolean isMatchableChar(char c, boolean isChineseLanguage) {
        return (!isChineseLanguage && c == ' ') || Character.isLetterOrDigit(c) ||
                Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B;
    }

    public final void setGlassFileName(String fileName) {
        this.glassFileName = fileName;
        AppLog.logDebug("PrompterRequester", "setGlassFileName: " + fileName);
    }

    /**
     * Starts only when a session exists, the matching engine is active and the session is IDLE,
     * STOPPED or ERROR; a start request arriving in any other state is logged and ignored.
     */
    public final void startFollowingFromGlass() {
        AppLog.logDebug("PrompterRequester", "startFollowingFromGlass");
        if (session == null || !matchingEngine.active) {
            AppLog.logWarn("PrompterRequester", "startFollowingFromGlass: session/engine not ready");
            return;
        }
        PrompterSession.State state = session.getState();
        if (state != PrompterSession.State.IDLE && state != PrompterSession.State.STOPPED && state != PrompterSession.State.ERROR) {
            AppLog.logDebug("PrompterRequester", "startFollowingFromGlass: ignored, state=" + state);
            return;
        }
        handlingGlassCommand = true;
        followingActive = true;
        try {
            session.startConnecting();
            stateLiveData.postValue(PrompterSession.State.CONNECTING);
            connectAsr();
        } finally {
            handlingGlassCommand = false;
        }
    }

    /**
     * Drops the queued row send and stops the glass audio source, if one is attached, without
     * detaching it.
     */
    public final void cancelPendingSync() {
        mainHandler.removeCallbacks(syncTask);
        syncedRow = -1;
        AsrConnectionState audioSource = asrConnectionState;
        if (audioSource != null) {
            audioSource.running = false;
            AppLog.logDebug("GlassAudioSource", "stop");
        }
    }

    /**
     * Records the engine's progress percentage on the session as it stops; after release this is a
     * no-op.
     */
    public final void stopFollowingFromGlass() {
        if (released) return;
        AppLog.logDebug("PrompterRequester", "stopFollowingFromGlass");
        handlingGlassCommand = true;
        try {
            if (session != null) {
                int progress = matchingEngine.progressPercent();
                session.stop(progress);
                stateLiveData.postValue(PrompterSession.State.STOPPED);
            }
            cancelPendingSync();
            suppressSync = true;
            asrClient.reset();
        } finally {
            handlingGlassCommand = false;
        }
    }

    /**
     * Queues a row update for the glasses. The row is element 2 of locate's result for the aligned
     * offset, the same value sendReadingLocation sends as its location. A row equal to the last
     * sent one is skipped only when nothing is pending. With debounce, a send 100 ms after the
     * previous one waits 150 - 100 = 50 ms, and one 200 ms after runs at once because the delay
     * clamps to 0.
     */
    public final void scheduleGlassSync(boolean debounce) {
        if (!glassSyncEnabled || glassFile == null || currentOffset < 0) return;
        int glassRow = glassFile.locate(alignToWordBoundary(currentOffset))[2];
        if (glassRow == lastSentLocation && syncedRow < 0) return;
        syncedRow = glassRow;
        mainHandler.removeCallbacks(syncTask);
        long delay = 0;
        if (debounce) {
            delay = Math.max(0, 150 - (SystemClock.uptimeMillis() - lastSyncTimeMillis));
        }
        if (delay == 0) {
            syncTask.run();
        } else {
            mainHandler.postDelayed(syncTask, delay);
        }
    }

    /**
     * Clamps the first visible row to the file, so with 10 rows a value of 15 becomes 9, and an
     * empty file gives 0. buildPlayState may then raise the row to the current reading row.
     */
    public final void syncViewportStateToGlass(int firstVisible, TelePlayStateInfo.TeleActiveType active) {
        if (!glassSyncEnabled || glassFileName == null || glassFile == null || firstVisible < 0) {
            return;
        }
        if (handlingGlassCommand) {
            AppLog.logDebug("PrompterRequester", "syncViewportStateToGlass: skipped while handling glass command");
            return;
        }
        int totalRows = ((ArrayList) glassFile.rows).size();
        int clamped = 0;
        if (totalRows > 0) {
            clamped = Math.max(0, Math.min(firstVisible, totalRows - 1));
        }
        viewportRow = clamped;
        updateMatchWindow();
        TelePlayStateInfo state = buildPlayState(clamped, active);
        boolean sent = BtConnectionRegistry.manager.sendPlayState(state);
        AppLog.logDebug("PrompterRequester", new StringBuilder()
                .append("syncViewportStateToGlass: sent=")
                .append(sent)
                .append(", active=")
                .append(active)
                .append(", row=")
                .append(state.hasCurRow() ? state.getCurRow() : -1)
                .append(", offset=")
                .append(state.hasFileOffset() ? state.getFileOffset() : -1)
                .append(", file=")
                .append(glassFileName)
                .toString());
    }

    /**
     * Keeps the viewport from falling behind the reading position. If the reading row is 4, a
     * first visible row of 2 becomes 4; with 10 rows, 20 becomes 9. A floor above the last row
     * wins the max.
     */
    public final void setViewportRow(int firstVisible) {
        if (glassFile == null || firstVisible < 0) return;
        int totalRows = ((ArrayList) glassFile.rows).size();
        if (totalRows <= 0) return;
        int floor = currentOffset >= 0 ? glassRowAt(currentOffset) : 0;
        viewportRow = Math.max(floor, Math.min(firstVisible, totalRows - 1));
        updateMatchWindow();
    }

    /**
     * Row and file offset are set only when the file has rows. The row is clamped to the file and
     * then raised to the reading row, and the file offset is taken from that final row. Play time
     * is the elapsed time in whole seconds, so 2500 ms sends 2, and it is included only when an
     * actionDispatcher is attached.
     */
    public final TelePlayStateInfo buildPlayState(int firstVisible, TelePlayStateInfo.TeleActiveType active) {
        TelePlayStateInfo.Builder builder = TelePlayStateInfo.newBuilder()
                .setActive(active)
                .setFileName(glassFileName);
        if (glassFile != null && ((ArrayList) glassFile.rows).size() > 0) {
            int row = Math.max(0, Math.min(firstVisible, ((ArrayList) glassFile.rows).size() - 1));
            if (currentOffset >= 0) {
                row = Math.max(row, glassRowAt(currentOffset));
            }
            builder.setCurRow(row);
            builder.setFileOffset(glassFile.fileOffset(row));
        }
        if (stampId > 0) {
            builder.setFileStampId(stampId);
        }
        if (actionDispatcher != null) {
            builder.setPlayTime(Math.max(0, (int) (PrompterSessionState.INSTANCE.getElapsedMs() / 1000L)));
        }
        return builder.build();
    }

    /**
     * Clears recovery, the queued syncRunnable and suppressSync before checking the session, so
     * even a failed connect leaves those cleared.
     */
    public final void connectAsr() {
        recoveryPending = false;
        syncHandler.removeCallbacks(syncRunnable);
        suppressSync = false;
        if (session == null) {
            AppLog.logError("PrompterRequester", "connectAsrWithAuthToken: session is null");
            errorLiveData.postValue("会话未初始化");
            return;
        }
        String languageCode = session.getLanguageCode();
        // The helper is used only as a holder of three strings that are copied into the connect
        // config; a null language code becomes an empty string.
        CalendarTtsHelper params = new CalendarTtsHelper(5);
        params.first = "";
        params.second = "";
        params.third = "";
        params.first = languageCode == null ? "" : languageCode;
        params.second = "zalvalix";
        params.third = "DaEcho/Android (Zalvalix)";
        AsrConnectConfig config = new AsrConnectConfig();
        config.language = (String) params.first;
        config.scene = (String) params.second;
        config.userAgent = (String) params.third;
        AsrClient client = asrClient;
        AsrErrorHandler callback = asrCallback;
        // A released client never reconnects; release sets this flag, so connectAsr after release
        // returns here.
        if (client.released) {
            AppLog.logWarn("AsrWebSocketClient", "connect: already released");
            return;
        }
        client.connectConfig = config;
        client.errorHandler = callback;
        // Reset before opening a new socket so that at most one socket is driven from this client.
        client.reset();
        AuthRequest auth = SharedHolder.instance.getCredentials();
        // Without credentials no socket is opened and the error goes through the same callback the
        // socket would use, with a localized message.
        if (auth == null) {
            callback.onError("AUTH_UNAVAILABLE", ImageBackupUtils.appContext.getApplicationContext().getString(R.string.ai_service_unavailable));
            return;
        }
        String wsUrl = "wss://asr-gateway.example/api/v3/asr-translation";
        // The URL is derived from the AI config's base URL. A trailing slash is added, an https or
        // http scheme becomes wss or ws with the same host and path, and the API path is appended.
        // An empty base URL or any exception leaves the default URL in place.
        try {
            AiConfig provider = AiRuntime.controller.config;
            String baseUrl;
            if (provider != null) {
                baseUrl = provider.getBaseUrl();
            } else {
                baseUrl = null;
            }
            if (baseUrl != null && !baseUrl.isEmpty()) {
                if (!baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.concat("/");
                }
                if (baseUrl.startsWith("https://")) {
                    baseUrl = "wss://" + baseUrl.substring(8);
                } else if (baseUrl.startsWith("http://")) {
                    baseUrl = "ws://" + baseUrl.substring(7);
                }
                wsUrl = baseUrl + "api/v3/asr-translation";
            } else {
                AppLog.logWarn("AsrWebSocketClient",
                        "resolveWssUrl: baseUrl is empty, fallback to wss://asr-gateway.example/api/v3/asr-translation");
            }
        } catch (Throwable e) {
            AppLog.logError("AsrWebSocketClient", "resolveWssUrl error: " + e.getMessage());
        }
        AppLog.logDebug("AsrWebSocketClient", "ASR connect requested");
        // The audio source is marked running before the socket is created.
        if (asrConnectionState != null) {
            asrConnectionState.running = true;
            AppLog.logDebug("GlassAudioSource", "start");
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(wsUrl);
        // The credentials travel as an OkHttp request tag keyed by AuthRequest, so code handling
        // the request can retrieve them by that type.
        requestBuilder.tag(AuthRequest.class, auth);
        client.engine = client.transport.newWebSocket(requestBuilder.build(), client.listener);
    }

    /**
     * A non-positive stampId keeps the earlier stamp. If the session is in any state other than
     * STOPPED or IDLE (ERROR included), the current position is pushed at once, unless
     * PlaybackStateHolder reports isDone.
     */
    public final void enableGlassSync(GlassFileBuilder glassFile, String fileName, int stampId) {
        this.glassFile = glassFile;
        this.glassFileName = fileName;
        if (stampId > 0) {
            this.stampId = stampId;
        }
        glassSyncEnabled = true;
        AppLog.logDebug("PrompterRequester", "enableGlassSync: fileName=" + fileName + ", stamp=" + this.stampId);
        updateMatchWindow();
        if (session != null && session.getState() != PrompterSession.State.STOPPED &&
                session.getState() != PrompterSession.State.IDLE) {
            if (PlaybackStateHolder.INSTANCE.isDone()) {
                AppLog.logDebug("PrompterRequester", "enableGlassSync: skip zero position during rebind recovery");
                return;
            }
            AppLog.logDebug("PrompterRequester", "enableGlassSync: session not idle/stopped (state=" + session.getState() + "), sync reading position");
            sendInitialZeroPosition();
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        release();
    }

    /**
     * Sends the current row with force, bypassing the duplicate check; a missing offset (-1) is
     * treated as offset 0.
     */
    public final void syncCurrentRow() {
        if (!glassSyncEnabled || glassFile == null) {
            return;
        }
        mainHandler.removeCallbacks(syncTask);
        syncedRow = -1;
        int offset = Math.max(0, currentOffset);
        int aligned = alignToWordBoundary(offset);
        int glassRow = glassFile.locate(aligned)[2];
        sendReadingLocation(glassRow, true);
    }

    /**
     * Steps past a whole code point, so an offset on a surrogate pair advances by 2 and a BMP
     * character by 1; with no position the result is 0.
     */
    public final int nextCharOffset() {
        if (currentOffset < 0) return 0;
        int codePoint = matchingEngine.fullText.codePointAt(currentOffset);
        return currentOffset + Character.charCount(codePoint);
    }

    // Maps an offset in the matched text to the corresponding offset in the glass display text.
    public final int alignToWordBoundary(int offset) {
        if (glassFile == null) return offset;
        if (!matchingEngine.active) return offset;
        String originalText = matchingEngine.fullText;
        if (originalText == null) return offset;
        // When both texts are identical no mapping is needed and the offset is only clamped to the
        // text's length.
        if (originalText.equals((String) glassFile.english)) {
            if (((String) glassFile.english).isEmpty()) return Math.max(0, offset);
            return Math.max(0, Math.min(offset, ((String) glassFile.english).length()));
        }
        String glassText = (String) glassFile.pinyin;
        if (glassText == null) return offset;
        // Chinese is detected from the language code: any code starting with zh, or exactly cmn or
        // yue, ignoring case. It decides whether spaces count as matchable.
        boolean isChineseLanguage = false;
        PrompterSession session = this.session;
        if (session != null) {
            String languageCode = session.getLanguageCode();
            if (languageCode != null && !languageCode.isEmpty()) {
                String langLower = languageCode.toLowerCase();
                isChineseLanguage = langLower.startsWith("zh") || langLower.equals("cmn") || langLower.equals("yue");
            }
        }
        String prefix = originalText.substring(0, Math.min(offset, originalText.length()));
        String originalMatchable;
        if (prefix == null) {
            originalMatchable = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (char ch : prefix.toCharArray()) {
                if (isMatchableChar(ch, isChineseLanguage)) {
                    builder.append(ch);
                }
            }
            originalMatchable = builder.toString();
        }
        // Walks the glass text until it has passed as many matchable characters as the prefix
        // holds. With Chinese rules, prefix "ab, " has 2 matchable characters, so in glass text "a
        // b c" the walk stops at index 3, just after 'b'.
        int matchableCount = originalMatchable.length();
        int glassMatchableCount = 0;
        int i = 0;
        while (i < glassText.length() && glassMatchableCount < matchableCount) {
            char c = glassText.charAt(i);
            if (isMatchableChar(c, isChineseLanguage)) {
                glassMatchableCount++;
            }
            i++;
        }
        // Counts the non-matchable characters that end the prefix; the same number of
        // non-matchable characters is then skipped in the glass text, stopping early at a
        // matchable one. For prefix "ab, " that count is 2, but only the space at index 3 is
        // skipped before 'c', giving 4.
        int whitespaceSkip = 0;
        if (prefix != null && !prefix.isEmpty()) {
            int k = prefix.length() - 1;
            while (k >= 0) {
                char ch = prefix.charAt(k);
                if (isMatchableChar(ch, isChineseLanguage)) break;
                whitespaceSkip++;
                k--;
            }
        }
        int skipped = 0;
        while (i < glassText.length() && skipped < whitespaceSkip) {
            char nextCh = glassText.charAt(i);
            if (isMatchableChar(nextCh, isChineseLanguage)) break;
            skipped++;
            i++;
        }
        return Math.min(i, glassText.length());
    }

    /**
     * Only CONNECTING, CONNECTED and LISTENING count as active; PAUSED, STOPPED, IDLE and ERROR do
     * not.
     */
    public final boolean isSessionActive() {
        if (session == null) return false;
        PrompterSession.State state = session.getState();
        return state == PrompterSession.State.CONNECTING ||
                state == PrompterSession.State.CONNECTED ||
                state == PrompterSession.State.LISTENING;
    }

    /**
     * Unlike pauseFollowingFromGlass, this variant also tells the glasses to pause when glass sync
     * is enabled.
     */
    public final void pauseFollowing() {
        AppLog.logDebug("PrompterRequester", "pauseFollowing");
        if (session != null) {
            session.pause();
            stateLiveData.postValue(PrompterSession.State.PAUSED);
        }
        cancelPendingSync();
        suppressSync = true;
        asrClient.reset();
        if (glassSyncEnabled) {
            sendGlassPlayState(TelePlayStateInfo.TeleActiveType.Pause);
        }
    }

    public final void pauseFollowingFromGlass() {
        AppLog.logDebug("PrompterRequester", "pauseFollowingFromGlass");
        handlingGlassCommand = true;
        try {
            if (session != null) {
                session.pause();
                stateLiveData.postValue(PrompterSession.State.PAUSED);
            }
            cancelPendingSync();
            suppressSync = true;
            asrClient.reset();
        } finally {
            handlingGlassCommand = false;
        }
    }

    /**
     * Acts only from PAUSED. The Resume play state goes to the glasses before the ASR socket is
     * reopened.
     */
    public final void resumeFollowing() {
        AppLog.logDebug("PrompterRequester", "resumeFollowing");
        if (session != null && session.getState() == PrompterSession.State.PAUSED) {
            session.resume();
            stateLiveData.postValue(PrompterSession.State.CONNECTING);
            if (glassSyncEnabled) {
                sendGlassPlayState(TelePlayStateInfo.TeleActiveType.Resume);
            }
            connectAsr();
        }
    }

    public final void resumeFollowingFromGlass() {
        AppLog.logDebug("PrompterRequester", "resumeFollowingFromGlass");
        handlingGlassCommand = true;
        try {
            if (session == null || session.getState() != PrompterSession.State.PAUSED) {
                return;
            }
            session.resume();
            stateLiveData.postValue(PrompterSession.State.CONNECTING);
            connectAsr();
        } finally {
            handlingGlassCommand = false;
        }
    }

    /**
     * The window runs from the matched position to the end of the full text, for example [120,
     * 500) for a match at 120 in a 500-character text. A negative start becomes 0 and the end is
     * never before the start. Nothing changes while the engine is inactive.
     */
    public final void updateMatchWindow() {
        if (!matchingEngine.active) return;
        String fullText = matchingEngine.fullText;
        int start = matchingEngine.matchedPosition;
        int end = fullText.length();
        matchingEngine.windowEnabled = true;
        matchingEngine.windowStart = Math.max(0, start);
        matchingEngine.windowEnd = Math.max(matchingEngine.windowStart, Math.min(end, matchingEngine.fullText != null ? matchingEngine.fullText.length() : 0));
        AppLog.logDebug("TextMatchingEngine", "setMatchWindow: [" + matchingEngine.windowStart + ", " + matchingEngine.windowEnd + ")");
    }

    /**
     * The released flag makes this run once. The audio source is stopped, its listener cleared and
     * the reference dropped, and the client is flagged released before its reset, so later
     * connectAsr calls return early.
     */
    public final void release() {
        if (released) return;
        released = true;
        AppLog.logDebug("PrompterRequester", "release");
        recoveryPending = false;
        syncHandler.removeCallbacks(syncRunnable);
        cancelPendingSync();
        if (asrConnectionState != null) {
            asrConnectionState.running = false;
            AppLog.logDebug("GlassAudioSource", "stop");
            asrConnectionState.listener = null;
            AppLog.logDebug("GlassAudioSource", "release");
            asrConnectionState = null;
        }
        glassSyncEnabled = false;
        glassFile = null;
        glassFileName = null;
        viewportRow = 0;
        stampId = 0;
        mainHandler.removeCallbacks(syncTask);
        syncedRow = -1;
        lastSentLocation = -1;
        lastSyncTimeMillis = 0;
        currentOffset = -1;
        matchingEngine.windowEnabled = false;
        matchingEngine.windowStart = 0;
        matchingEngine.windowEnd = 0;
        asrClient.released = true;
        asrClient.reset();
        asrClient.errorHandler = null;
    }

    /**
     * Returns to the start without touching glass sync settings or sending anything to the
     * glasses. The engine's position, failure and confidence state are cleared, and then
     * updateMatchWindow reopens the window from 0 when the engine is active.
     */
    public final void resetToBeginning() {
        AppLog.logDebug("PrompterRequester", "resetToBeginning");
        viewportRow = 0;
        mainHandler.removeCallbacks(syncTask);
        syncedRow = -1;
        lastSentLocation = -1;
        lastSyncTimeMillis = 0;
        currentOffset = -1;
        SentenceMatcher engine = matchingEngine;
        engine.resetRepeatState();
        engine.resetPartialState();
        engine.currentIndex = 0;
        engine.matchedPosition = 0;
        engine.commitEnd = 0;
        engine.highWaterMark = 0;
        engine.failureCount = 0;
        engine.confidenceHistory.clear();
        engine.ringIndex = 0;
        engine.ringCount = 0;
        // These restore the engine's starting values for confidenceThreshold and failureLimit.
        engine.confidenceThreshold = 0.6F;
        engine.failureLimit = 2;
        engine.lastAcceptedId = Integer.MIN_VALUE;
        engine.lastFailedText = "";
        engine.lastSpan = null;
        engine.partialBuffer = new StringBuilder();
        engine.windowEnabled = false;
        engine.windowStart = 0;
        engine.windowEnd = 0;
        AppLog.logDebug("TextMatchingEngine", "reset: matching engine reset");
        updateMatchWindow();
        // Observers receive position 0 and a NOT_STARTED result with 0 percent progress.
        positionLiveData.postValue(0);
        MatchResult.Builder builder = new MatchResult.Builder();
        builder.setStatus(MatchResult.Status.NOT_STARTED);
        builder.setProgressPercent(0);
        builder.setCurrentPosition(0);
        MatchResult result = builder.build();
        matchResultLiveData.onNext(result);
    }

    /**
     * Row of an offset is element 0 of locate's result for the aligned offset; with no file or no
     * rows it is 0.
     */
    public final int glassRowAt(int offset) {
        if (glassFile == null) return 0;
        int aligned = alignToWordBoundary(offset);
        if (((ArrayList) glassFile.rows).isEmpty()) return 0;
        int safeOffset = Math.max(0, aligned);
        return glassFile.locate(safeOffset)[0];
    }

    /**
     * Does nothing without network connectivity. If a reading position exists, that row is sent;
     * otherwise row 0 is sent and the viewport is reset to it.
     */
    public final void sendInitialZeroPosition() {
        if (glassFile == null) return;
        if (!NetworkMonitor.isConnected()) {
            AppLog.logDebug("PrompterRequester", "sendInitialZeroPosition: skipped, network disconnected");
            return;
        }
        if (currentOffset >= 0) {
            syncCurrentRow();
            return;
        }
        int firstRow = 0;
        viewportRow = firstRow;
        sendReadingLocation(firstRow, true);
    }

    /**
     * An unforced repeat of the last location is dropped, which also clears the pending row.
     */
    public final void sendReadingLocation(int location, boolean force) {
        if (!glassSyncEnabled || glassFile == null || released) return;
        if (!force && location == lastSentLocation) {
            syncedRow = -1;
            return;
        }
        AiModule manager = BtConnectionRegistry.manager;
        // Only the location carries data; the other position and highlight fields are sent as 0.
        TelePlayInfo info = TelePlayInfo.newBuilder()
                .setCurRow(0)
                .setCurIndex(0)
                .setLocation(location)
                .setHighlightLen(0)
                .setHighlightCurIndex(0)
                .build();
        boolean sent = BleSessionHolder.instance.isConnected();
        if (sent) {
            BleGatt gatt = manager.gatt;
            gatt.write(PacketBuilder.build(6, 3, info.toByteArray()));
        }
        // State is recorded only when the BLE link reports connected, so a send while disconnected
        // leaves lastSentLocation unchanged and the same location is tried again on the next call.
        if (sent) {
            lastSentLocation = location;
            lastSyncTimeMillis = SystemClock.uptimeMillis();
            syncedRow = -1;
        }
        AppLog.logDebug("PrompterRequester", "sendReadingLocation: location=" + location + ", sent=" + sent);
    }

    /**
     * Sends the viewport row, which buildPlayState raises to the reading row when the reader is
     * further along.
     */
    public final void sendGlassPlayState(TelePlayStateInfo.TeleActiveType active) {
        if (handlingGlassCommand) {
            AppLog.logDebug("PrompterRequester", "sendGlassPlayState: skipped while handling glass command, active=" + active);
            return;
        }
        if (glassFileName == null) {
            AppLog.logWarn("PrompterRequester", "sendGlassPlayState: skipped, no fileName, active=" + active);
            return;
        }
        int targetRow = viewportRow;
        TelePlayStateInfo state = buildPlayState(targetRow, active);
        boolean sent = BtConnectionRegistry.manager.sendPlayState(state);
        AppLog.logDebug("PrompterRequester", new StringBuilder()
                .append("sendGlassPlayState: sent=")
                .append(sent)
                .append(", active=")
                .append(active)
                .append(", row=")
                .append(state.hasCurRow() ? state.getCurRow() : -1)
                .append(", file=")
                .append(glassFileName)
                .toString());
    }
}
