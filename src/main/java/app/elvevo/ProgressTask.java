/*
 * Calls one VisionOtaListener lifecycle method when run, chosen by kind.
 */
package app.elvevo;

import app.firmware.ota.VisionOtaListener;

/**
 * Runs one listener lifecycle callback.
 */
public final class ProgressTask implements Runnable {
    public final int kind;

    public final VisionOtaListener listener;

    public ProgressTask(VisionOtaListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                listener.onProgressStarting();
                break;
            // Every kind other than 0 reports completion.
            default:
                listener.onCompleted();
                break;
        }
    }
}
