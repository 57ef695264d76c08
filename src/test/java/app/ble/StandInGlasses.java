package app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.binding.AuthClock;

import com.dravelio.glasses.conn.protos.AudioRecordCtrl;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.FileCount;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.MsgNotifyInfo;
import com.dravelio.glasses.conn.protos.StaLiveMode;
import com.dravelio.glasses.conn.protos.StaLiveState;
import com.dravelio.glasses.conn.protos.NewBtState;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoDirection;
import com.dravelio.glasses.conn.protos.VideoRecord;
import com.dravelio.glasses.conn.protos.SetToneVolume;

import device.glasses.GlassesFtpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Stand-in glasses (a device; not the maker's firmware): glasses of either kind on the phone's
 * Bluetooth under an advertised name, built on GlassesLink. The app's own LE scan finds them; they
 * take the GATT connect the app starts, bind with the pairing code the app sets (the wearer's press
 * is made at once), and then answer the app's commands as glasses do, from their own state: battery,
 * storage, versions, settings, running media, a photo the AI asks for. A photo, video or recording command makes a file on
 * their FTP side (GlassesFtpServer over a folder) and tells the app. BK glasses speak opcode
 * packets on EA01, MY glasses protobuf packets on FE10.
 */
public final class StandInGlasses {
    public final String name;
    public final boolean my;
    public final String address;
    public final File folder;
    public final GlassesFtpServer ftp;
    /** The pairing code the glasses keep (0: none yet); refuse makes them refuse a new bind. */
    public int pairingCode;
    public boolean refuse;
    public int battery = 80;
    public String media = "none";
    public long mediaStart;
    public final JSONObject config = new JSONObject();
    /** BK glasses' media parameters (56 sets, 57 answers): video and photo output, thumbnail and camera sizes, video length. */
    public final JSONObject mediaParams = new JSONObject();
    public GlassesLink link;
    /** Out of reach (switched off): no scan hears them and no connect is taken. */
    public boolean away;
    /** The link that dropped: the app's next connect is a new one (it connects without autoConnect). */
    private android.bluetooth.BluetoothGatt dropped;
    /** Their Wi-Fi Direct group while it is up (Wi-Fi on, 44), named by the SSID the app wrote; null when off. */
    public volatile String p2pGroup;
    private final Set<BluetoothAdapter.LeScanCallback> told = new HashSet<>();
    private boolean pressPending;
    /** When their transfer Wi-Fi (4/1) is up on the phone's clock, a moment after it is asked; 0 when none is coming. */
    private long transferWifiUpAt;
    /** A restart asked (65 reboot): the glasses take the image on their FTP side and go off a moment later. */
    private boolean restarting;
    /** MY glasses: the URL of a firmware image the phone offered (4/5), fetched on their next turn. */
    private String otaUrl;
    private boolean bonded;
    /** Their classic link (audio: A2DP and HFP) to the phone: up while bonded and in reach. */
    private boolean classicUp;
    private int photos;
    private int videos;
    private int recordings;
    /** The MY glasses' camera orientation and video config, as the phone last set them. */
    private VideoDirection orientation = VideoDirection.newBuilder().setType(VideoDirection.VideoType.Horizontal).build();
    private VideoConfig videoConfig = VideoConfig.getDefaultInstance();
    /** The MY glasses' alert volume (1..16). */
    private int volume = 8;
    /** MY glasses' language (1 English, 2 Chinese), as the phone last set it. */
    private int language = 1;
    /** The vision firmware running, which a restart on a new image replaces with the image's own. */
    private String visionVersion = "1.0.0";
    /** MY glasses' notification settings: calls (0), messages (1) and other apps (0x80) shown, with their lengths. */
    private MsgNotifyConfig notifyConfig = MsgNotifyConfig.newBuilder().setState(true)
            .setSupportMsg(com.google.protobuf.ByteString.copyFrom(new byte[] {0, 1, (byte) 0x80}))
            .setMsgSwitch(com.google.protobuf.ByteString.copyFrom(new byte[] {1, 1, 1})).setTitleLen(32).setContentLen(64).build();

    public StandInGlasses(String name, boolean my, String address, File folder) throws Exception {
        this.name = name;
        this.my = my;
        this.address = address;
        this.folder = folder;
        folder.mkdirs();
        this.ftp = new GlassesFtpServer(folder, "glasses", "glasses");
        config.put("prompt_vol_level", 8).put("language", "en").put("language_list", new org.json.JSONArray().put("en").put("ch")).put("wear_detect", 1).put("camera_led_level", 1).put("kws", 0);
        mediaParams.put("video", new JSONObject().put("time", 15).put("width", 1280).put("height", 720).put("thumb_w", 240).put("thumb_h", 192)
                .put("o_width", 1280).put("o_height", 720))
                .put("photo", new JSONObject().put("width", 1600).put("height", 1200).put("o_width", 1600).put("o_height", 1200));
    }

    public BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * One turn of the glasses' life: advertise to each scan the app runs, take a connect to their
     * address, answer what the app wrote. Returns true when they did something.
     */
    public boolean step() throws Exception {
        classic();
        if (away) return false;
        boolean acted = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            if (told.add(callback)) {
                // Manufacturer data: company 0x1234, battery, firmware type.
                byte[] type = (my ? "MY1" : "CG1").getBytes(StandardCharsets.US_ASCII);
                byte[] record = new byte[5 + type.length];
                record[0] = (byte) (4 + type.length);
                record[1] = (byte) 0xFF;
                record[2] = 0x34;
                record[3] = 0x12;
                record[4] = (byte) battery;
                System.arraycopy(type, 0, record, 5, type.length);
                callback.onLeScan(device(), -50, record);
                acted = true;
            }
        }
        told.retainAll(shadowOf(adapter).getLeScanCallbacks());
        if (bonded && device().getBondState() == BluetoothDevice.BOND_NONE) {
            bond(false);
            acted = true;
        }
        BleGatt gatt = AuthClock.INSTANCE.gatt;
        if (gatt != null && gatt.bluetoothGatt != null && gatt.bluetoothGatt != dropped && (link == null || link.gatt != gatt.bluetoothGatt)
                && address.equalsIgnoreCase(gatt.device.device.getAddress())) {
            System.out.println("glasses: connect from the app taken");
            link = my ? GlassesLink.accept("FEA8", "FE10", "FE11")
                    : GlassesLink.accept("FA00", "EA01", "EA02", "EA05", "EA06", "EA07");
            acted = true;
        }
        if (link != null && pressPending && link.writes.size() == 0) {
            pressPending = false;
            System.out.println("glasses: the wearer confirms the binding");
            byte[] press = BindingCtrl.newBuilder().setBindingVersion(2).setType(BindingCtrl.CtrlType.Confirm).build().toByteArray();
            if (my) link.notifyMy(2, 43, press);
            else link.notifyRaw("EA01", GlassesLink.packet(1024, 0, press));
            acted = true;
        }
        if (link != null && gatt != null && link.gatt == gatt.bluetoothGatt) {
            for (int round = 0; round < 10 && link.writes.size() > 0; round++) {
                // A packet whose pieces are not all written yet waits for them.
                if (my) {
                    if (!answerMy()) break;
                } else {
                    List<byte[]> asked = link.sent();
                    if (asked.isEmpty()) break;
                    for (byte[] request : asked) {
                        answer(request);
                    }
                }
                acted = true;
            }
        }
        if (otaUrl != null && link != null && link.writes.size() == 0) {
            fetchImage();
            acted = true;
        }
        if (link != null && transferWifiUpAt != 0 && android.os.SystemClock.uptimeMillis() >= transferWifiUpAt) {
            transferWifiUpAt = 0;
            link.notifyMy(4, 6, new byte[0]);
            link.notifyMy(4, 4, com.dravelio.glasses.conn.protos.FileUrlBase.newBuilder().setUrlBase("http://127.0.0.1:"
                    + http().getListeningPort() + "/").build().toByteArray());
            acted = true;
        }
        if (restarting && link != null && link.writes.size() == 0) {
            restarting = false;
            install();
            off();
            acted = true;
        }
        return acted;
    }

    private void answer(byte[] request) throws Exception {
        int opcode = (request[0] & 0xFF) | (request[1] & 0xFF) << 8;
        byte[] payload = Arrays.copyOfRange(request, 4, request.length);
        String text = new String(payload, StandardCharsets.UTF_8);
        System.out.println("glasses: got opcode " + opcode + (opcode == 1024 || payload.length == 0 ? "" : " " + text));
        switch (opcode) {
            case 1024: {
                BindingCtrl asked = BindingCtrl.parseFrom(payload);
                for (BindingCtrl reply : binding(asked)) {
                    link.notifyRaw("EA01", GlassesLink.packet(1024, 0, reply.toByteArray()));
                }
                if (asked.getType() == BindingCtrl.CtrlType.CheckPairingCode && pairingCode != 0 && asked.getPairingCode() == pairingCode) {
                    bond(true);
                    // Bound and ready: the glasses report their battery and state, as they do on a change.
                    push(1022, battery());
                    push(61, state().toString());
                }
                return;
            }
            case 43: reply(opcode, ""); return;
            case 49: pairingCode = 0; reply(opcode, ""); return; // unbound: the phone is forgotten
            case 1022: reply(opcode, battery()); return;
            case 52: recount(); reply(opcode, storage().toString()); return;
            case 66: reply(opcode, "{\"VerFirmware\":\"1.0.0\",\"VerVision\":\"" + visionVersion + "\",\"VerAudio\":\"1.0.0\",\"VerGithash\":\"1.0.0\",\"VerProtocol\":\"2\",\"DevId\":\""
                    + address.replace(":", "") + "\"}"); return;
            case 54: reply(opcode, config.toString()); return;
            case 53: {
                JSONObject set = new JSONObject(text.isEmpty() ? "{}" : text);
                for (java.util.Iterator<String> keys = set.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, set.get(key));
                }
                reply(opcode, "");
                return;
            }
            case 56: {
                // The phone sets some of the keys (video length, or output and thumbnail sizes: the orientation); the rest are kept.
                JSONObject set = new JSONObject(text.isEmpty() ? "{}" : text);
                for (java.util.Iterator<String> keys = set.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject kept = mediaParams.optJSONObject(key);
                    JSONObject part = set.optJSONObject(key);
                    if (kept == null || part == null) {
                        mediaParams.put(key, set.get(key));
                        continue;
                    }
                    for (java.util.Iterator<String> fields = part.keys(); fields.hasNext(); ) {
                        String field = fields.next();
                        kept.put(field, part.get(field));
                    }
                }
                reply(opcode, "");
                return;
            }
            case 57: reply(opcode, mediaParams.toString()); return;
            case 55: {
                JSONObject control = new JSONObject(text);
                reply(opcode, "");
                media(control.optString("type"), control.optInt("ctrl") == 1);
                return;
            }
            case 50: {
                // A photo for the phone (the AI's question about what they see): their camera's JPEG in chunks, the last with status 0.
                File shot = File.createTempFile("photo", ".jpg");
                photo(shot);
                byte[] jpeg = Files.readAllBytes(shot.toPath());
                for (int at = 0; at < jpeg.length; at += 4000) {
                    link.notifyRaw("EA01", GlassesLink.packet(50, at + 4000 >= jpeg.length ? 0 : 3, Arrays.copyOfRange(jpeg, at, Math.min(jpeg.length, at + 4000))));
                }
                return;
            }
            case 60: reply(opcode, state().toString()); return;
            case 65: reply(opcode, "{}"); restarting = "reboot".equals(new JSONObject(text).optString("ctrl")); return;
            case 44: p2pGroup = link.ssid; reply(opcode, ""); push(67, wifi().toString()); return;
            case 47: p2pGroup = null; reply(opcode, ""); return;
            case 41: reply(opcode, wifi().toString()); return;
            default: reply(opcode, "{}");
        }
    }

    /** The glasses' side of the binding: a known code is confirmed, a new one set and confirmed by the wearer. */
    private BindingCtrl[] binding(BindingCtrl asked) {
        System.out.println("glasses: binding " + asked.getType() + (asked.hasPairingCode() ? " code " + asked.getPairingCode() : ""));
        BindingCtrl.Builder reply = BindingCtrl.newBuilder().setBindingVersion(2);
        switch (asked.getType()) {
            case CheckPairingCode:
                if (pairingCode == 0) {
                    return new BindingCtrl[] {reply.setType(BindingCtrl.CtrlType.Request).setPairingCode(0).build()};
                }
                // Another code is refused: a Request without a code, as the app's check reads it.
                return new BindingCtrl[] {asked.getPairingCode() == pairingCode
                        ? reply.setType(BindingCtrl.CtrlType.Confirm).build() : reply.setType(BindingCtrl.CtrlType.Request).build()};
            case Request:
                // Refusing glasses take a new bind only after a factory reset.
                return new BindingCtrl[] {reply.setType(BindingCtrl.CtrlType.Confirm)
                        .setBindingMode(refuse ? BindingCtrl.BindingMode.FactoryReset : BindingCtrl.BindingMode.PhysicalConfirm).build()};
            case SetPairingCode:
                pairingCode = asked.getPairingCode();
                refuse = false; // bound to this phone now (after the reset), no longer to another
                // The code is taken; the wearer presses on the glasses a moment later (next step).
                pressPending = true;
                // MY glasses echo the request's type, BK glasses answer Confirm; both with the code.
                return new BindingCtrl[] {reply.setType(my ? BindingCtrl.CtrlType.SetPairingCode : BindingCtrl.CtrlType.Confirm)
                        .setPairingCode(pairingCode).build()};
            case ExitBinding:
            case Cancel:
                return new BindingCtrl[0];
            default:
                return new BindingCtrl[] {reply.setType(BindingCtrl.CtrlType.Confirm).build()};
        }
    }

    /**
     * MY packets: 'M' 'Y' length[2] model feature payload; the binding and the media count are answered.
     * A packet whose pieces are not all written yet is kept for the next turn. Returns whether one was answered.
     */
    private boolean answerMy() throws Exception {
        byte[] all = link.writes.toByteArray();
        link.writes.reset();
        int at = 0;
        while (at + 6 <= all.length && at + 6 + ((all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8) <= all.length) {
            int length = (all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8;
            int model = all[at + 4];
            int feature = all[at + 5];
            byte[] payload = Arrays.copyOfRange(all, at + 6, at + 6 + length);
            at += 6 + length;
            if (model != -1 || feature != 7 || payload.length != 11) { // each of a log download's 128 reads unprinted
                System.out.println("glasses: got MY model " + model + " feature " + feature + " (" + payload.length + " bytes)");
            }
            logLines.add("got model " + model + " feature " + feature + " (" + payload.length + " bytes)");
            if (model == -1 && feature == 7) {
                link.notifyMy(-1, 7, logStorage(payload));
            } else if (model == 2 && feature == 43) {
                BindingCtrl asked = BindingCtrl.parseFrom(payload);
                for (BindingCtrl reply : binding(asked)) {
                    link.notifyMy(2, 43, reply.toByteArray());
                }
                if (asked.getType() == BindingCtrl.CtrlType.CheckPairingCode && asked.getPairingCode() == pairingCode) {
                    // Bound: their classic side is bonded to the phone too, as on the BK path.
                    bond(true);
                    // Bound and ready: the glasses tell their battery (model 1, feature 1), as on a change.
                    link.notifyMy(1, 1, BatteryInfo.newBuilder().setLvl(battery).setVolt(3900).setLowLvl(20)
                            .setPowerOffLvl(5).build().toByteArray());
                    // They hold no licence yet and say so (feature 31), as unlicensed glasses do on binding.
                    link.notifyMy(2, 31, com.dravelio.glasses.conn.protos.SlaveLicense.newBuilder()
                            .setDeviceId(address.replace(":", "")).setLicenseStatus(false).build().toByteArray());
                    // And what they offer: their navigation display (NavFunctionConfig, model 6 feature 30).
                    link.notifyMy(6, 30, com.dravelio.glasses.conn.protos.NavFunctionConfig.newBuilder().setNav(true).build().toByteArray());
                }
            } else if (model == 1 && feature == 4) {
                link.notifyMy(1, 4, FileCount.newBuilder().setFileCount(newFiles()).setPictureCount(photos).setVideoCount(videos)
                        .setAudioCount(recordings).build().toByteArray());
            } else if (model == 1 && feature == 0) {
                VersionInfo asked = VersionInfo.parseFrom(payload);
                link.notifyMy(1, 0, asked.toBuilder().setVer(asked.getType() == VersionInfo.VersionType.VerFirmware1 ? visionVersion
                        : asked.getType() == VersionInfo.VersionType.VerSnNumber ? address.replace(":", "") : "1.0.0").build().toByteArray());
            } else if (model == 1 && feature == 7) {
                // Their device id: the bytes of their address.
                link.notifyMy(1, 7, com.dravelio.glasses.conn.protos.DeviceUuid.newBuilder().setData(com.google.protobuf.ByteString
                        .fromHex(address.replace(":", "").toLowerCase(Locale.ROOT))).build().toByteArray());
            } else if (model == 2 && feature == 26) {
                // Their classic Bluetooth (audio): paired while the phone holds their bond, its profiles while the link is up.
                NewBtState.ConnectState paired = bonded ? NewBtState.ConnectState.StateConnect : NewBtState.ConnectState.StateDisConnect;
                NewBtState.ConnectState on = classicUp ? NewBtState.ConnectState.StateConnect : NewBtState.ConnectState.StateDisConnect;
                link.notifyMy(2, 26, NewBtState.newBuilder().setBtState(paired).setA2DpState(on).setHfpState(on).setEdrState(on).build().toByteArray());
            } else if (model == 2 && feature == 21) {
                if (payload.length > 0) {
                    volume = SetToneVolume.parseFrom(payload).getVolume();
                }
                link.notifyMy(2, 21, SetToneVolume.newBuilder().setVolume(volume).build().toByteArray());
            } else if (model == 2 && feature == 4) {
                // Their language: kept when the phone sets it, and told with the languages they offer (the query has no payload).
                if (payload.length > 0) {
                    language = com.dravelio.glasses.conn.protos.SetLanguageInfo.parseFrom(payload).getLanguage();
                }
                link.notifyMy(2, 4, com.dravelio.glasses.conn.protos.SetLanguageInfo.newBuilder().setLanguage(language)
                        .setSupportLang(com.google.protobuf.ByteString.copyFrom(new byte[] {1, 2})).build().toByteArray());
            } else if (model == 2 && feature == 28) {
                // Live: they join the Wi-Fi named, if it is around (the networks the phone sees) and a password is given,
                // and start their stream, telling how it went (2/30).
                StaLiveMode live = StaLiveMode.parseFrom(payload);
                boolean around = false;
                for (android.net.wifi.ScanResult network : ((android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.WIFI_SERVICE)).getScanResults()) {
                    around |= live.getWifiSsid().equals(network.SSID);
                }
                link.notifyMy(0xFF, 0, new byte[0]);
                StaLiveState.LiveState state = !around ? StaLiveState.LiveState.wifi_search_fail
                        : live.getWifiPwd().isEmpty() ? StaLiveState.LiveState.wifi_connect_fail : StaLiveState.LiveState.webrtc_start_success;
                System.out.println("glasses: live on " + live.getWifiSsid() + " to " + live.getWeb() + ": " + state);
                link.notifyMy(2, 30, StaLiveState.newBuilder().setState(state).build().toByteArray());
            } else if (model == 2 && feature == 13) {
                // The live preview's Wi-Fi: their group comes up under the SSID the app wrote, they say it is up
                // (4/6, which the phone's join follows) and tell the address of their camera's stream on it (4/4).
                p2pGroup = com.dravelio.glasses.conn.protos.WifiCtrl.parseFrom(payload).getSsid();
                link.notifyMy(0xFF, 0, new byte[0]);
                link.notifyMy(4, 6, new byte[0]);
                link.notifyMy(4, 4, com.dravelio.glasses.conn.protos.FileUrlBase.newBuilder().setUrlBase("rtsp://"
                        + com.dravelio.glasses.start.PhoneWifiDirect.owner().getHostAddress() + ":554/live").build().toByteArray());
            } else if (model == 4 && feature == 1) {
                // The media transfer's Wi-Fi (the import): their group comes up under the SSID the app wrote; a moment later
                // they say it is up (4/6, which the phone's join follows) and tell the address of their HTTP side on it (4/4).
                p2pGroup = com.dravelio.glasses.conn.protos.WifiCtrl.parseFrom(payload).getSsid();
                link.notifyMy(0xFF, 0, new byte[0]);
                transferWifiUpAt = android.os.SystemClock.uptimeMillis() + 1000;
            } else if (model == 4 && feature == 3) {
                // A file the phone fetched is deleted from their FTP side (by its name, or all of them).
                com.dravelio.glasses.conn.protos.FileDelete delete = com.dravelio.glasses.conn.protos.FileDelete.parseFrom(payload);
                link.notifyMy(0xFF, 0, new byte[0]);
                for (File file : folder.listFiles()) {
                    if (delete.getType() == com.dravelio.glasses.conn.protos.FileDelete.DeleteType.TypeAll || file.getName().equals(delete.getName())) {
                        file.delete();
                    }
                }
                recount();
            } else if (model == 4 && feature == 2) {
                // Their transfer Wi-Fi stops.
                p2pGroup = null;
                link.notifyMy(0xFF, 0, new byte[0]);
            } else if (model == 2 && feature == 2 && payload.length == 0) {
                // Their recording state (AudioRecordCtrl: Start while they record, with its seconds).
                link.notifyMy(2, 2, AudioRecordCtrl.newBuilder().setType("aud_rec".equals(media) ? AudioRecordCtrl.CtrlType.TypeStart
                        : AudioRecordCtrl.CtrlType.TypeStop).setTotalTime("aud_rec".equals(media)
                        ? (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mediaStart) : 0).build().toByteArray());
            } else if (model == 2 && feature == 2) {
                // A recording started or stopped: taken; the stop makes its WAV, told as new media.
                link.notifyMy(0xFF, 0, new byte[0]);
                System.out.println("glasses: recording " + AudioRecordCtrl.parseFrom(payload).getType());
                if (AudioRecordCtrl.parseFrom(payload).getType() == AudioRecordCtrl.CtrlType.TypeStart) {
                    media = "aud_rec";
                    mediaStart = System.currentTimeMillis();
                } else if ("aud_rec".equals(media)) {
                    wav(new File(folder, "AUD_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav"),
                            Math.max(2, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mediaStart)));
                    recordings++;
                    media = "none";
                    link.notifyMy(1, 4, FileCount.newBuilder().setFileCount(newFiles()).setPictureCount(photos).setVideoCount(videos)
                            .setAudioCount(recordings).build().toByteArray());
                }
            } else if (model == 2 && feature == 1) {
                // Their video: StartRecord starts it, StopRecord ends it (its MP4 made, told by their file count).
                link.notifyMy(0xFF, 0, new byte[0]);
                VideoRecord.VideoAction action = VideoRecord.parseFrom(payload).getAction();
                System.out.println("glasses: video " + action);
                media("video", action == VideoRecord.VideoAction.StartRecord);
            } else if (model == 1 && feature == 9 && payload.length == 0) {
                // Their running state: what they capture now.
                link.notifyMy(1, 9, RunningStatus.newBuilder().setVideoRecording("video".equals(media))
                        .setAudioRecording("aud_rec".equals(media)).build().toByteArray());
            } else if (model == 4 && feature == 8) {
                // The firmware update's Wi-Fi: their group comes up under the SSID the app wrote and they say it is up (4/6).
                p2pGroup = com.dravelio.glasses.conn.protos.WifiCtrl.parseFrom(payload).getSsid();
                link.notifyMy(0xFF, 0, new byte[0]);
                link.notifyMy(4, 6, new byte[0]);
            } else if (model == 4 && feature == 5) {
                // A firmware image offered at a URL on the phone: taken, fetched on the next turn (their progress on 4/7).
                link.notifyMy(0xFF, 0, new byte[0]);
                otaUrl = com.dravelio.glasses.conn.protos.OTAPackageInfo.parseFrom(payload).getPath();
            } else if (model == 2 && feature == 22 && payload.length == 0) {
                link.notifyMy(2, 22, orientation.toByteArray());
            } else if (model == 2 && (feature == 22 || feature == 12)) {
                // A camera orientation or video config sent is kept.
                link.notifyMy(0xFF, 0, new byte[0]);
                if (feature == 22) orientation = VideoDirection.parseFrom(payload);
                else videoConfig = VideoConfig.parseFrom(payload);
                System.out.println("glasses: keep " + (feature == 22 ? "orientation " + orientation.getType() : "video max duration " + videoConfig.getMaxDuration()));
            } else if (model == 6 && feature == 12) {
                MsgNotifyInfo shown = MsgNotifyInfo.parseFrom(payload);
                System.out.println("glasses: shows notification type " + shown.getType() + " \"" + shown.getStrTitle() + "\" \"" + shown.getStrMsg() + "\"");
                link.notifyMy(0xFF, 0, new byte[0]);
            } else if (model == 6 && feature == 11 && payload.length == 0) {
                // Their notification settings: the kinds they show (calls, messages, other apps), each with its switch.
                link.notifyMy(6, 11, notifyConfig.toByteArray());
            } else if (model == 6 && feature == 11) {
                notifyConfig = MsgNotifyConfig.parseFrom(payload);
                link.notifyMy(0xFF, 0, new byte[0]);
            } else if (model == 6 && feature < 7 || model == 8) {
                teleprompter(model, feature, payload);
            } else {
                // Any other command is taken (an empty result); a photo is made and told as new media.
                link.notifyMy(0xFF, 0, new byte[0]);
                if (model == 3 && feature == 4) {
                    System.out.println("glasses: AI flow " + com.dravelio.glasses.conn.protos.FlowStatus.parseFrom(payload).getType());
                }
                if (model == 3 && feature == 5) {
                    aiTurn = false; // the phone's answer is played: their AI turn ends
                }
                if (model == 3 && feature == 0) {
                    // The phone's audio start (3/0): their microphone streams to it until its stop, pause or cancel.
                    phoneAudio = com.dravelio.glasses.conn.protos.AudioCtrl.parseFrom(payload).getAction()
                            == com.dravelio.glasses.conn.protos.AudioCtrl.AudioAction.AudioDnsStreamStart;
                }
                if (model == 6 && feature == 16) {
                    System.out.println("glasses: display \"" + com.dravelio.glasses.conn.protos.TranslateInfo.parseFrom(payload).getContent() + "\"");
                }
                if (model == 2 && feature == 16) {
                    pairingCode = 0; // unbound (the app's removeBond): the phone is forgotten, as on BK's 49
                }
                if (model == 2 && feature == 32) {
                    System.out.println("glasses: keep reminders at " + com.dravelio.glasses.conn.protos.GallaLinReminderList.parseFrom(payload).getTimestampsList());
                }
                if (model == 2 && feature == 0 && com.dravelio.glasses.conn.protos.TakePhoto.parseFrom(payload).getMode()
                        == com.dravelio.glasses.conn.protos.TakePhoto.PhotoMode.ModeAIRecognition) {
                    // A photo for the phone (the AI's question about what they see): their camera's JPEG in ImageFrames (3/2), then its end (3/3).
                    File shot = File.createTempFile("photo", ".jpg");
                    photo(shot);
                    byte[] jpeg = Files.readAllBytes(shot.toPath());
                    for (int from = 0; from < jpeg.length; from += 4000) {
                        link.notifyMy(3, 2, com.dravelio.glasses.conn.protos.ImageFrame.newBuilder().setFrameIndex(from / 4000 + 1)
                                .setData(com.google.protobuf.ByteString.copyFrom(jpeg, from, Math.min(4000, jpeg.length - from))).build().toByteArray());
                    }
                    link.notifyMy(3, 3, new byte[0]);
                    System.out.println("glasses: sent a photo for the AI (" + jpeg.length + " bytes)");
                } else if (model == 2 && feature == 0) {
                    photo(new File(folder, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg"));
                    photos++;
                    link.notifyMy(1, 4, FileCount.newBuilder().setFileCount(newFiles()).setPictureCount(photos).setVideoCount(videos)
                        .setAudioCount(recordings).build().toByteArray());
                }
            }
        }
        link.writes.write(all, at, all.length - at);
        return at > 0;
    }

    /** MY teleprompter scripts kept by name: their bytes, stamps (create, update) and row offsets. */
    private final java.util.Map<String, com.dravelio.glasses.conn.protos.StartTranFile> scripts = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, byte[]> scriptText = new java.util.HashMap<>();
    private com.dravelio.glasses.conn.protos.StartTranFile incoming;
    private final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
    /** The teleprompter's play state (End while nothing plays); audio goes on 6/4 while it plays (but for the phone's audio start). */
    public com.dravelio.glasses.conn.protos.TelePlayStateInfo playState = com.dravelio.glasses.conn.protos.TelePlayStateInfo.newBuilder()
            .setActive(com.dravelio.glasses.conn.protos.TelePlayStateInfo.TeleActiveType.End).build();

    /** The teleprompter: config (6/0), play state (6/1), reading place (6/3), delete (6/5), rename (6/6), files (8/x). */
    private void teleprompter(int model, int feature, byte[] payload) throws Exception {
        if (model == 6 && feature == 0) {
            com.dravelio.glasses.conn.protos.TeleInfo.Builder info = com.dravelio.glasses.conn.protos.TeleInfo.newBuilder()
                    .setSupportFileCount(8).setSupportFileSize(64 << 10).setSupportDisplayLen(24).setSupportPageLines(4);
            for (com.dravelio.glasses.conn.protos.StartTranFile f : scripts.values()) {
                info.addFileNameArray(f.getFileName()).addCreateStampIdArray(f.getFileStampId()).addUpdateStampIdArray(f.getUpdateStampId());
            }
            link.notifyMy(6, 0, info.build().toByteArray());
            return;
        }
        if (model == 6 && feature == 1 && payload.length == 0) {
            link.notifyMy(6, 1, playState.toByteArray());
            return;
        }
        link.notifyMy(0xFF, 0, new byte[0]);
        if (model == 6 && feature == 1) {
            playState = com.dravelio.glasses.conn.protos.TelePlayStateInfo.parseFrom(payload);
            System.out.println("glasses: teleprompter " + playState.getActive() + " \"" + playState.getFileName() + "\" row " + playState.getCurRow());
        } else if (model == 6 && feature == 3) {
            // The reading place is a position in the file, in bytes: the row holding it is shown.
            int location = com.dravelio.glasses.conn.protos.TelePlayInfo.parseFrom(payload).getLocation();
            // Their display: each line of the script in rows of at most 24 characters, cut after a space.
            List<String> rows = new ArrayList<>();
            int row = -1, lineStart = 0;
            byte[] text = scriptText.get(playState.getFileName());
            for (String line : new String(text == null ? new byte[0] : text, StandardCharsets.UTF_8).split("\n", -1)) {
                int at = 0;
                do {
                    int end = line.codePointCount(at, line.length()) <= 24 ? line.length() : line.offsetByCodePoints(at, 24);
                    int space = end < line.length() ? line.lastIndexOf(' ', end - 1) : -1;
                    end = space > at ? space + 1 : end;
                    if (lineStart + line.substring(0, at).getBytes(StandardCharsets.UTF_8).length <= location) {
                        row = rows.size();
                    }
                    rows.add(line.substring(at, end).trim());
                    at = end;
                } while (at < line.length());
                lineStart += line.getBytes(StandardCharsets.UTF_8).length + 1;
            }
            String line = row >= 0 ? rows.get(row) : "";
            playState = playState.toBuilder().setCurRow(row).build(); // their state query answers the row shown
            System.out.println("glasses: teleprompter shows row " + row + " \"" + line + "\"");
        } else if (model == 6 && feature == 5) {
            int stamp = com.dravelio.glasses.conn.protos.TeleDeleteFileInfo.parseFrom(payload).getFileStampId();
            scripts.values().removeIf(f -> f.getFileStampId() == stamp);
            System.out.println("glasses: teleprompter deleted stamp " + stamp + ", holds " + scripts.keySet());
            link.notifyMy(6, 5, payload);
        } else if (model == 6 && feature == 6) {
            com.dravelio.glasses.conn.protos.TeleModifyTitleInfo title = com.dravelio.glasses.conn.protos.TeleModifyTitleInfo.parseFrom(payload);
            for (com.dravelio.glasses.conn.protos.StartTranFile f : new ArrayList<>(scripts.values())) {
                if (f.getFileStampId() == title.getFileStampId()) {
                    scripts.remove(f.getFileName());
                    scripts.put(title.getFileName(), f.toBuilder().setFileName(title.getFileName()).setUpdateStampId(title.getUpdateStampId()).build());
                    scriptText.put(title.getFileName(), scriptText.get(f.getFileName()));
                }
            }
            System.out.println("glasses: teleprompter renamed stamp " + title.getFileStampId() + " \"" + title.getFileName() + "\"");
        } else if (model == 8 && feature == 0) {
            incoming = com.dravelio.glasses.conn.protos.StartTranFile.parseFrom(payload);
            received.reset();
            askChunk();
        } else if (model == 8 && feature == 2 && incoming != null) {
            received.write(com.dravelio.glasses.conn.protos.TranFileData.parseFrom(payload).getData().toByteArray());
            askChunk();
        } else if (model == 8 && feature == 3 && incoming != null) {
            // The phone's CRC (low byte first) against their own of what came.
            byte[] bytes = received.toByteArray();
            int crc = 0xFEEA;
            for (byte b : bytes) {
                crc = ((crc << 8 | crc >> 8) & 0xFFFF) ^ (b & 0xFF);
                crc ^= (crc & 0xFF) >> 4;
                crc ^= (crc << 12) & 0xFFFF;
                crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
            }
            byte[] told = com.dravelio.glasses.conn.protos.TranFileStateInfo.parseFrom(payload).getCrc().toByteArray();
            boolean ok = told.length == 2 && ((told[0] & 0xFF) | (told[1] & 0xFF) << 8) == crc;
            if (ok) {
                scripts.put(incoming.getFileName(), incoming);
                scriptText.put(incoming.getFileName(), bytes);
            }
            System.out.println("glasses: teleprompter file \"" + incoming.getFileName() + "\" (" + bytes.length + " bytes, "
                    + incoming.getTotalLines() + " rows, stamp " + incoming.getFileStampId() + ") " + (ok ? "kept" : "CRC mismatch") + ", holds " + scripts.keySet());
            link.notifyMy(8, 4, com.dravelio.glasses.conn.protos.TranFileStateInfo.newBuilder().setState(ok
                    ? com.dravelio.glasses.conn.protos.TranFileStateInfo.TranState.Succed : com.dravelio.glasses.conn.protos.TranFileStateInfo.TranState.Fail).build().toByteArray());
            incoming = null;
        }
    }

    /** The next piece of the file coming (8/1), or, all there, its CRC check asked (8/3). */
    private void askChunk() throws Exception {
        if (received.size() < incoming.getFileSize()) {
            link.notifyMy(8, 1, com.dravelio.glasses.conn.protos.ReqTranTeleFile.newBuilder().setPktOffset(received.size())
                    .setPktSize(Math.min(256, incoming.getFileSize() - received.size())).build().toByteArray());
        } else {
            link.notifyMy(8, 3, com.dravelio.glasses.conn.protos.TranFileStateInfo.newBuilder()
                    .setState(com.dravelio.glasses.conn.protos.TranFileStateInfo.TranState.CrcCheck).build().toByteArray());
        }
    }

    private void reply(int opcode, String json) throws Exception {
        link.notify(opcode, 0, json);
    }

    private void push(int opcode, String json) throws Exception {
        link.notify(opcode, 0, json);
    }

    private String battery() {
        return "{\"lvl\":" + battery + ",\"charging\":0,\"volt\":3900,\"low_lvl\":20,\"power_off_lvl\":5}";
    }

    private JSONObject storage() throws Exception {
        long used = 0;
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            used += f.length();
        }
        long total = 32L << 30;
        return new JSONObject().put("total", total).put("used", used).put("available", total - used)
                .put("photo", photos).put("video", videos).put("aud_rec", recordings);
    }

    /** Their state (60, 61): media, wear and their classic Bluetooth (link, profiles A2DP 1 | HFP 2, address, paired). */
    private JSONObject state() throws Exception {
        return new JSONObject().put("media", media).put("wear", 1)
                .put("media_runtime", "none".equals(media) ? 0 : System.currentTimeMillis() - mediaStart)
                .put("bt", new JSONObject().put("acl", classicUp ? 1 : 0).put("profile", classicUp ? 3 : 0)
                        .put("mac", address).put("paired", bonded ? 1 : 0));
    }

    private JSONObject wifi() throws Exception {
        return new JSONObject()
                .put("wifi_config", new JSONObject().put("ssid", p2pGroup != null ? p2pGroup : name.replace(' ', '-') + "-AP").put("password", "glasses1"))
                .put("ftp_config", new JSONObject().put("host", "127.0.0.1").put("port", String.valueOf(ftp.port()))
                        .put("user_name", "glasses").put("user_pwd", "glasses"));
    }

    /** MY glasses' own log (what they got), kept until the phone's log download FINISH clears it; the image START takes of it. */
    private final List<String> logLines = new java.util.concurrent.CopyOnWriteArrayList<>();
    private byte[] logImage;

    /**
     * MY log storage (model -1 feature 7; action byte, then little-endian fields): START (1) lays the log into a 32 KiB image of
     * records (magic, version 1, flags, header size 20, text length, record length, sequence, header CRC32, the text, its CRC32,
     * end magic) and answers session, size, chunk size and the image's CRC32; READ (2) answers the 256 bytes at its offset with
     * their CRC32; FINISH (3) clears the log; CANCEL (4) answers the session. Each reply: action | 0x80, status 0 (OK).
     */
    private byte[] logStorage(byte[] asked) {
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(asked).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(asked[0] == 1 ? 18 : asked[0] == 2 ? 272 : asked[0] == 3 ? 10 : 6)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).put((byte) (asked[0] | 0x80)).put((byte) 0);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        if (asked[0] == 1) {
            logImage = new byte[32768];
            java.nio.ByteBuffer image = java.nio.ByteBuffer.wrap(logImage).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int i = Math.max(0, logLines.size() - 512); i < logLines.size(); i++) {
                byte[] text = logLines.get(i).getBytes(StandardCharsets.UTF_8);
                int at = image.position(), length = (text.length + 31) & ~3;
                if (at + length > logImage.length) break;
                image.putInt(1196379213).put((byte) 1).put((byte) 0).putShort((short) 20).putShort((short) text.length)
                        .putShort((short) length).putInt(i + 1);
                crc.reset();
                crc.update(logImage, at, 16);
                image.putInt((int) crc.getValue()).put(text);
                crc.reset();
                crc.update(text);
                image.putInt((int) crc.getValue()).putInt(1414090051).position(at + length);
            }
            crc.reset();
            crc.update(logImage);
            return out.put((byte) 1).put((byte) 0).putInt(logLines.size() + 1).putInt(32768).putShort((short) 256)
                    .putInt((int) crc.getValue()).array();
        } else if (asked[0] == 2) {
            crc.update(logImage, in.getInt(5), 256);
            return out.putInt(in.getInt(1)).putInt(in.getInt(5)).putShort((short) 256).putInt((int) crc.getValue())
                    .put(logImage, in.getInt(5), 256).array();
        } else if (asked[0] == 3) {
            logLines.clear();
            return out.putInt(in.getInt(1)).putInt(32768).array();
        }
        return out.putInt(in.getInt(1)).array();
    }

    /** MY glasses' HTTP side on their Wi-Fi (the media import): media.config names the files on their FTP side, one a line, each served by its name; log/log.list lists their log. */
    private fi.iki.elonen.NanoHTTPD http;

    private fi.iki.elonen.NanoHTTPD http() throws IOException {
        if (http == null) {
            http = new fi.iki.elonen.NanoHTTPD("127.0.0.1", 0) {
                @Override
                public Response serve(IHTTPSession session) {
                    String name = session.getUri().substring(1);
                    File file = new File(folder, name);
                    try {
                        if (name.equals("media.config")) {
                            String[] names = folder.list();
                            Arrays.sort(names);
                            return newFixedLengthResponse(String.join("\n", names));
                        } else if (name.equals("log/log.list")) { // their log's list (the debug screen's log over Wi-Fi): its lines
                            return newFixedLengthResponse(String.join("\n", logLines));
                        } else if (!name.contains("/") && file.isFile()) {
                            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", Files.newInputStream(file.toPath()), file.length());
                        }
                    } catch (IOException e) {
                        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
                    }
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no " + name);
                }
            };
            http.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        return http;
    }

    private int newFiles() {
        return photos + videos + recordings;
    }

    /** What is on their FTP side now (the app's import removes what it fetched). */
    private void recount() {
        photos = videos = recordings = 0;
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String lower = f.getName().toLowerCase(Locale.ROOT);
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) photos++;
            else if (lower.endsWith(".mp4") || lower.endsWith(".avi")) videos++;
            else recordings++;
        }
    }

    /** The glasses' own capture: a start or stop of a photo, video or recording, then their pushes (BK) or file count (MY). */
    public void media(String type, boolean start) throws Exception {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if ("photo".equals(type)) {
            File shot = new File(folder, "IMG_" + stamp + ".jpg");
            for (int n = 1; shot.exists(); n++) shot = new File(folder, "IMG_" + stamp + "_" + n + ".jpg");
            photo(shot);
            photos++;
        } else if (start) {
            media = type;
            mediaStart = System.currentTimeMillis();
            if (!my) push(61, state().toString());
            return;
        } else if (type.equals(media)) {
            long seconds = Math.max(2, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mediaStart));
            if ("video".equals(type)) {
                video(new File(folder, "VID_" + stamp + ".mp4"), seconds);
                videos++;
            } else {
                wav(new File(folder, "AUD_" + stamp + ".wav"), seconds);
                recordings++;
            }
            media = "none";
        }
        if (my) {
            // MY glasses tell of their own capture by their file count, as of one the phone asked for.
            link.notifyMy(1, 4, FileCount.newBuilder().setFileCount(newFiles()).setPictureCount(photos).setVideoCount(videos)
                    .setAudioCount(recordings).build().toByteArray());
            return;
        }
        push(61, state().toString());
        push(68, new JSONObject().put("photo", photos).put("video", videos).put("aud_rec", recordings).toString());
    }

    /** A file put on the glasses' FTP side, as if they had made it; they tell the app of new media. */
    public void put(File file) throws Exception {
        File copy = new File(folder, file.getName());
        Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String lower = file.getName().toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            photos++;
        } else if (lower.endsWith(".mp4") || lower.endsWith(".avi")) {
            videos++;
        } else {
            recordings++;
        }
        if (link != null && my) {
            link.notifyMy(1, 4, FileCount.newBuilder().setFileCount(newFiles()).setPictureCount(photos).setVideoCount(videos)
                    .setAudioCount(recordings).build().toByteArray());
        } else if (link != null) {
            push(68, new JSONObject().put("photo", photos).put("video", videos).put("aud_rec", recordings).toString());
        }
    }

    /** MY glasses' AI turn: open from the wearer's press until the phone stops their audio (3/0); their microphone goes to it (3/1). */
    private boolean aiTurn;

    /** Whether the phone's audio start (3/0) is in force: their microphone goes to it (3/6, 3/1 in an AI turn), not to the teleprompter. */
    private boolean phoneAudio;

    /** The wearer presses the AI button: the glasses open an AI turn (BK push 63, MY audio start 3/0; Opus audio to follow). */
    public void pressAi() throws Exception {
        if (my) {
            aiTurn = true;
            link.notifyMy(3, 0, com.dravelio.glasses.conn.protos.AudioCtrl.newBuilder()
                    .setAction(com.dravelio.glasses.conn.protos.AudioCtrl.AudioAction.AudioDnsStreamStart).build().toByteArray());
            return;
        }
        push(63, "{\"ctrl\":1,\"aud_type\":\"opus\",\"intention\":0}");
    }

    /**
     * The glasses' microphone: a WAV file (16-bit PCM; other rates are resampled to 16 kHz mono)
     * streamed as the glasses send it, 20 ms Opus frames at the pace of speech: BK raw on EA07, MY each in an AudioFrame
     * (model 3, feature 6) with its index; the app's writes of that time are answered between the frames.
     */
    public void audio(File wav) throws Exception {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int channels = b.getShort(22);
        int rate = b.getInt(24);
        int data = 12;
        while (data + 8 <= b.limit() && b.getInt(data) != 0x61746164) { // "data"
            data += 8 + b.getInt(data + 4);
        }
        int start = data + 8;
        int frames = (b.limit() - start) / (2 * channels);
        int samples = (int) ((long) frames * 16000 / rate);
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            pcm[i] = b.getShort(start + (int) ((long) i * rate / 16000) * 2 * channels);
        }
        io.github.jaredmdobson.concentus.OpusEncoder encoder = new io.github.jaredmdobson.concentus.OpusEncoder(16000, 1, io.github.jaredmdobson.concentus.OpusApplication.OPUS_APPLICATION_VOIP);
        // The glasses' packets are fixed: 40 bytes each (16 kbit/s), as the app's stream decoder splits them.
        encoder.setBitrate(16000);
        encoder.setUseVBR(false);
        byte[] out = new byte[400];
        long started = System.currentTimeMillis();
        for (int at = 0; at + 320 <= pcm.length; at += 320) {
            // At the pace of speech, a frame each 20 ms, as the glasses' microphone hears it.
            Thread.sleep(Math.max(0, started + at / 16 - System.currentTimeMillis()));
            int length = encoder.encode(pcm, at, 320, out, 0, out.length);
            if (my) {
                // While the teleprompter plays (Start, Resume) and the phone's audio start is not in force, its microphone goes to it (6/4);
                // else in an AI turn to the AI (3/1), else to translation (3/6).
                boolean prompter = !phoneAudio && (playState.getActive() == com.dravelio.glasses.conn.protos.TelePlayStateInfo.TeleActiveType.Start
                        || playState.getActive() == com.dravelio.glasses.conn.protos.TelePlayStateInfo.TeleActiveType.Resume);
                link.notifyMy(prompter ? 6 : 3, prompter ? 4 : aiTurn ? 1 : 6, com.dravelio.glasses.conn.protos.AudioFrame.newBuilder().setFrameIndex(at / 320 + 1)
                        .setData(com.google.protobuf.ByteString.copyFrom(out, 0, length)).build().toByteArray());
            } else {
                link.notifyRaw("EA07", Arrays.copyOf(out, length));
            }
            // Their life goes on while the microphone streams: what the app writes meanwhile is answered as it comes.
            step();
        }
        System.out.println("glasses: streamed " + (pcm.length / 320) + " audio frames");
    }

    /**
     * The glasses' classic Bluetooth side (audio): bound glasses are bonded to the phone too, and the
     * phone lists them until its removeBond (which Robolectric's device turns to BOND_NONE) drops them.
     */
    private void bond(boolean on) {
        BluetoothDevice device = device();
        shadowOf(device).setBondState(on ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        shadowOf(device).setCreatedBond(on);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(on ? Set.of(device) : Set.of());
        bonded = on;
        classic();
    }

    /**
     * Their classic link comes up (bonded and in reach) or drops: the phone's A2DP and headset
     * profiles tell it (CONNECTION_STATE_CHANGED).
     */
    private void classic() {
        boolean up = bonded && !away;
        if (up == classicUp) return;
        classicUp = up;
        for (String profile : new String[] {"a2dp", "headset"}) {
            org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("android.bluetooth." + profile
                    + ".profile.action.CONNECTION_STATE_CHANGED").putExtra(BluetoothDevice.EXTRA_DEVICE, device())
                    .putExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, up ? 2 : 0)
                    .putExtra(android.bluetooth.BluetoothProfile.EXTRA_PREVIOUS_STATE, up ? 0 : 2));
        }
        System.out.println("glasses: classic Bluetooth (audio) " + (up ? "up" : "down"));
    }

    /**
     * On restart the glasses take a firmware image the phone left on their FTP side (it leaves their
     * media) and run the version its header names (its first line, e.g. "VISION 1.1.0").
     */
    private void install() throws IOException {
        String image = ftp.received;
        if (image == null) return;
        ftp.received = null;
        File file = new File(folder, image);
        System.out.println("glasses: restart, firmware " + image + " taken (" + file.length() + " bytes)");
        byte[] head = new byte[64];
        int read;
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            read = Math.max(0, in.read(head));
        }
        java.util.regex.Matcher version = java.util.regex.Pattern.compile("^\\S+ (\\d+(\\.\\d+)+)").matcher(new String(head, 0, read, StandardCharsets.ISO_8859_1));
        if (version.find()) {
            visionVersion = version.group(1);
            System.out.println("glasses: vision firmware now " + visionVersion);
        }
        file.delete();
    }

    /**
     * MY glasses fetch the offered image over their Wi-Fi, telling their progress as it comes (4/7), take it
     * (as BK glasses do on restart) and tell their success.
     */
    private void fetchImage() throws Exception {
        String url = otaUrl;
        otaUrl = null;
        String image = url.substring(url.lastIndexOf('/') + 1);
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        long size = http.getContentLengthLong();
        long got = 0;
        int told = -1;
        byte[] buffer = new byte[8192];
        try (java.io.InputStream in = http.getInputStream(); FileOutputStream out = new FileOutputStream(new File(folder, image))) {
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
                got += read;
                int progress = size > 0 ? (int) (got * 100 / size) : 0;
                if (progress / 25 > told / 25 || told < 0) {
                    told = progress;
                    link.notifyMy(4, 7, com.dravelio.glasses.conn.protos.OTAState.newBuilder()
                            .setType(com.dravelio.glasses.conn.protos.OTAState.StateType.StateProgress).setProgress(progress).build().toByteArray());
                }
            }
        } catch (IOException e) {
            System.out.println("glasses: firmware fetch from " + url + " failed: " + e);
            link.notifyMy(4, 7, com.dravelio.glasses.conn.protos.OTAState.newBuilder()
                    .setType(com.dravelio.glasses.conn.protos.OTAState.StateType.StateFail).setMsg(e.toString()).build().toByteArray());
            return;
        }
        System.out.println("glasses: firmware " + image + " fetched from " + url + " (" + got + " bytes)");
        ftp.received = image;
        install();
        link.notifyMy(4, 7, com.dravelio.glasses.conn.protos.OTAState.newBuilder()
                .setType(com.dravelio.glasses.conn.protos.OTAState.StateType.StateSuccess).setProgress(100).build().toByteArray());
    }

    /** The link drops (the glasses go off); only a new connect of the app brings them back. */
    public void off() {
        if (link != null) {
            dropped = link.gatt;
            shadowOf(dropped).getGattCallback().onConnectionStateChange(dropped, android.bluetooth.BluetoothGatt.GATT_SUCCESS,
                    android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
            // A dropped link hears nothing more (a later connect's state goes to the new one).
            shadowOf(dropped).setGattCallback(new android.bluetooth.BluetoothGattCallback() { });
            link = null;
        }
    }

    /** A photo of the glasses' camera: a plain picture with the time written on it. */
    static void photo(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 110, 170));
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.rgb(230, 180, 40));
        canvas.drawRect(80, 300, 560, 440, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        canvas.drawText(new Date().toString(), 20, 80, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A video of the glasses' camera, made by the machine's ffmpeg (a test pattern). */
    static void video(File file, long seconds) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=320x240:rate=15", "-pix_fmt", "yuv420p", file.getPath())
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        p.waitFor();
    }

    /** A recording of the glasses' microphone: 16 kHz mono PCM WAV of a soft tone. */
    static void wav(File file, long seconds) throws IOException {
        int samples = (int) (16000 * seconds);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        }
        Files.write(file.toPath(), b.array());
    }
}
