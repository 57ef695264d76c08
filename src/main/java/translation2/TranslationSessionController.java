/*
 * Drives one translation session at a time through a small integer state machine held in `state`,
 * moving from idle (or pending) through session setup to translating and back through stopping.
 * Each start resets the requester's request counter, session holder and batch texts, writes the
 * language pair into the helper's language config and the manager's translation config, installs a
 * `DeviceCallbacks` for the new request id, and tells the device `TranslateStart`. Stopping bumps
 * the request id and halts the manager. `startCounter` and `endCounter` are LiveData tallies of
 * starts and ends. Both use `setValue`, so every method that touches them must run on the main
 * thread.
 */
package translation2;

import app.callback.DeviceCallbacks;

import app.playback.CallbackRunnable;

import translation.LanguageConfig;

import app.binding.BleSessionHolder;

import app.translation.TranslationConfig;

import holder.LongHolder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationActivity;
import com.dravelio.glasses.conn.protos.TranslateStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.db.dao.BatchCallback;

import app.language.LanguageIndex;

import app.log.AppLog;

import app.permission.PermissionUtils;

import app.task.AiRuntime;

import language.LanguageUtils;

import translation.TranslationHelper;
import translation.TranslationHelperHolder;
import translation.TranslationManager;

/**
 * Public translation session entry point.
 *
 * <p>Stopping a session is always handled on the main thread; calls from other
 * threads are posted through the main Looper.</p>
 */
public final class TranslationSessionController {
    /**
     * Only `startTranslation` accepts `STATE_PENDING` as a starting point, and `finishTranslation`
     * acts only in that state. `isTranslating` treats both `STATE_SESSION_INIT` and
     * `STATE_TRANSLATING` as active.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_PENDING = 2;
    private static final int STATE_SESSION_INIT = 3;
    private static final int STATE_TRANSLATING = 4;
    private static final int STATE_STOPPING = 5;

    /**
     * A process-wide single instance. Every field below is shared through it and is not guarded by
     * any lock.
     */
    public static final TranslationSessionController INSTANCE = new TranslationSessionController();

    public final TranslationRequester session = new TranslationRequester();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts session starts. It moves in step with `endCounter` on the failure path in
     * `startTranslation` and on silent stops.
     */
    public final MutableLiveData startCounter = new MutableLiveData(0);
    public final MutableLiveData endCounter = new MutableLiveData(0);
    /**
     * This list is emptied at each start. No other code here reads it.
     */
    public final ArrayList pendingMessages = new ArrayList<>();

    public Context context;
    public String sourceLanguage;
    public String targetLanguage;
    public boolean networkReady;
    public ConnectivityManager connectivityManager;
    public boolean registered;

    public int state = STATE_IDLE;

    public TranslationSessionController() {
    }

    /**
     * Starts a session using the stored `sourceLanguage` and `targetLanguage`. Callers must set
     * both first, because this path does not normalize them or check them for emptiness.
     */
    public final void startTranslation() {
        int current = state;
        if (current != STATE_IDLE && current != STATE_PENDING) {
            return;
        }
        // With no BLE connection, nothing is configured. The session only ends if the state was
        // pending, since `finishTranslation` returns early otherwise.
        if (!BleSessionHolder.manager.isConnected()) {
            finishTranslation();
            return;
        }

        state = STATE_SESSION_INIT;
        pendingMessages.clear();
        startCounter.setValue((Integer) startCounter.getValue() + 1);
        String source = sourceLanguage;
        String target = targetLanguage;
        // The id is bumped twice per start: once here to reset, and once more for the callbacks.
        // Starting from 4, the reset makes it 5 and `DeviceCallbacks` receives 6.
        session.currentRequestId++;
        session.sessionHolder = new LongHolder(0);
        BatchCallback batchCallback = session.session;
        batchCallback.originalText = "";
        batchCallback.translatedText = "";
        TranslationHelper helper;
        try {
            helper = TranslationHelperHolder.helper;
            LanguageConfig languageConfig = helper.languageConfig;
            languageConfig.languageId = -1;
            languageConfig.originalLanguage = source;
            languageConfig.targetLanguage = target;
            languageConfig.languageId = LanguageIndex.indexOf(target);
            helper.languageConfig = languageConfig;
            // The manager's config field is looked up by its name "g".
            Field declaredField = TranslationManager.class.getDeclaredField("g");
            declaredField.setAccessible(true);
            // The reflected value is cast to `TranslationConfig`. A wrong type throws
            // `ClassCastException`, which the `RuntimeException` catch handles.
            TranslationConfig translationConfig = (TranslationConfig) declaredField.get(session.translationManager);
            translationConfig.sourceLanguage = source;
            translationConfig.targetLanguage = target;
            translationConfig.enabled = AiRuntime.controller.settings.dualTranslation;
            int requestId = ++session.currentRequestId;
            session.translationManager.activeSession = new DeviceCallbacks(session, requestId, source, target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // On any failure, the state returns to idle and the device is told `TranslateEnd`.
            // `endCounter` is also bumped so that it balances the `startCounter` increment made
            // above.
            AppLog.logTrace("TranslationRequester, firmware configuration failed: " + e);
            state = STATE_IDLE;
            TranslationHelperHolder.helper.sendTranslateState(TranslateStatus.TranslateState.TranslateEnd);
            endCounter.setValue((Integer) endCounter.getValue() + 1);
            return;
        }
        // `TranslateStart` goes out only after the callbacks are installed. The state becomes
        // `STATE_TRANSLATING` only after `session.startTranslation` returns.
        helper.sendTranslateState(TranslateStatus.TranslateState.TranslateStart);
        session.startTranslation();
        state = STATE_TRANSLATING;
    }

    /**
     * Whether a translation can start at once: the microphone permission is granted (the start
     * screen asks for it first otherwise).
     */
    public final boolean isAvailable() {
        return PermissionUtils.hasPermission(new String[]{Manifest.permission.RECORD_AUDIO});
    }

    public final boolean isTranslating() {
        return state == STATE_SESSION_INIT || state == STATE_TRANSLATING;
    }

    /**
     * Ends a session that never got past pending. For example, `state` 2 becomes 1, `TranslateEnd`
     * is sent, and `endCounter` goes up by one. Any other state leaves everything unchanged.
     */
    public final void finishTranslation() {
        if (state != STATE_PENDING) {
            return;
        }

        state = STATE_IDLE;
        TranslationHelperHolder.helper.sendTranslateState(TranslateStatus.TranslateState.TranslateEnd);
        endCounter.setValue((Integer) endCounter.getValue() + 1);
    }

    public final void openTranslationPage() {
        if (context == null) {
            return;
        }
        Intent intent = TranslationActivity.createIntent(context, false);
        // `FLAG_ACTIVITY_NEW_TASK` allows starting from a non-Activity context. `SINGLE_TOP`
        // together with `CLEAR_TOP` brings an existing translation screen to the front instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Works only from idle. It normalizes both languages before storing them, unlike
     * `startTranslation`, and reads the manager's `responseListener` directly rather than through
     * reflection.
     */
    public final void startWithLanguages(String sourceLang, String targetLang) {
        if (state != STATE_IDLE) {
            return;
        }
        sourceLanguage = LanguageUtils.normalize(sourceLang);
        targetLanguage = LanguageUtils.normalize(targetLang);
        // An empty result after normalizing either language aborts the start. The state stays
        // idle, but the normalized values stay stored in the fields.
        if (TextUtils.isEmpty(sourceLanguage) || TextUtils.isEmpty(targetLanguage)) {
            return;
        }

        state = STATE_SESSION_INIT;
        pendingMessages.clear();
        startCounter.setValue((Integer) startCounter.getValue() + 1);
        session.currentRequestId++;
        session.sessionHolder = new LongHolder(0);
        BatchCallback batchCallback = session.session;
        batchCallback.originalText = "";
        batchCallback.translatedText = "";
        String source = LanguageUtils.normalize(sourceLang);
        String target = LanguageUtils.normalize(targetLang);
        TranslationHelper helper = TranslationHelperHolder.helper;
        LanguageConfig languageConfig = helper.languageConfig;
        languageConfig.languageId = -1;
        languageConfig.originalLanguage = source;
        languageConfig.targetLanguage = target;
        languageConfig.languageId = LanguageIndex.indexOf(target);
        AppLog.logMessage("TranslationRequester, languageConfig = " + languageConfig);
        TranslationManager translationManager = session.translationManager;
        helper.languageConfig = languageConfig;
        TranslationConfig translationConfig = translationManager.responseListener;
        translationConfig.sourceLanguage = languageConfig.originalLanguage;
        translationConfig.targetLanguage = languageConfig.targetLanguage;
        translationConfig.enabled = AiRuntime.controller.settings.dualTranslation;
        // Here `TranslateStart` is sent before the `DeviceCallbacks` for the new request id is
        // installed.
        helper.sendTranslateState(TranslateStatus.TranslateState.TranslateStart);
        int requestId = ++session.currentRequestId;
        session.translationManager.activeSession = new DeviceCallbacks(session, requestId, source, target);
        session.startTranslation();
        state = STATE_TRANSLATING;
    }

    /**
     * `silent` selects between two stop styles. Silent stops detach the callbacks and bump
     * `endCounter`. Non-silent stops keep the callbacks and let the manager's own stop run, and
     * from pending they notify the device.
     */
    public final void stop(boolean silent) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new CallbackRunnable(this, 5, silent));
            return;
        }
        int current = state;
        // Idle means nothing is running. Stopping means a stop is already under way, so a repeated
        // call here does nothing.
        if (current == STATE_IDLE || current == STATE_STOPPING) {
            return;
        }

        state = STATE_STOPPING;
        try {
            // A pending session never started the manager, so the only work is the optional
            // `TranslateEnd` message.
            if (current == STATE_PENDING) {
                if (!silent) {
                    TranslationHelperHolder.helper.sendTranslateState(TranslateStatus.TranslateState.TranslateEnd);
                }
            } else if (silent) {
                // The id is bumped so it no longer matches the id held by the installed callbacks.
                // Those callbacks are then detached before `stopTranslation` runs.
                session.currentRequestId++;
                TranslationManager translationManager = session.translationManager;
                translationManager.activeSession = null;
                translationManager.stopTranslation();
            } else {
                session.currentRequestId++;
                session.translationManager.stopTranslation();
            }
        } finally {
            // The `finally` block ensures the state returns to idle even if `stopTranslation`
            // throws. In that case the exception still propagates after the reset.
            state = STATE_IDLE;
            if (silent) {
                endCounter.setValue((Integer) endCounter.getValue() + 1);
            }
        }
    }
}
