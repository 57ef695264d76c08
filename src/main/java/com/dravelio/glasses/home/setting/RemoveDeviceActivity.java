/*
 * Drives the screen shown while a device is being unpaired, for one unpair flow identified by
 * flowId. onCreate shows the working state and observes two live data sources from the shared bond
 * flow manager plus the adapter state. It then applies a result already stored for this flow,
 * starts a 95-second timeout if the manager's current flow matches, or shows the retry state at
 * once. handleUnpairState turns a matching result into the success or failure screen, cancelling
 * the timeout either way. finishWithResult hands UNPAIR_STATUS back to the caller.
 */
package com.dravelio.glasses.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.debug.actions.RemoveDeviceClickListener;
import app.debug.actions.RemoveDeviceObserver;
import app.binding.BindingStateHolder;
import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;
import app.translation.config.TranslationSettings;
import app.db.dao.BondFlowManager;
import app.databinding.ButtonTextBinding2;
import com.dravelio.glasses.R;
import dialogue.Runnable_Reload;
import app.glasses.BaseLifecycleActivity;
import app.live.VersionedLiveData;

public class RemoveDeviceActivity extends BaseLifecycleActivity {
    public static final int INIT_MARKER;
    /**
     * Set to true when a matching result arrives, or when onCreate finds neither a stored result
     * nor a matching flow.
     */
    public boolean isUnpairing;
    public ButtonTextBinding2 binding;
    /**
     * Read from the intent only on first creation; after recreation it comes from the saved state
     * written in onSaveInstanceState.
     */
    public String flowId;
    public String deviceAddress;
    /**
     * Uses the main looper, so the timeout runnable runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 95-second delay in onCreate. It is removed when a result arrives, on retry and
     * in onDestroy.
     */
    public final Runnable_Reload timeoutRunnable = new Runnable_Reload(this, 6);

    static {
        INIT_MARKER = 0;
    }

    /**
     * RESULT_OK is used for both outcomes; the caller tells success from failure by the
     * UNPAIR_STATUS boolean.
     */
    public final void finishWithResult(boolean unpairStatus) {
        Intent resultData = new Intent();
        resultData.putExtra("UNPAIR_STATUS", unpairStatus);
        this.setResult(RESULT_OK, resultData);
        this.finish();
    }

    public final void handleUnpairState(TranslationSettings state) {
        // A state counts only when sampleRate is 3, channels is 4 and sourceLanguage equals
        // flowId. Anything else, including null, is ignored.
        if (state != null && state.sampleRate == 3 && state.channels == 4 && TextUtils.equals(this.flowId, state.sourceLanguage)) {
            this.handler.removeCallbacks(this.timeoutRunnable);
            this.isUnpairing = true;
            // autoStart set to true gives the success screen; false falls through to the retry
            // screen.
            if (state.autoStart) {
                this.binding.subtitleText.setText(R.string.unpair_success_desc);
                this.binding.titleText.setText(R.string.unpair_success_title);
                this.binding.actionButton.setText(R.string.unpair_done);
                this.binding.actionButton.setEnabled(true);
                this.binding.actionButton.setOnClickListener(new RemoveDeviceClickListener(this, 1));
            } else {
                this.showRetryState();
            }
        }
    }

    public final void showRetryState() {
        // Removing the timeout here as well covers callers outside handleUnpairState, such as
        // onCreate.
        this.handler.removeCallbacks(this.timeoutRunnable);
        this.binding.subtitleText.setText(R.string.unpair_failed_desc);
        this.binding.titleText.setText(R.string.unpair_failed_title);
        this.binding.actionButton.setText(R.string.unpair_done);
        this.binding.actionButton.setEnabled(true);
        this.binding.actionButton.setOnClickListener(new RemoveDeviceClickListener(this, 2));
    }

    public final void showUnpairingState() {
        this.binding.subtitleText.setText(R.string.unpair_working_desc);
        this.binding.titleText.setText(R.string.unpair_working_title);
        this.binding.actionButton.setText(R.string.unpair_working);
        // The button is disabled with no listener, so it does nothing while unpairing is in
        // progress.
        this.binding.actionButton.setEnabled(false);
        this.binding.actionButton.setOnClickListener(null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ButtonTextBinding2.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.root);
        if (savedInstanceState == null) {
            this.flowId = this.getIntent().getStringExtra("extra_flow_id");
        } else {
            this.flowId = savedInstanceState.getString("state_flow_id");
        }
        this.deviceAddress = this.getIntent().getStringExtra("extra_device_address");
        this.showUnpairingState();
        BondFlowManager manager = SharedPools.POOL;
        VersionedLiveData versionedLiveData = (VersionedLiveData) manager.extra;
        RemoveDeviceObserver removeDeviceObserver = new RemoveDeviceObserver(this, 0);
        versionedLiveData.observe(this, removeDeviceObserver);
        VersionedLiveData versionedLiveData2 = (VersionedLiveData) manager.store;
        RemoveDeviceObserver removeDeviceObserver2 = new RemoveDeviceObserver(this, 1);
        versionedLiveData2.observe(this, removeDeviceObserver2);
        RemoveDeviceObserver removeDeviceObserver3 = new RemoveDeviceObserver(this, 2);
        BindingStateHolder.adapterState.observe(this, removeDeviceObserver3);
        String flowId = this.flowId;
        TranslationSettings translationSettings;
        // secondary is checked and read under the manager's lock, so the value that matched flowId
        // is the one used.
        synchronized (manager) {
            TranslationSettings lastResult = (TranslationSettings) manager.secondary;
            if (lastResult != null && TextUtils.equals(flowId, lastResult.sourceLanguage)) {
                translationSettings = (TranslationSettings) manager.secondary;
            } else {
                translationSettings = null;
            }
        }
        if (translationSettings != null) {
            this.handleUnpairState(translationSettings);
        } else {
            BindingStatus status = manager.getCurrentFlow();
            // The current flow must have type 3, source 4 and the same flowId for the timeout to
            // be armed.
            if (status != null && status.type == 3 && status.source == 4 && TextUtils.equals(this.flowId, status.flowId)) {
                // Removing before posting leaves at most one pending copy of the timeout.
                this.handler.removeCallbacks(this.timeoutRunnable);
                this.handler.postDelayed(this.timeoutRunnable, 95000L);
            } else {
                // With no stored result and no matching flow, the retry state is shown
                // immediately.
                this.isUnpairing = true;
                this.showRetryState();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels the timeout so it cannot run after the activity is destroyed.
        this.handler.removeCallbacks(this.timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("state_flow_id", this.flowId);
    }
}
