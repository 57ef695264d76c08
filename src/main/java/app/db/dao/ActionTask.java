package app.db.dao;

import com.amap.api.navi.AMapNaviIndependentRouteListener;

import app.avi.util.CommonHelpers;
import app.binding2.ResultCallback;
import app.ble.queue.BleCommand;
import app.ble.queue.CommandDispatcher;
import app.glasses.command.CommandResponseState;
import app.glasses.command.CommandSender;
import codec.ByteCodec;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task object of one kind. Kind 12 is the default translation listener registry
 * (DefaultSettings.DEFAULT_SETTINGS), used while no translation state machine is active: the
 * glasses translation managers' decode listeners, which get the type 3 audio frames, and the
 * preemption listeners of the running translations, told when an AI chat takes over. Kind 27 is
 * the AMap route calculation's listener (geo.amap.RouteEmitter: its emitter and travel mode); the
 * AMap stand-in calculates no route, so it is never called back. Kind 2 is the AI audio's noise
 * reduction (the pipeline's codec while the AI config enables it): a noise gate over 16-bit
 * little-endian PCM that follows the noise floor and turns down frames that don't rise above it.
 * Kind 15 hears how the CommandSender's GATT write of a BLE command (payload) ended: a finished
 * write frees the sender for the next one; a failed one fails the command, gives back its
 * response ownership and response callback, frees the sender and lets the dispatcher go on.
 */
public final class ActionTask implements AMapNaviIndependentRouteListener, ByteCodec, ResultCallback {
    /** A frame whose level stays under this many times the noise floor counts as noise. */
    private static final double GATE_RATIO = 2.0;
    /** The gain a noise frame keeps. */
    private static final double NOISE_GAIN = 0.1;

    public final int kind;
    public final Object target;
    public final Object payload;
    public final CopyOnWriteArrayList decodeListeners = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList preemptionListeners = new CopyOnWriteArrayList();
    /** Kind 2: the noise floor's RMS level, 0 until the first frame. */
    public double noiseFloor;

    public ActionTask(int kind) {
        this(kind, null, null);
    }

    public ActionTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public ActionTask(int kind, Object target, Object payload, boolean flag) {
        this(kind, target, payload);
    }

    /** Kind 15: the write is done; the command now waits for its response. */
    @Override
    public void onComplete(long data) {
        CommonHelpers.logVerbose("writeCompleted: requestId=" + data);
        ((CommandSender) target).reset();
    }

    /** Kind 15: the write failed with errorCode. */
    @Override
    public void onError(int errorCode, long errorData) {
        CommandSender sender = (CommandSender) target;
        BleCommand command = (BleCommand) payload;
        CommonHelpers.logError("write failed: errorCode=" + errorCode + ", requestId=" + errorData);
        CommandDispatcher.failCommand(command, errorCode);
        sender.removeFromArbiter(command);
        CommandResponseState responseState = CommandResponseState.getInstance();
        synchronized (responseState) {
            responseState.callback = null;
        }
        sender.reset();
        CommandDispatcher dispatcher = CommandDispatcher.getInstance();
        if (dispatcher.current == command) {
            dispatcher.reset();
        }
    }

    /** Kind 12: a translation that stops no longer hears of preemption. */
    public void removeListener(Object listener) {
        preemptionListeners.remove(listener);
    }

    /** Kind 2: a new stream starts with no noise floor. */
    @Override
    public void init() {
        noiseFloor = 0;
    }

    /**
     * Kind 2: the frame's RMS level moves the noise floor (down at once, up slowly); a frame under
     * GATE_RATIO times the floor is scaled to NOISE_GAIN. Returns a new buffer.
     */
    @Override
    public byte[] transform(byte[] buffer) {
        int samples = buffer.length / 2;
        if (samples == 0) {
            return buffer;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((buffer[2 * i] & 0xFF) | (buffer[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        if (noiseFloor == 0 || rms < noiseFloor) {
            noiseFloor = rms;
        } else {
            noiseFloor += (rms - noiseFloor) * 0.01;
        }
        double gain = rms < noiseFloor * GATE_RATIO ? NOISE_GAIN : 1.0;
        byte[] out = buffer.clone();
        if (gain < 1.0) {
            for (int i = 0; i < samples; i++) {
                short sample = (short) ((buffer[2 * i] & 0xFF) | (buffer[2 * i + 1] << 8));
                int scaled = (int) Math.round(sample * gain);
                out[2 * i] = (byte) scaled;
                out[2 * i + 1] = (byte) (scaled >> 8);
            }
        }
        return out;
    }
}
