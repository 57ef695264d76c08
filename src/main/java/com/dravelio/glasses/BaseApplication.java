/*
 * Sets up the application process, first finding out which process is running. The ":stabilize"
 * process gets only UI defaults, logging and the shared application reference, then returns. The
 * main process ties several singletons to the shared BLE connection state, download channels,
 * network callbacks and EventBus, and several of these blocks are guarded by start-once flags or
 * locks. It then sets up analytics from Google Play services status and the language tag, crash
 * reporting, lifecycle observers, an AI listening-state guard registered by reflection, phone
 * state, map SDK privacy and keys, and the navigation components. Many steps catch their own
 * exceptions so that one failing service does not end the rest of the setup.
 */
package com.dravelio.glasses;

import app.callback.ItemClickListener;

import app.ai.history.AuthDialogController;
import app.ai.history.HistoryLifecycleCallbacks;
import app.ai.history.MultiEventObserver;
import app.ai.history.ObserverDispatcher;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import app.enhance.LutFileTask;

import app.rx.ConsumerObserver;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import media.download.DownloadHolder;
import media.download.MediaFileChangeDefaults;
import media.download.MediaFileChangeHandler;
import media.download.MediaFileChangeTask;
import media.download.MediaDownloadSession;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.keepalive.AppUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hjq.bar.TitleBar;
import com.dravelio.base.utils.ApplicationHolder;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.listener.CRPAIListeningStateListener;
import com.dravelio.glasses.home.media.MediaImportSessionState;
import com.dravelio.glasses.home.media.MediaSessionObserver;
import com.dravelio.glasses.home.media.videobuilder.NetworkStateCallback;
import com.tencent.bugly.crashreport.CrashReport;

import app.bluetooth.state.StoreHolder;

import app.bridge3.CallbackHub;

import app.background.BackgroundTask;

import app.config.ConfigHolder;

import app.delegate.DelegateHolder;
import app.delegate.NavCoordinator;
import app.delegate.NavProviderFactory;
import app.delegate.ResultDispatcher;

import org.greenrobot.eventbus.EventBus;

import app.live.VersionedLiveData;

import app.log.AppLog;
import app.log.CrashHandler;
import app.format.LogFormatter;

import app.navigation.callback.DispatchingHandler;

import app.network.DeviceNetworkStateSync;

import app.ota2.OtaRecoveryController;

import app.restore.RestoreTask;

import app.util4.ImageBackupUtils;
import app.util4.ImageCropUtil;

import app.voice.VoiceGuidanceController;

import app.task.AiRuntime;
import app.task.AiSessionController;

import ai.assistant.ExternalAudioGuard;
import ai.assistant.ListenerProxyHandler;

import auth.ServerErrorDispatcher;

import cache.PoolHolder;
import translate.TranslateStateHolder;

import download.DownloadEvent;

import lifecycle.AppLifecycleObserver;

import logging.LogSetup;

import phonestate.PhoneStateReceiver;

import app.prefs2.PrefsHolder;

import app.ui.ripple.RippleStyle;

import translation2.TranslationRequester;
import translation2.TranslationSessionController;
import translation2.TranslationStatusObserver;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;

public class BaseApplication extends Application {
    public static final int defaultValue = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Stored before the process check, so both processes set it.
        ImageBackupUtils.appContext = this;
        final String stabilizeProcess = getPackageName() + ":stabilize";
        String currentProcess;
        // Application.getProcessName exists only from API 28. Older versions scan the running
        // processes for this pid instead, and keep the package name when no entry matches or no
        // ActivityManager is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            currentProcess = Application.getProcessName();
        } else {
            currentProcess = getPackageName();
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                int pid = android.os.Process.myPid();
                List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo process = iterator.next();
                    if (process != null && process.pid == pid) {
                        currentProcess = process.processName;
                        break;
                    }
                }
            }
        }
        // The stabilize process only needs the UI defaults and the app reference
        if (stabilizeProcess.equals(currentProcess)) {
            AutoSizeConfig.getInstance().setExcludeFontScale(true);
            TitleBar.setDefaultStyle(new RippleStyle(3));
            LogSetup.initLogging(this);
            ApplicationHolder.application = this;
            return;
        }
        // These are the same three UI and logging steps as in the stabilize branch, repeated
        // because that branch returns early.
        AutoSizeConfig.getInstance().setExcludeFontScale(true);
        TitleBar.setDefaultStyle(new RippleStyle(3));
        LogSetup.initLogging(this);
        // The video-enhancement setting is forced on only while DeviceCache is not initialized;
        // otherwise the stored value is left as it is.
        if (!DeviceCache.isInitialized()) {
            PrefsHolder.prefs.putBoolean("setting_bk_video_enhancement_enabled", true);
        }
        File mediaCacheDir = new File(getFilesDir(), "dravelio/wifi/media_cache");
        // The media cache sweep runs on its own named thread, so this file work does not run on
        // the main thread during startup.
        new Thread(new LutFileTask(mediaCacheDir, 4), "media-cache-sweep").start();
        MediaImportSessionState mediaSession = MediaImportSessionState.instance;
        // pendingRefresh is a start-once flag. The first pass sets it, so the EventBus
        // registration and the three observeForever calls below happen only while it was false.
        if (!mediaSession.pendingRefresh) {
            mediaSession.pendingRefresh = true;
            String device = DeviceCache.getPref("device_address");
            mediaSession.deviceAddress = device;
            AuthClock bleConnection = BleSessionHolder.instance;
            boolean connected = bleConnection.isConnected();
            // Seeds the connection state from the current link before any observer is attached.
            mediaSession.countState.setConnection(connected, false);
            EventBus.getDefault().register(mediaSession);
            MediaDownloadSession downloader = DownloadHolder.session;
            // Each MediaSessionObserver gets a different index (0, 1, 2), one per source it is
            // attached to.
            downloader.taskStateChannel.observeForever(new MediaSessionObserver(mediaSession, 0));
            MediaFileChangeHandler changeHandler = MediaFileChangeDefaults.DEFAULT_LISTENER;
            changeHandler.downloadStatus.observeForever(new MediaSessionObserver(mediaSession, 1));
            bleConnection.connectionState.observeForever(new MediaSessionObserver(mediaSession, 2));
            // The connection is read again after the observers are attached; only when it is
            // connected is a file-change task posted to the main thread.
            boolean isConnected = bleConnection.isConnected();
            if (isConnected) {
                changeHandler.runOnMainThread(new MediaFileChangeTask(changeHandler, 1));
            }
            // Published once, after all three sources are wired.
            mediaSession.publishState();
        }
        DownloadEvent downloadEvent = DownloadEvent.getInstance(this);
        downloadEvent.execute(new BackgroundTask(downloadEvent, 7));
        DeviceNetworkStateSync networkSync = DeviceNetworkStateSync.INSTANCE;
        // The labelled block lets each failure path break out and skip the rest of the
        // network-sync setup while onCreate carries on.
        startNetworkSync:
        {
            // The lock covers the started check and its update together, so two callers cannot
            // both pass the check.
            synchronized (networkSync.lock) {
                if (networkSync.started) {
                    break startNetworkSync;
                }
                networkSync.connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (networkSync.connectivityManager == null) {
                    AppLog.logTrace("DeviceNetworkStateSync, start failed: ConnectivityManager unavailable");
                    break startNetworkSync;
                }
                networkSync.started = true;
            }
            // Registration runs outside the lock. On failure started is reset to false, so the
            // flag does not claim a callback that was never registered.
            try {
                NetworkRequest request = new NetworkRequest.Builder().addCapability(12).build();
                networkSync.connectivityManager.registerNetworkCallback(request, networkSync.networkCallback);
            } catch (RuntimeException error) {
                synchronized (networkSync.lock) {
                    networkSync.started = false;
                }
                AppLog.logTrace("DeviceNetworkStateSync, register network callback failed: " + error.getMessage());
                break startNetworkSync;
            }
            // Reached only after a successful registration; the BLE connection observer is added
            // only on this path.
            networkSync.notifyState("start");
            AuthClock connection = BleSessionHolder.instance;
            connection.connectionState.observeForever(new ObserverDispatcher(networkSync, 15));
            AppLog.logInfoDefault("DeviceNetworkStateSync, started and observers registered");
        }

        TranslationSessionController translationSession = TranslationSessionController.INSTANCE;
        translationSession.context = getApplicationContext();
        ItemClickListener sessionListener = new ItemClickListener(translationSession, 1);
        translationSession.session.audioConfig = sessionListener;
        BleSessionHolder.instance.connectionState.observeForever(new TranslationStatusObserver(translationSession, 0));
        // If no ConnectivityManager is returned, only the network callback is skipped; the
        // translate state observer and the subscription below still run.
        translationSession.connectivityManager = (ConnectivityManager) translationSession.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (translationSession.connectivityManager != null) {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(12).build();
            try {
                translationSession.connectivityManager.registerNetworkCallback(request, new NetworkStateCallback(translationSession, 4));
            } catch (RuntimeException error) {
                AppLog.logTrace("Waveguide session network observer failed: " + error);
            }
        }
        ((TranslateStateHolder) PoolHolder.POOL.delegate).state.observeForever(new TranslationStatusObserver(translationSession, 1));
        TranslationRequester requester = translationSession.session;
        // observeOn moves state delivery to the Android main thread before the ResultDispatcher
        // sees it; the third argument is RxJava's no-op action.
        Observable currentState = requester.subject.observeOn(AndroidSchedulers.mainThread());
        ResultDispatcher dispatcher = new ResultDispatcher(translationSession, 17);
        DispatchingHandler dispatchingHandler = new DispatchingHandler(14);
        Action consumer = Functions.EMPTY_ACTION;
        currentState.subscribe(new ConsumerObserver(dispatcher, dispatchingHandler, consumer));

        // The previous-process-exit thread starts only on API 30 and later, and only when the
        // process name equals the package name. Older versions log a line with the SDK level
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Context appContext = getApplicationContext();
            String packageName = appContext.getPackageName();
            String processName = Application.getProcessName();
            if (packageName.equals(processName)) {
                new Thread(new RestoreTask(appContext, 4), "previous-process-exit").start();
            }
        } else {
            AppLog.logInfo("ProcessExitLogger", "event=previous_process_exit,state=unsupported,sdk=" + Build.VERSION.SDK_INT);
        }
        OtaRecoveryController recoveryController = OtaRecoveryController.instance;
        // The controller's monitor together with pendingRecovery makes the EventBus registration,
        // both observers, the record restore and the first recheck happen only while the flag was
        // false.
        synchronized (recoveryController) {
            if (!recoveryController.pendingRecovery) {
                recoveryController.pendingRecovery = true;
                EventBus.getDefault().register(recoveryController);
                AuthClock bleConnection = BleSessionHolder.instance;
                bleConnection.connectionState.observeForever(recoveryController.stateCheckTask);
                StoreHolder.store.state.observeForever(recoveryController.deadlineCheckTask);
                recoveryController.restoreRecord("runtime_start");
                recoveryController.scheduleRecheck();
            }
        }
        String languageTag = AppUtils.getLanguageTag();
        // Tracking is off only when the tag is exactly "zh-CN"; any other tag, null included,
        // turns it on.
        boolean trackingEnabled = !"zh-CN".equals(languageTag);
        // Cleared first, so if any check below fails analytics stays null and disabled.
        ImageCropUtil.firebaseAnalytics = null;
        ImageCropUtil.analyticsEnabled = false;
        initTrack:
        {
            int playServicesStatus;
            int permissionResult;
            try {
                playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext(), GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                // Checks whether the Google Play services package holds this permission; both this
                // and the availability status must pass.
                permissionResult = getPackageManager().checkPermission(
                        "android.permission.OBSERVE_GRANT_REVOKE_PERMISSIONS",
                        "com.google.android.gms"
                );
            } catch (RuntimeException error) {
                AppLog.logWarnDefault("initTrack skipped, Google Play services availability check failed: " + error.getClass().getSimpleName());
                break initTrack;
            }
            boolean eventPermissionGranted = (permissionResult == PackageManager.PERMISSION_GRANTED);
            // A status of 0 means Google Play services is available
            if (playServicesStatus != 0 || !eventPermissionGranted) {
                AppLog.logWarnDefault("initTrack skipped, Google Play services unavailable, status=" + playServicesStatus
                        + ", permissionGranted=" + eventPermissionGranted);
            } else {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                ImageCropUtil.firebaseAnalytics = analytics;
                // Collection follows the language choice, and analyticsEnabled mirrors the same
                // value.
                analytics.setAnalyticsCollectionEnabled(trackingEnabled);
                ImageCropUtil.analyticsEnabled = trackingEnabled;
                LogFormatter.logValue("initTrack, enabled=", trackingEnabled);
            }
        }
        // Set here for the main process; the stabilize process set it in its early branch.
        ApplicationHolder.application = this;
        CrashReport.initCrashReport(this);
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops one CrashHandler from wrapping another; the previous default
        // handler is passed in.
        if (!(defaultHandler instanceof CrashHandler)) {
            CrashHandler crashHandler = new CrashHandler(defaultHandler);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        // The same process lifecycle owner is used for the app lifecycle observer and the phone
        // state receiver below.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        owner.getLifecycle().addObserver(AppLifecycleObserver.INSTANCE);
        // restartPending guards the server-error listener and the first HistoryLifecycleCallbacks;
        // the callback registered right after this block has no such guard.
        if (!AuthDialogController.restartPending) {
            AuthDialogController.restartPending = true;
            AiSessionController controller = AiRuntime.controller;
            ServerErrorDispatcher.listeners.add(AuthDialogController.helper);
            registerActivityLifecycleCallbacks(new HistoryLifecycleCallbacks(0));
        }
        registerActivityLifecycleCallbacks(new HistoryLifecycleCallbacks(1));
        ExternalAudioGuard audioGuard = ExternalAudioGuard.INSTANCE;
        // paused is set to true only after the reflective registration succeeds, so a failure
        // leaves it false and logs the error.
        if (!audioGuard.paused) {
            // The listening-state listener is registered through reflection with a proxy
            try {
                Class<?> aiManagerClass = AIManager.class;
                // getInstance is static, so invoke gets null as its target.
                Object manager = aiManagerClass.getMethod("getInstance").invoke(null);

                ListenerProxyHandler handler = new ListenerProxyHandler(audioGuard, 0);
                Class<?> listenerClass = CRPAIListeningStateListener.class;
                // The proxy implements CRPAIListeningStateListener and sends every call on it to
                // the ListenerProxyHandler.
                Object listener = Proxy.newProxyInstance(
                        listenerClass.getClassLoader(),
                        new Class[]{listenerClass},
                        handler);

                aiManagerClass.getMethod("addAIListeningStateListener", listenerClass)
                        .invoke(manager, listener);
                audioGuard.paused = true;
                AppLog.logDebug("AiExternalAudioGuard", "install ai external audio guard");
            } catch (ReflectiveOperationException error) {
                AppLog.logError("AiExternalAudioGuard", "install failed: " + error.getMessage());
            }
        }
        PhoneStateReceiver receiver = new PhoneStateReceiver();
        owner.getLifecycle().addObserver(receiver);
        PhoneStateReceiver.observeState(owner, new MultiEventObserver(4));

        // Places starts only with a non-empty key; any Throwable, errors included, is swallowed so
        // this step cannot end startup.
        try {
            String mapsKey = "YOUR_PLACES_API_KEY";
            if (!TextUtils.isEmpty(mapsKey)) {
                Places.initializeWithNewPlacesApiEnabled(this, mapsKey);
            }
        } catch (Throwable ignored) {
        }

        try {
            // Privacy display and consent are set for both the maps and location clients before
            // any API key is set.
            MapsInitializer.updatePrivacyShow(this, true, true);
            MapsInitializer.updatePrivacyAgree(this, true);
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);

            // The same key goes to maps, location and navigation; the whole block swallows any
            // Throwable like the Places step.
            if (!TextUtils.isEmpty("YOUR_AMAP_API_KEY")) {
                MapsInitializer.setApiKey("YOUR_AMAP_API_KEY");
                AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
                AMapNavi.setApiKey(this, "YOUR_AMAP_API_KEY");
            }
        } catch (Throwable ignored) {
        }

        DispatchingHandler navHandler = new DispatchingHandler(28);
        // Double-checked creation: the outer check avoids locking once the factory exists, and the
        // inner one stops two threads from each creating one. navHandler is built even when the
        // factory already exists.
        if (NavProviderFactory.instance == null) {
            synchronized (NavProviderFactory.class) {
                if (NavProviderFactory.instance == null) {
                    NavProviderFactory.instance = new NavProviderFactory(this, navHandler);
                }
            }
        }

        VoiceGuidanceController.initialize();

        // The delegate is cast to NavCoordinator, so any other delegate type throws
        // ClassCastException here.
        NavCoordinator coordinator = (NavCoordinator) DelegateHolder.getInstance().delegate;
        coordinator.poiEvents.observeForever(new MultiEventObserver(5));
        coordinator.stateLive.observeForever(new MultiEventObserver(6));

        // CallbackHub and ConfigHolder each fetch the delegate again and cast it the same way.
        CallbackHub.initialize(this, (NavCoordinator) DelegateHolder.getInstance().delegate);

        ConfigHolder.initialize((NavCoordinator) DelegateHolder.getInstance().delegate);

    }
}
