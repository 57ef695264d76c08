/*
 * Runs one of several deferred jobs, chosen by the integer kind fixed in the constructor, and
 * casts the four Object fields back to the types that job expects. The same field holds different
 * inputs from one kind to the next. The jobs cover an auth token request reported to a listener,
 * and reminder speech text with a translated prefix posted to the main thread. They also continue
 * a Bluetooth bond flow and run a TTS batch fallback. Device config and banner work checks the
 * session between steps and writes LiveData, Room tables and a timestamp preference. Other kinds
 * refresh media lists after an enhanced image replaces its source, update a memory record, publish
 * an image to the gallery, place a popup, or report that a download finished.
 */
package auth;


import io.reactivex.rxjava3.core.Completable;


import gallalin.AppExecutors;
import gallalin.MemoryUtils;

import app.util3.AppUtils;


import app.binding.AuthClock;
import app.binding.DeviceCache;
import app.binding.PairingCommandCallback;

import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;



import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.base.db.bean.DeviceConfig;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.media.CacheStamp;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.MediaPathCache;
import com.dravelio.glasses.home.media.MediaTaskCallback;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.stabilize.StabilizeJob;
import com.dravelio.glasses.home.media.utils.ImageInterpolationGalleryCommitter;
import com.dravelio.glasses.users.guide.data.bean.DeviceBannerBean;
import com.dravelio.glasses.users.guide.data.bean.DeviceConfigBean;

import app.callback.DispatchTask;
import app.callback.MultiCallback;


import app.db.dao.ProviderHolder;
import app.db.dao.BatchCallback;
import app.db.dao.BondFlowManager;
import app.db.dao.DbCallable;
import app.db.dao.MemoryReminderHandler;
import app.db.dao.RecordInsertAdapter;
import app.db.dao.RecordStatementAdapter;
import app.db.dao.DeviceConfigDaoImpl;

import app.bridge3.CallbackHub;


import app.tasks.CheckConnectedTask;

import device.config.DeviceConfigViewModel;
import device.config.DeviceResultConsumer;


import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.disposables.CompositeDisposable;


import ftp.download.DownloadSession;
import ftp.download.MediaFileDownloader;

import app.enhance.EnhanceConfigManager;
import app.enhance.ImageEnhanceRouter;
import app.enhance.PhotoParameterCache;


import gyroconfig.ConfigSyncHelper;

import app.background.MediaBatchProcessor;

import db.migrations.MigrationConstants;

import app.home.HomeViewModel;
import app.home.InterpolateListener;

import hooks.BagConsumer;

import json.JsonUtils;


import app.log.AppLog;

import app.avi.util.CommonHelpers;

import lut.AuthExecutor;
import lut.SyncLogTask;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;


import app.rx.CallbackObserver;

import app.bridge2.BtPairControllerRegistry;

import app.db.PooledQuery;
import androidx.room.SharedSQLiteStatement;

import app.task.CallbackAdapter;

import app.prefs2.PrefsHolder;


import app.reminder.ReminderSpeechCallback;
import app.reminder.StateNames;
import app.reminder.TtsBatchCompleteTask;

import io.reactivex.rxjava3.core.Scheduler;


import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Single;

import androidx.sqlite.db.SupportSQLiteStatement;

import records.RecordRequest;



import app.media.tasks.SessionTask;


import app.util4.ImageBackupUtils;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Runnable that performs one of several deferred jobs, selected by {@link #kind}.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Chooses the branch of run(); any value without its own case, including 18 from the download
     * constructor, runs the default branch.
     */
    public final int kind;
    /**
     * Holds the job's main object (a manager, view model, listener, view or stamp); its type
     * depends on kind, and run() casts it without checking.
     */
    public final Object owner;
    /**
     * Holds the job's main input; for kind 1 this is the text to speak, for kind 12 the session,
     * and for kind 16 the gallery publisher.
     */
    public final Object payload;
    /**
     * Holds a callback, flag, counter or target path, depending on kind.
     */
    public final Object extra;
    /**
     * Mostly a string key such as a user id, language, path or firmware type, but for kinds 3 and
     * 17 it holds a BluetoothDevice and a PopupWindow.
     */
    public final Object label;

    /**
     * Builds the download-finished job; kind 18 has no case label, so run() handles it in the
     * default branch, where files must be non-null because its size is logged.
     */
    public BackgroundTask(MediaFileDownloader downloader, DownloadSession session,
                          ArrayList files, String callbackSessionId) {
        this.kind = 18;
        this.owner = downloader;
        this.payload = session;
        this.extra = files;
        this.label = callbackSessionId;
    }

    /**
     * Takes label before extra; the constructor below takes label before payload, so a caller must
     * match the order of the overload it picks.
     */
    public BackgroundTask(Object owner, Object payload, Object label, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.label = label;
        this.extra = extra;
    }

    /**
     * Same fields as the overload above, but the second argument is the label string and the third
     * is the payload.
     */
    public BackgroundTask(Object owner, String label, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.label = label;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Builds kind 1: the source language goes into owner and the target language into label, and
     * the case compares the two to decide whether to translate.
     */
    public BackgroundTask(String targetLang, String sourceLang, String text, ReminderSpeechCallback callback) {
        this.kind = 1;
        this.label = targetLang;
        this.owner = sourceLang;
        this.payload = text;
        this.extra = callback;
    }

    @Override
    public void run() {
        // Each case casts the fields to the types its caller was expected to pass; a mismatched
        // caller fails with ClassCastException at the first cast.
        switch (this.kind) {
            case 0: {
                AuthManager auth = (AuthManager) this.owner;
                AuthRequest request = (AuthRequest) this.payload;
                String userId = (String) this.label;
                StateListener listener = (StateListener) this.extra;
                String field = userId;
                // A non-null user id marks the request as a background one; a null id runs it in
                // the foreground.
                boolean inBackground = field != null;
                boolean success;
                // A runtime failure records the reason AUTH_INTERNAL on the request and then
                // reports false, so the listener still gets called.
                try {
                    success = auth.acquireToken(request, field, inBackground);
                } catch (RuntimeException e) {
                    auth.setFailureReason(request, "AUTH_INTERNAL");
                    success = false;
                }
                listener.onStateChanged(success);
                return;
            }
            case 1: {
                // The captured adapter's target does the prefix translation further down; the text
                // starts as the localized resource string.
                CallbackAdapter prefixProvider = AppExecutors.prefixProvider;
                String provider = MemoryUtils.getLocalizedString(R.string.ai_memory_prefix);
                String targetLang = (String) this.label;
                if (!TextUtils.isEmpty(targetLang)) {
                    // Normalizes the language tag, for example " zh_CN " becomes "zh-CN" and then
                    // "zh-cn" in lower case.
                    String normalized = targetLang.trim().replace('_', '-');
                    String lower = normalized.toLowerCase(Locale.ROOT);
                    // English targets such as "en-us" keep the resource prefix and skip both the
                    // cache and the translation.
                    boolean isEnglish = lower.startsWith("en-");
                    // Only a missing or default prefix is replaced by a translated one
                    if (!isEnglish && (TextUtils.isEmpty(provider)
                            || provider.trim().equals(CallbackAdapter.getLocalizedString()))) {
                        // Uses the same trim, dash and lower-case rule for the key, so "zh_CN" and
                        // "zh-cn" share the entry "ai_memory_reminder_prefix_zh-cn".
                        String key = "ai_memory_reminder_prefix_" + targetLang.trim().replace('_', '-').toLowerCase(Locale.ROOT);
                        storage.KeyValueStore prefs = PrefsHolder.prefs;
                        // An empty default means no cached prefix, which sends control to the
                        // translation branch below.
                        String cached = prefs.preferences.getString(key, "");
                        if (!TextUtils.isEmpty(cached)) {
                            provider = cached;
                        } else {
                            // Always translates the base string from en-US, whatever the localized
                            // prefix was, so the cached value is built from the same source for
                            // every language.
                            String baseValue = CallbackAdapter.getLocalizedString();
                            try {
                                String translated = ((MultiCallback) prefixProvider.target).translateText(
                                        baseValue,
                                        "en-US",
                                        targetLang);
                                // Only a non-empty result is trimmed, used and stored; an empty
                                // result leaves the prefix untranslated and uncached, so the next
                                // reminder tries again.
                                if (!TextUtils.isEmpty(translated)) {
                                    provider = translated.trim();
                                    prefs.putString(key, provider);
                                }
                            } catch (Exception e) {
                                // On failure the prefix stays as it was and nothing is cached.
                                AppLog.logWarn("AiMemoryPrefixProvider", "translate prefix failed: " + e.getMessage());
                            }
                        }
                    }
                }

                String translated = null;
                String original = (String) this.payload;
                // Translates only when the text, both languages are present and the languages
                // differ as exact strings; "en_US" and "en-US" count as different here.
                boolean needTranslate = !TextUtils.isEmpty(original)
                        && !TextUtils.isEmpty((String) this.owner)
                        && !TextUtils.isEmpty(targetLang)
                        && !((String) this.owner).equals(targetLang);
                if (needTranslate) {
                    try {
                        // Runs on the current thread, so this job has to be run off the main
                        // thread for the blocking translation calls.
                        translated = AppExecutors.translator.translateText(
                                original,
                                (String) this.owner,
                                targetLang);
                    } catch (Exception e) {
                        AppLog.logWarn("GallaLinReminderSpeech", "translate failed: " + e.getMessage());
                    }
                }

                // Falls back to the original text when translation was skipped, failed or returned
                // empty.
                String speak = !TextUtils.isEmpty(translated) ? translated : original;
                // Hands the prefix and the spoken text to the callback on the main handler, which
                // keeps the callback off this worker thread.
                AppExecutors.mainHandler.post(new DispatchTask((ReminderSpeechCallback) this.extra, provider, speak, 3));
                return;
            }
            case 3: {
                PairingCommandCallback cb = (PairingCommandCallback) this.owner;
                BindingStatus flow = (BindingStatus) this.payload;
                AtomicBoolean prepareDone = (AtomicBoolean) this.extra;
                // The flow and the prepare flag both go to claimFlow; a false result ends the job
                // without logging or failing the flow.
                boolean completed = cb.owner.claimFlow(flow, prepareDone);
                if (!completed) {
                    return;
                }
                BondFlowManager pool = SharedPools.POOL;
                // A flow that is no longer the pool's current one is only logged as stale, so a
                // late success from an old attempt can't start a bond.
                if (!pool.isCurrentFlow(flow)) {
                    pool.logStaleEvent(flow, "prepare_bt_pairing_success");
                    return;
                }
                // Both addresses are normalized before comparing, so only a real change of the
                // saved device fails the flow, not a format difference.
                String prepareAddr = AuthClock.normalizeAddress(flow.address);
                String nowAddr = AuthClock.normalizeAddress(DeviceCache.getPref("device_address"));
                if (!TextUtils.equals(prepareAddr, nowAddr)) {
                    BtPairControllerRegistry.instance.failFlow(flow, "device_changed_after_prepare");
                    return;
                }
                // Permission is checked again after prepare, because it can be revoked while
                // prepare runs; losing it fails the flow instead of calling createBond.
                if (!AuthClock.hasConnectPermission()) {
                    BtPairControllerRegistry.instance.failFlow(flow, "bluetooth_connect_permission_denied_after_prepare");
                    return;
                }
                String flowId = flow.flowId;
                AppLog.logMessage("BtBondFlow prepareBtPairing success flowId=" + flowId + " address=" + flow.address);
                // The device to bond is carried in label; if the bond can't start, it is only
                // logged here and failFlow is not called.
                if (!BtPairControllerRegistry.instance.createBond(flow, (BluetoothDevice) this.label)) {
                    AppLog.logWarnDefault("BtBondFlow pairing final result=FAILED flowId=" + flowId + " reason=CREATE_BOND_NOT_STARTED");
                }
                return;
            }
            case 6: {
                BatchCallback holder = (BatchCallback) this.owner;
                app.reminder.DispatchTask completion = (app.reminder.DispatchTask) this.extra;
                // Wraps the holder and the caller's completion so the device fallback can report
                // the end of the batch through one task.
                TtsBatchCompleteTask onComplete = new TtsBatchCompleteTask(holder, completion, 0);
                SessionTask tasks = (SessionTask) this.payload;
                String batchId = (String) this.label;
                // Takes the processor from the holder; the tasks and batch id are passed through
                // unchanged.
                MediaBatchProcessor.runDeviceFallback(holder.processor, tasks, batchId, onComplete);
                return;
            }
            case 7: {
                InterpolateListener listener = (InterpolateListener) this.owner;
                CacheStamp stamp = (CacheStamp) this.payload;
                String sourcePath = (String) this.label;
                String targetPath = (String) this.extra;
                // A stamp that is no longer current means a newer enhancement has replaced this
                // one, so the UI is left alone.
                if (!stamp.isUpToDate()) {
                    return;
                }
                HomeViewModel vm = (HomeViewModel) listener.owner;
                List currentItems = (List) vm.mediaItems.getValue();
                // The resolver returns the same list instance when no path changed, so the
                // identity test decides whether LiveData gets a new value.
                List switchedItems = MediaPathCache.INSTANCE.resolveListPaths(currentItems);
                if (switchedItems != currentItems) {
                    vm.mediaItems.setValue(switchedItems);
                    // Only the main list switch is logged; the filtered list below is updated
                    // without a log line.
                    StateNames.logFourPartsAndTag("uiPathSwitched: ", sourcePath, " -> ", targetPath, vm.tag);
                }
                List currentFiltered = (List) vm.filterItems.getValue();
                List switchedFiltered = MediaPathCache.INSTANCE.resolveListPaths(currentFiltered);
                if (switchedFiltered != currentFiltered) {
                    vm.filterItems.setValue(switchedFiltered);
                }
                // A null result, for example when the LiveData held no list yet, leaves the
                // earlier list in place for the checks below.
                if (switchedItems != null) {
                    currentItems = switchedItems;
                }
                // If the enhanced file already shows in the list, it is removed from the pending
                // set, so a later miss can trigger a new scan.
                if (HomeViewModel.containsItem(targetPath, currentItems)) {
                    synchronized (vm.pendingPaths) {
                        vm.pendingPaths.remove(targetPath);
                    }
                } else if (!HomeViewModel.containsItem(sourcePath, currentItems)) {
                    // The target must exist as a regular file, otherwise a scan could not find it.
                    if (!TextUtils.isEmpty(targetPath) && new File(targetPath).isFile()) {
                        synchronized (vm.pendingPaths) {
                            // A false result from add means this path is already waiting for a
                            // scan, so duplicate events don't start a second one.
                            if (!vm.pendingPaths.add(targetPath)) {
                                return;
                            }
                        }
                        StateNames.logFourPartsAndTag("event=enhanced_image_refresh,reason=target_missing_in_list,source=", sourcePath, ",target=", targetPath, vm.tag);
                        // Requests a local rescan so the new file enters the list; the path stays
                        // pending until a later run finds it and removes it.
                        vm.requestLocalScan(true);
                    }
                }
                return;
            }
            case 8: {
                DeviceConfigViewModel vm = (DeviceConfigViewModel) this.owner;
                List list = (List) this.payload;
                String deviceName = (String) this.label;
                MemoryReminderHandler session = (MemoryReminderHandler) this.extra;
                AppLog.logMessage("request deviceBannerDao : " + list);
                // Only a non-empty cached list replaces the LiveData, so a null or empty read
                // keeps what is already shown.
                if (list != null && !list.isEmpty()) {
                    vm.deviceBannerLiveData.setValue(list);
                }
                // The banner update is always requested after the cache read, with true passed
                // along with the device name and session.
                vm.updateDeviceBanner(deviceName, true, session);
                return;
            }
            case 9: {
                DeviceConfigViewModel vm = (DeviceConfigViewModel) this.owner;
                DeviceConfig deviceConfigDb = (DeviceConfig) this.payload;
                String deviceName = (String) this.label;
                MemoryReminderHandler session = (MemoryReminderHandler) this.extra;
                AppLog.logMessage("request deviceConfigDao : " + deviceConfigDb);
                // Starts as true and is narrowed below by the firmware-version check and by the
                // two video diff fields.
                boolean cacheValid = true;
                if (deviceConfigDb != null) {
                    DeviceConfigViewModel.saveDeviceConfig(deviceConfigDb);
                    // On the BK protocol the photo parameters are refreshed from the cached LUT,
                    // with false passed, unlike the true used after a network fetch.
                    if (DeviceCache.isBkDeviceProtocol()) {
                        PhotoParameterCache.INSTANCE.refresh(
                                ImageBackupUtils.appContext.getApplicationContext(),
                                ImageEnhanceRouter.currentDeviceKey(),
                                deviceConfigDb.getPhotoLut(),
                                false);
                    }
                    vm.deviceConfigLiveData.setValue(deviceConfigDb);
                    // Reads the firmware version the device reports now, to compare with the
                    // version the cached photo config was saved for.
                    String currentVersion = DeviceCache.getPref("device_allwinner_firmware_version");
                    boolean cacheVersionMatched = !TextUtils.isEmpty(currentVersion)
                            && TextUtils.equals(deviceConfigDb.getPhotoCfgAllwinnerVersion(), currentVersion);
                    // With no current version, the enhance config is cleared, and the cache counts
                    // as valid only if it was also saved without a version.
                    if (TextUtils.isEmpty(currentVersion)) {
                        EnhanceConfigManager.INSTANCE.updateConfig(
                                ImageBackupUtils.appContext.getApplicationContext(),
                                "",
                                null);
                        cacheValid = TextUtils.isEmpty(deviceConfigDb.getPhotoCfgAllwinnerVersion());
                    } else if (!cacheVersionMatched) {
                        EnhanceConfigManager.INSTANCE.reset();
                        cacheValid = false;
                        AppLog.logMessage("cached photo_cfg version mismatch, force refresh: cached="
                                + deviceConfigDb.getPhotoCfgAllwinnerVersion()
                                + ", current=" + currentVersion);
                    } else {
                        // Versions match, so the cached photo config is applied together with that
                        // version.
                        EnhanceConfigManager.INSTANCE.updateConfig(
                                ImageBackupUtils.appContext.getApplicationContext(),
                                deviceConfigDb.getPhotoCfg(),
                                currentVersion);
                    }
                    // Both video diff fields must be non-null; case 10 stores "" for missing ones,
                    // so only rows without these values fail here.
                    cacheValid = cacheValid
                            && deviceConfigDb.getBkVideoDiff() != null
                            && deviceConfigDb.getBkVideoDiffPortrait() != null;
                }
                boolean useCache = cacheValid;
                // useCache tells the view model whether it may rely on the cached config or must
                // request a new one.
                vm.updateDeviceConfig(deviceName, useCache, session);
                return;
            }
            case 10: {
                DeviceConfigViewModel vm = (DeviceConfigViewModel) this.owner;
                DeviceConfigBean data = (DeviceConfigBean) this.payload;
                String firmwareVersion = (String) this.label;
                MemoryReminderHandler session = (MemoryReminderHandler) this.extra;
                // The session is checked again before each write below, so a response that a newer
                // request has made stale stops before the next write.
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                // A failed response ends the job without touching LiveData, the database or the
                // timestamp, so the old config stays in place.
                if (!data.isSuccess()) {
                    AppLog.logMessage("saveDeviceConfig failed: " + data.isSuccess());
                    return;
                }
                AppLog.logMessage("requestDeviceConfig end, saveDeviceConfig");
                DeviceConfigBean.DataBean apiData = data.getData();
                DeviceConfig nextConfig = new DeviceConfig();
                nextConfig.setName(apiData.getBroadcast());
                nextConfig.setFirmwareType(apiData.getSoftVersionName());
                nextConfig.setPreviewUrl(apiData.getPreview());
                nextConfig.setDisplayVideo(apiData.getDisplayVideo());
                nextConfig.setVideoType(apiData.getVideoType());
                String bkVideoDiff = apiData.getBkVideoDiff();
                // Null diff strings are stored as "" and others are trimmed; case 9 treats "" as
                // present because it tests only for null.
                nextConfig.setBkVideoDiff(bkVideoDiff == null ? "" : bkVideoDiff.trim());
                String bkVideoDiffPortrait = apiData.getBkVideoDiffPortrait();
                nextConfig.setBkVideoDiffPortrait(bkVideoDiffPortrait == null ? "" : bkVideoDiffPortrait.trim());
                String pictureDiffPortrait = apiData.getPictureDiffPortrait();
                nextConfig.setPictureDiffPortrait(pictureDiffPortrait == null ? "" : pictureDiffPortrait.trim());
                nextConfig.setFeature(JsonUtils.toJson(apiData.getSupportedFeatures()));
                nextConfig.setEnergyThreshold(JsonUtils.toJson(apiData.getEnergyThreshold()));
                nextConfig.setPhotoLut(apiData.getPhotoLut());
                // The photo config is stored only with a known firmware version, so a row without
                // a version never carries a config that case 9 could apply.
                nextConfig.setPhotoCfg(TextUtils.isEmpty(firmwareVersion) ? null : apiData.getPhotoCfg());
                nextConfig.setPhotoCfgAllwinnerVersion(firmwareVersion);
                nextConfig.setCameraStabilizationCalibAndroid(apiData.getCameraStabilizationCalibAndroid());
                nextConfig.setCameraStabilizationCalibPortraitAndroid(apiData.getCameraStabilizationCalibPortraitAndroid());
                DeviceConfigBean.CameraBean camera = apiData.getCamera();
                // Camera fields are set only when the response has a camera block; otherwise they
                // keep the new object's defaults.
                if (camera != null) {
                    nextConfig.setCameraValue(camera.getValue());
                    nextConfig.setCameraPixels(camera.getPixels());
                    nextConfig.setCameraSize(camera.getSize());
                }
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                DeviceConfigViewModel.saveDeviceConfig(nextConfig);
                vm.deviceConfigLiveData.setValue(nextConfig);
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                // Inserts the row in a transaction: the statement is acquired, bound and executed,
                // then always released, and the transaction commits only if the insert returns
                // normally.
                DeviceConfigDaoImpl configDao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getDeviceConfigDao();
                AppDatabase configDb = (AppDatabase_Impl) configDao.database;
                configDb.assertNotSuspendingTransaction();
                configDb.beginTransaction();
                try {
                    RecordInsertAdapter insertAdapter = configDao.insertAdapter;
                    SupportSQLiteStatement statement = insertAdapter.acquire();
                    try {
                        insertAdapter.bind(statement, nextConfig);
                        statement.executeInsert();
                    } finally {
                        insertAdapter.release(statement);
                    }
                    configDb.setTransactionSuccessful();
                } finally {
                    configDb.endTransaction();
                }
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                storage.KeyValueStore prefs = PrefsHolder.prefs;
                long now = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.editor;
                // Records when the config was last fetched; apply() writes the preference in the
                // background.
                editor.putLong("device_config_update_time", now);
                editor.apply();
                // BK protocol devices refresh the photo parameter cache with true; other devices
                // hand the LUT to the executor's updateLut.
                if (DeviceCache.isBkDeviceProtocol()) {
                    PhotoParameterCache.INSTANCE.refresh(
                            ImageBackupUtils.appContext.getApplicationContext(),
                            ImageEnhanceRouter.currentDeviceKey(),
                            apiData.getPhotoLut(),
                            true);
                } else {
                    AuthExecutor.getInstance().updateLut(ImageBackupUtils.appContext.getApplicationContext(), apiData.getPhotoLut());
                }
                // The reported version is read again, because the device may have reported a
                // different one while the request ran.
                String currentAllwinnerVersion = DeviceCache.getPref("device_allwinner_firmware_version");
                // Example: both versions empty clears the config; "V3" and "V3" applies the
                // fetched config; "" and "V3" resets it and requests the config again without the
                // cache.
                if (TextUtils.isEmpty(firmwareVersion) && TextUtils.isEmpty(currentAllwinnerVersion)) {
                    EnhanceConfigManager.INSTANCE.updateConfig(
                            ImageBackupUtils.appContext.getApplicationContext(),
                            "",
                            null);
                } else if (!TextUtils.isEmpty(firmwareVersion) && TextUtils.equals(firmwareVersion, currentAllwinnerVersion)) {
                    EnhanceConfigManager.INSTANCE.updateConfig(
                            ImageBackupUtils.appContext.getApplicationContext(),
                            apiData.getPhotoCfg(),
                            firmwareVersion);
                } else {
                    EnhanceConfigManager.INSTANCE.reset();
                    // The new request is keyed by the fetched firmware type and passes false for
                    // useCache.
                    vm.updateDeviceConfig(nextConfig.getFirmwareType(), false, session);
                }
                // Creates the shared helper lazily; the second null check under the class lock
                // keeps two threads from creating two instances.
                if (ConfigSyncHelper.instance == null) {
                    synchronized (ConfigSyncHelper.class) {
                        if (ConfigSyncHelper.instance == null) {
                            ConfigSyncHelper.instance = new ConfigSyncHelper(0, false);
                        }
                    }
                }
                ConfigSyncHelper syncHelper = ConfigSyncHelper.instance;
                // Each stabilization value comes from the same response as the config saved above.
                Context targetContext = ImageBackupUtils.appContext.getApplicationContext();
                String softVersionName = apiData.getSoftVersionName();
                String videoType = apiData.getVideoType();
                String calibAndroid = apiData.getCameraStabilizationCalibAndroid();
                String calibPortraitAndroid = apiData.getCameraStabilizationCalibPortraitAndroid();
                if (targetContext != null) {
                    Context applicationContext = targetContext.getApplicationContext();
                    // The lock makes disposing the old observer and storing the new one a single
                    // step with respect to other callers that take this lock.
                    synchronized (syncHelper.syncLock) {
                        // Cancel a still running sync before starting a new one
                        CallbackObserver observer = (CallbackObserver) syncHelper.syncObserver;
                        if (observer != null && !observer.isDisposed()) {
                            DisposableHelper.dispose((CallbackObserver) syncHelper.syncObserver);
                        }
                        StabilizeJob syncJob = new StabilizeJob(
                                syncHelper,
                                applicationContext,
                                softVersionName,
                                videoType,
                                calibAndroid,
                                calibPortraitAndroid);
                        // The job runs on the io scheduler; the error and done handlers go into
                        // the observer subscribed below.
                        Completable syncAction = Completable.fromAction(syncJob).subscribeOn(Schedulers.io());
                        SyncLogTask onError = new SyncLogTask(3);
                        MediaTaskCallback onDone = new MediaTaskCallback(18);
                        CallbackObserver syncObserver = new CallbackObserver(onDone, onError, 0);
                        syncAction.subscribe(syncObserver);
                        // The observer is stored after subscribing, so the next config response
                        // can dispose of it if the sync is still running.
                        syncHelper.syncObserver = syncObserver;
                    }
                }
                return;
            }
            case 11: {
                DeviceConfigViewModel vm = (DeviceConfigViewModel) this.owner;
                DeviceBannerBean data = (DeviceBannerBean) this.payload;
                String firmwareType = (String) this.label;
                MemoryReminderHandler session = (MemoryReminderHandler) this.extra;
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                // A failed status leaves the current banners and their rows untouched.
                if (!data.isStatusOk()) {
                    AppLog.logMessage("saveDeviceBanner failed: " + data.isStatusOk());
                    return;
                }
                AppLog.logMessage("requestDeviceBanner end, saveDeviceBanner");
                List dataList = data.getData();
                // An empty list also returns early, so the old banners stay on screen and in the
                // table.
                if (dataList == null || dataList.isEmpty()) {
                    return;
                }
                List banners = new ArrayList();
                // Ids are numbered from 1 in response order, for example three banners get ids 1,
                // 2 and 3.
                int index = 1;
                Iterator it = dataList.iterator();
                while (it.hasNext()) {
                    DeviceBannerBean.DataBean apiBanner = (DeviceBannerBean.DataBean) it.next();
                    DeviceBanner banner = new DeviceBanner();
                    banner.id = index++;
                    banner.setFirmwareType(firmwareType);
                    banner.setTitle(apiBanner.getSubtitle());
                    banner.setType(apiBanner.getJumpType());
                    banner.setPreview(apiBanner.getImageUrl());
                    banner.setUrl(apiBanner.getJumpUrl());
                    banners.add(banner);
                }
                // The session is checked again before the LiveData, the delete, the insert and the
                // timestamp, so a newer request can stop this job between any two of them.
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                vm.deviceBannerLiveData.setValue(banners);
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                // Deletes the stored banners for this firmware type before inserting the new ones;
                // the statement is released in the outer finally even if the delete throws.
                CallbackHub database = MigrationConstants.DEFAULT_SPEC;
                ProviderHolder deleteDao = ((AppDatabase) database.database).getDeviceBannerDao();
                AppDatabase deleteDb = (AppDatabase_Impl) deleteDao.primary;
                deleteDb.assertNotSuspendingTransaction();
                SharedSQLiteStatement deleteStatement = (RecordStatementAdapter) deleteDao.tertiary;
                SupportSQLiteStatement statement = deleteStatement.acquire();
                // A null firmware type binds SQL NULL instead of a string.
                if (firmwareType == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, firmwareType);
                }
                try {
                    deleteDb.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        deleteDb.setTransactionSuccessful();
                    } finally {
                        deleteDb.endTransaction();
                    }
                } finally {
                    deleteStatement.release(statement);
                }
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                // The insert runs in a transaction of its own, separate from the delete above.
                ProviderHolder insertDao = ((AppDatabase) database.database).getDeviceBannerDao();
                AppDatabase insertDb = (AppDatabase_Impl) insertDao.primary;
                insertDb.assertNotSuspendingTransaction();
                insertDb.beginTransaction();
                try {
                    ((RecordInsertAdapter) insertDao.secondary).insertAll(banners);
                    insertDb.setTransactionSuccessful();
                } finally {
                    insertDb.endTransaction();
                }
                if (!vm.isCurrentSession(session)) {
                    return;
                }
                storage.KeyValueStore prefs = PrefsHolder.prefs;
                long now = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.editor;
                // The banner timestamp is written only after the rows are inserted, and only if
                // the session is still current.
                editor.putLong("device_banner_update_time", now);
                editor.apply();
                return;
            }
            case 12: {
                DeviceConfigViewModel vm = (DeviceConfigViewModel) this.owner;
                MemoryReminderHandler session = (MemoryReminderHandler) this.payload;
                String firmwareType = (String) this.label;
                AtomicInteger times = (AtomicInteger) this.extra;
                // Starts two independent reads, config and banners, for the same firmware type;
                // each runs on the io scheduler and delivers on the main thread.
                CallbackHub database = MigrationConstants.DEFAULT_SPEC;
                DeviceConfigDaoImpl configDao = ((AppDatabase) database.database).getDeviceConfigDao();
                // The query holds a single argument, filled with either the firmware type or SQL
                // NULL.
                PooledQuery configQuery = PooledQuery.obtain(1, "SELECT * FROM DeviceConfig WHERE firmwareType = ?");
                if (firmwareType == null) {
                    configQuery.bindNull(1);
                } else {
                    configQuery.bindString(1, firmwareType);
                }
                Single configSource = Single.fromCallable(new DbCallable(1, configDao, configQuery));
                Scheduler io = Schedulers.io();
                Single configObserved = configSource.subscribeOn(io).observeOn(AndroidSchedulers.mainThread());
                // On subscribe, the hook receives the session's disposable buffer, tying the read
                // to that session.
                BagConsumer configHook = new BagConsumer((CompositeDisposable) session.buffer, 10);
                Single configResult = configObserved.doOnSubscribe(configHook);
                // The two consumers given to this observer are built with the same view model,
                // session and firmware type, and differ only in their numeric mode.
                CallbackObserver configObserver = new CallbackObserver(
                        new DeviceResultConsumer(vm, session, firmwareType, 3),
                        new DeviceResultConsumer(vm, session, firmwareType, 4),
                        1);
                configResult.subscribe(configObserver);
                CompositeDisposable disposables = vm.disposables;
                // The observer is also kept in the view model's disposables, which ties the
                // subscription to the view model as well as to the session.
                disposables.add(configObserver);
                ProviderHolder bannerDao = ((AppDatabase) database.database).getDeviceBannerDao();
                PooledQuery bannerQuery = PooledQuery.obtain(1, "SELECT * FROM DeviceBanner WHERE firmwareType = ?");
                if (firmwareType == null) {
                    bannerQuery.bindNull(1);
                } else {
                    bannerQuery.bindString(1, firmwareType);
                }
                // The banner read uses the same pattern with the banner DAO and its own pair of
                // consumers.
                Single bannerObserved = Single.fromCallable(new DbCallable(0, bannerDao, bannerQuery))
                        .subscribeOn(io)
                        .observeOn(AndroidSchedulers.mainThread());
                BagConsumer bannerHook = new BagConsumer((CompositeDisposable) session.buffer, 10);
                Single bannerResult = bannerObserved.doOnSubscribe(bannerHook);
                CallbackObserver bannerObserver = new CallbackObserver(
                        new DeviceResultConsumer(vm, session, firmwareType, 5),
                        new DeviceResultConsumer(vm, session, firmwareType, 0),
                        1);
                bannerResult.subscribe(bannerObserver);
                disposables.add(bannerObserver);
                // The shared counter is increased once for each request, and its new value is
                // logged.
                AppLog.logMessage("requestConfigData times = " + times.incrementAndGet());
                return;
            }
            case 14: {
                MemoryRepository repository = (MemoryRepository) this.owner;
                String id = (String) this.label;
                RecordRequest update = (RecordRequest) this.payload;
                Runnable onComplete = (Runnable) this.extra;
                // Loads every record, updates the first one whose id matches and saves the whole
                // list; id must be non-null because equals is called on it.
                List records = repository.load();
                Iterator iterator = records.iterator();
                while (iterator.hasNext()) {
                    MemoryRecord record = (MemoryRecord) iterator.next();
                    if (record == null) {
                        continue;
                    }
                    String recordId = record.getId();
                    if (!id.equals(recordId)) {
                        continue;
                    }
                    int currentStatus = record.getGlassTtsStatus();
                    // A record already in a special mode keeps its status unless the new status is
                    // special too; for example special to normal leaves all three fields as they
                    // were.
                    boolean keepHighPriority = AppUtils.isSpecialMode(currentStatus);
                    int nextStatus = update.status;
                    if (!keepHighPriority || AppUtils.isSpecialMode(nextStatus)) {
                        record.setGlassTtsStatus(nextStatus);
                        record.setGlassTtsAttemptedTime(update.timestamp);
                        record.setGlassTtsFailReason((String) update.message);
                    }
                    // The list is saved once a match is found, even if the priority rule left it
                    // unchanged, and the loop stops at that first match.
                    MemoryRepository.save(records);
                    break;
                }
                // The completion runs on the main handler whether or not a record matched.
                MemoryRepository.mainHandler.post(onComplete);
                return;
            }
            case 15: {
                InterpolateListener listener = (InterpolateListener) this.owner;
                CacheStamp stamp = (CacheStamp) this.payload;
                String sourcePath = (String) this.label;
                String targetPath = (String) this.extra;
                // A stale stamp means a newer enhancement superseded this one, so neither list is
                // touched.
                if (!stamp.isUpToDate()) {
                    return;
                }
                MediaViewModel vm = (MediaViewModel) listener.owner;
                List currentImages = (List) vm.imageItems.getValue();
                // As in kind 7, an identity change shows that the resolver replaced a path, and
                // only then is the LiveData set.
                List switchedImages = MediaPathCache.INSTANCE.resolveListPaths(currentImages);
                if (switchedImages != currentImages) {
                    vm.imageItems.setValue(switchedImages);
                    StateNames.logFourPartsAndTag("uiPathSwitched(image): ", sourcePath, " -> ", targetPath, vm.tag);
                }
                List currentAll = (List) vm.filteredItems.getValue();
                List switchedAll = MediaPathCache.INSTANCE.resolveListPaths(currentAll);
                if (switchedAll != currentAll) {
                    vm.filteredItems.setValue(switchedAll);
                    StateNames.logFourPartsAndTag("uiPathSwitched(all): ", sourcePath, " -> ", targetPath, vm.tag);
                }
                // The target and source checks below use the resolved lists when there are any.
                if (switchedImages != null) {
                    currentImages = switchedImages;
                }
                if (switchedAll != null) {
                    currentAll = switchedAll;
                }
                boolean inImages = MediaViewModel.containsMediaPath(targetPath, currentImages);
                // The full list is searched only when the image list missed, since either hit is
                // enough.
                boolean inAll = !inImages && MediaViewModel.containsMediaPath(targetPath, currentAll);
                if (inImages || inAll) {
                    // A listed target is dropped from the removed set, so a later miss can trigger
                    // a scan again.
                    synchronized (vm.removedFiles) {
                        vm.removedFiles.remove(targetPath);
                    }
                    return;
                }
                // If the source is still listed, the switch hasn't reached this list yet, so no
                // scan is started.
                if (MediaViewModel.containsMediaPath(sourcePath, currentImages) || MediaViewModel.containsMediaPath(sourcePath, currentAll)) {
                    return;
                }
                if (!TextUtils.isEmpty(targetPath) && new File(targetPath).isFile()) {
                    synchronized (vm.removedFiles) {
                        // A false result means a scan for this target was already requested, which
                        // keeps repeated events from starting more scans.
                        if (!vm.removedFiles.add(targetPath)) {
                            return;
                        }
                    }
                    StateNames.logFourPartsAndTag("event=enhanced_image_refresh,reason=target_missing_in_list,source=", sourcePath, ",target=", targetPath, vm.tag);
                    // Triggers a local media scan so the enhanced file enters the lists.
                    vm.scanLocalMedia(true);
                    return;
                }
                return;
            }
            case 16: {
                CacheStamp stamp = (CacheStamp) this.owner;
                String targetPath = (String) this.label;
                MediaGalleryPublisher publisher = (MediaGalleryPublisher) this.payload;
                String sourcePath = (String) this.extra;
                // The shared write lock makes the stamp check, the existence check and the publish
                // one step, which can't overlap a holder of the same lock.
                synchronized (ImageStampCache.writeLock) {
                    if (!stamp.isUpToDate()) {
                        return;
                    }
                    if (targetPath != null) {
                        File targetFile = new File(targetPath);
                        // An existing target file means the enhanced image already exists, so the
                        // fallback does not publish the source.
                        if (targetFile.exists()) {
                            return;
                        }
                    }
                    try {
                        // The result is only logged; a runtime failure is logged too and does not
                        // escape run().
                        boolean success = publisher.saveImageToGalleryByPath(sourcePath);
                        ImageInterpolationGalleryCommitter.logCommit("fallbackPublishSuccess: " + success + ", source=" + sourcePath);
                    } catch (RuntimeException e) {
                        ImageInterpolationGalleryCommitter.logCommit("fallback publish failed: " + e.getMessage());
                    }
                    return;
                }
            }
            case 17: {
                View anchor = (View) this.owner;
                PopupWindow popup = (PopupWindow) this.label;
                Context context = (Context) this.payload;
                View handler = (View) this.extra;
                // The popup is shown only while the anchor is attached, its activity is alive and
                // the root view is attached; otherwise the job returns without showing it.
                if (!anchor.isAttachedToWindow()) {
                    return;
                }
                Context anchorContext = anchor.getContext();
                if (anchorContext instanceof Activity) {
                    Activity activity = (Activity) anchorContext;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                }
                View rootView = anchor.getRootView();
                if (rootView == null || !rootView.isAttachedToWindow()) {
                    return;
                }
                int[] rootLocation = new int[2];
                int[] anchorLocation = new int[2];
                rootView.getLocationOnScreen(rootLocation);
                anchor.getLocationOnScreen(anchorLocation);
                // The anchor's top in root coordinates is its screen y minus the root's screen y.
                int anchorYInRoot = anchorLocation[1] - rootLocation[1];
                // Converts 12 dp to pixels, for example 12 × 2.75 density rounds to 33 px.
                int padding = Math.round(12.0f * context.getResources().getDisplayMetrics().density);
                // Example: root height 2000 with the anchor at 1800 gives 2000 − 1800 + 33 = 233;
                // the offset never drops below the padding.
                int yOffset = Math.max(padding, rootView.getHeight() - anchorYInRoot + padding);
                try {
                    // If showing the popup throws, the job returns before the delayed task below
                    // is scheduled.
                    popup.showAtLocation(rootView, 81, 0, yOffset);
                } catch (Exception ignored) {
                    return;
                }
                // After 3000 ms the handler view runs the delayed task with this popup.
                handler.postDelayed(new CheckConnectedTask(popup, 24), 3000L);
                return;
            }
            default: {
                String callbackSessionId = (String) this.label;
                // Takes the start time from the elapsed-time clock, so the logged duration is not
                // affected by changes to the wall clock.
                long startTime = SystemClock.elapsedRealtime();
                DownloadSession session = (DownloadSession) this.payload;
                String sessionLabel = MediaFileDownloader.sessionId(session);
                List files = (ArrayList) this.extra;
                CommonHelpers.logInfo("MediaFileDownloader onAllFilesDownloaded callback dispatched, session=" + sessionLabel
                        + ", fileCount=" + files.size() + ", thread=" + MediaFileDownloader.threadInfo());
                try {
                    // The finally block logs the duration and runs the follow-up work for the
                    // session even when the callback throws; the exception still propagates
                    // afterwards.
                    session.callback.onAllFilesDownloaded(callbackSessionId, files);
                } finally {
                    CommonHelpers.logInfo("MediaFileDownloader onAllFilesDownloaded callback completed, session="
                            + MediaFileDownloader.sessionId(session)
                            + ", durationMs=" + (SystemClock.elapsedRealtime() - startTime) + ", thread="
                            + MediaFileDownloader.threadInfo());
                    // Follow-up callbacks for the session run only after the all-files callback
                    // has returned or thrown.
                    MediaFileDownloader.runAfterFilesCallbacks(session);
                }
                return;
            }
        }
    }

}
