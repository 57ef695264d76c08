/*
 * Gathers helpers for keeping the app running in the background and for handling device messages.
 * Static methods open brand-specific auto-start or battery pages and fall back to generic system
 * pages. Others pick a brand guide URL, track a pending local unbond address in preferences and
 * tear down a retained P2P connection. An instance serves as callback, response handler, payload
 * parser and response matcher at once, and the `kind` fixed at construction selects the branch
 * that `accept`, `handle` and `parse` take. The `getInstance` singleton uses kind 0. The unbond
 * lookups synchronize on the instance and compare addresses only after `normalizeAddress`.
 */
package app.keepalive;

import app.task.DispatchTask;
import app.binding.BleSessionHolder;
import app.command.Command;
import app.command.Packet;
import app.command.PacketType;
import app.command.ResponsePolicy;
import app.command.ResultCode;
import app.binding2.CallbackRunner;
import app.binding2.DeviceVolumeTask;
import app.binding2.BkDeviceStateManager;
import app.binding2.LogStorageRequest;
import app.prefs2.PrefsHolder;
import app.log.AppLog;
import app.p2p.NetworkBinder;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.p2p.WifiConnector;
import storage.KeyValueStore;
import app.protocol.PayloadBytes;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.dravelio.glasses.conn.callback.CRPDeviceStorageInfoCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVolumeCallback;
import com.dravelio.glasses.conn.callback.CRPVideoConfigCallback;
import com.dravelio.glasses.conn.protocol.bk.payload.BkBatteryPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkBindingPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkStorageInfoPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemInfoPayload;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.LogStorageAction;
import com.dravelio.glasses.conn.protos.StorageInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class implements four interfaces, and `kind` picks the behaviour of three of them; `matches`
 * ignores `kind` and behaves the same for every instance.
 */
public final class KeepAliveHelper implements app.func.Callback, app.parse.ResponseHandler, app.parse.PayloadParser, app.command.ResponseMatcher {
    /**
     * Volatile so that the unlocked first check in `getInstance` sees either null or a fully
     * constructed helper.
     */
    public static volatile KeepAliveHelper instance;
    /**
     * Kinds with their own branches are 6 in `accept`, 11 and 14 in `handle`, and 12, 13, 16 and
     * 17 in `parse`; any other value takes each method's default branch.
     */
    public final int kind;

    public KeepAliveHelper(int i) {
        this.kind = i;
    }

    /**
     * Launches an explicit vendor activity. Any exception from the launch, such as a missing
     * activity or a denied launch, is logged and replaced by the app-details page, so callers
     * never see the failure.
     */
    public static void openAutoStartPage(Context context, String packageName, String className) {
        AppLog.logMessage("showAutoStartActivity, activityPath = ".concat(className));
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            // Needed when the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logDebug("KeepAliveUtil", "跳转到自启动设置页面失败：" + e.getMessage());
            openAppDetailsSettings(context);
        }
    }

    /**
     * Same pattern as `openAutoStartPage`, but the fallback is the request to ignore battery
     * optimizations instead of app details.
     */
    public static void openPowerSavingPage(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logDebug("KeepAliveUtil", "跳转到省电设置页面失败:" + e.getMessage());
            openBatteryOptimizationSettings(context);
        }
    }

    /**
     * Strips ':' and '-', trims and upper-cases with Locale.US so the result does not depend on
     * the device locale. For example, "aa:bb-cc " becomes "AABBCC". Null or empty input gives "",
     * which callers treat as having no address.
     */
    public static String normalizeAddress(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US);
    }

    /**
     * Reads the stored address before removing it so that the log line can name what was cleared.
     * If nothing was stored, the log shows an empty address.
     */
    public static void clearLocalSystemUnbond(String reason) {
        KeyValueStore prefs = PrefsHolder.prefs;
        String address = prefs.preferences.getString("pending_local_system_unbond_address", "");
        prefs.remove("pending_local_system_unbond_address");
        text.StringUtils.appendAndLog(new StringBuilder("BtBondFlow localSystemUnbond clear reason=").append(reason).append(" address="), address);
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from both constructing one.
     */
    public static KeepAliveHelper getInstance() {
        if (instance == null) {
            synchronized (KeepAliveHelper.class) {
                if (instance == null) {
                    instance = new KeepAliveHelper(0);
                }
            }
        }
        return instance;
    }

    /**
     * Picks a guide page from one of three tables: "battery", "auto", or any other type. Each
     * table checks brands in its own order and returns the first hit, with a catch-all page when
     * none match. The same brand page is reached with a different page index depending on the
     * table. Calling this with a null type throws, because `type.equals` is called on it.
     */
    public static String getBrandGuideUrl(String type) {
        text.StringUtils.appendAndLog(new StringBuilder("current brand === "), Build.BRAND);
        // Every non-battery type enters here; "auto" is split off inside, so any unknown type
        // string uses the general table below it.
        if (!type.equals("battery")) {
            if (!type.equals("auto")) {
                if (!AppUtils.isBrand("huawei") && !"Honor".equals(AppUtils.getBrandName())) {
                    if (!AppUtils.isBrand("oppo") && !AppUtils.isBrand("oneplus")) {
                        if (!AppUtils.isBrand("vivo") && !"Iqoo".equals(AppUtils.getBrandName())) {
                            if (AppUtils.isBrand("samsung")) {
                                return "https://guide.vendor.example/v2/sanxing.html?page=1";
                            }
                            if (!AppUtils.isBrand("xiaomi") && !"RedMI".equals(AppUtils.getBrandName())) {
                                return "https://guide.vendor.example/v2/others.html?page=1";
                            }
                            return "https://guide.vendor.example/v2/xiaomi.html?page=2";
                        }
                        return "https://guide.vendor.example/v2/vivo.html?page=2";
                    }
                    return "https://guide.vendor.example/v2/oppo.html?page=1";
                }
                return "https://guide.vendor.example/v2/huawei.html?page=2";
            }
            // The auto-start table adds a check the general table lacks and drops one it has;
            // unmatched brands get the catch-all page with index 0.
            if (!AppUtils.isBrand("huawei") && !"Honor".equals(AppUtils.getBrandName())) {
                if (!AppUtils.isBrand("oppo") && !AppUtils.isBrand("oneplus")) {
                    if (!AppUtils.isBrand("vivo") && !"Iqoo".equals(AppUtils.getBrandName())) {
                        if (!AppUtils.isBrand("xiaomi") && !"RedMI".equals(AppUtils.getBrandName())) {
                            if (AppUtils.isBrand("lenovo")) {
                                return "https://guide.vendor.example/v2/lianxiang.html?page=1";
                            }
                            return "https://guide.vendor.example/v2/others.html?page=0";
                        }
                        return "https://guide.vendor.example/v2/xiaomi.html?page=0";
                    }
                    return "https://guide.vendor.example/v2/vivo.html?page=0";
                }
                return "https://guide.vendor.example/v2/oppo.html?page=0";
            }
            return "https://guide.vendor.example/v2/huawei.html?page=1";
        }
        // In the "battery" table the samsung check comes first, before the other branches.
        if (AppUtils.isBrand("samsung")) {
            return "https://guide.vendor.example/v2/sanxing.html?page=0";
        }
        // After the first battery check, only three more brand checks follow. Any brand not
        // matched, including ones listed only in the other tables, gets the page at the end with
        // index 0.
        if (!AppUtils.isBrand("vivo") && !"Iqoo".equals(AppUtils.getBrandName())) {
            if (!AppUtils.isBrand("xiaomi") && !"RedMI".equals(AppUtils.getBrandName())) {
                if (AppUtils.isBrand("lenovo")) {
                    return "https://guide.vendor.example/v2/lianxiang.html?page=0";
                }
                return "https://guide.vendor.example/v2/huawei.html?page=0";
            }
            return "https://guide.vendor.example/v2/xiaomi.html?page=1";
        }
        return "https://guide.vendor.example/v2/vivo.html?page=1";
    }

    /**
     * Picks a vendor auto-start screen by brand and returns after the first match, so the order of
     * the checks decides which page a device sees. The permission state is computed only for the
     * log line and does not change which page opens.
     */
    public static void goToAutoStartSettings(Context context) {
        // On Android Q and later, the background state is an app-op check that compares the mode
        // with 0; earlier versions read a system setting that defaults to 0, so an absent setting
        // logs false.
        AppLog.logDebug("KeepAliveUtil", new StringBuilder("goAutoStart, isAutoStartPermissionGranted = ").append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ((AppOpsManager) app.util4.ImageBackupUtils.appContext.getApplicationContext().getSystemService("appops")).unsafeCheckOpNoThrow("android:run_any_in_background", android.os.Process.myUid(), app.util4.ImageBackupUtils.appContext.getApplicationContext().getPackageName()) == 0 : Settings.System.getInt(app.util4.ImageBackupUtils.appContext.getApplicationContext().getContentResolver(), "dummy_auto_start_permission", 0) == 1).toString());
        if (AppUtils.isBrand("huawei")) {
            openAutoStartPage(context, "com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
            return;
        }
        if ("Honor".equals(AppUtils.getBrandName())) {
            openAutoStartPage(context, "com.hihonor.systemmanager", "com.hihonor.systemmanager.power.ui.DetailOfSoftConsumptionActivity");
            return;
        }
        if (AppUtils.isBrand("xiaomi")) {
            openAutoStartPage(context, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            return;
        }
        if (AppUtils.isBrand("oppo")) {
            openAutoStartPage(context, "com.coloros.safecenter", "com.coloros.safecenter.startupapp.view.StartupAppListActivity");
            return;
        }
        if (AppUtils.isBrand("oneplus")) {
            openAutoStartPage(context, "com.oplus.battery", "com.oplus.startupapp.view.StartupAppListActivity");
            return;
        }
        if (AppUtils.isBrand("vivo")) {
            openAutoStartPage(context, "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            return;
        }
        if (AppUtils.isBrand("samsung")) {
            openAutoStartPage(context, "com.samsung.android.sm_cn", "com.samsung.android.sm.bgmgmt.ui.BgMgmtSettingsDetailActivity");
            return;
        }
        // When no check above matches, only a device whose brand is google gets
        // the SubSettings page; all others get app details.
        if (AppUtils.isBrand("google")) {
            openAutoStartPage(context, "com.android.settings", "com.android.settings.SubSettings");
        } else {
            openAppDetailsSettings(context);
        }
    }

    /**
     * Chooses a battery or power page by brand. Every vendor page goes through
     * `openPowerSavingPage`, so a failed launch falls back to the battery-optimization request.
     */
    public static void goToBatterySettings(Context context) {
        if (AppUtils.isBrand("huawei")) {
            openPowerSavingPage(context, "com.android.settings", "com.android.settings.Settings$HighPowerApplicationsActivity");
            return;
        }
        // A device whose brand name matches here skips every later check and opens the same
        // high-power page as the first branch, at the end of the method.
        if (!"Honor".equals(AppUtils.getBrandName())) {
            if (AppUtils.isBrand("oppo")) {
                openPowerSavingPage(context, "com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerControlActivity");
                return;
            }
            if (AppUtils.isBrand("oneplus")) {
                openPowerSavingPage(context, "com.oplus.battery", "com.oplus.powermanager.fuelgaue.PowerControlActivity");
                return;
            }
            if (AppUtils.isBrand("vivo")) {
                openPowerSavingPage(context, "com.iqoo.powersaving", "com.iqoo.powersaving.activity.ExcessivePowerDescriptionActivity");
                return;
            } else {
                // SubSettings is used for a samsung or a google brand; everything else
                // goes to the battery-optimization request.
                if (!AppUtils.isBrand("samsung") && !AppUtils.isBrand("google")) {
                    openBatteryOptimizationSettings(context);
                    return;
                }
                openPowerSavingPage(context, "com.android.settings", "com.android.settings.SubSettings");
                return;
            }
        }
        // Reached only when the brand-name check above matched.
        openPowerSavingPage(context, "com.android.settings", "com.android.settings.Settings$HighPowerApplicationsActivity");
    }

    /**
     * Last-resort page shared by several paths. A failure here is only logged, because no further
     * fallback exists.
     */
    public static void openAppDetailsSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logDebug("KeepAliveUtil", "降级跳转到应用设置页面失败:" + e.getMessage());
        }
    }

    /**
     * A missing PowerManager yields false, so callers treat the app as still subject to battery
     * optimization.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return false;
    }

    // Takes the pending P2P session (or looks one up), cleans it up and resets the OTA state.
    public static WifiConnector releaseP2pSession() {
        WifiConnector session = null;
        try {
            WifiConnector pending;
            // Taking and clearing the retained field happen under the NetworkBinder class lock, so
            // two callers cannot both take the same connection. When the field is already empty,
            // it falls back to the lookup method.
            synchronized (NetworkBinder.class) {
                pending = NetworkBinder.retainedConnection;
                if (pending != null) {
                    NetworkBinder.retainedConnection = null;
                } else {
                    pending = NetworkBinder.getRetainedConnection();
                }
            }
            session = pending;
            // The cleanup call receives whatever was found, which may be null.
            NetworkBinder.clearRetainedConnection(session);
        } catch (RuntimeException e) {
            AppLog.logWarnDefault("BK imaging OTA P2P cleanup lookup failed: " + e.getMessage());
        }
        // The live URL, the Wi-Fi config and the connect type are reset on every call, whether or
        // not a connection was found.
        P2pAddressSession state = SessionHolder.SESSION;
        state.clearLiveUrl();
        state.clearWifiConfig();
        NetworkBinder.setWifiConnectType(0);
        return session;
    }

    public static void openBatteryOptimizationSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logDebug("KeepAliveUtil", "降级打开忽略电量优化失败:" + e.getMessage());
        }
    }

    /**
     * Kind 6 advances the BLE session manager on each emission. Every other kind treats the value
     * as an error and reports it to RxJavaPlugins, which means a value that is not a Throwable
     * fails the cast.
     */
    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 6:
                BleSessionHolder.manager.onTick();
                break;
            default:
                io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(new io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException((Throwable) value));
                break;
        }
    }

    /**
     * Decides whether a packet answers a command. Only RESPONSE packets paired with a non-null
     * command can match, and there are three cases. The generic result packet (model 255, feature
     * 0) matches unless it is a success and the command's policy is not MY_COMMAND_RESULT, so
     * failures match any command. Commands that carry a response handler are matched as
     * log-storage requests. All others must agree on model and feature.
     */
    @Override
    public final boolean matches(Packet packet, Command command) {
        if (command != null && packet.getType() == PacketType.RESPONSE) {
            if (packet.getModel() == 255 && packet.getFeature() == 0) {
                if (command.getResponsePolicy() != ResponsePolicy.MY_COMMAND_RESULT && packet.getResult() == ResultCode.SUCCESS) {
                    return false;
                }
            } else if (command.getResponseHandler() != null) {
                LogStorageRequest request = (LogStorageRequest) command.getResponseHandler();
                if (packet.getModel() != 255 || packet.getFeature() != 7) {
                    return false;
                }
                byte[] payload = packet.getPayload();
                // An empty or missing payload skips every check below and matches.
                if (payload != null && payload.length != 0) {
                    int reply = payload[0] & 0xff;
                    LogStorageAction action = request.action;
                    // The first byte must equal the request's action number with the REPLY bits
                    // OR-ed in, so a reply to a different action is rejected.
                    if (reply != (action.getNumber() | LogStorageAction.REPLY.getNumber())) {
                        return false;
                    }
                    // on success the reply must echo the request's id (and offset for reads)
                    if (payload.length < 2 || payload[1] == 0) {
                        LogStorageAction readAction = LogStorageAction.READ;
                        long id = request.requestId;
                        // READ needs at least 10 bytes, with the request id at offset 2 and the
                        // payload size at offset 6, each read as an unsigned 32-bit value. FINISH
                        // and CANCEL need at least 6 bytes with the id at offset 2. A shorter
                        // payload, or any other action, is not checked further and matches. For
                        // example, an 8-byte READ reply falls to the second arm, which is false
                        // for READ, so it is accepted.
                        if (action == readAction && payload.length >= 10
                                ? PayloadBytes.readUInt32(2, payload) != id || PayloadBytes.readUInt32(6, payload) != request.payloadSize
                                : (action == LogStorageAction.FINISH || action == LogStorageAction.CANCEL)
                                && payload.length >= 6 && PayloadBytes.readUInt32(2, payload) != id) {
                            return false;
                        }
                    }
                }
            } else if (command.getModel() < 0 || command.getFeature() < 0 || command.getModel() != packet.getModel()
                    || command.getFeature() != packet.getFeature()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the stored unbond record only when both sides normalize to the same text, so "aa:bb"
     * matches "AABB". `getPendingUnbondAddress` may already have cleared an invalid record, and in
     * that case this does nothing.
     */
    public final synchronized void clearPendingUnbondIfMatches(String address, String reason) {
        String pendingUnbondAddress = getPendingUnbondAddress();
        if (pendingUnbondAddress != null && TextUtils.equals(normalizeAddress(pendingUnbondAddress), normalizeAddress(address))) {
            clearLocalSystemUnbond(reason);
        }
    }

    @Override
    public final void handle(BkDeviceStateManager stateManager, Command command, Object value) {
        switch (this.kind) {
            case 11: {
                BkStorageInfoPayload payload = (BkStorageInfoPayload) value;
                if (payload != null) {
                    long total = payload.getTotal();
                    long available = payload.getAvailable();
                    StorageInfo.StorageState state;
                    // critical at 50 MB or less, warning at 10% or less of the total
                    if (available <= 52428800L) {
                        state = StorageInfo.StorageState.StateCritical;
                    } else if (total > 0L && available * 100L <= total * 10L) {
                        state = StorageInfo.StorageState.StateWarning;
                    } else {
                        state = StorageInfo.StorageState.StateNormal;
                    }
                    AppLog.logInfoDefault("bk storage info: total=" + payload.getTotal() + ", used=" + payload.getUsed()
                            + ", available=" + payload.getAvailable() + ", state=" + state);
                    StorageInfo info = StorageInfo.newBuilder().setState(state).build();
                    // The state is computed and logged even when no callback is found; in that
                    // case nothing is delivered.
                    CRPDeviceStorageInfoCallback callback = (CRPDeviceStorageInfoCallback) BkDeviceStateManager.findCallback(command,
                            CRPDeviceStorageInfoCallback.class, "storage info");
                    if (callback != null) {
                        Runnable task = () -> callback.onDeviceStorageInfoState(info);
                        // The callback runs through `runSafely` under a label naming the source.
                        CallbackRunner.runSafely(task, "bkStorageInfo");
                    }
                }
                return;
            }
            // Clamps the raw volume to the range 0 to 15 and logs a warning only when clamping
            // changed it. For example, raw 20 becomes 15 and raw -3 becomes 0, while raw 7 passes
            // through without a log.
            case 14: {
                Integer volume = (Integer) value;
                if (volume != null) {
                    CRPDeviceVolumeCallback callback = (CRPDeviceVolumeCallback) BkDeviceStateManager.findCallback(command,
                            CRPDeviceVolumeCallback.class, "device volume");
                    if (callback != null) {
                        int raw = volume;
                        int normalized;
                        if (raw < 0) {
                            normalized = 0;
                        } else {
                            normalized = 15;
                            if (raw <= 15) {
                                normalized = raw;
                            }
                        }
                        if (normalized != raw) {
                            AppLog.logWarnDefault("bk device volume out of range: raw=" + raw + ", normalized=" + normalized);
                        }
                        DeviceVolumeTask task = new DeviceVolumeTask(callback, normalized, 0);
                        CallbackRunner.runSafely(task, "bkDeviceVolume");
                    }
                }
                return;
            }
            // Any kind other than 11 or 14 treats the value as a media-parameter payload. The
            // config carries fps 0 and the payload's video time as its maximum duration.
            default: {
                BkMediaParamPayload payload = (BkMediaParamPayload) value;
                if (payload != null) {
                    VideoConfig config = VideoConfig.newBuilder().setFps(0).setMaxDuration(payload.getVideoTime())
                            .build();
                    CRPVideoConfigCallback callback = (CRPVideoConfigCallback) BkDeviceStateManager.findCallback(command,
                            CRPVideoConfigCallback.class, "video config");
                    if (callback != null) {
                        DispatchTask task = new DispatchTask(28, callback, config, false);
                        CallbackRunner.runSafely(task, "bkVideoConfig");
                    }
                }
                return;
            }
        }
    }

    @Override
    public final Object parse(byte[] bytes) throws app.parse.PayloadException {
        switch (this.kind) {
            case 12:
                try {
                    return BkBatteryPayload.parse(bytes);
                } catch (JSONException e) {
                    throw new app.parse.PayloadException("battery json invalid", e);
                }
            case 13:
                return BkBindingPayload.parseResult(bytes);
            case 16:
                try {
                    return BkMediaParamPayload.parseWithSize(bytes);
                } catch (JSONException e) {
                    throw new app.parse.PayloadException("media dimensions json invalid", e);
                }
            case 17:
                // The reminder list must hold at most 30 entries, and `count` must equal the array
                // length. For example, {"count":2,"timestamps":[60,120]} passes, while [60,90]
                // fails because 90 is not a whole minute. A count of 0 with an empty array gives
                // an empty list.
                if (bytes != null && bytes.length != 0) {
                    try {
                        JSONObject object = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                        int count = object.getInt("count");
                        JSONArray timestamps = object.getJSONArray("timestamps");
                        if (count < 0 || count > 30 || count != timestamps.length()) {
                            throw new app.parse.PayloadException("ai memory reminder count invalid");
                        }
                        GallaLinReminderList.Builder builder = GallaLinReminderList.newBuilder().setCount(count);
                        HashSet<Long> seen = new HashSet<>();
                        for (int index = 0; index < timestamps.length(); index++) {
                            long timestamp = timestamps.getLong(index);
                            // positive, fits in 32 bits, whole minutes, no duplicates
                            if (timestamp <= 0 || timestamp > 4294967295L || timestamp % 60 != 0 || !seen.add(timestamp)) {
                                throw new app.parse.PayloadException("ai memory reminder timestamp invalid");
                            }
                            // The range check above caps values at 2^32-1, and the int cast keeps
                            // the low 32 bits, so values above Integer.MAX_VALUE are stored as
                            // negative ints with the same bit pattern.
                            builder.addTimestamps((int) timestamp);
                        }
                        return builder.build();
                    } catch (JSONException e) {
                        throw new app.parse.PayloadException("ai memory reminder list json invalid", e);
                    }
                }
                throw new app.parse.PayloadException("ai memory reminder list payload is empty");
            default: {
                // Every kind without its own case is parsed as system info, and the result is
                // returned only when the device id read succeeds.
                BkSystemInfoPayload payload = app.parse.Commands.parseSystemInfo(bytes);
                try {
                    // reading the device id checks that it is present
                    payload.getDeviceId();
                    return payload;
                } catch (JSONException e) {
                    throw new app.parse.PayloadException("device id missing", e);
                }
            }
        }
    }

    /**
     * Returns the stored address trimmed, or null when nothing usable is stored. A value made only
     * of separators, such as ":-:", is not empty but normalizes to "", so the record is cleared
     * with reason invalid_record before null is returned. The null check covers a stored null
     * value.
     */
    public final synchronized String getPendingUnbondAddress() {
        String address = PrefsHolder.prefs.preferences.getString("pending_local_system_unbond_address", "");
        if (address == null) {
            address = "";
        } else {
            address = address.trim();
        }
        if (TextUtils.isEmpty(normalizeAddress(address))) {
            if (!TextUtils.isEmpty(address)) {
                clearLocalSystemUnbond("invalid_record");
            }
            return null;
        }
        return address;
    }

    /**
     * A null or empty argument normalizes to "", while any address this method compares against
     * normalizes to non-empty text, so it returns false. It returns true only when both addresses
     * normalize to the same text.
     */
    public final synchronized boolean isPendingUnbondAddress(String address) {
        String pendingUnbondAddress = getPendingUnbondAddress();
        if (pendingUnbondAddress == null || !TextUtils.equals(normalizeAddress(pendingUnbondAddress), normalizeAddress(address))) {
            return false;
        }
        return true;
    }
}
