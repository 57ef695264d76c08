/*
 * Runnable that logs a VIDEO orientation result and reports the fixed failure code -6 to its
 * callback. It checks no generation or cancellation state, so whoever runs it decides whether the
 * request is still pending.
 */
package app.binding2;

import app.avi.util.CommonHelpers;
import app.debug.actions.VideoOrientationCallback;

public final class CameraOrientationTimeoutTask implements Runnable {
    public final int generation;
    public final boolean portrait;
    public final VideoOrientationCallback callback;

    @Override // java.lang.Runnable
    public void run() {
        CommonHelpers.logDebug("camera_orientation_set_result target=VIDEO, portrait=" + this.portrait + ", generation=" + this.generation + ", failureReason=-6");
        this.callback.onFailure(-6);
    }

    /**
     * The arguments come in the order generation, callback, portrait, which differs from the order
     * of the fields.
     */
    public CameraOrientationTimeoutTask(int i, VideoOrientationCallback videoOrientationCallback, boolean z) {
        this.portrait = z;
        this.generation = i;
        this.callback = videoOrientationCallback;
    }
}
