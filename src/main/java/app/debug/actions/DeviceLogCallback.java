/*
 * Turns the progress and outcome events of a device log download into feedback on the debug
 * settings screen. Progress events only refresh the status text. Each outcome callback first calls
 * onLogFinished, then shows a toast and sets the same text as status. A successful result is
 * logged as a summary of the saved files, CRC, record count and clear outcome. A null success
 * result is treated as empty and produces no toast.
 */
package app.debug.actions;

import app.device.ToastUtils;
import app.log.AppLog;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.callback.CRPDeviceLogDownloadCallback;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import java.io.File;
import java.util.List;

/**
 * Holds no state of its own; every callback works through the activity passed in.
 */
public final class DeviceLogCallback implements CRPDeviceLogDownloadCallback {
    public final SettingDebugActivity settingActivity;

    public DeviceLogCallback(SettingDebugActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onProgress(CRPDeviceLogResult.Stage stage, int receivedBytes, int totalBytes) {
        // Negative counts are clamped to 0 and a null stage is shown as UNKNOWN, so receivedBytes
        // -5 with totalBytes 4096 formats as 0 and 4096.
        Object[] formatArgs = new Object[]{stage == null ? "UNKNOWN" : stage.name(), Math.max(0, receivedBytes), Math.max(0, totalBytes)};
        String progressText = settingActivity.getString(R.string.debug_log_progress, formatArgs);
        int defaultValue = SettingDebugActivity.DEFAULT_STATE;
        settingActivity.showStatusText(progressText);
    }

    @Override
    public void onSuccess(CRPDeviceLogResult result) {
        // A null result passes the empty-log text to onLogFinished instead of null, and skips the
        // toast and status update that the other outcomes make.
        if (result == null) {
            String emptyText = settingActivity.getString(R.string.debug_log_empty);
            int defaultValue = SettingDebugActivity.DEFAULT_STATE;
            settingActivity.onLogFinished(emptyText);
        } else {
            File logFileImage = result.getImageFile();
            File logFileText = result.getTextFile();
            long imageCrc32 = result.getImageCrc32();
            List<CRPDeviceLogResult.Record> records = result.getRecords();
            CRPDeviceLogResult.ClearState clearState = result.getClearState();
            CRPDeviceLogResult.Error clearError = result.getClearError();
            StringBuilder message = new StringBuilder();
            // A null record list is counted as 0 records; the file and error parts are formatted
            // by the activity's describe helpers.
            AppLog.logInfoDefault(message.append("Device log saved: image=").append(SettingDebugActivity.describeFile(settingActivity, logFileImage)).append(", text=").append(SettingDebugActivity.describeFile(settingActivity, logFileText)).append(", imageCrc32=").append(imageCrc32).append(", recordCount=").append(records == null ? 0 : records.size()).append(", clearState=").append(clearState).append(", clearError=").append(SettingDebugActivity.describeError(settingActivity, clearError)).toString());
            // Null is passed because the outcome text is shown below as a toast and status text
            // instead.
            settingActivity.onLogFinished((String) null);
            // Only CLEARED and FAILED get specific messages; any other clear state, including
            // null, falls through to the unknown message.
            if (clearState == CRPDeviceLogResult.ClearState.CLEARED) {
                ToastUtils.showToast(settingActivity, settingActivity.getString(R.string.debug_log_cleared));
                settingActivity.showStatusText(settingActivity.getString(R.string.debug_log_cleared));
            } else if (clearState == CRPDeviceLogResult.ClearState.FAILED) {
                ToastUtils.showToast(settingActivity, settingActivity.getString(R.string.debug_log_clear_failed));
                settingActivity.showStatusText(settingActivity.getString(R.string.debug_log_clear_failed));
            } else {
                ToastUtils.showToast(settingActivity, settingActivity.getString(R.string.debug_log_clear_unknown));
                settingActivity.showStatusText(settingActivity.getString(R.string.debug_log_clear_unknown));
            }
        }

    }

    @Override
    public void onFailure(CRPDeviceLogResult.Error error) {
        // The same described error feeds both the trace log line and the localized failure text.
        String errorText = SettingDebugActivity.describeError(settingActivity, error);
        String logText = "Device log download failed: " + errorText;
        Object[] formatArgs = new Object[]{errorText};
        AppLog.logTrace(logText);
        settingActivity.onLogFinished((String) null);
        String failureText = settingActivity.getString(R.string.debug_log_failed, formatArgs);
        ToastUtils.showToast(settingActivity, failureText);
        settingActivity.showStatusText(failureText);
    }

    @Override
    public void onCancelled() {
        SettingDebugActivity activity = settingActivity;
        StringBuilder message = new StringBuilder().append("Device log download cancelled, directory=");
        // The activity's current log file is read only for the log line; a null file is written as
        // the text null rather than failing.
        File logFile = activity.logFile;
        String directory;
        if (logFile == null) {
            directory = "null";
        } else {
            directory = logFile.getAbsolutePath();
        }

        AppLog.logInfoDefault(message.append(directory).toString());
        // Finishing happens before the cancelled toast and status text, in the same order as the
        // other outcomes.
        activity.onLogFinished((String) null);
        ToastUtils.showToast(activity, activity.getString(R.string.debug_log_cancelled));
        activity.showStatusText(activity.getString(R.string.debug_log_cancelled));
    }
}
