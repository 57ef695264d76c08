/*
 * Receives passive OTA callbacks through the glasses SDK listener interface and posts each one
 * that matters to the controller's main handler. Every posted task carries the request id and
 * device address captured at construction, so handlers can drop callbacks from a superseded
 * request. Download start and completion are only logged. Completion, abort and progress start go
 * to OtaCallbackTask, while progress and errors go to their own task types.
 */
package app.ota2;

import com.dravelio.glasses.conn.listener.CRPOtaListener;

import app.debug.actions.VideoResultTask;

import app.binding.BindingStepTask;

import app.log.AppLog;

public final class PassiveOtaListener implements CRPOtaListener {
    public final OtaRecoveryController owner;
    public final long requestId;
    public final String deviceAddress;

    public PassiveOtaListener(OtaRecoveryController owner, long requestId, String deviceAddress) {
        this.owner = owner;
        this.requestId = requestId;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public final void onAborted() {
        owner.mainHandler.post(new OtaCallbackTask(this, requestId, deviceAddress, 1));
    }

    @Override
    public final void onCompleted() {
        owner.mainHandler.post(new OtaCallbackTask(this, requestId, deviceAddress, 0));
    }

    @Override
    public final void onDownloadComplete() {
        AppLog.logMessage("BK_OTA_RECOVERY event=passive_download_complete_ignored,requestId=" + requestId);
    }

    @Override
    public final void onDownloadStarting() {
        AppLog.logMessage("BK_OTA_RECOVERY event=passive_download_start_ignored,requestId=" + requestId);
    }

    @Override
    public final void onError(int progress, String str) {
        owner.mainHandler.post(new VideoResultTask(this, requestId, deviceAddress, progress, str));
    }

    @Override
    public final void onProgressChanged(int progress) {
        owner.mainHandler.post(new BindingStepTask(this, requestId, deviceAddress, progress));
    }

    /**
     * Kind 2 selects OtaCallbackTask's default branch, which confirms the passive request and
     * marks the tracker completed.
     */
    @Override
    public final void onProgressStarting() {
        owner.mainHandler.post(new OtaCallbackTask(this, requestId, deviceAddress, 2));
    }
}
