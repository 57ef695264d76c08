package app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import app.binding.AuthClock;
import app.binding.DeviceCache;
import app.binding2.BleConnection;
import app.bluetooth.BtConnectionRegistry;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.FileCount;
import com.dravelio.glasses.conn.protos.NewBtState;
import com.dravelio.glasses.conn.protos.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: glasses on the phone's Bluetooth. It brings the app's own link up through AuthClock
 * (the GATT connect, service discovery and session bind run as on a phone) and hands the app
 * notifications the way the GATT callback does: for BK glasses opcode packets on EA01 and audio on
 * EA07, for MY glasses protobuf packets on FE10.
 */
public final class GlassesLink {
    public static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    public final BleGatt link;
    public final BluetoothGatt gatt;
    public final BluetoothGattService service;
    /** Every value the app wrote to the glasses, in order (a long packet comes in MTU-sized pieces). */
    public final ByteArrayOutputStream writes = new ByteArrayOutputStream();
    /** The SSID the app last wrote for the glasses' Wi-Fi (EA05). */
    public volatile String ssid;

    private GlassesLink(BleGatt link, BluetoothGattService service) {
        this.link = link;
        this.gatt = link.bluetoothGatt;
        this.service = service;
    }

    public static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** Connects the app to BK glasses that offer the FA00 service (EA01/EA02/EA05/EA06/EA07). */
    public static GlassesLink connect() throws Exception {
        return connect("FA00", "EA01", "EA02", "EA05", "EA06", "EA07");
    }

    /**
     * BK glasses bound earlier with a pairing code: the link comes up and the glasses confirm the
     * code the app checks (the handshake: a BindingCtrl on opcode 1024), so the link is ready.
     */
    public static GlassesLink connectReady() throws Exception {
        bind();
        AuthClock.INSTANCE.startBle();
        return acceptReady();
    }

    /** BK glasses take the connect the app started and confirm the pairing code (see connectReady). */
    public static GlassesLink acceptReady() throws Exception {
        GlassesLink glasses = accept("FA00", "EA01", "EA02", "EA05", "EA06", "EA07");
        glasses.writes.reset();
        glasses.notifyRaw("EA01", packet(1024, 0, BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)
                .setBindingVersion(2).build().toByteArray()));
        glasses.answerQueries();
        glasses.writes.reset();
        return glasses;
    }

    /**
     * BK glasses answer what the app asks until it asks no more: a ready link (and a screen that checks
     * the firmware) asks for the media count, running state and versions and syncs the time; the
     * glasses have no files, nothing running and version 1.0.0; the queue writes what it held back later.
     */
    public void answerQueries() throws Exception {
        for (int round = 0; round < 12; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
            List<byte[]> asked = sent();
            if (asked.isEmpty()) {
                break;
            }
            for (byte[] request : asked) {
                int opcode = (request[0] & 0xFF) | (request[1] & 0xFF) << 8;
                String answer = opcode == 52 ? "{\"total\":1000,\"used\":0,\"available\":1000}" : opcode == 43 ? ""
                        : opcode == 66 ? "{\"VerFirmware\":\"1.0.0\",\"VerVision\":\"1.0.0\",\"VerAudio\":\"1.0.0\"}" : "{}";
                notify(opcode, 0, answer);
            }
        }
    }

    /** Connects the app to MY glasses that offer the FEA8 service (FE10 notify, FE11 write). */
    public static GlassesLink connectMy() throws Exception {
        return connect("FEA8", "FE10", "FE11");
    }

    /**
     * MY glasses bound earlier with a pairing code: the link comes up and the glasses confirm the
     * code the app checks (the handshake), so the link is ready for commands.
     */
    public static GlassesLink connectMyReady() throws Exception {
        GlassesLink glasses = connectMy();
        glasses.writes.reset();
        glasses.notifyMy(2, 43, BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)
                .setBindingVersion(2).build().toByteArray());
        // A ready link asks for the media count, the versions, the notification settings and the glasses' Bluetooth state (the command queue
        // writes a packet it had to hold back 50 ms later, in real time); the glasses have no new files and no
        // classic Bluetooth link.
        for (int round = 0; round < 12; round++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            glasses.settle();
            byte[] asked = glasses.writes.toByteArray();
            glasses.writes.reset();
            boolean answered = false;
            for (int at = 0; at + 6 <= asked.length; at += 6 + ((asked[at + 2] & 0xFF) | (asked[at + 3] & 0xFF) << 8)) {
                if (asked[at + 4] == 1 && asked[at + 5] == 4) {
                    glasses.notifyMy(1, 4, FileCount.newBuilder().setFileCount(0).build().toByteArray());
                    answered = true;
                } else if (asked[at + 4] == 2 && asked[at + 5] == 26) {
                    glasses.notifyMy(2, 26, NewBtState.getDefaultInstance().toByteArray());
                    answered = true;
                } else if (asked[at + 4] == 6 && asked[at + 5] == 11) {
                    // Their notification settings: no kinds (the tests tell their own), stored before the test goes on.
                    long stored = app.notify.NotificationStateHolder.state.version;
                    glasses.notifyMy(6, 11, new byte[0]);
                    for (int i = 0; i < 100 && app.notify.NotificationStateHolder.state.version == stored; i++) {
                        Thread.sleep(20);
                    }
                    answered = true;
                } else if (asked[at + 4] == 1 && asked[at + 5] == 0) {
                    VersionInfo version = VersionInfo.parseFrom(Arrays.copyOfRange(asked, at + 6,
                            at + 6 + ((asked[at + 2] & 0xFF) | (asked[at + 3] & 0xFF) << 8)));
                    glasses.notifyMy(1, 0, version.toBuilder().setVer("1.0.0").build().toByteArray());
                    answered = true;
                } else if (asked[at + 4] == 1 && asked[at + 5] == 7) {
                    // Their device id, which the AI init asks once the version round has ended.
                    glasses.notifyMy(1, 7, com.dravelio.glasses.conn.protos.DeviceUuid.newBuilder()
                            .setData(com.google.protobuf.ByteString.fromHex("aabbccddee01")).build().toByteArray());
                    answered = true;
                }
            }
            if (!answered) {
                break;
            }
        }
        glasses.writes.reset();
        return glasses;
    }

    /**
     * The phone before a connect: Bluetooth on and allowed, the glasses bound with a pairing code,
     * the app's link manager active as at a start.
     */
    public static void bind() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AuthClock.INSTANCE.setActive(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        // The bound glasses and their code, as the bind screen stores them; the link connects to them.
        PrefsHolder.prefs.putString("device_address", ADDRESS);
        DeviceCache.savePairingCode(482913, ADDRESS);
    }

    static GlassesLink connect(String serviceId, String... characteristics) throws Exception {
        bind();
        AuthClock.INSTANCE.startBle();
        return accept(serviceId, characteristics);
    }

    /** The glasses take the GATT connect the app started and offer their service. */
    public static GlassesLink accept(String serviceId, String... characteristics) throws Exception {
        BleGatt link = AuthClock.INSTANCE.gatt;
        BluetoothGattService service = new BluetoothGattService(uuid(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : characteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), 0));
            service.addCharacteristic(c);
        }
        shadowOf(link.bluetoothGatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadowOf(link.bluetoothGatt).allowCharacteristicNotification(c);
        }
        GlassesLink glasses = new GlassesLink(link, service);
        shadowOf(link.bluetoothGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                link.callback.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                link.callback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                link.callback.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // EA05 takes the SSID of the glasses' Wi-Fi as it is (no packet header).
                if (c.getUuid().equals(uuid("EA05"))) glasses.ssid = new String(c.getValue(), StandardCharsets.UTF_8);
                else glasses.writes.writeBytes(c.getValue());
                link.callback.onCharacteristicWrite(gatt, c, status);
            }
        });
        shadowOf(link.device.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        glasses.settle();
        return glasses;
    }

    /** Drops the link (no reconnect), so the next test connects afresh. */
    public static void disconnect() {
        AuthClock.INSTANCE.disconnect(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An opcode packet as the glasses send it: opcode[2] status[1] length[2] payload, little endian. */
    public static byte[] packet(int opcode, int status, byte[] payload) {
        byte[] out = new byte[5 + payload.length];
        out[0] = (byte) opcode;
        out[1] = (byte) (opcode >> 8);
        out[2] = (byte) status;
        out[3] = (byte) payload.length;
        out[4] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, out, 5, payload.length);
        return out;
    }

    public void notify(int opcode, int status, String json) throws Exception {
        notifyRaw("EA01", packet(opcode, status, json.getBytes(StandardCharsets.UTF_8)));
    }

    /** A MY packet: 'M' 'Y' length[2] (little endian) model feature payload. */
    public void notifyMy(int model, int feature, byte[] payload) throws Exception {
        byte[] out = new byte[6 + payload.length];
        out[0] = 'M';
        out[1] = 'Y';
        out[2] = (byte) payload.length;
        out[3] = (byte) (payload.length >> 8);
        out[4] = (byte) model;
        out[5] = (byte) feature;
        System.arraycopy(payload, 0, out, 6, payload.length);
        notifyRaw("FE10", out);
    }

    /** One notification on a characteristic of the glasses' service, through the link's GATT callback. */
    public void notifyRaw(String characteristic, byte[] value) throws Exception {
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid(characteristic));
        c.setValue(value);
        link.callback.onCharacteristicChanged(gatt, c);
        settle();
    }

    /** Lets the link's threads (notify executor, command queue) and the main looper run dry. */
    public void settle() throws Exception {
        BleConnection runtime = BtConnectionRegistry.manager.runtime;
        for (int i = 0; i < 3; i++) {
            runtime.executor.submit(() -> { }).get();
            runtime.requestQueue.getRequestExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The packets the app wrote to the glasses since the last call, each cut by its length header (a packet whose pieces are not all there waits). */
    public List<byte[]> sent() {
        byte[] all = writes.toByteArray();
        writes.reset();
        List<byte[]> packets = new ArrayList<>();
        for (int at = 0; at + 4 <= all.length; ) {
            int end = at + 4 + ((all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8);
            if (end > all.length) {
                // Its last pieces are still coming: the packet is kept until they are there.
                writes.write(all, at, all.length - at);
                break;
            }
            packets.add(Arrays.copyOfRange(all, at, end));
            at = end;
        }
        return packets;
    }

    /** The last packet the app sent with this opcode since the last call of sent(), or null. */
    public byte[] sent(int opcode) {
        byte[] found = null;
        for (byte[] p : sent()) {
            if (((p[0] & 0xFF) | (p[1] & 0xFF) << 8) == opcode) {
                found = p;
            }
        }
        return found;
    }

    /** The JSON payload of a sent packet. */
    public static String payload(byte[] packet) {
        return new String(packet, 4, packet.length - 4, StandardCharsets.UTF_8);
    }
}
