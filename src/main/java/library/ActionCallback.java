package library;

import app.avi.util.CommonHelpers;
import app.binding.BindingExecutors;
import app.delegate.DelegateHolder;
import app.firmware.ota.TranslationCallbacks;
import app.ble.BleScanner;
import app.glasses.GlassesManager;
import app.ota.OtaHelper;
import audio.AudioQueuePlayer;
import com.dravelio.glasses.home.ai.ui.SettingAIActivity;
import com.dravelio.glasses.home.setting.SettingDebugActivity;
import com.dravelio.glasses.home.setting.timbre.SettingAiTimbreActivity;
import com.dravelio.glasses.scan.bean.CRPScanDevice;
import com.dravelio.glasses.users.guide.GuideScannedActivity;
import com.dravelio.glasses.users.guide.GuideScannedCallbacks;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import tts.TtsCallback;
import ui.dialog.ClickHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A callback tied to the object it acts for: kind tells the callers' uses apart (6 and 28 the AI
 * voice settings' spoken samples, 11 the JieLi OTA helper's target-info query, 14 the splash
 * activity its agreement dialog finishes, 16 the guide's glasses scan, 17 the parameter store a
 * closer closes, 19 the debug screen's log list download, 23 the debug screen's zip of its PCM
 * and MP3 recordings, 24 the simultaneous screen's error dialog OK, ...).
 */
public final class ActionCallback implements ClickHandler, IActionCallback, SingleObserver, TtsCallback, Callback {
    public final Object owner;
    public final int kind;

    public ActionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        // Kind 24, the simultaneous screen's error dialog OK, only closes that dialog, which the
        // dialog's button listener does after this call; canStart then sees it no longer showing.
    }

    /**
     * Kind 23: the zip is ready; the busy flag clears and the zip is shared. Kind 11: the target
     * info decides the backup type, then the upgrade starts.
     */
    @Override
    public void onSuccess(Object result) {
        if (kind == 23) {
            SettingDebugActivity activity = (SettingDebugActivity) owner;
            activity.pendingAction = false;
            activity.shareFile((File) result, "分享PCM");
            return;
        }
        OtaHelper helper = (OtaHelper) owner;
        helper.handleTargetInfo((TargetInfoResponse) result);
        helper.startOta();
    }

    /** Kind 23: the zip job is the debug screen's until it goes. */
    @Override
    public void onSubscribe(Disposable disposable) {
        ((SettingDebugActivity) owner).scheduler.add(disposable);
    }

    /** Kind 23: a failed zip clears the busy flag and is logged. */
    @Override
    public void onError(Throwable error) {
        ((SettingDebugActivity) owner).pendingAction = false;
        CommonHelpers.logInfo("PCM zip failed: " + error.getMessage());
    }

    /** Kind 11: a failed query falls back to the manager's device info, as a throwing one does. */
    @Override
    public void onError(BaseError error) {
        OtaHelper helper = (OtaHelper) owner;
        CommonHelpers.logInfo("OTAHelper queryMandatoryUpdate failed: " + OtaHelper.formatError(helper, error));
        helper.handleTargetInfo(helper.otaManager == null ? null : helper.otaManager.getDeviceInfo());
        helper.startOta();
    }

    /**
     * Kind 16: the guide's glasses scan ended (its timeout or a stop): the devices the scan found
     * (the shared scanner's results) go to the screen's list, each once; with no glasses listed,
     * the screen shows its not-found view with the rescan button.
     */
    public void onScanStopped() {
        GuideScannedActivity activity = (GuideScannedActivity) owner;
        ArrayList results = ((BleScanner) ((GlassesManager) BindingExecutors.executor.target).first).results;
        synchronized (results) {
            for (Object result : results) {
                GuideScannedActivity.onDeviceScanned(activity, (CRPScanDevice) result);
            }
        }
        int found = activity.scannedDevices.size();
        if (found == 0 && !activity.isFinishing()) {
            new GuideScannedCallbacks(activity).accept(found);
        }
    }

    /**
     * Kinds 6 and 28: a spoken sample (the AI speed screen's voice description, the timbre
     * screen's chosen voice) plays on the screen's player, made on first use.
     */
    @Override
    public void onFileReady(File zipFile) {
        if (!zipFile.isFile() || zipFile.length() <= 0) {
            CommonHelpers.logInfo("AI voice sample TTS file invalid: " + zipFile.getPath());
            return;
        }
        AudioQueuePlayer player;
        if (kind == 6) {
            SettingAIActivity activity = (SettingAIActivity) owner;
            if (activity.progressDialog == null) {
                activity.progressDialog = new AudioQueuePlayer();
            }
            player = activity.progressDialog;
        } else {
            SettingAiTimbreActivity activity = (SettingAiTimbreActivity) owner;
            if (activity.player == null) {
                activity.player = new AudioQueuePlayer();
            }
            player = activity.player;
        }
        player.enqueue(zipFile.getPath());
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(int errorCode) {
        CommonHelpers.logInfo("AI voice sample TTS failed: " + errorCode);
    }

    /** Kind 19: the log list request failed; the download's listener hears it (-1: no response). */
    @Override
    public void onFailure(Call call, IOException e) {
        CommonHelpers.logInfo("allwinner log list request failed: " + e.getMessage());
        ((TranslationCallbacks) ((DelegateHolder) owner).delegate).onFail(-1);
    }

    /** Kind 19: the log list arrived (logged) or the server refused it (its HTTP code fails it). */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        TranslationCallbacks listener = (TranslationCallbacks) ((DelegateHolder) owner).delegate;
        try (Response closing = response) {
            if (!response.isSuccessful()) {
                listener.onFail(response.code());
                return;
            }
            CommonHelpers.logInfo("allwinner log list: " + response.body().string());
        }
        listener.onSuccess();
    }
}
