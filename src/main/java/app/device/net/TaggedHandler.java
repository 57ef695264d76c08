/*
 * Builds handlers whose integer kind decides what the single target field holds and which
 * callbacks apply to it: encrypted preferences, a Retrofit DeviceApi service, a checked uint32
 * array, empty collections, or a wrapped activity, binding or controller. Each constructor fills
 * target, and each callback casts target to the type it expects, so a handler must only receive
 * the calls that match how it was built. getInstance lazily creates one shared kind-0 handler
 * whose target is the DeviceApi service. startTranslation sends a controller's glasses or phone
 * manager through listener registration, generation counters, and then playback, recording or a
 * connection.
 */
package app.device.net;

import app.task.TaggedHolder;
import app.task.CallbackAdapter;
import observer.Observer;
import app.translation2.GlassesTranslationManager;
import app.translation2.TranslationController;
import app.translation2.PhoneTranslationManager;
import app.translation2.PlaybackFlags;
import app.translation2.CommandResultCallback;
import app.translation2.TranslationSession;
import app.binding2.TranslationStateMachine;
import app.databinding.WifiConnectBinding;
import app.http.RetryInterceptor;
import okhttp3.OkHttpClient;
import app.avi.util.CommonHelpers;
import app.log.AppLog;
import app.common.Logs;
import app.glasses.GlassesManager;
import app.util4.ImageBackupUtils;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import app.reminder.StateNames;
import enums.ActionKind;
import app.audio.DefaultSettings;
import app.audio.DefaultConfig;
import app.translation.TranslationClient;
import app.translation.TranslationConfig;
import app.format.LogFormatter;
import app.firmware.ota.TranslationCallbacks;
import app.bridge3.CallbackHub;
import io.reactivex.rxjava3.disposables.Disposable;
import app.state2.FormState;
import app.observable.ObservableValue;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.SettingDebugActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import androidx.databinding.InverseBindingListener;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;
import com.google.android.gms.tasks.OnCanceledListener;
import io.reactivex.rxjava3.core.SingleObserver;

/**
 * Implements three unrelated callback interfaces so that one class can serve as an Rx single
 * observer, a data-binding inverse listener or a requirements observer, depending on what target
 * is.
 */
public final class TaggedHandler implements SingleObserver, InverseBindingListener, Observer {
    /**
     * Written only inside getInstance's locked block and read without the lock; volatile ensures a
     * thread that sees a non-null value also sees the fully built handler.
     */
    public static volatile TaggedHandler cachedInstance;
    /**
     * Picks the constructor branch and, in onSuccess, the callback behaviour; it never changes
     * after construction.
     */
    public final int kind;
    /**
     * Holds whatever the kind needs, so every reader casts it and fails with ClassCastException if
     * the handler was built for a different use.
     */
    public Object target;

    /**
     * Sets only the kind and leaves target null, so any callback that casts target fails on such a
     * handler.
     */
    public TaggedHandler(int i, boolean z) {
        this.kind = i;
    }

    /**
     * Wraps an existing object, such as an activity, binding or controller, for callbacks that
     * forward to it.
     */
    public TaggedHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Kinds 4, 6, 16 and 26 each build a specific target; every other kind, including the 0 used
     * by getInstance, builds the network service.
     */
    public TaggedHandler(int i) {
        this.kind = i;
        switch (i) {
            // Turns on debug logging in CommonHelpers and stores the GlassesManager obtained from
            // the application context held by ImageBackupUtils.
            case 4:
                CommonHelpers.debugEnabled = true;
                CommonHelpers.logger = Logs.defaultLogger;
                this.target = GlassesManager.getInstance(ImageBackupUtils.appContext.getApplicationContext());
                break;
            // A copy-on-write list, so readers can iterate while other threads add or remove
            // entries without a ConcurrentModificationException.
            case 6:
                this.target = new CopyOnWriteArrayList();
                break;
            // Starts a thread-safe counter at zero.
            case 16:
                this.target = new AtomicInteger(0);
                break;
            // The third argument true orders iteration by access rather than insertion, so the
            // least recently read or written entry comes first.
            case 26:
                this.target = new LinkedHashMap(0, 0.75f, true);
                break;
            // The RetryInterceptor goes into the application interceptor list, so it wraps each
            // call as a whole, including any redirects OkHttp follows.
            default:
                OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                httpClientBuilder.interceptors().add(new RetryInterceptor());
                OkHttpClient httpClient = new OkHttpClient(httpClientBuilder);
                Retrofit.Builder enhanceEngine = new Retrofit.Builder();
                // A non-null override in the runtime config replaces the default base URL, and it
                // is read once, when the service is built.
                String payServer = app.task.AiRuntime.controller.config.payCertificationUrlOverride;
                enhanceEngine.baseUrl(payServer != null ? payServer : "https://api.service.example");
                enhanceEngine.client(httpClient);
                // The RxJava 3 adapter lets DeviceApi methods return Rx types, and the Gson
                // converter maps JSON request and response bodies.
                enhanceEngine.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
                enhanceEngine.addConverterFactory(GsonConverterFactory.create());
                this.target = enhanceEngine.build().create(DeviceApi.class);
                break;
        }
    }

    /**
     * Kind 14 stores an EncryptedSharedPreferences instance as target, which removePref later
     * casts back to SharedPreferences.
     */
    public TaggedHandler(Context context) throws IOException, GeneralSecurityException {
        this.kind = 14;
        context.getApplicationContext();
        KeyGenParameterSpec build = new KeyGenParameterSpec.Builder("myglass_key", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
        if (build == null) {
            throw new NullPointerException("KeyGenParameterSpec was null after build() check");
        }
        // MasterKeys checks the spec and creates the key in the Android keystore once. Names are
        // encrypted with AES256_SIV, so the same name always maps to the same stored key, and
        // values with AES256_GCM; mode 0 (private) holds both keysets and the data in one file.
        String masterKeyAlias = MasterKeys.getOrCreate(build);
        this.target = EncryptedSharedPreferences.create("glass_shared_prefs", masterKeyAlias, context.getApplicationContext(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * Kind 3 stores exactly ten values in argument order; every value must lie in 0..4294967295
     * (2^32 − 1), so -1 or 4294967296 throws.
     */
    public TaggedHandler(long j, long j9, long j10, long j11, long j12, long j13, long j14, long j15, long j16, long j17) {
        this.kind = 3;
        long[] jArr = {j, j9, j10, j11, j12, j13, j14, j15, j16, j17};
        this.target = jArr;
        // The check runs after target is set, but a throw still aborts construction, so no invalid
        // instance ever reaches a caller.
        for (long j18 : jArr) {
            if (j18 < 0 || j18 > 4294967295L) {
                throw new IllegalArgumentException("Requirement uint32");
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from both building the Retrofit
     * service.
     */
    public static TaggedHandler getInstance() {
        if (cachedInstance == null) {
            synchronized (TaggedHandler.class) {
                if (cachedInstance == null) {
                    cachedInstance = new TaggedHandler(0);
                }
            }
        }
        return cachedInstance;
    }

    /**
     * Accepts only an array of length 10, so a nine-element array throws here, and every element
     * is then range-checked by the kind-3 constructor.
     */
    public static TaggedHandler fromRequirements(long[] jArr) {
        if (jArr.length == 10) {
            return new TaggedHandler(jArr[0], jArr[1], jArr[2], jArr[3], jArr[4], jArr[5], jArr[6], jArr[7], jArr[8], jArr[9]);
        }
        throw new IllegalArgumentException("Ten requirements required");
    }

    /**
     * Only valid on a kind-14 handler or one wrapping SharedPreferences; removing a key that is
     * absent has no effect.
     */
    public void removePref(String str) {
        SharedPreferences.Editor prefsEditor = ((SharedPreferences) this.target).edit();
        prefsEditor.remove(str);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a caller gets no failure result.
        prefsEditor.apply();
    }

    /**
     * Gives the subscription to the wrapped activity's scheduler collection, so the activity holds
     * a reference it can use to dispose of it.
     */
    @Override
    public void onSubscribe(Disposable disposable2) {
        ((SettingDebugActivity) this.target).scheduler.add(disposable2);
    }

    /**
     * Both requirement hooks do the same thing: they rerun the wrapped record list activity's
     * download requirement check.
     */
    @Override
    public void checkRequirements() {
        app.recording.playback.PendingState durationSnapshot = RecordListActivity.durationSnapshot;
        ((RecordListActivity) this.target).checkDownloadRequirements();
    }

    @Override
    public void checkRequirementsOnStart() {
        app.recording.playback.PendingState durationSnapshot = RecordListActivity.durationSnapshot;
        ((RecordListActivity) this.target).checkDownloadRequirements();
    }

    /**
     * The argument i is a client side that ActionKind maps to 0 for glasses or 1 for phone; any
     * other mapped value returns after building a client that is never attached.
     */
    public void startTranslation(int i) {
        TranslationController translationController = (TranslationController) this.target;
        translationController.getClass();
        CommonHelpers.logVerboseTagged("DialogueHelper", "start manager after previous stop confirmed: ".concat(StateNames.clientSideName(i)));
        int fromValue = ActionKind.fromValue(i);
        // Each start hands the manager a client for side i, bound to the gate's current generation.
        int gateGeneration;
        // The generation is read under the gate's lock so it is consistent, and the TaggedHolder
        // keeps it to tag its later callbacks with this start.
        synchronized (translationController.dialogueGate.lock) {
            gateGeneration = translationController.dialogueGate.generation;
        }
        TaggedHolder client = new TaggedHolder(gateGeneration, i, translationController);
        if (fromValue == 0) {
            GlassesTranslationManager glassesTranslationManager = translationController.state;
            synchronized (glassesTranslationManager) {
                glassesTranslationManager.client = client;
                CommonHelpers.logVerboseTagged("GlassesTranslationManager", "startTranslation");
                TranslationStateMachine active = TranslationStateMachine.getActive();
                // Each start raises the glasses generation, for example from 5 to 6, and 6 is then
                // passed to the flags, the recording start, the connect and the audio-stream
                // callback, so results from earlier starts can be told apart.
                int i3 = glassesTranslationManager.generation + 1;
                glassesTranslationManager.generation = i3;
                // With no active state machine the start goes ahead; with one, it goes ahead only
                // if the machine accepts the playback callback.
                if (active == null || active.registerListener(glassesTranslationManager.playbackCallback)) {
                    PlaybackFlags playbackFlags = glassesTranslationManager.translationState;
                    synchronized (playbackFlags) {
                        playbackFlags.count = i3;
                        playbackFlags.playing = true;
                        playbackFlags.draining = false;
                    }
                    // Any drain still pending from an earlier session is cancelled, because
                    // playing has just been set to true and draining to false for the new
                    // generation.
                    glassesTranslationManager.cancelDrain("GLASSES selected again", false);
                    CopyOnWriteArrayList outputHandlers = (CopyOnWriteArrayList) DefaultConfig.DEFAULT_CONFIG.target;
                    // The contains test keeps the decode callback from being added twice when
                    // glasses translation is started again.
                    if (!outputHandlers.contains(glassesTranslationManager.decodeCallback)) {
                        outputHandlers.add(glassesTranslationManager.decodeCallback);
                    }
                    if (active != null) {
                        if (glassesTranslationManager.decodeListener != null) {
                            DefaultSettings.DEFAULT_SETTINGS.decodeListeners.addIfAbsent(glassesTranslationManager.decodeListener);
                        }
                        glassesTranslationManager.translating = true;
                        // If processFrame reports true, recording starts at once for this
                        // generation; otherwise the manager first connects with its audio frames.
                        if (glassesTranslationManager.processFrame()) {
                            glassesTranslationManager.startRecordingIfReady(i3);
                            return;
                        } else {
                            glassesTranslationManager.connect(glassesTranslationManager.client, glassesTranslationManager.audioFrames, i3);
                            return;
                        }
                    }
                    // With no active state machine, the glasses are told to start the audio stream
                    // instead, and the command result returns to this manager tagged with the new
                    // generation.
                    GlassesTranslationManager.sendAudioStream(true, new CommandResultCallback(i3, 1, glassesTranslationManager));
                    return;
                }
                // A rejected registration resets the playback flags and reports the dialogue as
                // busy through the client attached just above.
                glassesTranslationManager.translationState.reset();
                TaggedHolder taggedHolder = glassesTranslationManager.client;
                if (taggedHolder != null) {
                    taggedHolder.onDialogueBusy();
                    return;
                }
                return;
            }
        }
        // The phone path runs only for side 1.
        if (fromValue != 1) {
            return;
        }
        PhoneTranslationManager phoneTranslationManager = translationController.phoneManager;
        synchronized (phoneTranslationManager) {
            phoneTranslationManager.client = client;
            // Without a recognizer, the error text is sent to the client and the method returns
            // before any generation or state changes.
            if (phoneTranslationManager.recognizer == null) {
                CommonHelpers.logErrorTagged("PhoneTranslationManager", "麦克风管理器未初始化");
                TaggedHolder taggedHolder2 = phoneTranslationManager.client;
                if (taggedHolder2 != null) {
                    taggedHolder2.notifyText("麦克风管理器未初始化");
                    return;
                }
                return;
            }
            // Restarting the drain comes before the sentence generation increases, and translating
            // is set true with playback still off until a session is confirmed.
            phoneTranslationManager.restartDrain();
            int i4 = phoneTranslationManager.sentenceGeneration + 1;
            phoneTranslationManager.sentenceGeneration = i4;
            phoneTranslationManager.translating = true;
            phoneTranslationManager.playbackActive = false;
            TranslationStateMachine active2 = TranslationStateMachine.getActive();
            boolean registered;
            // With no active state machine, the TTS listener joins the global preemption listeners
            // if it exists, and the start counts as registered.
            if (active2 != null) {
                registered = active2.registerListener(phoneTranslationManager.ttsListener);
            } else {
                if (phoneTranslationManager.ttsListener != null) {
                    DefaultSettings.DEFAULT_SETTINGS.preemptionListeners.addIfAbsent(phoneTranslationManager.ttsListener);
                }
                registered = true;
            }
            // On rejection, any pending chunk is folded into the highest seen, for example
            // pendingChunk 7 with maxChunk 4 leaves maxChunk 7 and pendingChunk -1, the value
            // meaning none pending.
            if (!registered) {
                phoneTranslationManager.translating = false;
                TranslationSession translationSession = phoneTranslationManager.resultState;
                int i9 = translationSession.pendingChunk;
                if (i9 != -1) {
                    translationSession.maxChunk = Math.max(translationSession.maxChunk, i9);
                    if (translationSession.pendingChunk == i9) {
                        translationSession.pendingChunk = -1;
                    }
                }
                phoneTranslationManager.stopPlaybackSession("PHONE translation start rejected by task conflict");
                TaggedHolder taggedHolder3 = phoneTranslationManager.client;
                if (taggedHolder3 != null) {
                    taggedHolder3.onDialogueBusy();
                    return;
                }
                return;
            }
            int i10 = phoneTranslationManager.generation;
            if (phoneTranslationManager.processFrame() && phoneTranslationManager.currentResult.matchesFormat(i10, i4)) {
                phoneTranslationManager.playbackActive = true;
                // The current thread already holds this monitor from the outer block, and Java
                // monitors are reentrant, so this inner lock never blocks.
                synchronized (phoneTranslationManager) {
                    if (phoneTranslationManager.startPlaybackSession("PHONE translation start on connected session", false)) {
                        phoneTranslationManager.drainStartTime = -1L;
                    }
                }
                // The frame consumer starts before recording, as the glasses translation's
                // activation starts it.
                phoneTranslationManager.start();
                // Passes the client's execute method as the TTS callback, or null when no client
                // is attached, together with this start's sentence generation.
                phoneTranslationManager.startTts(phoneTranslationManager.client == null ? null : phoneTranslationManager.client::execute, i4);
                return;
            }
            TranslationClient translationClient = phoneTranslationManager.frameSink;
            // While the socket client is in state 2, 3 or 4, nothing is started. The log reports this as
            // waiting for the session.
            if (translationClient != null && (translationClient.state == 2 || phoneTranslationManager.frameSink.state == 4 || phoneTranslationManager.frameSink.state == 3)) {
                CommonHelpers.logVerboseTagged("PhoneTranslationManager", "wait PHONE translation session before recording: state=" + LogFormatter.describeState(phoneTranslationManager.frameSink.state) + ", socketGeneration=" + i10 + ", operationGeneration=" + i4);
                return;
            }
            TranslationConfig config = phoneTranslationManager.ttsQueue;
            if (phoneTranslationManager.frameSink == null) {
                // An existing socket client is reused. Only its reconnect guard and callbacks are
                // replaced before it connects again.
                phoneTranslationManager.frameSink = new TranslationClient();
            }
            phoneTranslationManager.frameSink.reconnectGuard = new CallbackAdapter(phoneTranslationManager, 4);
            phoneTranslationManager.frameSink.connect(config, new TranslationCallbacks(phoneTranslationManager, 6), new CallbackHub(phoneTranslationManager, 7));
        }
    }

    /**
     * Clears the activity's pendingAction flag so another action can begin, then logs the error
     * message, which may be null.
     */
    public void onError(Throwable th) {
        ((SettingDebugActivity) this.target).pendingAction = false;
        AppLog.logTrace(th.getMessage());
    }

    /**
     * Kind 24 treats the result as the log file; pendingAction is cleared before the share sheet
     * opens.
     */
    public void onSuccess(Object obj) {
        switch (this.kind) {
            // Kind 24 shares the log file and clears pendingAction. Every other kind forwards to
            // the target's onCanceled.
            case 24:
                File file = (File) obj;
                SettingDebugActivity settingDebugActivity = (SettingDebugActivity) this.target;
                settingDebugActivity.pendingAction = false;
                settingDebugActivity.shareFile(file, "分享日志");
                return;
            default:
                ((OnCanceledListener) this.target).onCanceled();
                return;
        }
    }

    /**
     * Two-way binding callback: each change to the password field copies its text into the form
     * model's description.
     */
    public void onChange() {
        WifiConnectBinding wifiConnectBinding = (WifiConnectBinding) this.target;
        String displayText = MediaStabilizeUtils.getText(wifiConnectBinding.passwordInput);
        FormState formState = wifiConnectBinding.itemModel;
        // Nothing is stored while the binding has no model or the model has no description
        // observable.
        if (formState == null) {
            return;
        }
        ObservableValue observableValue = formState.description;
        if (observableValue != null) {
            observableValue.set(displayText);
        }
    }

}
