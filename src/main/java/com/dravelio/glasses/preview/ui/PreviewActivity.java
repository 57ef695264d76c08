/*
 * Runs a live video preview from the glasses over a Wi-Fi connector, guarded by a permission check
 * and a device-status check. onSetupContent calls checkAndStartPreview directly, or first requests
 * NEARBY_WIFI_DEVICES on API 33+ when NetworkBinder.supportsP2p() is false. checkAndStartPreview
 * then shows a blocking dialog, hands control to CalroNexManager, or calls startLivePreview.
 * startLivePreview and stopLivePreview share the previewStarted flag, so only a session this page
 * opened is torn down. Progress reaches the layout through the view model's previewState, and
 * onResume retries while the permission is missing or no state has been set.
 */
package com.dravelio.glasses.preview.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.MutableLiveData;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import app.bluetooth.BtConnectionRegistry;
import app.callback.DeviceCallbacks;
import com.dravelio.glasses.R;
import com.permissionx.guolindev.PermissionX;
import app.databinding.GuideOperatingBinding2;
import app.format.LogFormatter;
import layout.LayoutSpec;
import app.log.AppLog;
import app.model.types.SourceType;
import app.observable.ObservableValue;
import app.p2p.NetworkBinder;
import app.permission.PermissionUtils;
import app.session.CalroNexManager;
import app.status.RunningStatusCache;
import app.status.StatusHolder;
import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;
import app.util3.AlertDialogBuilder;
import app.util4.ImageCropUtil;

import com.dravelio.glasses.conn.protos.RunningStatus;

import app.binding.BleSessionHolder;
import preview.ui.live.PreviewCallbacks;
import preview.ui.live.PreviewClickListener;
import preview.ui.live.PreviewHolder;
import preview.ui.live.PreviewObserver;
import preview.ui.live.PreviewRunnable;
import preview.ui.live.PreviewState;
import wifi.WifiConnector;
import wifi.WifiConnectors;

import java.util.concurrent.atomic.AtomicLong;

public class PreviewActivity extends LoaderBaseActivity {
    /**
     * The permission dialog is kept here so showNetworkErrorDialog never stacks a second copy, and
     * so onResume and onDestroy can dismiss it.
     */
    public Dialog errorDialog;
    /**
     * Limits the "live_view_failed" analytics event to one per start attempt; startLivePreview
     * clears it before each connect.
     */
    public boolean liveViewFailureReported;
    /**
     * Set only after this page's connect call succeeded; stopLivePreview checks it so a live
     * session opened elsewhere is not disconnected.
     */
    public boolean previewStarted;
    public PreviewViewModel viewModel;
    public static final int DEFAULT_STATE = 0;

    /**
     * Without the permission, the blocking network dialog is shown instead of connecting. When
     * tryHandleLocalStatus reports a conflict, startLivePreview is skipped.
     */
    public final void checkAndStartPreview() {
        if (!PermissionUtils.isGranted(this)) {
            showNetworkErrorDialog();
            return;
        }
        CalroNexManager calroNexManager = ServiceHolder.sharedManager;
        AtomicLong atomicLong = ValidationJob.nextId;
        // The two PreviewRunnable variants, tagged 0 and 1, become the pending and source
        // callbacks of the ValidationJob given to the manager.
        DeviceCallbacks deviceCallbacks = new DeviceCallbacks("PreviewActivity", 8);
        deviceCallbacks.pending = new PreviewRunnable(this, 0);
        deviceCallbacks.source = new PreviewRunnable(this, 1);
        if (calroNexManager.tryHandleLocalStatus(this, this, new ValidationJob(deviceCallbacks))) {
            return;
        }
        startLivePreview();
    }

    /**
     * Every caller in this class passes CONNECT_FAILED. The first call after a start logs the
     * analytics event, and later calls only update previewState.
     */
    public final void setPreviewState(PreviewState previewState) {
        if (!this.liveViewFailureReported) {
            this.liveViewFailureReported = true;
            ImageCropUtil.logAnalyticsEvent(null, "live_view_failed");
        }
        this.viewModel.previewState.set(previewState);
    }

    /**
     * Maps error codes: -1 and 2 mark CONNECT_FAILED, 1 shows a cancelable retry alert whose OK
     * button goes to PreviewCallbacks, and 3 builds the same ValidationJob as checkAndStartPreview
     * and defers it through deferOnDeviceBusy. Any other code is only logged. For example, a
     * failed connect in startLivePreview marks failure and then calls showError(3).
     */
    public final void showError(int code) {
        LogFormatter.logWithCode(code, "showError code = ");
        if (code != -1) {
            if (code != 1) {
                if (code == 2) {
                    setPreviewState(PreviewState.CONNECT_FAILED);
                    return;
                }
                if (code == 3) {
                    CalroNexManager calroNexManager = ServiceHolder.sharedManager;
                    AtomicLong atomicLong = ValidationJob.nextId;
                    DeviceCallbacks deviceCallbacks = new DeviceCallbacks("PreviewActivity", 8);
                    deviceCallbacks.pending = new PreviewRunnable(this, 0);
                    deviceCallbacks.source = new PreviewRunnable(this, 1);
                    calroNexManager.deferOnDeviceBusy(this, this, new ValidationJob(deviceCallbacks));
                    return;
                }
                return;
            }
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
            alertDialogBuilder.message = getString(R.string.connection_failed_retry);
            alertDialogBuilder.cancelable = true;
            alertDialogBuilder.setPositiveButton(R.string.action_ok, new PreviewCallbacks(this));
            alertDialogBuilder.show();
            return;
        }
        setPreviewState(PreviewState.CONNECT_FAILED);
    }

    /**
     * Returns early while a dialog is already showing; otherwise it builds a new one each time.
     * The title and content area are hidden, leaving the subtitle and two buttons, and the dialog
     * cannot be cancelled, so only a button closes it.
     */
    public final void showNetworkErrorDialog() {
        Dialog dialog = this.errorDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        this.errorDialog = new Dialog(this);
        GuideOperatingBinding2 inflate = GuideOperatingBinding2.inflate(getLayoutInflater());
        this.errorDialog.setContentView(inflate.rootView);
        inflate.contentLayout.setVisibility(View.GONE);
        inflate.subtitleView.setText(R.string.delete_confirm_title);
        inflate.titleView.setVisibility(View.GONE);
        inflate.confirmButton.setText(R.string.action_ok);
        inflate.cancelButton.setText(R.string.dialog_cancel);
        this.errorDialog.setCancelable(false);
        this.errorDialog.setCanceledOnTouchOutside(false);
        Window window = this.errorDialog.getWindow();
        if (window != null) {
            // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout's
            // own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Confirm and cancel get PreviewClickListener variants 0 and 1 bound to this activity.
        inflate.confirmButton.setOnClickListener(new PreviewClickListener(this, 0));
        inflate.cancelButton.setOnClickListener(new PreviewClickListener(this, 1));
        this.errorDialog.show();
    }

    /**
     * Requests a fresh running status, observes the connector's state with PreviewObserver variant
     * 1 tied to this lifecycle, and then asks the connector to connect in LIVE mode.
     */
    public final void startLivePreview() {
        BtConnectionRegistry.manager.queryRunningStatus();
        PreviewObserver previewObserver = new PreviewObserver(this, 1);
        WifiConnector wifiConnector = WifiConnectors.connector;
        wifiConnector.stateLiveData.observe(this, previewObserver);
        AppLog.logMessage("startPreview");
        // The flag is reset before connecting so a failure in this attempt is reported even if an
        // earlier attempt already reported one.
        this.liveViewFailureReported = false;
        if (wifiConnector.connect(SourceType.LIVE)) {
            this.previewStarted = true;
            this.viewModel.previewState.set(PreviewState.CONNECTING);
        } else {
            // On a refused connect the state observer is removed so it does not react for a
            // session that never started.
            wifiConnector.stateLiveData.removeObserver(previewObserver);
            this.previewStarted = false;
            setPreviewState(PreviewState.CONNECT_FAILED);
            showError(3);
        }
    }

    /**
     * Is a no-op unless startLivePreview succeeded on this page.
     */
    public final void stopLivePreview() {
        if (!this.previewStarted) {
            AppLog.logMessage("stopPreview ignored: live session not started by current page");
            return;
        }
        // The flag is cleared first, so a repeated call such as the one from onDestroy returns
        // early.
        this.previewStarted = false;
        BtConnectionRegistry.manager.queryRunningStatus();
        RunningStatus runningStatus;
        MutableLiveData liveStatus = StatusHolder.instance.notifier;
        // If no status has arrived yet, or the last one is not initialized, a default status is
        // used so getLivingMode can still be read.
        runningStatus = (RunningStatus) liveStatus.getValue();
        if (runningStatus == null || !runningStatus.isInitialized()) {
            runningStatus = RunningStatusCache.buildDefaultStatus();
        }
        // A copy of the status with living mode turned off is posted, so observers of StatusHolder
        // stop treating the device as live. postValue delivers it on the main thread
        // asynchronously.
        if (runningStatus.getLivingMode()) {
            AppLog.logMessage("FeatureState event=living_mode_reconciled,from=" + runningStatus.getLivingMode() + ",to=false");
            liveStatus.postValue(runningStatus.toBuilder().setLivingMode(false).build());
        }
        WifiConnectors.connector.disconnect();
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec layoutSpec = new LayoutSpec(Integer.valueOf(R.layout.preview), this.viewModel);
        // A new PreviewHolder is made on every call, but it is only stored when slot 7 is empty,
        // so the first one stays bound.
        PreviewHolder previewHolder = new PreviewHolder(this);
        // binding variable 7 is registered only once
        SparseArray params = layoutSpec.bindingParams;
        if (params.get(7) == null) {
            params.put(7, previewHolder);
        }
        return layoutSpec;
    }

    @Override
    public final void onSetupContent() {
        // Keeps the display on while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A glasses disconnect ends a connecting or running preview.
        BleSessionHolder.instance.connectionState.observe(this, new PreviewObserver(this, 0));
        // errorMessage carries a PreviewStateListener bound to this activity, not a text.
        this.viewModel.errorMessage.set(new PreviewStateListener(this));
        int sdkInt = Build.VERSION.SDK_INT;
        // NEARBY_WIFI_DEVICES is a runtime permission from API 33. It is only requested there when
        // P2P support is absent, and PreviewCallbacks receives the request result; below 33 the
        // preview check runs at once.
        if (sdkInt >= 33) {
            if (NetworkBinder.supportsP2p()) {
                checkAndStartPreview();
                return;
            }
            PermissionX.init(this).permissions("android.permission.NEARBY_WIFI_DEVICES")
                    .explainReasonBeforeRequest().request(new PreviewCallbacks(this));
            return;
        }
        checkAndStartPreview();
    }

    @Override
    public final void onPreCreate() {
        // The other callbacks read viewModel without null checks, so it is assigned here first.
        this.viewModel = this.taskQueue.getViewModel(this, PreviewViewModel.class);
    }

    @Override
    public final void onDestroy() {
        // Dismissing the dialog avoids leaking its window. stopLivePreview then disconnects only
        // if this page started the session.
        super.onDestroy();
        Dialog dialog = this.errorDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        stopLivePreview();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Streaming is marked as not requested while paused; onResume sets it back when the
        // preview is still streaming.
        if (Boolean.TRUE.equals(this.viewModel.streamRequested.mValue)) {
            this.viewModel.streamRequested.set(Boolean.FALSE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With the permission still missing, this re-shows the blocking dialog, or leaves the one
        // already showing, and skips the rest.
        if (!PermissionUtils.isGranted(this)) {
            checkAndStartPreview();
            return;
        }
        Dialog dialog = this.errorDialog;
        // The permission is granted by now, so any leftover dialog is closed.
        if (dialog != null) {
            dialog.dismiss();
        }
        // NULL is the view model's initial state, meaning no attempt has moved it to CONNECTING or
        // a failure, so the check starts again.
        if (this.viewModel.previewState.mValue == PreviewState.NULL) {
            checkAndStartPreview();
        }
        PreviewViewModel previewViewModel = this.viewModel;
        // The stream is requested again only while streaming, with a non-empty device id, and with
        // the flag at FALSE as onPause leaves it.
        if (previewViewModel.previewState.mValue == PreviewState.STREAMING && !TextUtils.isEmpty((String) previewViewModel.deviceId.mValue) && Boolean.FALSE.equals(this.viewModel.streamRequested.mValue)) {
            this.viewModel.streamRequested.set(Boolean.TRUE);
        }
    }

    /**
     * Holds state that the layout binds to. previewState starts at NULL, deviceId starts at "",
     * and streamRequested starts at FALSE.
     */
    public static class PreviewViewModel extends ActivityViewModel {
        public final ObservableValue previewState = new ObservableValue(PreviewState.NULL);
        public final ObservableValue deviceId = new ObservableValue("");
        public final ObservableValue errorMessage = new ObservableValue(null);
        public final ObservableValue streamRequested = new ObservableValue(Boolean.FALSE);
    }
}
