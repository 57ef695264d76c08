/*
 * Posts one player event. Each constructor fixes an opcode and keeps the AuthExecutor, and run
 * maps that opcode to an event code and action object. It sends them through the codeCallback of
 * the core held by the executor's callback. run requires target.callback to be a ResultCallback,
 * and its cast fails otherwise.
 */
package app.playback;

import androidx.media3.common.Format;

import app.callback.EventDetails;
import app.callback.ListenerAction;
import app.callback.PlayerCore;
import app.callback.ResultCallback;
import app.common.Constants;
import app.events.CodeCallback;
import app.events.EventAction;
import lut.AuthExecutor;

public final class DeviceActionRunnable implements Runnable {
    public final int opcode;
    public final AuthExecutor target;

    /**
     * Fixes opcode 1; run then sends event 1011 with EventAction(13).
     */
    public DeviceActionRunnable(AuthExecutor authExecutor, int value, long firstTime, long secondTime) {
        this.opcode = 1;
        this.target = authExecutor;
    }

    /**
     * Fixes opcode 2, which run reports as event 1010 with EventAction(14).
     */
    public DeviceActionRunnable(AuthExecutor authExecutor, long time) {
        this.opcode = 2;
        this.target = authExecutor;
    }

    /**
     * Takes the opcode as given. Values 0 to 8 have their own events, and any other value reaches
     * the default case.
     */
    public DeviceActionRunnable(AuthExecutor authExecutor, Object payload, int opcode) {
        this.opcode = opcode;
        this.target = authExecutor;
    }

    /**
     * Fixes opcode 4, reported as event 1008 with ListenerAction(9).
     */
    public DeviceActionRunnable(AuthExecutor authExecutor, String name, long firstTime, long secondTime) {
        this.opcode = 4;
        this.target = authExecutor;
    }

    /**
     * For this opcode, run sends event 1009 with EventAction(6).
     */
    public DeviceActionRunnable(AuthExecutor authExecutor, Format trackFormat, EventDetails eventDetails) {
        this.opcode = 9;
        this.target = authExecutor;
    }

    @Override
    public final void run() {
        AuthExecutor authExecutor = this.target;
        int opcode = this.opcode;
        // getClass dereferences target, so a null executor throws NullPointerException before any
        // event is built.
        authExecutor.getClass();
        // Each opcode reports its own event code through the code callback.
        switch (opcode) {
            // Catches every opcode without its own case, including 9 from the Format
            // constructor.
            default: {
                String value = Constants.VALUE;
                PlayerCore core = ((ResultCallback) authExecutor.callback).core;
                // Dereferences core so that a missing core fails here, before the callback is
                // read.
                core.getClass();
                CodeCallback codeCallback = core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1009, new EventAction(6));
                return;
            }
            case 8: {
                String value = Constants.VALUE;
                CodeCallback codeCallback = ((ResultCallback) authExecutor.callback).core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1014, new EventAction(9));
                return;
            }
            case 7: {
                String value = Constants.VALUE;
                CodeCallback codeCallback = ((ResultCallback) authExecutor.callback).core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1031, new EventAction(4));
                return;
            }
            case 6: {
                String value = Constants.VALUE;
                PlayerCore core = ((ResultCallback) authExecutor.callback).core;
                core.getClass();
                CodeCallback codeCallback = core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1007, new ListenerAction(26));
                return;
            }
            case 5: {
                String value = Constants.VALUE;
                CodeCallback codeCallback = ((ResultCallback) authExecutor.callback).core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1012, new EventAction(16));
                return;
            }
            case 4: {
                String value = Constants.VALUE;
                CodeCallback codeCallback = ((ResultCallback) authExecutor.callback).core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1008, new ListenerAction(9));
                return;
            }
            case 3: {
                String value = Constants.VALUE;
                CodeCallback codeCallback = ((ResultCallback) authExecutor.callback).core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1032, new EventAction(15));
                return;
            }
            case 2: {
                String value = Constants.VALUE;
                CodeCallback codeCallback = ((ResultCallback) authExecutor.callback).core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1010, new EventAction(14));
                return;
            }
            case 1: {
                String value = Constants.VALUE;
                CodeCallback codeCallback = ((ResultCallback) authExecutor.callback).core.codeCallback;
                codeCallback.sendEvent(codeCallback.createEventTime(), 1011, new EventAction(13));
                return;
            }
            // Opcode 0 has no body here and leaves the switch, reaching the send that follows it.
            case 0: 
        }
        // Only opcode 0 gets here, since every other case returns. It sends event 1029 with
        // ListenerAction(21).
        String value = Constants.VALUE;
        CodeCallback codeCallback = ((ResultCallback) authExecutor.callback).core.codeCallback;
        codeCallback.sendEvent(codeCallback.createEventTime(), 1029, new ListenerAction(21));
    }
}
