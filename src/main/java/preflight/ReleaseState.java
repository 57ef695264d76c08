package preflight;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import ai.assistant.ListenerProxyHandler;
import app.bluetooth.BtConnectionRegistry;
import app.bt.MainThreadRunner;
import app.bt.PairingListener;
import app.db.dao.TaggedDelegate;
import app.log.AppLog;
import app.tasks.TaskRunnable;

import com.dravelio.glasses.conn.callback.CRPDeviceBTEnabledStateCallback;

/**
 * One run of the Bluetooth pairing preflight (MainThreadRunner.startPreflight): the glasses are
 * asked whether their Bluetooth is on; when it is off they are told to turn it on once and asked
 * again a second later. The listener hears once: onSuccess2 when the glasses' Bluetooth is on,
 * onFailure with the reason otherwise (still off, not sent, timed out). All steps run on the main
 * thread.
 */
public final class ReleaseState {
    public static final String TAG = "BtPairingPreflightHelper";

    /** Set by whichever path completes the preflight first. */
    public AtomicBoolean done;
    public PairingListener listener;
    public int timeoutMs;
    /** The re-query posted a second after the glasses accepted the enable command. */
    public Runnable pendingTask;
    /** The running step's timeout. */
    public Runnable timeoutTask;
    public boolean enableRequested;

    /** Asks the glasses for their Bluetooth state; the answer arrives through CallbackRunnable kind 2. */
    public void continueFlow() {
        if (done.get()) {
            return;
        }
        cancelPending();
        TaskRunnable timeout = new TaskRunnable(7, this, "query_timeout");
        timeoutTask = timeout;
        MainThreadRunner.mainHandler.postDelayed(timeout, timeoutMs);
        Object callback = Proxy.newProxyInstance(CRPDeviceBTEnabledStateCallback.class.getClassLoader(),
                new Class[]{CRPDeviceBTEnabledStateCallback.class},
                new ListenerProxyHandler(new TaggedDelegate(this, 2), 2));
        AppLog.logInfo(TAG, "event=query_device_bt_enabled_start,timeoutMs=" + timeoutMs);
        if (!BtConnectionRegistry.manager.invokeMethod("queryDeviceBTEnabledState",
                new Class[]{CRPDeviceBTEnabledStateCallback.class}, new Object[]{callback})) {
            fail("query_not_sent");
        }
    }

    public void onPreflightTimeout(String reason) {
        timeoutTask = null;
        fail(reason);
    }

    /** Drops the running step's timeout. */
    public void cancelPending() {
        if (timeoutTask != null) {
            MainThreadRunner.mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /** Drops a re-query still waiting. */
    public void clearPending() {
        if (pendingTask != null) {
            MainThreadRunner.mainHandler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }

    public void fail(String reason) {
        if (!done.compareAndSet(false, true)) {
            AppLog.logInfo(TAG, "event=preflight_fail_ignored,reason=" + reason);
            return;
        }
        cancelPending();
        clearPending();
        AppLog.logWarn(TAG, "event=preflight_failed,reason=" + reason);
        if (listener != null) {
            listener.onFailure(reason);
        }
    }
}
