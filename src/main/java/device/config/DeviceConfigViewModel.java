/*
 * Fetches device configuration and banner data from a config server for the connected device, and
 * copies the configuration into shared preferences. Each request is tied to a session object
 * holding the device address, the device type and a disposable container. releaseRequests drops
 * that session, and isCurrentSession then lets late callbacks see that the device, type or session
 * has changed. loadDeviceConfig starts a short once-per-second polling run on the io scheduler,
 * while updateDeviceConfig and updateDeviceBanner make the HTTP calls, observe on the main thread
 * and, when asked, skip repeats within two minutes. The view model registers with EventBus in its
 * constructor and unregisters in onCleared.
 */
package device.config;

import android.text.TextUtils;

import app.binding.AiConfigHelper;
import app.web.ObjectWrapper;
import com.dravelio.glasses.users.guide.data.api.ConfigApiStores;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.db.dao.MemoryReminderHandler;
import app.dispatch.TaskDispatcher;
import app.enhance.EnhanceConfigManager;
import app.enhance.PhotoParameterCache;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.media.tasks.SessionTask;
import app.prefs2.PrefsHolder;
import app.rx.ConsumerObserver;
import hooks.BagConsumer;
import app.util4.ImageBackupUtils;
import app.viewmodel2.SessionViewModel;

import app.binding.DeviceCache;

import com.dravelio.base.db.bean.DeviceConfig;

import app.dialog.DialogAction;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.bond.BondStateChangeEvent;

import io.reactivex.rxjava3.internal.functions.Functions;

import lut.AuthExecutor;
import lut.SyncLogTask;

import io.reactivex.rxjava3.core.Observable;


import storage.KeyValueStore;

import resources.ResourceManager;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import startup.AppInitializer;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceConfigViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    /**
     * Set by resetDeviceConfig to a DeviceConfig whose feature is empty, so observers can tell the
     * device has no loaded configuration.
     */
    public final VersionedLiveData deviceConfigLiveData = new VersionedLiveData();
    public final VersionedLiveData deviceBannerLiveData = new VersionedLiveData();
    /**
     * Holds every polling and HTTP subscription; releaseRequests clears it, which disposes the
     * members but keeps the container usable for later requests.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The current polling subscription from loadDeviceConfig; it is also in disposables, so either
     * path can cancel it.
     */
    public ConsumerObserver disposable;
    /**
     * The active session; volatile so a write on one thread is seen by readers on others, since
     * polling ticks run on the io scheduler.
     */
    public volatile MemoryReminderHandler session;

    public DeviceConfigViewModel() {
        // Paired with the unregister in onCleared; without it the view model would leak through
        // the EventBus registry.
        EventBus.getDefault().register(this);
    }

    /**
     * True only when the given type is the cached device type and a firmware version has been
     * stored; a call for an older device type returns false even if firmware is known.
     */
    public static boolean isFirmwareReady(String str) {
        return TextUtils.equals(str, DeviceCache.getDeviceType()) && !TextUtils.isEmpty(DeviceCache.getPref("device_firmware_version"));
    }

    public static void saveDeviceConfig(DeviceConfig deviceConfig) {
        if (deviceConfig != null) {
            String str;
            String videoType = deviceConfig.getVideoType();
            // Any of the three listed video types turns the stabilization switch on; any other
            // value, null included, turns it off.
            boolean showStabilization = ("standard_video".equals(videoType) || "six_axis".equals(videoType)) || "bk_video".equals(videoType);
            VersionedLiveData deviceLock = DeviceCache.deviceLock;
            KeyValueStore prefs = PrefsHolder.prefs;
            prefs.putBoolean("server_show_video_stabilization_switch", showStabilization);
            String empty = "";
            // Each null server field is stored as an empty string, so readers of these keys never
            // get null back from a value written here.
            if (videoType == null) {
                str = "";
            } else {
                str = videoType;
            }
            prefs.putString("server_video_type", str);
            String bkVideoDiff = deviceConfig.getBkVideoDiff();
            if (bkVideoDiff == null) {
                str = "";
            } else {
                str = bkVideoDiff;
            }
            prefs.putString("server_bk_video_diff", str);
            String bkVideoDiffPortrait = deviceConfig.getBkVideoDiffPortrait();
            if (bkVideoDiffPortrait == null) {
                str = "";
            } else {
                str = bkVideoDiffPortrait;
            }
            prefs.putString("server_bk_video_diff_portrait", str);
            bkVideoDiffPortrait = deviceConfig.getPictureDiffPortrait();
            if (bkVideoDiffPortrait == null) {
                str = "";
            } else {
                str = bkVideoDiffPortrait;
            }
            prefs.putString("server_picture_diff_portrait", str);
            // The videoType and str locals are reused here for the camera value and pixel count,
            // not for the video type.
            videoType = deviceConfig.getCameraValue();
            str = deviceConfig.getCameraPixels();
            String cameraSize = deviceConfig.getCameraSize();
            if (videoType == null) {
                videoType = "";
            }
            prefs.putString("device_camera_value", videoType);
            if (str == null) {
                str = "";
            }
            prefs.putString("device_camera_pixels", str);
            if (cameraSize == null) {
                cameraSize = empty;
            }
            prefs.putString("device_camera_size", cameraSize);
        }
    }

    /**
     * Guards a callback so it only takes effect for the session that started it; otherwise it is
     * dropped with a log line.
     */
    public final void runIfCurrent(MemoryReminderHandler memoryReminderHandler, Runnable runnable) {
        if (isCurrentSession(memoryReminderHandler)) {
            runnable.run();
            return;
        }
        AppLog.logMessage("Ignore stale device config callback");
    }

    public final void releaseRequests() {
        // The field is cleared before disposing, so any callback that checks isCurrentSession
        // meanwhile already sees no active session.
        MemoryReminderHandler memoryReminderHandler = this.session;
        this.session = null;
        if (memoryReminderHandler != null) {
            ((CompositeDisposable) memoryReminderHandler.buffer).dispose();
        }
        if (this.disposable != null && !this.disposable.isDisposed()) {
            DisposableHelper.dispose(this.disposable);
        }
        this.disposable = null;
        // clear, not dispose, so later loads and updates can still add to this container.
        this.disposables.clear();
    }

    // A callback is current only while its session is the active one and still matches the connected device.
    public final boolean isCurrentSession(MemoryReminderHandler memoryReminderHandler) {
        if (memoryReminderHandler != null) {
            MemoryReminderHandler current = this.session;
            String address = DeviceCache.getPref("device_address");
            String deviceType = DeviceCache.getDeviceType();
            if (memoryReminderHandler == current && !((CompositeDisposable) memoryReminderHandler.buffer).isDisposed()) {
                String primary = (String) memoryReminderHandler.primary;
                // An empty or missing stored address never counts as current, even when both sides
                // are empty.
                if (primary != null && !primary.isEmpty() && Objects.equals((String) memoryReminderHandler.primary, address) && Objects.equals((String) memoryReminderHandler.lock, deviceType)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        // Tied to the lifecycle owner this observer is attached to, so pending requests stop when
        // that owner is destroyed.
        releaseRequests();
    }

    public final void loadDeviceConfig() {
        // Any earlier polling run is cancelled first, so two runs never tick at the same time.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            DisposableHelper.dispose(this.disposable);
        }
        this.disposable = null;
        // Without a stored device address there is nothing to load, so stored values are cleared
        // instead.
        if (DeviceCache.hasDeviceAddress()) {
            String deviceType = DeviceCache.getDeviceType();
            if (TextUtils.isEmpty(deviceType)) {
                AppLog.logMessage("break loadDeviceConfig, firmwareType is null!");
                resetDeviceConfig();
                return;
            }
            MemoryReminderHandler memoryReminderHandler;
            // A session is reused while the same device and type stay connected; otherwise
            // everything tied to the old one is released and a new session is built from the
            // current address and type.
            if (!isCurrentSession(this.session)) {
                releaseRequests();
                String pref = DeviceCache.getPref("device_address");
                memoryReminderHandler = new MemoryReminderHandler();
                memoryReminderHandler.buffer = new CompositeDisposable();
                memoryReminderHandler.primary = pref;
                memoryReminderHandler.lock = deviceType;
                this.session = memoryReminderHandler;
            }
            MemoryReminderHandler memoryReminderHandler2 = this.session;
            EnhanceConfigManager.INSTANCE.reset();
            // Forced off until a fresh config is saved; saveDeviceConfig is the only shown code
            // that can turn it back on.
            PrefsHolder.prefs.putBoolean("server_show_video_stabilization_switch", false);
            // One counter per polling run, shared by every tick through SessionTask.
            AtomicInteger atomicInteger = new AtomicInteger();
            if (!isFirmwareReady(deviceType)) {
                AppLog.logMessage("loadDeviceConfig wait core firmware version: firmware=" + DeviceCache.getPref("device_firmware_version"));
            }
            // The first tick fires at once and the next ones one second apart, so with the cap of
            // three below a run lasts about two seconds (ticks at 0 s, 1 s and 2 s).
            Observable emit = Observable.interval(0L, 1L, TimeUnit.SECONDS, Schedulers.io());
            TaskDispatcher taskDispatcher = new TaskDispatcher(24, this, deviceType);
            // At most three ticks, the last one the tick on which the firmware is found ready.
            Observable timeout = emit.takeUntil(taskDispatcher).take(3L);
            // Given the session's disposable container, so releasing the session also reaches this
            // subscription.
            BagConsumer actionEvent = new BagConsumer((CompositeDisposable) memoryReminderHandler2.buffer, 10);
            Observable eventTask = timeout.doOnSubscribe(actionEvent);
            SessionTask sessionTask = new SessionTask(this, memoryReminderHandler2, deviceType, atomicInteger);
            Observable bindingCallback = eventTask.doOnNext(sessionTask);
            ConsumerObserver consumerObserver = new ConsumerObserver(new DialogAction(21), new DialogAction(22), new SyncLogTask(1));
            bindingCallback.subscribe(consumerObserver);
            // Kept in both places: the field lets the next load cancel this run alone, the
            // container lets releaseRequests cancel everything.
            this.disposable = consumerObserver;
            this.disposables.add(consumerObserver);
            return;
        }
        // Same outcome as an empty device type: stored values are cleared and an empty config is
        // published.
        resetDeviceConfig();
    }

    public final void resetDeviceConfig() {
        VersionedLiveData deviceLock = DeviceCache.deviceLock;
        KeyValueStore prefs = PrefsHolder.prefs;
        prefs.putBoolean("server_show_video_stabilization_switch", false);
        // Unlike saveDeviceConfig, the diff keys are removed rather than set to empty strings,
        // while the video type is set to empty.
        prefs.putString("server_video_type", "");
        prefs.remove("server_bk_video_diff");
        prefs.remove("server_bk_video_diff_portrait");
        // Disable the BK photo parameters and wake up anyone waiting on them.
        PhotoParameterCache photoParameterCache = PhotoParameterCache.INSTANCE;
        // Generation, state and parameter change under the lock, and notifyAll comes only after
        // the stored parameters are deleted and the LUT reloads. Waiters therefore wake to state 1 with a null parameter.
        synchronized (photoParameterCache.lock) {
            photoParameterCache.generation.incrementAndGet();
            photoParameterCache.state = 1;
            photoParameterCache.key = "";
            photoParameterCache.parameterFile = null;
            PhotoParameterCache.deleteAll(ImageBackupUtils.appContext.getApplicationContext());
            AuthExecutor.notifyChanged();
            photoParameterCache.lock.notifyAll();
        }
        AppLog.logDebug("BkPhotoParameter", "state=DISABLED reason=device config reset");
        prefs.remove("server_picture_diff_portrait");
        // The enhance config is rebuilt with an empty config string and the current secondary
        // firmware version.
        EnhanceConfigManager.INSTANCE.updateConfig(ImageBackupUtils.appContext.getApplicationContext(), "", DeviceCache.getPref("device_allwinner_firmware_version"));
        DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.setFeature("");
        this.deviceConfigLiveData.setValue(deviceConfig);
    }

    /**
     * The flag z turns on throttling: a banner loaded less than two minutes ago is not requested
     * again.
     */
    public final void updateDeviceBanner(String str, boolean z, MemoryReminderHandler memoryReminderHandler) {
        if (!isCurrentSession(memoryReminderHandler)) {
            return;
        }
        if (z) {
            long lastUpdate = PrefsHolder.prefs.preferences.getLong("device_banner_update_time", 0L);
            // Example: a last update 90,000 ms ago gives 90000 <= 120000, so the call stops; with
            // no stored time the default 0 makes the difference huge and the request goes ahead.
            if (System.currentTimeMillis() - lastUpdate <= 120000L) {
                AppLog.logMessage("updateDeviceBanner: not need update");
                return;
            }
        }
        AppLog.logMessage("requestDeviceBanner start");
        String regionCode = ResourceManager.getRegionCode();
        int mode = AppInitializer.DEFAULT_MODE;
        // Results are moved to the main thread before the consumers run, since they may update
        // LiveData.
        Observable request = configApi().requestDeviceBanner(str, "home", regionCode).observeOn(AndroidSchedulers.mainThread());
        BagConsumer actionEvent = new BagConsumer((CompositeDisposable) memoryReminderHandler.buffer, 10);
        Observable eventTask = request.doOnSubscribe(actionEvent);
        // The result consumer gets the device type and mode 1, and the error consumer mode 0; both
        // also get the session so they can check whether it is still current.
        ConsumerObserver consumerObserver = new ConsumerObserver(new DeviceResultConsumer(this, memoryReminderHandler, str, 1), new ErrorConsumer(this, memoryReminderHandler, 0), Functions.EMPTY_ACTION);
        eventTask.subscribe(consumerObserver);
        // Added only to the shared container, not kept in the disposable field, so a new
        // loadDeviceConfig does not cancel it.
        this.disposables.add(consumerObserver);
    }

    @Override
    public final void onCleared() {
        // Requests are released before unregistering, so a bond event arriving in between can only
        // repeat the same release.
        releaseRequests();
        EventBus.getDefault().unregister(this);
        super.onCleared();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceBondStateChanged(BondStateChangeEvent mediaSelection) {
        // Losing the bond cancels every pending request and drops the session; a new bond needs a
        // fresh loadDeviceConfig.
        if (!mediaSelection.bonded) {
            releaseRequests();
        }
    }

    public final void updateDeviceConfig(String str, boolean z, MemoryReminderHandler memoryReminderHandler) {
        if (!isCurrentSession(memoryReminderHandler)) {
            return;
        }
        // The config request needs the firmware version, so it is skipped until that version is
        // stored for this device type.
        if (!isFirmwareReady(str)) {
            AppLog.logMessage("skip requestDeviceConfig, required firmware version is not ready");
            return;
        }
        if (z) {
            long lastUpdate = PrefsHolder.prefs.preferences.getLong("device_config_update_time", 0L);
            // Same two-minute throttle as the banner, measured from its own stored update time.
            if (System.currentTimeMillis() - lastUpdate <= 120000L) {
                AppLog.logMessage("updateDeviceConfig: not need update");
                return;
            }
        }
        AppLog.logMessage("requestDeviceConfig start");
        String deviceFirmwareVersion = DeviceCache.getPref("device_firmware_version");
        boolean empty = TextUtils.isEmpty(deviceFirmwareVersion);
        String allwinnerVersion = null;
        String[] parts;
        if (empty) {
            parts = null;
        } else {
            parts = deviceFirmwareVersion.split("-");
        }
        // The core version is the third dash-separated part of the firmware version.
        String coreVersion;
        // Example: a firmware version "a-b-c-d" splits into four parts and gives "c"; a version
        // with fewer than three parts, or an empty third part, sends null.
        if (parts == null || parts.length < 3 || TextUtils.isEmpty(coreVersion = parts[2])) {
            coreVersion = null;
        }
        String deviceAllwinnerFirmwareVersion = DeviceCache.getPref("device_allwinner_firmware_version");
        // An empty secondary firmware version is sent as null rather than an empty string.
        if (!TextUtils.isEmpty(deviceAllwinnerFirmwareVersion)) {
            allwinnerVersion = deviceAllwinnerFirmwareVersion;
        }
        int mode = AppInitializer.DEFAULT_MODE;
        Observable request = configApi().requestDeviceConfig(str, coreVersion, allwinnerVersion).observeOn(AndroidSchedulers.mainThread());
        BagConsumer actionEvent = new BagConsumer((CompositeDisposable) memoryReminderHandler.buffer, 10);
        Observable eventTask = request.doOnSubscribe(actionEvent);
        // The result consumer receives the secondary firmware version, not the device type, and
        // mode 2.
        ConsumerObserver consumerObserver = new ConsumerObserver(new DeviceResultConsumer(this, memoryReminderHandler, allwinnerVersion, 2), new ErrorConsumer(this, memoryReminderHandler, 1), Functions.EMPTY_ACTION);
        eventTask.subscribe(consumerObserver);
        this.disposables.add(consumerObserver);
    }

    /**
     * The device-config server's API (ConfigApiStores) on the AI config's base URL.
     */
    public static ConfigApiStores configApi() {
        // A new Retrofit client is built on each call, so a changed base URL in the AI config
        // takes effect on the next request.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.callFactory(new ObjectWrapper(true));
        builder.baseUrl(AiConfigHelper.getConfig().getBaseUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
        return builder.build().create(ConfigApiStores.class);
    }
}
