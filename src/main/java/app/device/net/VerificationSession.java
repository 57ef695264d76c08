package app.device.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.mltcode.paycertification.call.VerificationListener;
import com.android.mltcode.paycertificationapi.IWrite;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import app.parcel2.TriggerTask;
import base.TaskExecutor;
import log.Logger;
import prefs.PreferenceStore;

/**
 * The one pay-certification exchange with the glasses. Packets both ways are 0xAA 0xBB, the
 * command byte, the payload length and the payload. The glasses' 0x02 request goes to the
 * verification server; its reply (TriggerTask) sends them the server time (0x07) and the opened
 * result (0x03), and their 0x04 verdict ends the exchange. A successful one is remembered per MAC
 * until the server's next request time, when init sends 0x05 instead of starting over.
 */
public final class VerificationSession {
    private static final int MAX_RETRIES = 3;
    private static VerificationSession instance;

    public boolean ready;
    public Context context;
    public String mac = "";
    /** Framed packets the writer has not taken yet, oldest first. */
    public final ArrayDeque<byte[]> pendingPackets = new ArrayDeque<>();
    public IWrite writer;
    public int retryCount;
    public PreferenceStore preferenceStore;
    public int errorCode;
    public long nextRequestTime;
    /** The channel byte of the glasses' last 0x02 request, echoed in the time packet. */
    public byte channel;
    public String offlineVoiceKey;

    public static synchronized VerificationSession getInstance() {
        if (instance == null) {
            instance = new VerificationSession();
        }
        return instance;
    }

    /** Big-endian bytes of value when order is 2, little-endian otherwise; always four bytes. */
    public static byte[] intToBytes(int value, int order) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[order == 2 ? 3 - i : i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    /** The 0x07 payload: the server time in seconds (big-endian), then the channel byte. */
    public static byte[] timePacket(int seconds, byte channel) {
        byte[] packet = new byte[5];
        System.arraycopy(intToBytes(seconds, 2), 0, packet, 0, 4);
        packet[4] = channel;
        return packet;
    }

    /** Frames payload under command and writes it, after any packets still waiting. */
    public synchronized void sendCommand(byte[] payload, byte command) {
        byte[] packet = new byte[payload.length + 4];
        packet[0] = (byte) 0xAA;
        packet[1] = (byte) 0xBB;
        packet[2] = command;
        packet[3] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        pendingPackets.add(packet);
        while (writer != null && !pendingPackets.isEmpty() && writer.onWrite(pendingPackets.peek())) {
            pendingPackets.poll();
        }
    }

    public void send(byte[] payload, byte command) {
        sendCommand(payload, command);
    }

    /** The end of the stored authorization for this MAC, 0 when none is stored. */
    long validUntil() {
        return preferenceStore == null ? 0L : prefs().getLong("time_valid_" + mac, 0L);
    }

    private SharedPreferences prefs() {
        return preferenceStore.preferences;
    }

    /** 0x02: posts the glasses' request to the verification server; TriggerTask handles the reply. */
    public synchronized void startAuthorization(byte[] data, VerificationListener listener) {
        channel = data.length > 4 ? data[4] : 0;
        int length = Math.max(0, data.length - 4);
        byte[] payload = new byte[length];
        System.arraycopy(data, 4, payload, 0, length);
        Map<String, Object> body = new HashMap<>();
        body.put("mac", mac);
        body.put("data", Base64.encodeToString(payload, Base64.NO_WRAP));
        try {
            DeviceApi api = (DeviceApi) TaggedHandler.getInstance().target;
            api.verify(body).enqueue((retrofit2.Callback) new TriggerTask(0, listener, this));
        } catch (RuntimeException e) {
            Logger.error("startAuthorization: " + e.getMessage());
            fail(listener, 4305);
        }
    }

    /** 0x04: the glasses' verdict on the server's result, status in its first payload byte. */
    public synchronized void handleCommand04(byte[] data, VerificationListener listener) {
        int status = data.length > 4 ? data[4] : -1;
        if (status == 0) {
            if (preferenceStore != null && nextRequestTime > System.currentTimeMillis()) {
                prefs().edit().putLong("time_valid_" + mac, nextRequestTime).apply();
            }
            notifyResult(listener, errorCode);
        } else {
            notifyError(listener, errorCode != 0 ? errorCode : status);
        }
    }

    /** 0x0C: the glasses ask for the offline voice key the server gave; it goes back under 0x0C. */
    public synchronized void handleCommand0C(byte[] data, VerificationListener listener) {
        if (offlineVoiceKey == null) {
            notifyError(listener, errorCode);
        } else {
            sendCommand(offlineVoiceKey.getBytes(java.nio.charset.StandardCharsets.UTF_8), (byte) 12);
        }
    }

    /** Code 0 (the server's) or Integer.MAX_VALUE (still valid on the glasses) is a success. */
    public void notifyResult(VerificationListener listener, int code) {
        ready = true;
        retryCount = 0;
        if (listener == null) {
            return;
        }
        if (code == 0 || code == Integer.MAX_VALUE) {
            listener.onSuccess();
        } else {
            listener.onUnknown(code);
        }
    }

    public void notifyError(VerificationListener listener, int code) {
        ready = false;
        if (listener != null) {
            listener.onError(code);
        }
    }

    /** A failed server exchange starts over from 0x01, up to three times, then reports code. */
    public synchronized void fail(VerificationListener listener, int code) {
        if (retryCount++ < MAX_RETRIES && writer != null) {
            TaskExecutor.execute(new WriteCommandTask(this, 0));
        } else {
            notifyError(listener, code);
        }
    }
}
