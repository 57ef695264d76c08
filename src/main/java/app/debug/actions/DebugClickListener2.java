/*
 * Handles the buttons of the settings debug screen, with each listener instance bound to one
 * action index and to the activity it changes. Most actions run their work with RxJava on the io
 * scheduler and hand the result to a callback object on the main thread. The zip, share and export
 * actions share the activity's pendingAction flag as a busy guard. This class only sets that flag,
 * and the export result handlers in DebugConsumer clear it. The export and reset subscriptions are
 * added to the activity's CompositeDisposable, so disposing it drops their pending results.
 */
package app.debug.actions;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.callback.MultiCallback;


import text.StringUtils;

import app.ota.ReleaseInfo;

import nav.Destination;

import zip.ZipParams;

import library.ActionCallback;

import app.device.net.TaggedHandler;

import app.databinding.ActivitySettingDebugBinding;

import app.navigation.callback.DispatchingHandler;

import media.MediaCallback;

import app.binding.AuthClock;

import app.binding.BleSessionHolder;

import app.bluetooth.BtConnectionRegistry;

import app.device.ToastUtils;

import app.log.AppLog;

import app.p2p.NetworkBinder;

import app.delegate.DelegateHolder;

import app.util4.ImageBackupUtils;

import device.DeviceProtocolType;

import media.download.DownloadHolder;

import media.download.MediaDownloadSession;

import com.permissionx.guolindev.PermissionX;

import com.google.gson.Gson;

import storage.StorageDirs;

import app.ble.BleGatt;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.dravelio.glasses.device.navigation.ui.NavigationSettingActivity;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class DebugClickListener2 implements View.OnClickListener {

    /**
     * Action index chosen when the listener is attached; 11 and below each have their own branch,
     * and any higher value runs the location lookup.
     */
    public final int action;

    public final SettingDebugActivity activity;

    public DebugClickListener2(SettingDebugActivity settingDebugActivity, int action) {
        this.action = action;
        this.activity = settingDebugActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingDebugActivity settingDebugActivity = this.activity;
        switch (this.action) {
            case 0:
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                settingDebugActivity.finish();
                break;
            case 1:
                // pendingAction works as a busy flag shared by the zip and export actions. While
                // it is set, another tap only shows the wait toast.
                if (settingDebugActivity.pendingAction) {
                    ToastUtils.showToast(settingDebugActivity, "正在压缩中，请稍候");
                } else {
                    // The log folder is the appLog directory under the app's private files dir; if
                    // it does not exist the tap does nothing.
                    String logDirPath = StringUtils.appendToString(new StringBuilder().append(settingDebugActivity.getFilesDir().getPath()), File.separator, "appLog");
                    File logDir = new File(logDirPath);
                    if (logDir.exists()) {
                        String logZipPath = logDir.getParent() + File.separator + logDir.getName() + ".zip";
                        settingDebugActivity.pendingAction = true;
                        // The zip path and source folder are passed to the Single's subscribe
                        // source, which runs on io; MultiCallback tag 25 receives the result on
                        // the main thread.
                        ReleaseInfo releaseInfo = new ReleaseInfo(logZipPath, logDirPath, 3);
                        io.reactivex.rxjava3.core.Single.create(releaseInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MultiCallback(settingDebugActivity, 25));
                        break;
                    }
                }
                break;
            case 2:
                // A second tap while a device log download is running becomes a cancel request for
                // the session stored in logTask.
                if (settingDebugActivity.logInProgress) {
                    BleGatt activeGatt = settingDebugActivity.logTask;
                    if (activeGatt != null) {
                        settingDebugActivity.showStatusText(settingDebugActivity.getString(R.string.debug_log_cancelling));
                        // The nav button is disabled only when no cancellation is already under
                        // way, so repeated taps do not change it again.
                        if (!settingDebugActivity.logCancelling) {
                            ActivitySettingDebugBinding viewBinding = settingDebugActivity.binding;
                            if (viewBinding != null) {
                                viewBinding.navButton.setEnabled(false);
                            }
                        }
                        try {
                            activeGatt.getCommander().cancelLogDownload();
                        } catch (RuntimeException e) {
                            AppLog.logTrace("Device log cancellation failed: " + e.getClass().getSimpleName());
                            // If the cancel call throws, onLogFinished(null) is called and the
                            // empty-log toast is shown.
                            settingDebugActivity.onLogFinished(null);
                            ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_log_empty));
                        }
                    }
                    break;
                } else {
                    AuthClock authClock = BleSessionHolder.manager;
                    BleGatt bleGatt = authClock.gatt;
                    // A download needs both a connected session and a non-null GATT. Devices whose
                    // protocol type is not DEVICE_MY are turned away, as are devices whose type
                    // query throws.
                    if (authClock.isConnected() && bleGatt != null) {
                        try {
                            if (bleGatt.getDeviceProtocolType() != DeviceProtocolType.DEVICE_MY) {
                                ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_unsupported_device));
                                settingDebugActivity.showStatusText(settingDebugActivity.getString(R.string.debug_unsupported_device));
                                break;
                            }
                        } catch (RuntimeException e) {
                            AppLog.logTrace("Device log protocol check failed: " + e.getClass().getSimpleName());
                            ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_unsupported_device));
                            settingDebugActivity.showStatusText(settingDebugActivity.getString(R.string.debug_unsupported_device));
                            break;
                        }
                        File logsDir = new File(settingDebugActivity.getFilesDir(), "device_logs");
                        // Each download gets a fresh folder named after the current time in
                        // milliseconds, for example device_logs/session_1700000000000.
                        File sessionDir = new File(logsDir, "session_" + System.currentTimeMillis());
                        // mkdirs returns false when the folder already exists, so isDirectory also
                        // accepts a folder that is already there.
                        if (sessionDir.mkdirs() || sessionDir.isDirectory()) {
                            // The progress flags, the session and the target folder are stored
                            // before the download is started; if starting it throws,
                            // onLogFinished(null) is called.
                            settingDebugActivity.logInProgress = true;
                            settingDebugActivity.logTask = bleGatt;
                            settingDebugActivity.logFile = sessionDir;
                            settingDebugActivity.updateNavigationButton(true);
                            settingDebugActivity.showStatusText(settingDebugActivity.getString(R.string.debug_log_downloading));
                            try {
                                DeviceLogCallback downloadCallback = new DeviceLogCallback(settingDebugActivity);
                                bleGatt.getCommander().startLogDownload(sessionDir, downloadCallback);
                            } catch (RuntimeException e) {
                                AppLog.logTrace("Device log download start failed: " + e.getClass().getSimpleName());
                                settingDebugActivity.onLogFinished(null);
                                ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_log_empty));
                            }
                            break;
                        } else {
                            ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_log_no_folder));
                            break;
                        }
                    } else {
                        ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_log_not_connected));
                        break;
                    }
                }
            case 3:
                if (settingDebugActivity.pendingAction) {
                    ToastUtils.showToast(settingDebugActivity, "正在压缩中，请稍候");
                } else {
                    String pcmDirPath = StringUtils.appendToString(new StringBuilder().append(settingDebugActivity.getFilesDir().getPath()), File.separator, "dravelio/ai/pcm");
                    File pcmDir = new File(pcmDirPath);
                    if (pcmDir.exists()) {
                        // As in the app log case, the zip is a sibling of its folder:
                        // files/dravelio/ai/pcm becomes files/dravelio/ai/pcm.zip.
                        String pcmZipPath = pcmDir.getParent() + File.separator + pcmDir.getName() + ".zip";
                        settingDebugActivity.pendingAction = true;
                        Destination destination = new Destination(pcmZipPath, pcmDirPath, 2);
                        // TaggedHandler tag 24 receives the zip result on the main thread, in the
                        // same way as the app-log zip.
                        io.reactivex.rxjava3.core.Single.create(destination).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TaggedHandler(settingDebugActivity, 24));
                        break;
                    } else {
                        Toast.makeText(settingDebugActivity, "音频文件不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 4:
                // When pendingAction is already set, this branch does nothing and shows no
                // message.
                if (!settingDebugActivity.pendingAction) {
                    Gson configKey = MediaDownloadSession.gson;
                    // Export is refused while a media download session is transferring.
                    if (DownloadHolder.session.isDownloading()) {
                        ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_transfer_running));
                        break;
                    } else {
                        settingDebugActivity.pendingAction = true;
                        // The button stays disabled until DebugConsumer action 2 or 3 re-enables
                        // it, on success or on failure.
                        settingDebugActivity.binding.btnExportOriginalMedia.setEnabled(false);
                        ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_export_started));
                        File mediaDir = new File(StorageDirs.getMediaDir());
                        File cacheDir = settingDebugActivity.getCacheDir();
                        File invalidImagesDir = new File(ImageBackupUtils.appContext.getApplicationContext().getFilesDir(), "media_diagnostics/invalid_images");
                        File originalVideosDir = new File(ImageBackupUtils.appContext.getApplicationContext().getCacheDir(), "media_diagnostics/original_videos");
                        CompositeDisposable compositeDisposable = settingDebugActivity.scheduler;
                        // The exporter gets the media folder, the invalid-image and original-video
                        // diagnostic folders, and the cache dir. It runs on io, and its Optional
                        // result goes to DebugConsumer 2, its error to DebugConsumer 3.
                        DeviceLogExporter deviceLogExporter = new DeviceLogExporter(mediaDir, invalidImagesDir, originalVideosDir, cacheDir);
                        Single exportSingle = io.reactivex.rxjava3.core.Single.fromCallable(deviceLogExporter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        DebugConsumer debugConsumer = new DebugConsumer(settingDebugActivity, 2);
                        DebugConsumer debugConsumer2 = new DebugConsumer(settingDebugActivity, 3);
                        ConsumerSingleObserver exportObserver = new ConsumerSingleObserver(debugConsumer, debugConsumer2);
                        exportSingle.subscribe(exportObserver);
                        // Adding the observer to the activity's CompositeDisposable lets it be
                        // disposed together with the screen's other subscriptions.
                        compositeDisposable.add(exportObserver);
                        break;
                    }
                }
                break;
            case 5:
                int defaultValue2 = SettingDebugActivity.DEFAULT_STATE;
                // Action 5 and action 9 pass the same pcm folder path to requestDeviceLog.
                settingDebugActivity.requestDeviceLog(settingDebugActivity.getFilesDir().getPath() + File.separator + "dravelio/ai/pcm");
                break;
            case 6:
                CompositeDisposable compositeDisposable2 = settingDebugActivity.scheduler;
                DebugCallable debugCallable = new DebugCallable();
                // Runs the counter reset of DebugCallable action 0 on io; DebugConsumer 0 shows
                // the count and DebugConsumer 1 reports a failure.
                Single resetSingle = io.reactivex.rxjava3.core.Single.fromCallable(debugCallable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                DebugConsumer debugConsumer3 = new DebugConsumer(settingDebugActivity, 0);
                DebugConsumer debugConsumer4 = new DebugConsumer(settingDebugActivity, 1);
                ConsumerSingleObserver resetObserver = new ConsumerSingleObserver(debugConsumer3, debugConsumer4);
                resetSingle.subscribe(resetObserver);
                compositeDisposable2.add(resetObserver);
                break;
            case 7:
                int defaultValue3 = SettingDebugActivity.DEFAULT_STATE;
                settingDebugActivity.requestDeviceLog(settingDebugActivity.getFilesDir().getPath() + File.separator + "appLog");
                break;
            case 8:
                int defaultValue4 = SettingDebugActivity.DEFAULT_STATE;
                // An active BLE transfer is checked first, then the glasses connection.
                if (BtConnectionRegistry.manager.isBleTransferRunning()) {
                    Toast.makeText(settingDebugActivity, settingDebugActivity.getString(R.string.debug_transfer_busy), Toast.LENGTH_SHORT).show();
                } else if (!BleSessionHolder.manager.isConnected()) {
                    Toast.makeText(settingDebugActivity, settingDebugActivity.getString(R.string.glasses_not_connected), Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (NetworkBinder.supportsP2p()) {
                        settingDebugActivity.requestLogViaWifi();
                    } else {
                        PermissionX.init(settingDebugActivity).permissions("android.permission.NEARBY_WIFI_DEVICES").explainReasonBeforeRequest()
                                .request(new DelegateHolder(settingDebugActivity, 25));
                    }
                } else {
                    settingDebugActivity.requestLogViaWifi();
                }
                break;
            case 9:
                int defaultValue5 = SettingDebugActivity.DEFAULT_STATE;
                settingDebugActivity.requestDeviceLog(settingDebugActivity.getFilesDir().getPath() + File.separator + "dravelio/ai/pcm");
                break;
            case 10:
                int defaultValue6 = SettingDebugActivity.DEFAULT_STATE;
                if (BtConnectionRegistry.manager.isBleTransferRunning()) {
                    Toast.makeText(settingDebugActivity, settingDebugActivity.getString(R.string.debug_transfer_busy), Toast.LENGTH_SHORT).show();
                } else if (settingDebugActivity.pendingAction) {
                    ToastUtils.showToast(settingDebugActivity, "正在压缩中，请稍候");
                } else {
                    File mediaDir = new File(StorageDirs.getMediaDir());
                    StringBuilder sb = new StringBuilder();
                    sb.append(mediaDir.getAbsolutePath());
                    String separator = File.separator;
                    String pcmPath = StringUtils.appendToString(sb, separator, "pcm");
                    String mp3Path = mediaDir.getAbsolutePath() + separator + "mp3";
                    // The zip is written into the media folder, and its contents are taken from
                    // the mp3 folder.
                    String zipPath = mediaDir.getAbsolutePath() + separator + "allwinner_pcm.zip";
                    File pcmDir = new File(pcmPath);
                    File mp3Dir = new File(mp3Path);
                    if (!pcmDir.exists()) {
                        // The pcm and mp3 subfolders are created if absent, so the later steps
                        // have folders to write into.
                        pcmDir.mkdir();
                    }
                    if (!mp3Dir.exists()) {
                        mp3Dir.mkdir();
                    }
                    File[] mediaFiles = mediaDir.listFiles();
                    // listFiles returns null when the media folder cannot be listed, and then
                    // nothing runs and pendingAction is left unset.
                    if (mediaFiles == null) {
                        AppLog.logInfoDefault("return shareAllwinnerPcm, mediaDir files is null");
                    } else {
                        settingDebugActivity.pendingAction = true;
                        // The file source is chosen by array length, with separate forms for zero
                        // files, one file and several. Each .opus recording is decoded in turn.
                        Observable fileSource = mediaFiles.length == 0 ? Observable.empty() : mediaFiles.length == 1 ? Observable.just(mediaFiles[0]) : Observable.fromArray(mediaFiles);
                        // concatMap handles one file at a time, in array order, and toList gathers
                        // the results into one list before zipping.
                        Single fileListSingle = fileSource.filter(new DispatchingHandler(11)).concatMap(new DispatchingHandler(10)).toList();
                        ZipParams zipParams = new ZipParams(zipPath, mp3Path);
                        // The zip step maps the collected list and runs on io; ActionCallback tag
                        // 23 receives the outcome on the main thread.
                        fileListSingle.map(zipParams::apply).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ActionCallback(settingDebugActivity, 23));
                    }
                    break;
                }
                break;
            case 11:
                int defaultValue7 = SettingDebugActivity.DEFAULT_STATE;
                settingDebugActivity.startActivity(new Intent(settingDebugActivity, NavigationSettingActivity.class));
                break;
            default:
                // The locate button is disabled and relabelled while the lookup runs, so repeated
                // taps cannot start a second lookup.
                settingDebugActivity.binding.btnLocate.setEnabled(false);
                settingDebugActivity.binding.btnLocate.setText("定位中...");
                DebugCallable locateCallable = new DebugCallable(settingDebugActivity);
                // The timeout comes after subscribeOn and counts the whole lookup; after 10
                // seconds MediaCallback tag 25 gets a TimeoutException instead of the city text.
                io.reactivex.rxjava3.core.Single.fromCallable(locateCallable).subscribeOn(Schedulers.io()).timeout(10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new MediaCallback(settingDebugActivity, 25));
                break;
        }
    }
}
