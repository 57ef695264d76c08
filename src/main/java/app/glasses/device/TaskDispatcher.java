/*
 * Acts as a multi-purpose RxJava and window-insets callback whose behaviour is chosen by the mode
 * fixed at construction. accept logs or handles errors and objects per mode, apply maps an audio
 * file to a conversion stream, and queryOrRemoveBond sends a Bluetooth query or unbond command
 * over the connected BLE session. subscribe emits the cached device address. Callers must pick the
 * mode matching the interface method they invoke, since most methods ignore modes they do not
 * list.
 */
package app.glasses.device;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.bt.PairingStateCallback;
import io.reactivex.rxjava3.functions.Consumer;
import app.device.bk.MultiCommandCallback;
import app.dispatch.IndexedCallable;
import io.reactivex.rxjava3.functions.Function;
import app.ble.BleGatt;
import app.imaging2.BleConnection;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import app.log.AppLog;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.MaybeOnSubscribe;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.MaybeEmitter;
import app.reminder.StateNames;
import app.bridge2.BtPairControllerRegistry;
import com.dravelio.base.utils.AudioFileConverter;
import com.dravelio.base.utils.AudioConvertTask;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

// Each instance serves one callback; mode selects which one.
public final class TaskDispatcher implements Consumer, MaybeOnSubscribe, OnApplyWindowInsetsListener, Function {
    /**
     * Read by accept and queryOrRemoveBond to choose a branch; apply, onApplyWindowInsets and
     * subscribe ignore it.
     */
    public final int mode;

    public TaskDispatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Object obj) {
        // Any mode other than 1, 3, 5, 7, 8 or 19 reaches the default branch and is logged as a
        // profile-repair failure.
        switch (this.mode) {
            case 1: {
                Throwable error = (Throwable) obj;
                StringBuilder message = new StringBuilder("LUT sync error: ");
                StateNames.logThrowableWithBuilder(error, message, "LutSyncManager");
                return;
            }
            case 3:
                app.enhance.StateNames.logError((Throwable) obj, new StringBuilder("assistant waiting timeout failed, message="));
                return;
            case 5:
                ((BleConnection) obj).target.getClass();
                return;
            case 7:
                ((Throwable) obj).printStackTrace();
                return;
            case 8:
                ((ExecutorService) obj).shutdown();
                return;
            case 19:
                StateNames.logThrowableWithBuilder((Throwable) obj, new StringBuilder("scheduleCreateBondFallback failed: "), "BtConnectionStateStore");
                return;
            default: {
                Throwable error = (Throwable) obj;
                StringBuilder message = new StringBuilder("scheduleProfileRepair failed, action=");
                message.append("wait");
                message.append(": ");
                StateNames.logThrowableWithBuilder(error, message, "BtConnectionStateStore");
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            default: {
                // Every mode takes this path; the extension is matched case-insensitively, so
                // "Rec.OPUS" goes to the opus task, and any other extension yields an empty
                // Observable rather than an error.
                File file = (File) obj;
                String name = file.getName().toLowerCase();
                AudioFileConverter converter = new AudioFileConverter();
                Observable result;
                if (name.endsWith(".opus")) {
                    IndexedCallable opusTask = new IndexedCallable(28, converter, file);
                    result = Observable.create(opusTask);
                } else if (name.endsWith(".pcm")) {
                    AudioConvertTask pcmTask = new AudioConvertTask(converter, file, 1);
                    result = Observable.create(pcmTask);
                } else {
                    result = Observable.empty();
                }
                return result;
            }
        }
    }

    /**
     * Ignores the exception on purpose, so failures passed here are dropped silently.
     */
    public void onException(Exception e) {}

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Sizes the view's height to the top inset for type mask 1, assuming the view already has
        // layout params.
        int top = windowInsets.getInsets(1).top;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only reassigns params when the height differs, avoiding a needless layout request on
        // repeated inset dispatches.
        if (layoutParams.height != top) {
            layoutParams.height = top;
            view.setLayoutParams(layoutParams);
        }
        return windowInsets;
    }

    /**
     * Mode 16 queries the Bluetooth profile state; every other mode requests bond removal. Both
     * send only while the BLE session is connected.
     */
    public void queryOrRemoveBond(SingleEmitter emitter) {
        switch (this.mode) {
            case 16: {
                // Shared with the callback so that whichever side reports first wins;
                // compareAndSet lets only one of them signal the emitter.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                PairingStateCallback pairingStateCallback = new PairingStateCallback(atomicBoolean, emitter);
                AppLog.logMessage("BtPairingCmdHelper, queryBtProfileStateOnce send 0x02 1A");
                AiModule aiModule = BtConnectionRegistry.manager;
                aiModule.getClass();
                boolean connected = BleSessionHolder.manager.isConnected();
                if (connected) {
                    aiModule.controller.queryBtState(pairingStateCallback);
                }
                // When disconnected nothing was sent, so the single is failed here unless the flag
                // was already claimed or the subscriber disposed.
                if (!connected && atomicBoolean.compareAndSet(false, true) && !emitter.isDisposed()) {
                    emitter.onError(new IllegalStateException("queryBTConnectionState was not sent"));
                    return;
                }
                return;
            }
            default: {
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                AiModule aiModule = BtConnectionRegistry.manager;
                MultiCommandCallback multiCommandCallback = new MultiCommandCallback(atomicBoolean, emitter, 2);
                aiModule.getClass();
                boolean connected = BleSessionHolder.manager.isConnected();
                if (connected) {
                    BleGatt bleGatt = aiModule.gatt;
                    bleGatt.getClass();
                    // Marked before the command is sent, so the pending state is already set when
                    // the callback runs.
                    BtPairControllerRegistry.manager.removeBondPending = true;
                    aiModule.controller.removeBond(multiCommandCallback);
                }
                if (!connected && atomicBoolean.compareAndSet(false, true) && !emitter.isDisposed()) {
                    emitter.onError(new IllegalStateException("removeBond was not sent"));
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void subscribe(MaybeEmitter callback) {
        // With an empty address nothing is emitted and onComplete ends the Maybe empty; with an
        // address onSuccess terminates it and the later onComplete is ignored by RxJava.
        String pref = DeviceCache.getPref("device_address");
        if (!TextUtils.isEmpty(pref)) {
            callback.onSuccess(pref);
        } else {
            AppLog.logTrace("address is null!");
        }
        callback.onComplete();
    }

}
