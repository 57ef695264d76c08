/*
 * Receives the device reply to a camera orientation command and only logs it with the requested
 * orientation; a failure does not undo the orientation the sender already saved locally.
 */
package app.debug.actions;

import app.log.AppLog;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class VideoOrientationCallback implements CRPCommandCallback {
    public final boolean portrait;

    public VideoOrientationCallback(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    public final void onFailure(int state) {
        AppLog.logTrace("Video orientation command failed, state=" + state + ", portrait=" + this.portrait);
    }

    @Override
    public final void onSuccess() {
        AppLog.logInfoDefault("Video orientation command acknowledged, portrait=" + this.portrait);
    }
}
