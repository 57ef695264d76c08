/*
 * Reassembles framed packets from BLE notification bytes and maps each frame to a command-layer
 * response. parseFragments runs a byte-at-a-time state machine whose state is the number of bytes
 * already copied into the shared buffer. Because that state persists, a frame may span several
 * notifications, and one notification may yield several frames. decode calls it with no owner and
 * converts each frame through toResponse, which derives the result code from error frames and
 * looks up the command id from the model and feature bytes. encode sends the command payload
 * unchanged.
 */
package app.glasses.log;

import app.command.Codec;
import app.command.Command;
import app.command.CommandId;
import app.command.PacketType;
import app.command.ResultCode;
import app.util4.ImageBackupUtils;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PacketStreamParser implements Codec {
    /**
     * Six header bytes plus the largest length a 16-bit field can hold, so any frame fits.
     */
    public final byte[] buffer = new byte[6 + 0xFFFF];
    /**
     * Number of bytes buffered for the current frame. A value of 0 means the parser is searching
     * for the start byte.
     */
    public int state = 0;
    public Object fragmentOwner = null;

    @Override
    public byte[] encode(Command command) {
        return command.getPayload();
    }

    /**
     * Reassembles packets from notification fragments. A packet starts with 'M' 'Y',
     * followed by a little-endian payload length, the model byte and the feature byte.
     */
    public final List<Packet> parseFragments(BluetoothGattCharacteristic characteristic, Object owner) {
        byte[] data = characteristic.getValue();
        // Buffer, state and owner persist between calls, so parsing and reset share this lock.
        // reset is synchronized on the same object and re-enters it.
        synchronized (this) {
            if (ImageBackupUtils.isNullOrEmpty(data)) return Collections.emptyList();
            List<Packet> packets = new ArrayList<>();
            for (byte b : data) {
                if (state == 0) {
                    if (b != 'M') continue;
                    // The owner is captured at a frame's first byte, so a frame that completes in
                    // a later call still reports the owner of the call where it started.
                    fragmentOwner = owner;
                }
                else if (state == 1) {
                    // A wrong second byte restarts the search. If that byte is itself 'M', it is
                    // kept as a new first byte, so the sequence 'M', 'M', 'Y' still synchronizes.
                    if (b != 'Y') {
                        state = 0;
                        if (b != 'M') continue;
                        fragmentOwner = owner;
                    }
                }
                buffer[state++] = b;
                if (state >= 6) {
                    int length = (buffer[2] & 0xff) | ((buffer[3] & 0xff) << 8);
                    // Device log packets longer than this are dropped
                    if (buffer[4] == (byte) 0xFF && buffer[5] == 7) {
                        if (length > 0x21C) {
                            reset();
                            continue;
                        }
                    }
                    // Example: a length of 3 completes the frame once 9 bytes are buffered. A
                    // length of 0 completes it with the header alone and gives a null payload.
                    if (state >= length + 6) {
                        byte[] packetData = Arrays.copyOf(buffer, state);
                        Packet packet = new Packet(packetData[4], packetData[5],
                                length == 0 ? null : Arrays.copyOfRange(packetData, 6, packetData.length), packetData);
                        packet.fragmentOwner = fragmentOwner;
                        packets.add(packet);
                        reset();
                    }
                }
            }
            return packets;
        }
    }

    @Override
    public List<app.command.Packet> decode(BluetoothGattCharacteristic characteristic) {
        // Frames produced through decode carry a null owner.
        List<Packet> packets = parseFragments(characteristic, null);
        if (packets.isEmpty()) return Collections.emptyList();
        List<app.command.Packet> responses = new ArrayList<>();
        for (Packet packet: packets) {
            responses.add(toResponse(packet));
        }
        return responses;
    }

    public final synchronized void reset() {
        state = 0;
        fragmentOwner = null;
    }

    public static app.command.Packet toResponse(Packet packet) {
        // A frame with model 0xFF (read as -1 from a signed byte) and feature 0 is treated as an
        // error reply. Every other frame is a success.
        boolean unsupported = packet != null && packet.getModel() == -1 && packet.getFeature() == 0;
        ResultCode resultCode;
        int errorCode = 0;
        if (unsupported) {
            byte[] payload = packet.getPayload();
            // A payload of four or more bytes gives FAILURE, with the first four bytes read as an
            // int error code. An empty or null payload counts as SUCCESS, and one to three bytes
            // give UNKNOWN with -8.
            if (payload != null && payload.length >= 4) {
                resultCode = ResultCode.FAILURE;
                byte[] first4 = new byte[4];
                System.arraycopy(payload, 0, first4, 0, 4);
                errorCode = ImageBackupUtils.readLittleEndianInt(first4);
            } else {
                if (payload == null || payload.length <= 0) {
                    resultCode = ResultCode.SUCCESS;
                } else {
                    resultCode = ResultCode.UNKNOWN;
                    errorCode = -8;
                }
            }
        } else {
            resultCode = ResultCode.SUCCESS;
        }

        byte model = packet.getModel();
        byte feature = packet.getFeature();
        CommandId commandId = CommandId.UNKNOWN;
        // Model and feature pairs not listed here, including the 0xFF/0 error reply, keep
        // CommandId.UNKNOWN.
        if (model == -1 && feature == 7) commandId = CommandId.DOWNLOAD_DEVICE_LOGS;
        else if (model == 2 && feature == 3) commandId = CommandId.SYNC_TIME;
        else if (model == 1 && feature == 0) commandId = CommandId.QUERY_DEVICE_VERSION;
        else if (model == 1 && feature == 1) commandId = CommandId.QUERY_BATTERY;
        else if (model == 1 && feature == 4) commandId = CommandId.QUERY_NEW_MEDIA_FILE;
        else if (model == 1 && feature == 7) commandId = CommandId.QUERY_DEVICE_ID;
        else if (model == 2 && feature == 4) commandId = CommandId.QUERY_LANGUAGE;
        else if (model == 2 && feature == 21) commandId = CommandId.QUERY_DEVICE_VOLUME;
        else if (model == 2 && feature == 22) commandId = CommandId.QUERY_CAMERA_ORIENTATION;
        else if (model == 2 && feature == 17) commandId = CommandId.QUERY_VOICE_WAKE_UP;
        else if (model == 2 && feature == 19) commandId = CommandId.QUERY_WEAR_CHECK;
        else if (model == 2 && feature == 34) commandId = CommandId.QUERY_AUTOMATIC_SHUTDOWN_TIME;
        else if (model == 2 && feature == 38) commandId = CommandId.QUERY_AI_BUTTON_MODE;
        else if (model == 2 && feature == 27) commandId = CommandId.QUERY_DEVICE_STORAGE;
        else if (model == 6 && feature == 19) commandId = CommandId.QUERY_SCREEN_CONFIG;
        else if (model == 6 && feature == 11) commandId = CommandId.QUERY_NOTIFICATION_CONFIG;

        // Model and feature are masked to 0-255, so 0xFF is passed as 255 rather than -1.
        return new app.command.Packet(commandId, PacketType.RESPONSE, resultCode, packet.getPayload(),
                errorCode, -1, packet.getModel() & 0xFF, packet.getFeature() & 0xFF,
                packet.getRawPacket());
    }
}
