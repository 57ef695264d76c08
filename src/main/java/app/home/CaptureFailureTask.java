package app.home;

/**
 * A capture command's failure, run on the home screen's main thread (CaptureCallback.onFailure;
 * kind 11 photo, 12 video start, 13 audio start): a failed start lowers its starting flag, so the
 * next tap sends again, and the controls are refreshed.
 */
public final class CaptureFailureTask implements Runnable {
    public final int code;
    public final int kind;
    public final CaptureCallback callback;

    public CaptureFailureTask(int code, int kind, CaptureCallback callback) {
        this.code = code;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        HomeFragment fragment = callback.fragment;
        switch (kind) {
            case 12: fragment.videoStarting = false; break;
            case 13: fragment.audioStarting = false; break;
            default: break;
        }
        fragment.refreshControlState();
    }
}
