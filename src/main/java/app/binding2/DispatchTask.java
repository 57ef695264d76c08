/*
 * Handles one Bluetooth characteristic notification for a BleConnection, run as a Runnable. The
 * constructor captures the connection, a generation number, the characteristic and a BindingKey,
 * and run() drops the work if the connection's generation has changed since then. For a
 * BkGattProfile session it decodes the characteristic into packets and sends them on by type:
 * responses to the request queue, stream payloads to the audio queue, and everything else to
 * BkDeviceStateManager handlers chosen by opcode. For a GattDeviceProfile session it either hands
 * auth data to PayCertificationApi or reassembles command fragments with PacketStreamParser, then
 * routes each packet to the new runtime, the legacy CommandDispatcher or the legacy notify
 * adapter. Audio counters it shares with other code are read and updated under the audio adapter's
 * sessionLock.
 */
package app.binding2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.android.mltcode.paycertificationapi.PayCertificationApi;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;
import com.dravelio.glasses.conn.protocol.bk.payload.BkDeviceStatePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkStorageInfoPayload;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;


import app.avi.util.CommonHelpers;
import app.ble.queue.CommandDispatcher;
import app.command.DeviceSession;
import app.command.Packet;
import app.command.PacketType;
import app.device.BkGattProfile;
import app.glasses.log.GattDeviceProfile;
import app.glasses.log.PacketStreamParser;
import app.p2p.BindingKey;
import app.p2p.SessionHolder;
import app.singleton.SharedInstance;
import app.task.DispatchTask2;
import app.util4.ImageBackupUtils;
import audio.AudioQueuePlayer;
import glasses.callbacks.CallbackHandler;
import tts.TtsSession;

/**
 * Runnable shared by several callers; {@link #kind} selects the work done in
 * {@link #run()}.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(): 0 handles a characteristic notification.
     */
    public final int kind;
    /**
     * Holds the BluetoothGattCharacteristic whose notification is handled; run() casts it back to
     * that type.
     */
    public final Object value;
    /**
     * Generation number captured when the task was built. run() compares it with the connection's
     * current generation, so work queued for an earlier connection is dropped.
     */
    public final int opId;
    /**
     * BindingKey passed to PacketStreamParser.parseFragments on the command-notify path; the other
     * paths do not read it.
     */
    public final Object extra;
    /**
     * The BleConnection the notification came from; it supplies the current generation and the
     * session callback.
     */
    public final Object owner;

    /**
     * This is the only constructor, so kind is always 0 and every task built here takes the
     * notification branch. The int argument is stored as opId, and run() uses it only as a
     * generation stamp.
     */
    public DispatchTask(
            BleConnection listener, int protocolVersion,
            BluetoothGattCharacteristic cRC32, BindingKey fileSize) {
        this.kind = 0;
        this.owner = listener;
        this.opId = protocolVersion;
        this.value = cRC32;
        this.extra = fileSize;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Every early exit in this branch uses break, which leaves the whole switch. After one
            // of them, no later packet or path is tried.
            case 0:
                BleConnection bleConnection = (BleConnection) owner;
                // A mismatch means the connection's generation moved on after this task was
                // queued. The notification is then ignored entirely rather than applied to the
                // current session.
                if (opId == bleConnection.readGeneration()) {
                    LogStorageCommands readResponsePayloadBytes = bleConnection.sessionCallback;
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) value;
                    BindingKey auxOutputStream = (BindingKey) extra;
                    // With no session nothing is done, because both profile branches need the
                    // session's profile and codec.
                    DeviceSession session = readResponsePayloadBytes.connection.getSession();
                    if (session != null) {
                        if (session.getProfile() instanceof BkGattProfile bkProfile) {
                            // The battery characteristic is checked before decoding, so its raw
                            // value never reaches the packet codec.
                            if (BkGattProfile.isSameCharacteristic(
                                    bkProfile.batteryLevelCharacteristic, characteristic)) {
                                BleConnection bleConnection1 = readResponsePayloadBytes.connection;
                                UUID batteryUuid = BleConnection.BATTERY_LEVEL_UUID;
                                UUID charUuid = characteristic.getUuid();
                                // The profile match alone is not enough to report a level: the
                                // UUID must also equal BATTERY_LEVEL_UUID. When it does not, the
                                // notification is still consumed and nothing else happens.
                                if (batteryUuid.equals(charUuid)) {
                                    bleConnection1.onBatteryLevel(characteristic);
                                }
                                break;
                            }
                            // The codec may return null or an empty list when the notification did
                            // not complete a packet; either case ends this run.
                            List<Packet> packets = session.getCodec()
                                    .decode(characteristic);
                            if (packets == null || packets.isEmpty()) {
                                break;
                            }
                            for (Packet packet : packets) {
                                // Responses are not handled inline. A CallbackDispatchTask is
                                // posted to the CommandRuntime, so its handling happens when that
                                // runtime runs the posted task rather than inside this loop.
                                if (packet.getType() == PacketType.RESPONSE) {
                                    CommandRuntime track = readResponsePayloadBytes.connection
                                            .getRequestQueue();
                                    CallbackDispatchTask krt = new CallbackDispatchTask(17, track, packet, false);
                                    (track).post(krt);
                                } else if (packet.getType() == PacketType.STREAM) {
                                    AudioDispatcher audio = readResponsePayloadBytes.connection
                                            .getBkStreamAdapter();
                                    byte[] payload = packet.getPayload();
                                    // An empty stream payload is skipped with continue, so the
                                    // remaining packets from the same notification are still
                                    // handled.
                                    if (ImageBackupUtils.isNullOrEmpty(payload)) {
                                        CommonHelpers.logVerbose("bk stream ignored: empty payload");
                                        continue;
                                    }
                                    QueuedAudioFrame frame;
                                    // The active flag, owner, generation, epoch, mode and frame
                                    // counter are read, and the counter advanced, under one lock.
                                    // Two notifications therefore cannot give frames the same
                                    // index or mix fields from two audio sessions. The payload is
                                    // cloned so the queued frame keeps its own bytes.
                                    synchronized (audio.sessionLock) {
                                        DeviceSession ownerSession = audio.owner;
                                        // With no active owner the frame is dropped before
                                        // frameCount advances, so numbering continues without gaps
                                        // once a session owns the stream.
                                        if (!audio.active || ownerSession == null) {
                                            CommonHelpers.logVerbose("bk stream ignored: audio owner inactive, length="
                                                    + payload.length);
                                            continue;
                                        }
                                        frame = new QueuedAudioFrame(ownerSession, audio.generation,
                                                audio.epoch, audio.frameCount++, audio.mode,
                                                payload.clone());
                                        audio.markActivity();
                                    }
                                    // A false return from offer means the frame was not added and
                                    // is lost, although the frame counter has already been
                                    // advanced for it.
                                    if (!audio.queue.offer(frame)) {
                                        // Log a full queue at most once per second
                                        long nowMs = System.nanoTime() / 1000000L;
                                        synchronized (audio.sessionLock) {
                                            // Example: last log at 5000 ms and now 5600 ms gives
                                            // 600 < 1000, so the warning is skipped; at 6000 ms
                                            // the difference is 1000, the stamp is updated and the
                                            // warning is logged. Check and update share the lock,
                                            // so two threads cannot both log within one window.
                                            // nanoTime is monotonic, so wall-clock changes do not
                                            // shift the window.
                                            if (nowMs - audio.lastQueueFullLogMs < 1000L) {
                                                continue;
                                            }
                                            audio.lastQueueFullLogMs = nowMs;
                                        }
                                        CommonHelpers.logWarn("bk realtime audio queue full, dropping packet");
                                    }
                                } else {
                                    // Packets that are neither responses nor stream data are
                                    // events. The opcode picks an extra handler, and every such
                                    // packet, matched or not, still reaches dispatchEvent at the
                                    // end of this block.
                                    BkDeviceStateManager dispatcher = readResponsePayloadBytes.connection
                                            .getBkEventDispatcher();
                                    int payloadLength = packet.getPayload() == null ? 0
                                            : packet.getPayload().length;
                                    CommonHelpers.logVerbose("bk event received: opcode=" + packet.getOpcode()
                                            + ", status=" + packet.getRawStatus() + ", payloadLength="
                                            + payloadLength);
                                    // Opcode 1022 goes straight to the battery event handler with
                                    // the whole packet, unlike opcode 61, which carries battery
                                    // inside a parsed state payload.
                                    if (packet.getOpcode() == 1022) {
                                        dispatcher.onBatteryEvent(packet);
                                    } else if (packet.getOpcode() == 61) {
                                        byte[] payload = packet.getPayload();
                                        if (payload != null && payload.length != 0) {
                                            try {
                                                // If this parse throws JSONException, all three
                                                // callbacks below are skipped and only the error is
                                                // logged.
                                                BkDeviceStatePayload state = BkDeviceStatePayload.parse(payload);
                                                if (state.hasWearInfo()) {
                                                    boolean wear = state.isWearing();
                                                    CommonHelpers.logVerbose("bk wear state: wear=" + wear);
                                                    // The wear flag is delivered through
                                                    // CallbackRunner.runSafely under the name
                                                    // bkWearState, while battery and full state go to
                                                    // the dispatcher directly. onDeviceState runs even
                                                    // when neither wear nor battery is present.
                                                    CallbackRunner.runSafely(new DispatchTask2(dispatcher, 1, wear),
                                                            "bkWearState");
                                                }
                                                if (state.hasBattery()) {
                                                    dispatcher.dispatchBattery(state);
                                                }
                                                dispatcher.onDeviceState(state);
                                            } catch (JSONException e) {
                                                CommonHelpers.logError("parse bk notify state error: "
                                                        + e.getMessage());
                                            }
                                        } else {
                                            CommonHelpers.logError("bk notify state payload is empty");
                                        }
                                    } else if (packet.getOpcode() == 68) {
                                        byte[] payload = packet.getPayload();
                                        if (payload != null && payload.length != 0) {
                                            try {
                                                // Storage info is forwarded only when it carries at
                                                // least one media count; a payload with sizes but no
                                                // counts is logged and dropped.
                                                BkStorageInfoPayload storage = BkStorageInfoPayload.fromJson(payload);
                                                if (!storage.hasAnyCount()) {
                                                    CommonHelpers.logVerbose(
                                                            "ignore bk notify storage info without media count");
                                                } else {
                                                    CommonHelpers.logVerbose(
                                                            "bk notify storage info as media change: total="
                                                                    + storage.getTotal() + ", used="
                                                                    + storage.getUsed() + ", available="
                                                                    + storage.getAvailable() + ", photo="
                                                                    + storage.getPhotoCount() + ", video="
                                                                    + storage.getVideoCount() + ", audio="
                                                                    + storage.getAudioCount());
                                                    dispatcher.onStorageInfo(storage);
                                                }
                                            } catch (JSONException e) {
                                                CommonHelpers.logError("parse bk notify storage info error: "
                                                        + e.getMessage());
                                            }
                                        } else {
                                            CommonHelpers.logError("bk notify storage info payload is empty");
                                        }
                                    } else if (packet.getOpcode() == 41 || packet.getOpcode() == 67) {
                                        // Opcodes 41 and 67 share one static handler: 67 passes 4
                                        // and 41 passes 3 as its first argument, together with the
                                        // raw payload, which may be null.
                                        BkDeviceStateManager.applyWifiFtpConfig(packet.getOpcode() == 67 ? 4 : 3,
                                                packet.getPayload());
                                    } else if (packet.getOpcode() == 1005) {
                                        // The reminder is handled only when the raw status is 0
                                        // and the payload is non-empty; otherwise only an error is
                                        // logged.
                                        if (packet.getRawStatus() == 0 && packet.getPayload() != null
                                                && packet.getPayload().length != 0) {
                                            GallaLinReminderList reminders = null;
                                            try {
                                                // The payload is read as UTF-8 JSON. getLong throws
                                                // JSONException when the timestamp key is missing or
                                                // not numeric, which leaves reminders null.
                                                long timestamp = new JSONObject(new String(packet.getPayload(),
                                                        StandardCharsets.UTF_8)).getLong("timestamp");
                                                // Must be a positive, whole-minute, unsigned 32-bit value
                                                if (timestamp <= 0L || timestamp > 4294967295L
                                                        || timestamp % 60L != 0L) {
                                                    CommonHelpers.logError(
                                                            "bk ai memory reminder timestamp invalid: " + timestamp);
                                                } else {
                                                    // Example: 1700000040 passes the check, being
                                                    // positive, at most 4294967295, and equal to 60 ×
                                                    // 28333334. The cast keeps the low 32 bits, so a
                                                    // value above 2147483647 is stored as a negative int
                                                    // with the same bit pattern. The list always holds
                                                    // exactly one timestamp.
                                                    reminders = GallaLinReminderList.newBuilder().setCount(1)
                                                            .addTimestamps((int) timestamp).build();
                                                }
                                            } catch (JSONException e) {
                                                CommonHelpers.logError("parse bk ai memory reminder event error: "
                                                        + e.getMessage());
                                            }
                                            // A null list covers both an invalid timestamp and a
                                            // parse failure; in either case no playback is stopped
                                            // and no listener is called.
                                            if (reminders != null) {
                                                CRPAIMemoryReminderTriggerListener triggerListener =
                                                        dispatcher.gallaLinReminderListener;
                                                if (triggerListener == null) {
                                                    CommonHelpers.logWarn(
                                                            "bk ai memory reminder trigger listener missing");
                                                } else {
                                                    // Any AI response playback is stopped first and the
                                                    // listener is notified afterwards, so the reminder
                                                    // is delivered after playback has been told to stop.
                                                    AIManager aiManager = AIManager.getInstance();
                                                    try {
                                                        // getMethod finds only a public method with this
                                                        // name. If none exists, NoSuchMethodException
                                                        // selects the field-based fallback below. Any other
                                                        // failure, such as an exception thrown inside the
                                                        // method, reaches the last catch and is only logged.
                                                        aiManager.getClass()
                                                                .getMethod("stopResponsePlaybackForGallaLinReminder")
                                                                .invoke(aiManager);
                                                    } catch (NoSuchMethodException e) {
                                                        // Without that method, stop the TTS and the player fields
                                                        // directly
                                                        try {
                                                            // getDeclaredField looks only at fields declared on
                                                            // the runtime class itself, not its superclasses. A
                                                            // missing field, or one that is not a TtsSession,
                                                            // means nothing is cancelled here.
                                                            Field ttsField = aiManager.getClass()
                                                                    .getDeclaredField("ttsHelper");
                                                            ttsField.setAccessible(true);
                                                            Object tts = ttsField.get(aiManager);
                                                            if (tts instanceof TtsSession) {
                                                                TtsSession ttsSession = (TtsSession) tts;
                                                                // Cancelling while holding the session's monitor
                                                                // keeps this call from interleaving with other code
                                                                // that synchronizes on the same TtsSession.
                                                                synchronized (ttsSession) {
                                                                    ttsSession.cancel("unspecified");
                                                                }
                                                            }
                                                        } catch (Exception e1) {
                                                            CommonHelpers.logWarn(
                                                                    "stop legacy AI TTS for reminder failed: "
                                                                            + e1.getMessage());
                                                        }
                                                        // The player stop has its own try block, so a
                                                        // failure to reach the TTS field does not prevent
                                                        // the player from being stopped.
                                                        try {
                                                            Field playerField = aiManager.getClass()
                                                                    .getDeclaredField("audioPlayerManager");
                                                            playerField.setAccessible(true);
                                                            Object player = playerField.get(aiManager);
                                                            if (player instanceof AudioQueuePlayer) {
                                                                ((AudioQueuePlayer) player).stop("unspecified");
                                                            }
                                                        } catch (Exception e1) {
                                                            CommonHelpers.logWarn(
                                                                    "stop legacy AI player for reminder failed: "
                                                                            + e1.getMessage());
                                                        }
                                                    } catch (Exception e) {
                                                        CommonHelpers.logWarn("stop AI playback for reminder failed: "
                                                                + e.getMessage());
                                                    }
                                                    // The listener call goes through runSafely tagged
                                                    // bkGallaLinReminderTrigger however the playback
                                                    // stop ended, including when every stop attempt
                                                    // failed.
                                                    CallbackRunner.runSafely(
                                                            new CallbackDispatchTask(6, triggerListener, reminders),
                                                            "bkGallaLinReminderTrigger");
                                                }
                                            }
                                        } else {
                                            CommonHelpers.logError("bk ai memory reminder event invalid");
                                        }
                                    }
                                    dispatcher.dispatchEvent(packet);
                                }
                            }
                        } else if (session.getProfile() instanceof GattDeviceProfile profile) {
                            // Check if this is the auth characteristic
                            if (profile.asrAuthCharacteristic != null &&
                                    profile.asrAuthCharacteristic.getUuid()
                                            .equals(characteristic.getUuid())) {
                                // Pay certification auth distribution
                                SharedInstance.getInstance();
                                // The raw characteristic value is passed on unchanged; the log
                                // reports length 0 when it is null.
                                byte[] authData = characteristic.getValue();
                                CommonHelpers.logVerbose("PayCertificationApi onAuthDistribution: length="
                                        + (authData == null ? 0 : authData.length));
                                PayCertificationApi.distributionData(authData, new CallbackHandler(2));

                                // Ending the run here means an auth notification is never also
                                // checked against the command characteristic.
                                break;
                            }

                            // Check if this is a Cmd notify characteristic
                            if (profile.cmdNotifyCharacteristic != null &&
                                    profile.cmdNotifyCharacteristic.getUuid()
                                            .equals(characteristic.getUuid()) &&
                                    session.getCodec() instanceof PacketStreamParser) {
                                // My Protocol: Parse fragments using PacketStreamParser
                                PacketStreamParser myParser = (PacketStreamParser) session
                                        .getCodec();
                                // The codec keeps fragments between notifications, so one call may
                                // return zero, one or several complete packets. The task's
                                // BindingKey is passed along with the characteristic.
                                List<app.glasses.log.Packet> blProducer = myParser
                                        .parseFragments(characteristic,
                                                auxOutputStream);

                                for (app.glasses.log.Packet customPacket : blProducer) {
                                    // Each packet carries the BindingKey of the fragments it was
                                    // built from; the non-response legacy path passes this key on
                                    // to handlePacket.
                                    BindingKey fragmentOwner = (BindingKey) customPacket
                                            .getFragmentOwner();

                                    // A packet is a response if its model/feature are unassigned (-1 / 0)
                                    boolean isResponse = customPacket.getModel() == -1
                                            && customPacket.getFeature() == 0;

                                    if (isResponse) {
                                        // Route to response queue
                                        Packet libPacket = PacketStreamParser.toResponse(customPacket);
                                        RuntimeMode owner = readResponsePayloadBytes.connection
                                                .getWriteArbiter()
                                                .getMyCommandResponseOwner();
                                        // NEW_RUNTIME responses take the same post to the
                                        // CommandRuntime as BK responses above.
                                        if (owner == RuntimeMode.NEW_RUNTIME) {
                                            CommandRuntime track = readResponsePayloadBytes.connection
                                                    .getRequestQueue();
                                            CallbackDispatchTask krt = new CallbackDispatchTask(17, track, libPacket, false);
                                            track.post(krt);
                                        } else if (owner == RuntimeMode.LEGACY) {
                                            // Legacy responses are matched by CommandDispatcher
                                            // and also forwarded to the legacy notify adapter.
                                            // That forward uses a new key from SessionHolder
                                            // rather than the packet's fragment owner.
                                            CommandDispatcher.getInstance().matchResponse(libPacket);
                                            // 然后回调给上层
                                            readResponsePayloadBytes.connection
                                                    .getLegacyNotifyAdapter()
                                                    .handlePacket(customPacket,
                                                            SessionHolder.SESSION.createBindingKey());
                                        } else {
                                            // With no owner, the response is traced with the
                                            // NO_RESPONSE_OWNER tag and then dropped.
                                            CommandTrace.logResponse(session, libPacket, "NO_RESPONSE_OWNER");
                                            CommonHelpers
                                                    .logVerbose("discard my command result without response owner");
                                        }
                                    } else {
                                        // Classify through My-only route table:
                                        // 1 = request queue, 2 = legacy notify.
                                        FeatureRouteTable myFeatureRouteTable = readResponsePayloadBytes.connection
                                                .getMyFeatureRouteTable();
                                        byte model = customPacket.getModel();
                                        byte feature = customPacket.getFeature();
                                        // Model and feature are masked to unsigned bytes and
                                        // packed into one key, with the model in the high byte.
                                        // Example: model 3, feature 1 gives 0x0301 = 769; a model
                                        // byte of -1 becomes 255, giving 0xFF00 plus the feature.
                                        // A key found in entries selects the request queue, and
                                        // any other key the legacy notify path.
                                        int routeKind = myFeatureRouteTable.entries
                                                .contains((model & 0xff) << 8 | feature & 0xff) ? 1 : 2;

                                        if (routeKind == 1) {
                                            // Command model - route to request queue
                                            Packet libPacket = PacketStreamParser.toResponse(customPacket);
                                            // Packets routed to the request queue are converted
                                            // with toResponse and posted exactly like responses,
                                            // even though their model and feature are assigned.
                                            CommandRuntime track = readResponsePayloadBytes.connection
                                                    .getRequestQueue();
                                            CallbackDispatchTask krt = new CallbackDispatchTask(17, track, libPacket, false);
                                            track.post(krt);
                                        } else if (routeKind == 2) {
                                            // model/feature 3/1, 3/2, 3/6 and 6/4 are not enqueued
                                            boolean shouldEnqueue;
                                            // Whether or not the packet is enqueued, handlePacket
                                            // below is still called for it.
                                            if (customPacket.getModel() != 3) {
                                                // Example: model 6 with feature 4 gives false, and
                                                // model 6 with feature 5 gives true. For model 3,
                                                // features 1, 2 and 6 give false and any other
                                                // feature gives true.
                                                shouldEnqueue = customPacket.getModel() != 6
                                                        || customPacket.getFeature() != 4;
                                            } else {
                                                shouldEnqueue = customPacket.getFeature() != 1
                                                        && customPacket.getFeature() != 2
                                                        && customPacket.getFeature() != 6;
                                            }
                                            if (shouldEnqueue) {
                                                // Only packets marked for enqueueing are offered to
                                                // CommandDispatcher as responses.
                                                CommandDispatcher.getInstance().matchResponse(
                                                        PacketStreamParser.toResponse(customPacket));
                                            }
                                            // The packet's own fragment owner is passed here,
                                            // unlike the legacy response path above.
                                            readResponsePayloadBytes.connection.getLegacyNotifyAdapter()
                                                    .handlePacket(customPacket, fragmentOwner);
                                        } else {
                                            CommonHelpers.logVerbose("unknown my route: model="
                                                    + customPacket.getModel() + ", feature="
                                                    + customPacket.getFeature());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached after all packets are handled, or when the generation or session check
                // fails.
                break;
        }
    }
}
