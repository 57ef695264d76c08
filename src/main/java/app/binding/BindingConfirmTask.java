/*
 * Runs one of three binding steps on a BindingSession, chosen by kind: 0 from the first
 * constructor, any other value from the second. Each step first checks that the sessionId and
 * address captured when the task was built still match the live session or the hub, so a task
 * posted for an older session or device does nothing. Kind 0 ends code writing and publishes state
 * 7 or 1. Kind 1 starts or restarts the confirmation for a newly matched connection, and kinds 2
 * and above end a session still in state 5 with terminate(11, true).
 */
package app.binding;

import android.os.SystemClock;
import android.text.TextUtils;

import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.protos.BindingCtrl;

public final /* synthetic */ class BindingConfirmTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ BindingSession session;
    public final /* synthetic */ long sessionId;
    public final /* synthetic */ String address;

    public /* synthetic */ BindingConfirmTask(BindingSession bindingSession, long sessionId, String address) {
        this.kind = 0;
        this.session = bindingSession;
        this.sessionId = sessionId;
        this.address = address;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                BindingSession bindingSession = this.session;
                long expectedSessionId = this.sessionId;
                String expectedAddress = this.address;
                // A stale task, whose captured id or address no longer matches the session, falls
                // through without side effects.
                if (bindingSession.sessionId == expectedSessionId && TextUtils.equals(bindingSession.address, expectedAddress)) {
                    bindingSession.cancelTimeout();
                    // In a factory reset the code counts as sent and state 7 is published. This
                    // runs even when the state is 11 or 12, because that check comes afterwards.
                    if (bindingSession.factoryReset) {
                        bindingSession.codeSent = true;
                        bindingSession.codeWriting = false;
                        BtConnectionRegistry.manager.setActiveDevice(null);
                        bindingSession.publishState(7);
                        return;
                    }
                    int state = bindingSession.state;
                    if (state == 11 || state == 12) {
                        return;
                    }
                    bindingSession.codeWriting = false;
                    BtConnectionRegistry.manager.setActiveDevice(null);
                    bindingSession.publishState(1);
                    return;
                }
                return;
            case 1:
                BindingSession bindingSession2 = this.session;
                String newAddress = this.address;
                long newSessionId = this.sessionId;
                // Proceeds only when the hub matches the captured session, the address is
                // non-null, and it equals the stored device_address ignoring case.
                if (!BkEventListener.hub.isSessionMatch(newSessionId, newAddress) || newAddress == null || !newAddress.equalsIgnoreCase(DeviceCache.getPref("device_address"))) {
                    return;
                }
                if (bindingSession2.finished) {
                    return;
                }
                int currentState = bindingSession2.state;
                // The whole restart runs only when the session is in state 1, 11 or 12, or already
                // holds a different id or address. A session already running for this id and
                // address is left alone.
                if (currentState == 1 || currentState == 11 || currentState == 12
                        || bindingSession2.sessionId != newSessionId || !TextUtils.equals(bindingSession2.address, newAddress)) {
                    // A factory reset reconnecting to the same device may continue only if a
                    // recent event exists after the deadline and the timeout has not passed;
                    // otherwise it ends with terminate(11, true).
                    if (bindingSession2.factoryReset && bindingSession2.address.equalsIgnoreCase(newAddress)) {
                        long deadline = bindingSession2.deadline;
                        if (deadline != 0) {
                            BindingRequest event = bindingSession2.findRecentEvent(deadline);
                            if (event == null) {
                                bindingSession2.terminate(11, true);
                                return;
                            }
                            bindingSession2.scheduleTimeout(event.timestamp);
                        }
                        if (bindingSession2.timeoutAt != 0 && SystemClock.elapsedRealtime() > bindingSession2.timeoutAt) {
                            bindingSession2.terminate(11, true);
                            return;
                        }
                    }
                    bindingSession2.cancelTimeout();
                    bindingSession2.codeWriting = false;
                    // A factory reset seen on a different address is dropped, together with its
                    // tasks, code flags and pairing code, so the new device goes through a normal
                    // binding.
                    if (bindingSession2.factoryReset && !bindingSession2.address.equalsIgnoreCase(newAddress)) {
                        bindingSession2.clearTasks();
                        bindingSession2.factoryReset = false;
                        bindingSession2.codeSent = false;
                        bindingSession2.codeVerified = false;
                        bindingSession2.pairingCode = 0;
                    }
                    // Computed before bindingMode is cleared and the address and id are
                    // overwritten. It holds only for a verified physical-reset binding whose
                    // non-zero pairing code equals the pending code for this device.
                    boolean resetReconnected = bindingSession2.factoryReset && bindingSession2.codeSent && bindingSession2.bindingMode == BindingCtrl.BindingMode.PhysicalConfirmFactoryReset && bindingSession2.codeVerified && bindingSession2.pairingCode != 0 && bindingSession2.pairingCode == DeviceCache.getPendingPairingCode(bindingSession2.address);
                    bindingSession2.address = newAddress;
                    bindingSession2.sessionId = newSessionId;
                    if (!bindingSession2.factoryReset) {
                        // The default of true means initialBinding is true only when device_bound
                        // is stored as false.
                        bindingSession2.initialBinding = !PrefsHolder.prefs.preferences.getBoolean("device_bound", true);
                        // getPendingPairingCode returns 0 unless this address matches the stored
                        // device_address.
                        bindingSession2.pairingCode = DeviceCache.getPendingPairingCode(bindingSession2.address);
                        bindingSession2.confirmSent = false;
                        bindingSession2.terminalNotified = false;
                    }
                    bindingSession2.handoverCode = 0;
                    bindingSession2.reconnectStarted = false;
                    AppLog.logMessage("BindingConfirm start address=" + bindingSession2.address + ", sessionId=" + bindingSession2.sessionId + ", initial=" + bindingSession2.initialBinding);
                    if (resetReconnected) {
                        String sessionAddress = bindingSession2.address;
                        // savePairingCode throws IllegalArgumentException for a code outside
                        // 100000..999999. It also clears the pending code before the session
                        // completes.
                        DeviceCache.savePairingCode(bindingSession2.pairingCode, sessionAddress);
                        AppLog.logMessage("BindingConfirm physical reset reconnected, complete without code check sessionId=" + bindingSession2.sessionId);
                        bindingSession2.complete();
                        return;
                    }
                    bindingSession2.bindingMode = null;
                    if (!bindingSession2.factoryReset) {
                        int code = bindingSession2.pairingCode;
                        // Without a pending code, the code saved for this address is sent. That is
                        // 0 if none was ever saved.
                        if (code == 0) {
                            code = DeviceCache.getPairingCode(bindingSession2.address);
                        }
                        bindingSession2.sendBindingConfirm(code, false);
                        return;
                    }
                    // A factory reset asks for a new pairing code instead of sending one.
                    bindingSession2.requestPairingCode();
                    return;
                }
                return;
            case 2:
                BindingSession bindingSession3 = this.session;
                AuthClock bkEventHub = BkEventListener.hub;
                String address3 = this.address;
                // A timeout for state 5: it ends the session only if the hub still matches the
                // captured id and address. The default branch below behaves the same.
                if (bkEventHub.isSessionMatch(this.sessionId, address3) && bindingSession3.state == 5) {
                    bindingSession3.terminate(11, true);
                    return;
                }
                return;
            default:
                BindingSession bindingSession4 = this.session;
                AuthClock bkEventHub2 = BkEventListener.hub;
                String address4 = this.address;
                if (bkEventHub2.isSessionMatch(this.sessionId, address4) && bindingSession4.state == 5) {
                    bindingSession4.terminate(11, true);
                    return;
                }
                return;
        }
    }

    public /* synthetic */ BindingConfirmTask(BindingSession bindingSession, String address, long sessionId, int kind) {
        this.kind = kind;
        this.session = bindingSession;
        this.address = address;
        this.sessionId = sessionId;
    }
}
