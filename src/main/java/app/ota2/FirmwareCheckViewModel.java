/*
 * Starts a firmware upgrade check for the cached device and decides which response still counts.
 * requestFirmwareCheck reads the device address and firmware versions from DeviceCache, cancels
 * every request id in pendingRequests, takes the next id from latestRequestId, and posts the
 * versions as JSON with an auth header. It hands the result to FirmwareCheckCallback on the main
 * thread, together with the id, the address and the BLE session id. isCurrentRequest tests such a
 * set of values against the latest id, the cancelled set, the currently cached address and the BLE
 * session. cancelRequest and the lifecycle hooks share the disposable, pending and cancelled
 * collections.
 */
package app.ota2;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.binding.AiConfigHelper;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.live.VersionedLiveData;
import app.web.ObjectWrapper;
import app.log.AppLog;
import app.viewmodel2.SessionViewModel;

import auth.AuthParams;
import auth.AuthManager;
import auth.SharedHolder;

import app.db.SerialExecutor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravelio.glasses.home.setting.firmware.api.CheckUpgradeApi;
import com.dravelio.glasses.home.setting.firmware.data.bean.FirmwareRequestInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FirmwareCheckViewModel extends SessionViewModel implements androidx.lifecycle.DefaultLifecycleObserver {

    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Disposables of in-flight checks, keyed by request id; cancelRequest removes and disposes an
     * entry.
     */
    public final ConcurrentHashMap<Long, Disposable> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Ids cancelled so far; a cancelled id fails isCurrentRequest even if its response still
     * arrives.
     */
    public final ConcurrentHashMap.KeySetView<Long, Boolean> cancelledRequests = ConcurrentHashMap.newKeySet();
    public final SerialExecutor requestExecutor = new SerialExecutor();
    public final VersionedLiveData firmwareResult = new VersionedLiveData();
    public final VersionedLiveData failureEvents = new VersionedLiveData();

    /**
     * Id of the newest check; it is incremented before use, so the first id is 1 and -1 is free to
     * mean that no request was made.
     */
    public long latestRequestId;

    /**
     * True only when the id is the newest one and not cancelled, both addresses are non-empty and
     * match after normalizing, and, while BLE is connected, the session id equals the current one.
     * When BLE is disconnected the session check is skipped, so a response for session 4 still
     * passes if BLE now reports session 7 but is not connected.
     */
    public static boolean isCurrentRequest(FirmwareCheckViewModel owner, long requestId, String deviceAddress, long sessionId) {
        AuthClock ble = BleSessionHolder.manager;
        long latest = owner.latestRequestId;
        boolean cancelled = owner.cancelledRequests.contains(requestId);
        String address = DeviceCache.getPref("device_address");
        boolean connected = ble.isConnected();
        long currentSession = ble.currentSessionId();
        return !cancelled
                && requestId == latest
                && !TextUtils.isEmpty(deviceAddress)
                && !TextUtils.isEmpty(address)
                && Objects.equals(normalizeAddress(deviceAddress), normalizeAddress(address))
                && (!connected || sessionId == currentSession);
    }

    /**
     * Null becomes empty; otherwise the address is trimmed and upper-cased with a fixed locale, so
     * " aa:bb " and "AA:BB" compare equal.
     */
    public static String normalizeAddress(String address) {
        return address == null ? "" : address.trim().toUpperCase(Locale.US);
    }

    /**
     * Marks the id cancelled before disposing, so a response already on its way is still rejected
     * by isCurrentRequest.
     */
    public final void cancelRequest(long requestId) {
        cancelledRequests.add(requestId);
        Disposable disposable = pendingRequests.remove(requestId);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Clears the published result only when it came from this id, leaving a newer result
        // untouched.
        FirmwareResult result = (FirmwareResult) firmwareResult.getValue();
        if (result != null && result.requestId == requestId) {
            firmwareResult.setValue(null);
        }
    }

    /**
     * Returns the new request id, or -1 when the built request reports itself invalid; in that
     * case no pending check is cancelled and latestRequestId is unchanged.
     */
    public final long requestFirmwareCheck() {
        String deviceAddress = DeviceCache.getPref("device_address");
        long bleSessionId = BleSessionHolder.manager.currentSessionId();
        String firmwareVersion = DeviceCache.getPref("device_firmware_version");
        String moy = DeviceCache.getPref("device_allwinner_firmware_version");
        if (TextUtils.isEmpty(moy)) {
            moy = "MOY";
        }
        String audio = DeviceCache.getPref("device_audio_firmware_version");
        // Null rather than empty, since Gson leaves null fields out of the JSON by default.
        if (TextUtils.isEmpty(audio)) {
            audio = null;
        }
        FirmwareRequestInfo requestData = new FirmwareRequestInfo(deviceAddress, firmwareVersion, moy, audio);
        if (requestData.isInvalid()) {
            AppLog.logTrace("checkFirmwareVersion skipped, empty request body");
            return -1L;
        }

        // Walks a copy of the keys because cancelRequest removes entries from the same map.
        for (Long oldRequest : new ArrayList<>(pendingRequests.keySet())) {
            if (oldRequest != null) {
                cancelRequest(oldRequest);
            }
        }
        // Incremented only after the old requests are cancelled, so any earlier id now fails the
        // latest-id check.
        long requestId = ++latestRequestId;
        AppLog.logMessage("checkFirmwareVersion, requestId=" + requestId
                + ", deviceAddress = " + deviceAddress
                + ", bleSessionId=" + bleSessionId
                + "; coreFirmwareVersion = " + firmwareVersion
                + "; visionFirmwareVersion = " + moy
                + "; audioFirmwareVersion = " + audio);
        String json = new Gson().toJson(requestData);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.callFactory(new ObjectWrapper(true));
        builder.baseUrl(AiConfigHelper.getConfig().getBaseUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
        CheckUpgradeApi api = builder.build().create(CheckUpgradeApi.class);
        AuthManager authManager = SharedHolder.instance;
        String token;
        // The auth header is read while holding the shared auth lock and is stamped with the
        // monotonic elapsed-realtime clock.
        synchronized (AuthParams.lock) {
            token = authManager.authStore.authHeader(SystemClock.elapsedRealtime());
        }
        // The call runs on the io scheduler and its result is delivered on the main thread; the
        // callback carries the address and session captured at the start so they can be compared
        // later.
        api.checkFirmwareVersion(token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FirmwareCheckCallback(this, requestId, deviceAddress, bleSessionId));
        return requestId;
    }

    @Override
    public final void onDestroy(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // CompositeDisposable.clear disposes every disposable it holds and leaves the container
        // usable.
        disposables.clear();
        pendingRequests.clear();
        cancelledRequests.clear();
    }

    @Override
    public final void onCleared() {
        disposables.clear();
        pendingRequests.clear();
        cancelledRequests.clear();
        super.onCleared();
    }
}
