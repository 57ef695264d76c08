/*
 * Receives the result of a glasses capture command, where type picks photo, video or audio. A
 * failure is logged and posted to the UI handler as a CaptureFailureTask with code 11, 12 or 13. A
 * successful video or audio command posts ActionTask 9 or 10.
 */
package app.home;

import app.log.AppLog;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

// type: 0=takePhoto, 1=startVideo, 2=startAudio
public final class CaptureCallback implements CRPCommandCallback {
    public final int type;
    public final HomeFragment fragment;

    public CaptureCallback(HomeFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    private final void placeholder() {}

    @Override
    public final void onFailure(int code) {
        HomeFragment f = fragment;
        // Any type other than 0 and 1 is treated as audio.
        switch (type) {
        case 0: AppLog.logError("HomeFragment", "takePhoto onFailure: " + code);
            f.uiHandler.post(new CaptureFailureTask(code, 11, this)); break;
        case 1: AppLog.logError("HomeFragment", "startVideo onFailure: " + code);
            f.uiHandler.post(new CaptureFailureTask(code, 12, this)); break;
        default: AppLog.logError("HomeFragment", "startAudio onFailure: " + code);
            f.uiHandler.post(new CaptureFailureTask(code, 13, this)); break;
        }
    }

    @Override
    public final void onSuccess() {
        switch (type) {
        // A successful photo command posts nothing.
        case 0: break;
        case 1: HomeFragment f1 = fragment; f1.uiHandler.post(new ActionTask(f1, 9)); break;
        default: HomeFragment f2 = fragment; f2.uiHandler.post(new ActionTask(f2, 10)); break;
        }
    }
}
