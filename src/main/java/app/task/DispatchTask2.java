package app.task;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import app.binding2.BkDeviceStateManager;

/**
 * Runnable whose action is selected by {@code type}:
 * 0 forwards an ASR connection state, 1 forwards a wear state change,
 * 2 completes a command callback. The library kinds R8 merged in here (3, measurement's default
 * data collection; 4, media3's AspectRatioFrameLayout dispatcher) stand in DispatchTask2LibraryInternals.
 */
public final class DispatchTask2 implements Runnable {

    /**
     * Selects the action in run(): 0 to 2 as listed above.
     */
    public final int type;
    public final Object target;
    public boolean flag;

    public DispatchTask2(Object target, int type, boolean flag) {
        this.type = type;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                // target must be an AsrConnectionCallback. Its generation goes along with the
                // state, so the manager can tell which connection attempt reported it.
                AsrConnectionCallback callback = (AsrConnectionCallback) target;
                callback.onConnectionStateChanged(flag);
                return;
            }
            case 1: {
                BkDeviceStateManager mgr = (BkDeviceStateManager) target;
                if (mgr.connection.getWearStateChangeListener() != null) {
                    mgr.connection.getWearStateChangeListener().onWearStateChange(flag);
                }
                return;
            }
            case 2: {
                CRPCommandCallback callback = (CRPCommandCallback) target;
                if (callback != null) {
                    if (flag) {
                        callback.onSuccess();
                    } else {
                        // Failure is always reported with the fixed code 100. A null callback gets
                        // neither call.
                        callback.onFailure(100);
                    }
                }
                return;
            }
        }
    }
}
