/*
 * Command callback for setting the VIDEO orientation. It passes success or failure on to a
 * VideoOrientationCallback only while the sender's connection still has this generation active.
 * When a pending request is attached, it also reports only if cancelling that request succeeds.
 * CancellableRequest.cancel returns true for just its first caller, so a second report through the
 * same request is dropped silently. Both outcomes take the same two checks in the same order.
 */
package app.binding2;

import app.avi.util.CommonHelpers;
import app.debug.actions.VideoOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class CameraOrientationVideoCallback implements CRPCommandCallback {
    public final int generation;
    public final CancellableRequest pendingRequest;
    public final BkCommandSender commandSender;
    public final boolean portrait;
    public final VideoOrientationCallback callback;

    @Override // com.dravelio.glasses.conn.callback.CRPCommandCallback
    public void onFailure(int i) {
        // A reply from an older connection generation is logged as stale and dropped. It does not
        // cancel the pending request and does not notify the callback.
        if (!this.commandSender.connection.isActiveGeneration(this.generation)) {
            CommonHelpers.logDebug("camera_orientation_set_result target=VIDEO, generation=" + this.generation + ", failureReason=stale_session");
            return;
        }
        CancellableRequest cancellableRequest = this.pendingRequest;
        // A false return means the request was already cancelled elsewhere, so this reply is
        // ignored. With a null request the check is skipped and the reply is always reported.
        if (cancellableRequest != null && !cancellableRequest.cancel()) {
            return;
        }
        CommonHelpers.logDebug("camera_orientation_set_result target=VIDEO, portrait=" + this.portrait + ", generation=" + this.generation + ", failureReason=" + i);
        // The device's failure code is passed on unchanged.
        this.callback.onFailure(i);
    }

    @Override // com.dravelio.glasses.conn.callback.CRPCommandCallback
    public void onSuccess() {
        if (!this.commandSender.connection.isActiveGeneration(this.generation)) {
            CommonHelpers.logDebug("camera_orientation_set_result target=VIDEO, generation=" + this.generation + ", failureReason=stale_session");
            return;
        }
        CancellableRequest cancellableRequest = this.pendingRequest;
        // This is the same gate as in onFailure: a success after the request was already cancelled
        // produces no callback.
        if (cancellableRequest != null && !cancellableRequest.cancel()) {
            return;
        }
        CommonHelpers.logVerbose("camera_orientation_set_result target=VIDEO, portrait=" + this.portrait + ", generation=" + this.generation + ", success=true");
        this.callback.onSuccess();
    }

    public CameraOrientationVideoCallback(BkCommandSender bkCommandSender, int i, CancellableRequest cancellableRequest, boolean z, VideoOrientationCallback videoOrientationCallback) {
        this.commandSender = bkCommandSender;
        this.generation = i;
        this.pendingRequest = cancellableRequest;
        this.portrait = z;
        this.callback = videoOrientationCallback;
    }
}
