/*
 * Holds the record list as LiveData for the recording screen and builds Record objects from audio
 * files. loadRecords runs BackgroundTask(this, 4) on an IO thread and delivers the result on the
 * main thread to RecordConsumer kind 0, with ActionDispatcher(1) logging failures. Within these
 * files, the records value is written only through updateRecordList. parseFileInfo turns a file
 * name into a DeviceKey, which buildRecord and buildReadyRecord use as the base of each Record. On
 * destroy and on clear, the eventHandler is removed from the convert coordinator.
 */
package app.audio.record;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;




import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import app.audio.convert.RecordAudioConvertCoordinator;
import app.background.BackgroundTask;
import app.base.BaseViewModel;
import app.bluetooth.state.DeviceKey;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.time.DateFormatConfig;
import time.DateFormatUtils;

import audio.AudioDuration;
import com.dravelio.glasses.audio.recording.bean.Record;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RecordManager extends BaseViewModel {
    public final VersionedLiveData records = new VersionedLiveData(Collections.emptyList());
    public final VersionedLiveData pendingRecords = new VersionedLiveData();
    public final RecordAudioConvertCoordinator repository = RecordAudioConvertCoordinator.getInstance();
    public final RecordEventHandler eventHandler = new RecordEventHandler(this);
    public final WifiManager wifiManager = (WifiManager) appContext.getSystemService("wifi");

    public final void loadRecords() {
        BackgroundTask backgroundTask = new BackgroundTask(this, 4);
        Observable callableSource = Observable.fromCallable(backgroundTask);
        Observable observable = callableSource.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // The observer is built explicitly so the same object can be subscribed and then
        // registered with addDisposable.
        LambdaObserver observer = new LambdaObserver(new RecordConsumer(this, 0),
                new ActionDispatcher(1), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        observable.subscribe(observer);
        addDisposable(observer);
    }

    public final void updateRecordList(List<Record> list) {
        // Null becomes an empty list before the size is logged, so callers may pass null.
        if (list == null) {
            list = Collections.emptyList();
        }

        AppLog.logDebug("record", "updateRecordList: " + list.size());
        records.setValue(list);
    }

    /**
     * Returns null when the file is null, the source path is empty or the name cannot be parsed.
     * Unlike buildReadyRecord, it passes the literal "--:--" in the duration slot, together with
     * the file's length and last-modified time.
     */
    public static Record buildRecord(File file, String sourcePath, int convertState) {
        if (file != null) {
            if (!TextUtils.isEmpty(sourcePath)) {
                DeviceKey deviceKey = parseFileInfo(file);
                if (deviceKey != null) {
                    String absolutePath = file.getAbsolutePath();
                    long fileSize = file.length();
                    long timestampMs = file.lastModified();
                    return new Record(deviceKey.address, sourcePath, absolutePath, sourcePath, deviceKey.label,
                            deviceKey.timestamp, "--:--", convertState, fileSize, timestampMs);
                }
            }
        }
        return null;
    }

    /**
     * Uses the absolute path for every path argument, passes 0 for the state, size and time slots,
     * and formats the duration rounded to whole seconds. Any exception while measuring the file is
     * logged, and null is returned.
     */
    public static Record buildReadyRecord(File file) {
        Record record = null;
        DeviceKey deviceKey = parseFileInfo(file);
        if (deviceKey != null) {
            try {
                String duration = AudioDuration.format(AudioDuration.roundToSecond(AudioDuration.ofFile(file)));
                String filePath = file.getAbsolutePath();
                record = new Record(deviceKey.address, filePath, filePath, filePath, deviceKey.label, deviceKey.timestamp, duration, 0, 0L, 0L);
            } catch (Exception e) {
                String message = e.getMessage();
                AppLog.logDebug("record", "buildReadyRecord: " + message);
                record = null;
            }
        }
        return record;
    }

    /**
     * Returns null for a null file or for a name that is empty once its suffix is stripped, for
     * example ".mp3".
     */
    public static DeviceKey parseFileInfo(File file) {
        if (file == null) {
            return null;
        }
        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String lowerCaseFileName = fileName.toLowerCase(Locale.US);
        String[] suffixes = {".mp3", ".wav", ".pcm", ".opus"};
        int len = suffixes.length;
        for (int i = 0; i < len; i++) {
            String suffix = suffixes[i];
            // The suffix is matched on a lower-cased copy but cut from the original by length, so
            // "1700000000.MP3" becomes "1700000000".
            if (lowerCaseFileName.endsWith(suffix)) {
                int endIdx = fileName.length() - suffix.length();
                fileName = fileName.substring(0, endIdx);
                break;
            }
        }
        String validFileName = fileName;
        if (TextUtils.isEmpty(validFileName)) {
            return null;
        }
        String deviceName;
        long timestamp;
        // A ten-digit name is a Unix time in seconds; it is replaced by the formatted date.
        if (Pattern.compile("^\\d{10}$").matcher(validFileName).matches()) {
            long unixTimestamp = Long.parseLong(validFileName);
            timestamp = unixTimestamp * 1000;
            deviceName = DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss");
            validFileName = deviceName;
        } else {
            int formatMode = DateFormatConfig.mode;
            // Any other name, such as "memo" from "memo.wav", is kept as is and dated by the
            // file's last-modified time.
            timestamp = file.lastModified();
            deviceName = DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss");
        }
        return new DeviceKey(validFileName, deviceName, timestamp);
    }

    /**
     * The listener is removed both here and in onCleared, so it is dropped on whichever teardown
     * runs.
     */
    @Override
    public final void onDestroy(LifecycleOwner x) {
        RecordEventHandler r = eventHandler;
        repository.removeListener(r);
        super.onDestroy(x);
    }

    @Override
    public final void onCleared() {
        RecordEventHandler r = eventHandler;
        repository.removeListener(r);
        super.onCleared();
    }
}
