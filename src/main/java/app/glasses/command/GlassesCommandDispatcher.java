/*
 * Decodes frames pushed by the glasses and routes each one to a handler chosen by its model and
 * feature bytes. parseCmd reads the frame held in commandBytes and first settles the command
 * waiting for a reply: it fires that command's callback once and resets the shared
 * CommandDispatcher queue. It then switches on model and feature, parses a protobuf payload and
 * passes it to a listener field, to a singleton such as AIManager or PhotoHub, or to a helper in
 * this class. The static helpers serve file upload to the glasses: sendFilePacket reads the chunk
 * the glasses ask for from the shared FileTransfer session and queues it, and handleTranFileState
 * answers the CRC check and then closes or aborts the session. Any exception inside the switch is
 * logged with the whole frame in hex.
 */
package app.glasses.command;

import app.binding.DeviceCache;

import app.task.AiConfig;
import app.task.AiRuntime;
import app.task.AiSessionController;
import app.task.CallbackAdapter;

import app.device.ToastUtils;

import device.firmware.VideoConfigCallback;

import com.android.mltcode.paycertificationapi.PayCertificationApi;
import com.dravelio.glasses.conn.callback.CRPOpticalFunctionInfoCallback;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTEnabledStateCallback;
import com.dravelio.glasses.conn.callback.CRPForceTaskShutdownCallback;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;
import com.dravelio.glasses.conn.listener.CRPFileTransListener;
import com.dravelio.glasses.conn.protos.AiDialogueConfig;
import com.dravelio.glasses.conn.protos.AiDialogueIntention;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.AudioRecordCtrl;
import com.dravelio.glasses.conn.protos.ConfigValue;
import com.dravelio.glasses.conn.protos.DebugMode;
import com.dravelio.glasses.conn.protos.FactoryCtrl;
import com.dravelio.glasses.conn.protos.FileCount;
import com.dravelio.glasses.conn.protos.FileUrlBase;
import com.dravelio.glasses.conn.protos.ImageFrame;
import com.dravelio.glasses.conn.protos.NavFunctionConfig;
import com.dravelio.glasses.conn.protos.NavRouteOptionList;
import com.dravelio.glasses.conn.protos.NavSearchResult;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;
import com.dravelio.glasses.conn.protos.NewBtState;
import com.dravelio.glasses.conn.protos.OTAState;
import com.dravelio.glasses.conn.protos.OpticalFunctionInfo;
import com.dravelio.glasses.conn.protos.ReqTranTeleFile;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.SetToneVolume;
import com.dravelio.glasses.conn.protos.SlaveLicense;
import com.dravelio.glasses.conn.protos.StaLiveState;
import com.dravelio.glasses.conn.protos.StorageInfo;
import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.conn.protos.TranFileData;
import com.dravelio.glasses.conn.protos.TranFileStateInfo;
import com.dravelio.glasses.conn.protos.TranslateStatus;
import com.dravelio.glasses.conn.protos.V81TempInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoDirection;
import com.dravelio.glasses.conn.protos.VoiceWakeUp;

import app.p2p.BindingKey;
import app.p2p.NetworkBinder;
import app.p2p.SessionHolder;

import app.avi.util.CommonHelpers;

import app.util4.ImageBackupUtils;
import app.util4.ImageCropUtil;

import app.transfer.FileTransfer;
import app.transfer.TransferHolder;

import app.device.net.TaggedHandler;

import app.singleton.SharedInstance;

import packet.PacketBuilder;

import app.ble.queue.CommandDispatcher;
import app.ble.queue.CommandPriority;

import app.device.bk.CommandResultCallback;

import app.status.RunningStatusCache;

import app.zalvalix.ZalvalixAudioDecoder;

import vision.capture.PhotoCapture;
import vision.capture.PhotoHub;

import app.audio.DefaultConfig;

import app.translation2.AudioFrameHandler;

import app.heartrate.HeartRateManager;

import license.ActivationCodeApi;
import license.LicenseHelper;

import ota.OtaManagerHolder;

import app.bt.PairingStateCallback;

import app.delegate.DelegateHolder;

import app.tasks.ActionEvent;

import live.LiveStateForwarder;

import media.download.MediaFileChangeHandler;

import app.nav.callbacks.NavRouteOptionReceiver;
import app.nav.callbacks.NavSearchResultReceiver;
import app.nav.callbacks.NavSessionCtrlReceiver;

import app.prompter.dispatch.ZalvalixDispatcher;

import app.firmware.ota.TranslationCallbacks;

import app.glasses.device.BoundedCache;

import glasses.callbacks.CallbackHandler;

import com.dravelio.glasses.home.media.utils.MediaFileHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one receiver field per push kind; the fields are public and are set from outside, and a
 * null field makes parseCmd drop that push, in most cases without parsing its payload.
 */
public final class GlassesCommandDispatcher extends GattNotifyHelper {
    /**
     * State of the Bluetooth-enabled query that handleDeviceBtEnabledState answers. Value 1 means
     * the reply goes to btEnabledStateCallback, 2 means the reply only clears the pending query,
     * and any other value makes the reply be logged and ignored.
     */
    public int btEnabledRequestState;
    /**
     * The raw frame parseCmd works on, which must be set before each parseCmd call. Bytes 4 and 5
     * are the model and feature codes, and the payload starts at byte 6.
     */
    public byte[] commandBytes;
    public PairingStateCallback deviceBtStateListener;
    public ActionEvent teleDeleteFileListener;
    /** The glasses' push kinds below go to the app's one shared receiver of each, from the start. */
    public CallbackAdapter deviceRemoveListener = app.pool.NinePoolHolder.pool;

    /**
     * Besides receiving model 1, feature 11, this field being set is what allows the optical type
     * to be copied into the AI session config.
     */
    public CRPOpticalFunctionInfoCallback opticalFunctionListener;
    public TranslationCallbacks wearStateListener = app.pool.NineEntryPoolHolder.pool;
    /** The app's one feature state cache (as the link's callback registry holds it), from the start. */
    public RunningStatusCache featureStateListener = app.status.StatusHolder.instance;
    public MediaFileChangeHandler newMediaFileListener;

    /**
     * Receives the config and play-state pushes of model 6, features 0 and 1.
     */
    public ZalvalixDispatcher zalvalixListener;
    public NavRouteOptionReceiver navRouteOptionListener;
    public NavSearchResultReceiver navSearchListener;
    /** The app's one navigation session receiver (the glasses' confirm, start and stop), from the start. */
    public NavSessionCtrlReceiver navSessionListener = app.nav.callbacks.SessionCtrlHolder.sessionCtrlReceiver;

    public MediaFileHelper navFunctionListener = app.nav.callbacks.MediaUtilsHolder.mediaUtils;

    public DelegateHolder translateStateListener = cache.PoolHolder.POOL;
    public VideoConfigCallback videoConfigListener;
    public CallbackHandler temperatureListener;
    public LiveStateForwarder liveStateListener;
    public CRPAudioStateCallback audioStateCallback;
    public CRPForceTaskShutdownCallback forceTaskShutdownCallback;
    /**
     * Paired with btEnabledRequestState; handleDeviceBtEnabledState clears it on every reply it
     * handles in state 1 or 2.
     */
    public CRPDeviceBTEnabledStateCallback btEnabledStateCallback;
    public CRPAIMemoryReminderTriggerListener gallaLinReminderListener;
    /**
     * Set from the start to a shared cache that receives the AI dialogue config pushes of model 6,
     * feature 7.
     */
    public BoundedCache aiDialogueListener = device.firmware.UiSettingsHolder.cache;

    /**
     * handleGallaLinReminder reads the field once per push, so a replacement takes effect from the
     * next push.
     */
    public void setGallaLinReminderTriggerListener(CRPAIMemoryReminderTriggerListener listener) {
        this.gallaLinReminderListener = listener;
    }

    /**
     * Answers the glasses' request (model 8, feature 1) for one chunk of the file being uploaded.
     * It reads up to pktSize bytes at pktOffset from the session's file, queues them as model 8,
     * feature 2, then reports progress. It is static and works only on TransferHolder.session, so
     * one transfer is served at a time.
     */
    public static void sendFilePacket(byte[] data) throws InvalidProtocolBufferException {
        ReqTranTeleFile parseFrom = ReqTranTeleFile.parseFrom(data);
        FileTransfer instance = TransferHolder.session;
        // With no open file there is nothing to serve, so the request is dropped with no reply and
        // no abort.
        if (instance.fileHandle == null) {
            CommonHelpers.logError("FileManager is null");
            return;
        }
        // waitTime is zeroed under the session's own lock on every request that has an open file,
        // before the offset is checked.
        synchronized (instance) {
            instance.waitTime = 0;
        }
        int pktOffset = parseFrom.getPktOffset();
        int pktSize = parseFrom.getPktSize();
        // A negative offset skips the whole body: no data is sent, there is no abort and no
        // progress is reported.
        if (pktOffset >= 0) {
            TaggedHandler taggedHandler = instance.fileHandle;
            taggedHandler.getClass();
            int i2 = -1;
            byte[] bArr;
            try {
                RandomAccessFile file = (RandomAccessFile) taggedHandler.target;
                // A negative size takes the same path as a read error: bArr becomes null and the
                // session is aborted with 4.
                if (pktSize < 0) {
                    throw new IOException("invalid packet size: " + pktSize);
                }
                file.seek((long) pktOffset);
                // The read is clamped to the bytes left after the offset. Example: a 1000-byte
                // file with offset 900 and size 200 gives remaining 100 and a 100-byte buffer.
                long remaining = Math.max(0L, file.length() - (long) pktOffset);
                int size = (int) Math.min((long) pktSize, remaining);
                bArr = new byte[size];
                // An offset at or past the end with a nonzero size gives a zero-length buffer,
                // which is treated as end of file (-1), so the request fails instead of sending
                // empty data. A request of size 0 reads nothing, and because read then equals
                // pktSize, an empty chunk is sent.
                int read = (size == 0 && pktSize > 0) ? -1 : file.read(bArr);
                // A short read is cut down to the bytes actually read. In the 900/200 example read
                // is 100, not 200, so a 100-byte copy is sent.
                if (read != pktSize) {
                    if (read != -1) {
                        byte[] bytes = new byte[read];
                        System.arraycopy(bArr, 0, bytes, 0, read);
                        bArr = bytes;
                    } else {
                        bArr = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                bArr = null;
            }
            if (bArr == null) {
                CommonHelpers.logError("bytes is null");
                instance.abort(4);
            } else {
                // The chunk is wrapped in TranFileData and framed as model 8, feature 2. It is
                // queued with CommandPriority.HIGH and a CommandResultCallback built from the
                // session and 7.
                byte[] frame = PacketBuilder.build(8, 2, TranFileData.newBuilder().setData(ByteString.copyFrom(bArr, 0, bArr.length)).build().toByteArray());
                CommandSender instance2 = CommandSender.getInstance();
                CommandResultCallback callback = new CommandResultCallback(instance, 7);
                instance2.getClass();
                CommandSender.enqueueWithCallback(frame, CommandPriority.HIGH, callback);
            }
            // The handle is read again instead of reusing the earlier one, so progress is skipped
            // whenever the handle is null at this point.
            TaggedHandler taggedHandler2 = instance.fileHandle;
            if (taggedHandler2 != null) {
                // Progress is the chunk's start offset as a percentage of file length: offset 500
                // of a 1000-byte file gives 50. It uses the start and not the end of the chunk, so
                // the last chunk reports under 100. pktOffset * 100 is long arithmetic, so it
                // stays exact for any offset. A file length of 0 makes the division
                // throw, and that lands in parseCmd's catch.
                long i = pktOffset * 100L;
                try {
                    i2 = (int) (((RandomAccessFile) taggedHandler2.target).length() - 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int i3 = (int) (i / i2);
                CRPFileTransListener listener = instance.listener;
                if (listener != null) {
                    listener.onProgressChanged(i3);
                }
            }
        }
    }

    /**
     * Handles the glasses' transfer state pushes (model 8, features 3 and 4) for the shared
     * session. CrcCheck asks for the file's checksum, Succed ends the transfer and Fail aborts it;
     * other states are ignored.
     */
    public static void handleTranFileState(byte[] bArr) throws InvalidProtocolBufferException {
        TranFileStateInfo parseFrom = TranFileStateInfo.parseFrom(bArr);
        FileTransfer instance = TransferHolder.session;
        instance.getClass();
        switch (parseFrom.getState()) {
            // The file is read again from offset 0 in 4096-byte blocks, so the checksum covers the
            // whole file whatever chunks were sent.
            case CrcCheck: {
                TaggedHandler taggedHandler = instance.fileHandle;
                taggedHandler.getClass();
                int i = -1;
                try {
                    ((RandomAccessFile) taggedHandler.target).seek(0);
                    byte[] bArr2 = new byte[4096];
                    // 16-bit CRC over the whole file, seeded with 0xFEEA
                    int crc = 65258;
                    while (true) {
                        int read = ((RandomAccessFile) taggedHandler.target).read(bArr2);
                        if (read == -1) {
                            break;
                        }
                        byte[] copyOf;
                        // A full block is used as it is; a short last block is copied so the loop
                        // covers only the bytes that were read.
                        if (read == 4096) {
                            copyOf = bArr2;
                        } else {
                            copyOf = new byte[read];
                            System.arraycopy(bArr2, 0, copyOf, 0, read);
                        }
                        int length = copyOf.length;
                        for (int i2 = 0; i2 < length; i2++) {
                            // For each byte: swap the CRC's two bytes, XOR in the data byte, then
                            // fold the low byte back in with shifts of 4, 12 and 5. Bits above 16
                            // are dropped by the masks at the next byte and by the two-byte split
                            // after each block.
                            int i3 = (((crc & 255) << 8) | ((65280 & crc) >> 8)) ^ (copyOf[i2] & 255);
                            int i4 = i3 ^ ((i3 & 255) >> 4);
                            int i5 = i4 ^ ((i4 & 255) << 12);
                            crc = i5 ^ ((i5 & 255) << 5);
                        }
                        byte[] bArr3 = new byte[]{(byte) ((crc >> 8) & 255), (byte) (crc & 255)};
                        crc = ImageBackupUtils.readUnsignedShort(bArr3[0], bArr3[1]);
                    }
                    // Only a complete pass assigns i; an IOException leaves it at -1, which is
                    // sent as the bytes 0xFF, 0xFF.
                    i = crc;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CommonHelpers.logInfo("fileCRC: " + i);
                // The reply puts the CRC's low byte first: a CRC of 0x1234 goes out as 0x34, 0x12,
                // inside a CrcCheck state framed as model 8, feature 3.
                byte[] frame = PacketBuilder.build(8, 3, TranFileStateInfo.newBuilder().setState(TranFileStateInfo.TranState.CrcCheck).setCrc(ByteString.copyFrom(new byte[]{(byte) (i & 255), (byte) ((i >> 8) & 255)}, 0, 2)).build().toByteArray());
                CommandSender instance2 = CommandSender.getInstance();
                CommandResultCallback callback = new CommandResultCallback(instance, 7);
                instance2.getClass();
                CommandSender.enqueueWithCallback(frame, CommandPriority.HIGH, callback);
                break;
            }
            case Succed: {
                // Success cancels and drops the session's timeout timer, closes the file and
                // clears both the handle's target and the session's handle before the listener is
                // told. A later data request then finds fileHandle null and is dropped.
                Timer timer = instance.timeoutTimer;
                if (timer != null) {
                    timer.cancel();
                    instance.timeoutTimer = null;
                }
                TaggedHandler taggedHandler2 = instance.fileHandle;
                if (taggedHandler2 != null) {
                    try {
                        RandomAccessFile randomAccessFile = (RandomAccessFile) taggedHandler2.target;
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                            taggedHandler2.target = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    instance.fileHandle = null;
                }
                CRPFileTransListener listener = instance.listener;
                if (listener != null) {
                    listener.onCompleted();
                    break;
                }
                break;
            }
            // Fail ends the session through abort with code 3, while a failed chunk read in
            // sendFilePacket uses 4.
            case Fail:
                instance.abort(3);
                break;
            default:
                break;
        }
    }

    /**
     * Decodes a reminder list (model 2, feature 33) and hands it to the listener that was set,
     * after AIManager stops the response it is playing. The catch covers parse errors and anything
     * the listener throws, and logs the payload in hex, so none of these reach parseCmd.
     */
    public final void handleGallaLinReminder(byte[] bArr) {
        String bytesToHex;
        try {
            GallaLinReminderList parseFrom = GallaLinReminderList.parseFrom(bArr);
            CRPAIMemoryReminderTriggerListener cRPAIMemoryReminderTriggerListener = this.gallaLinReminderListener;
            StringBuilder sb = new StringBuilder("AI memory reminder trigger: count=");
            sb.append(parseFrom.getCount());
            sb.append(", timestampsCount=");
            sb.append(parseFrom.getTimestampsCount());
            sb.append(", listener=");
            sb.append(cRPAIMemoryReminderTriggerListener != null);
            CommonHelpers.logInfo(sb.toString());
            // Playback is stopped only when a listener will take the reminder; with no listener
            // the push is only logged.
            if (cRPAIMemoryReminderTriggerListener != null) {
                AIManager.getInstance().stopResponsePlaybackForGallaLinReminder();
                cRPAIMemoryReminderTriggerListener.onGallaLinReminderTrigger(parseFrom);
            }
        } catch (Exception e) {
            if (bArr == null) {
                bytesToHex = "null";
            } else {
                bytesToHex = ImageBackupUtils.bytesToHex(bArr);
            }
            CommonHelpers.logError("AI memory reminder trigger parse error: " + e.getMessage() + ", data=" + bytesToHex);
        }
    }

    /**
     * Handles the glasses' license status (model 2, feature 31). Nothing is requested when the
     * license is already valid or the phone has no network. Otherwise an activation code is
     * fetched for the reported device id, and the result goes to a DeviceAuthCallback built from
     * LicenseHelper and that id. Parse errors propagate to parseCmd's catch.
     */
    public static void handleSlaveLicense(byte[] bArr) throws InvalidProtocolBufferException {
        SlaveLicense parseFrom = SlaveLicense.parseFrom(bArr);
        LicenseHelper instance = LicenseHelper.getInstance();
        instance.getClass();

        if (parseFrom == null) {
            CommonHelpers.logErrorTagged("LicenseHelper", "handleSlaveLicense: slaveLicense is null");
            return;
        }
        CommonHelpers.logVerboseTagged("LicenseHelper", "handleSlaveLicense: " + parseFrom.toString());
        if (parseFrom.getLicenseStatus()) {
            CommonHelpers.logVerboseTagged("LicenseHelper", "handleSlaveLicense: license already valid");
            return;
        }
        String deviceId = parseFrom.getDeviceId();
        if (!ToastUtils.isNetworkConnected(ImageBackupUtils.appContext)) {
            CommonHelpers.logErrorTagged("LicenseHelper", "handleSlaveLicense: network not connected");
            return;
        }
        ActivationCodeApi.getActivationCode(deviceId, new com.dravelio.glasses.conn.license.DeviceAuthCallback(instance, deviceId));
    }

    /**
     * Dispatches the frame held in commandBytes. sessionId is used only by the live URL push
     * (model 4, feature 4). Frames shorter than 6 bytes are dropped before any pending command is
     * matched.
     */
    public final void parseCmd(BindingKey sessionId) {
        byte[] bArr = this.commandBytes;
        if (bArr == null || bArr.length < 6) {
            return;
        }
        // The payload is everything after the 6-byte header: an 8-byte frame gives 2 payload
        // bytes, and a frame of exactly 6 bytes leaves bArr2 null.
        int length = bArr.length - 6;
        byte[] bArr2 = null;
        if (length > 0) {
            bArr2 = new byte[length];
            System.arraycopy(bArr, 6, bArr2, 0, length);
        }
        // Java bytes are signed, so a wire value of 0xFF arrives as -1 and matches case -1 below.
        byte b = this.commandBytes[4];
        byte b2 = this.commandBytes[5];
        CommonHelpers.logInfo("model: " + b + ", feature: " + b2);
        boolean matched;
        CRPCommandCallback commandCallback;
        // The pending command is matched on both codes inside the state's lock, and its callback
        // is taken and cleared there, so one reply fires onSuccess at most once.
        CommandResponseState instance = CommandResponseState.getInstance();
        synchronized (instance) {
            matched = instance.model == b && instance.feature == b2;
            if (matched) {
                commandCallback = instance.callback;
                instance.callback = null;
            } else {
                commandCallback = null;
            }
        }
        // onSuccess runs outside the lock and before the payload is dispatched.
        if (commandCallback != null) {
            commandCallback.onSuccess();
        }
        // A response to the pending command frees the command queue
        boolean released = false;
        if (matched) {
            CommandDispatcher.getInstance().reset();
            // released tells the final catch that the queue has already been reset for this frame,
            // so the catch does not reset it again.
            released = true;
        }
        try {
            switch (b) {
                case -1:
                    switch (b2) {
                        case 0: {
                            CommandResponseState responseState = CommandResponseState.getInstance();
                            boolean idle;
                            synchronized (responseState) {
                                idle = responseState.type == 0;
                            }
                            // With a nonzero type the response is parsed and this branch does no
                            // reset of its own.
                            if (!idle) {
                                CommandResponseState.getInstance().parseResponse(bArr2);
                                return;
                            }
                            // In mode 0 the queue is released once the response is handled
                            released = true;
                            // Because released is already true, a failure while parsing is reset
                            // by the finally block and not again by the catch.
                            try {
                                CommandResponseState.getInstance().parseResponse(bArr2);
                            } finally {
                                CommandDispatcher.getInstance().reset();
                            }
                            return;
                        }
                        case 5:
                            // The callback is cleared before it runs, so a second force-shutdown
                            // push is ignored until a new callback is set. A null or empty payload
                            // reports 0 instead of being parsed.
                            if (this.forceTaskShutdownCallback != null) {
                                CRPForceTaskShutdownCallback cRPForceTaskShutdownCallback = this.forceTaskShutdownCallback;
                                this.forceTaskShutdownCallback = null;
                                cRPForceTaskShutdownCallback.onForceTaskShutdown(ImageBackupUtils.isNullOrEmpty(bArr2) ? 0 : DebugMode.parseFrom(bArr2).getValue());
                                return;
                            } else {
                                return;
                            }
                        case 6:
                            handleDeviceBtEnabledState(bArr2);
                            return;
                        default:
                            return;
                    }

                case 1:
                    switch (b2) {
                        case 4:
                            // Most listener cases parse only when the listener is set, so a bad
                            // payload for an unheard push is never seen. Model 1 features 11 and
                            // 23 and model 2 feature 26 parse first, so a bad payload reaches the
                            // catch even with no listener.
                            if (this.newMediaFileListener != null) {
                                FileCount count = FileCount.parseFrom(bArr2);
                                this.newMediaFileListener.onNewMediaFileChanged(new CRPMediaFileInfo(count));
                                return;
                            } else {
                                return;
                            }

                        case 5: {
                            SharedInstance sharedInstance = SharedInstance.getInstance();
                            sharedInstance.getClass();
                            CommonHelpers.logDebug("startAuth");
                            // Starts pay certification with the application context and the device
                            // address stored under device_address, and reports to a
                            // MediaFileHelper built on the shared instance.
                            PayCertificationApi.init(ImageBackupUtils.appContext, DeviceCache.getPref("device_address"), new MediaFileHelper(sharedInstance));
                            return;
                        }
                        case 9:
                            if (this.featureStateListener != null) {
                                this.featureStateListener.onFeatureStateChanged(RunningStatus.parseFrom(bArr2));
                                return;
                            } else {
                                return;
                            }

                        case 10:
                            // Feature 10's payload is not parsed; the push only triggers a
                            // heart-rate health check.
                            HeartRateManager.getInstance().healthCheck();
                            return;
                        case 11: {
                            OpticalFunctionInfo parseFrom1 = OpticalFunctionInfo.parseFrom(bArr2);
                            if (this.opticalFunctionListener != null) {
                                // The optical type is written into the AI session config and
                                // applied again through setConfig before the listener runs, and
                                // only when a listener is set.
                                AiSessionController controller = AiRuntime.controller;
                                AiConfig config = controller.config;
                                config.setOpticalType(parseFrom1.getType());
                                controller.setConfig(config);
                                this.opticalFunctionListener.onOpticalFunctionInfoState(parseFrom1);
                                return;
                            } else {
                                return;
                            }
                        }
                        case 23: {
                            V81TempInfo parseFrom = V81TempInfo.parseFrom(bArr2);
                            if (this.temperatureListener != null) {
                                this.temperatureListener.onTemperatureChange(parseFrom.getTemp());
                                return;
                            } else {
                                return;
                            }
                        }
                        default:
                            return;
                    }
                case 2:
                    switch (b2) {
                        case 2:
                            CRPAudioStateCallback cRPAudioStateCallback = this.audioStateCallback;
                            if (cRPAudioStateCallback != null) {
                                AudioRecordCtrl parseFrom2 = AudioRecordCtrl.parseFrom(bArr2);
                                // Recording counts as started only for TypeStart; any other
                                // control type reports false, with the total time passed on as
                                // sent.
                                boolean z2 = parseFrom2.getType() == AudioRecordCtrl.CtrlType.TypeStart;
                                int totalTime = parseFrom2.getTotalTime();
                                cRPAudioStateCallback.onAudioState(new CRPAudioStateInfo(z2, totalTime));
                                return;
                            } else {
                                return;
                            }

                        case 12:
                            if (this.videoConfigListener != null) {
                                this.videoConfigListener.onVideoConfig(VideoConfig.parseFrom(bArr2));
                                return;
                            } else {
                                return;
                            }

                        case 16:
                            CallbackAdapter callbackAdapter = this.deviceRemoveListener;
                            if (callbackAdapter != null) {
                                callbackAdapter.onDeviceRemove();
                                return;
                            } else {
                                return;
                            }

                        case 17:
                            VoiceWakeUp.parseFrom(bArr2);
                            return;
                        case 20: {
                            FactoryCtrl factoryCtrl = FactoryCtrl.parseFrom(bArr2);
                            TranslationCallbacks wearListener = this.wearStateListener;
                            if (wearListener != null) {
                                // The wear state is true only for a FactoryCtrl of TypeStart.
                                wearListener.onWearStateChange(factoryCtrl.getType() == FactoryCtrl.CtrlType.TypeStart);
                                return;
                            } else {
                                return;
                            }
                        }
                        case 21:
                            SetToneVolume.parseFrom(bArr2);
                            return;
                        case 22:
                            VideoDirection.parseFrom(bArr2);
                            return;
                        case 26:
                            NewBtState parseFrom3 = NewBtState.parseFrom(bArr2);
                            if (this.deviceBtStateListener != null) {
                                this.deviceBtStateListener.onDeviceBTState(parseFrom3);
                                return;
                            } else {
                                return;
                            }

                        case 27:
                            StorageInfo.parseFrom(bArr2);
                            return;
                        case 30:
                            StaLiveState parseFrom4 = StaLiveState.parseFrom(bArr2);
                            LiveStateForwarder liveStateForwarder = this.liveStateListener;
                            if (liveStateForwarder != null) {
                                liveStateForwarder.onLiveStateChanged(parseFrom4);
                                return;
                            } else {
                                return;
                            }

                        case 31:
                            handleSlaveLicense(bArr2);
                            return;
                        case 33:
                            handleGallaLinReminder(bArr2);
                            return;
                        case 35:
                            // Feature 35 is only logged.
                            CommonHelpers.logInfo("ai voice wake up type: " + ConfigValue.parseFrom(bArr2).getValue());
                            return;
                        default:
                            return;
                    }
                case 3:
                    if (b2 != 0) {
                        if (b2 == 1) {
                            AudioFrame parseFrom5 = AudioFrame.parseFrom(bArr2);
                            AIManager.getInstance().parseAudio(parseFrom5);
                            return;
                        } else if (b2 == 2) {
                            ImageFrame imageFrame = ImageFrame.parseFrom(bArr2);
                            // photoCapture is the shared PhotoHub session; the frames of one photo
                            // flow into it until feature 3 ends the photo.
                            PhotoCapture photoCapture = PhotoHub.session;
                            if (imageFrame == null) {
                                return;
                            }
                            int frameIndex = imageFrame.getFrameIndex();
                            CommonHelpers.logDebug("image frameIndex: " + frameIndex);
                            // Frame index 1 starts a new photo, so its file is opened
                            // before its data is appended. Frames are appended in arrival order,
                            // and the index is not checked for gaps.
                            if (frameIndex == 1) {
                                synchronized (photoCapture) {
                                    photoCapture.onPhotoStreamStart(false);
                                }
                            }
                            photoCapture.writeChunk(imageFrame.getData().toByteArray());
                            return;
                        } else if (b2 == 3) {
                            PhotoHub.session.onPhotoEnd();
                            return;
                        } else if (b2 == 6) {
                            AudioFrame parseFrom6 = AudioFrame.parseFrom(bArr2);
                            // Every handler registered in the DEFAULT_CONFIG list gets the same
                            // frame. Iterating a CopyOnWriteArrayList walks a snapshot, so
                            // handlers added or removed meanwhile don't disturb the loop.
                            for (AudioFrameHandler handler : (CopyOnWriteArrayList<AudioFrameHandler>) DefaultConfig.DEFAULT_CONFIG.target) {
                                handler.handleFrame(parseFrom6);
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // Feature 0 of model 3 is an audio control message for AIManager.
                        AudioCtrl parseFrom7 = AudioCtrl.parseFrom(bArr2);
                        AIManager.getInstance().parseAudioAction(parseFrom7);
                        return;
                    }

                case 4:
                    if (b2 == 4) {
                        String urlBase = FileUrlBase.parseFrom(bArr2).getUrlBase();
                        // The URL base is tied to the session id of this frame.
                        SessionHolder.SESSION.updateLiveUrl(urlBase, sessionId);
                        return;
                    } else if (b2 == 6) {
                        // Feature 6 ignores its payload: the glasses' Wi-Fi is up, state 0.
                        NetworkBinder.liveUrlHolder.notifyWifiStateChange(0);
                        return;
                    } else if (b2 == 7) {
                        // OTA state goes to the shared OTA manager with no listener check.
                        OTAState parseFrom = OTAState.parseFrom(bArr2);
                        OtaManagerHolder.instance.onOtaState(parseFrom);
                        return;
                    } else {
                        return;
                    }

                case 6:
                    switch (b2) {
                        case 0:
                            if (this.zalvalixListener != null) {
                                TeleInfo parseFrom13 = TeleInfo.parseFrom(bArr2);
                                this.zalvalixListener.onZalvalixConfig(parseFrom13);
                                return;
                            } else {
                                return;
                            }
                        case 1: {
                            TelePlayStateInfo parseFrom8 = TelePlayStateInfo.parseFrom(bArr2);
                            // The active flag is stored even when no zalvalix listener is set.
                            ZalvalixAudioDecoder.instance.onPlayStateChanged(parseFrom8.getActive());
                            ZalvalixDispatcher zalvalixDispatcher = this.zalvalixListener;
                            if (zalvalixDispatcher != null) {
                                zalvalixDispatcher.onZalvalixState(parseFrom8);
                                return;
                            } else {
                                return;
                            }
                        }
                        case 4:
                            // Audio frames for this feature go straight to the decoder singleton
                            // with no listener check.
                            AudioFrame parseFrom9 = AudioFrame.parseFrom(bArr2);
                            ZalvalixAudioDecoder.instance.onAudioFrame(parseFrom9);
                            return;
                        case 5:
                            if (this.teleDeleteFileListener != null) {
                                TeleDeleteFileInfo parseFrom10 = TeleDeleteFileInfo.parseFrom(bArr2);
                                this.teleDeleteFileListener.onTeleDeleteFileInfoState(parseFrom10);
                                return;
                            } else {
                                return;
                            }
                        case 7:
                            if (this.aiDialogueListener != null) {
                                AiDialogueConfig parseFrom12 = AiDialogueConfig.parseFrom(bArr2);
                                this.aiDialogueListener.onAiDialogueConfig(parseFrom12);
                                return;
                            } else {
                                return;
                            }
                        case 9: {
                            AiDialogueIntention parseFrom11 = AiDialogueIntention.parseFrom(bArr2);
                            AiSessionController controller = AiRuntime.controller;
                            AiConfig config = controller.config;
                            // Intention number 1 sets the AI config's locale field to translation,
                            // any other intention clears it to an empty string, and setConfig is
                            // called either way.
                            if (parseFrom11.getType().getNumber() == 1) {
                                config.locale = "translation";
                            } else {
                                config.locale = "";
                            }
                            controller.setConfig(config);
                            return;
                        }
                        case 15:
                            if (this.translateStateListener != null) {
                                this.translateStateListener.onTranslateStateChange(TranslateStatus.parseFrom(bArr2));
                                return;
                            } else {
                                return;
                            }
                        case 24:
                            if (this.navSessionListener != null) {
                                this.navSessionListener.onNavSessionCtrl(NavSessionCtrl.parseFrom(bArr2));
                                return;
                            } else {
                                return;
                            }
                        case 25:
                            if (this.navSearchListener != null) {
                                this.navSearchListener.onNavSearchResult(NavSearchResult.parseFrom(bArr2));
                                return;
                            } else {
                                return;
                            }
                        case 26:
                            if (this.navRouteOptionListener != null) {
                                this.navRouteOptionListener.onNavRouteOption(NavRouteOptionList.parseFrom(bArr2));
                                return;
                            } else {
                                return;
                            }
                        case 30:
                            if (this.navFunctionListener != null) {
                                this.navFunctionListener.onNavFunctionConfig(NavFunctionConfig.parseFrom(bArr2));
                                return;
                            } else {
                                return;
                            }
                        default:
                            return;
                    }

                case 8:
                    if (b2 == 1) {
                        // Model 8 carries the file upload: feature 1 asks for a chunk, and
                        // features 3 and 4 report the transfer state.
                        sendFilePacket(bArr2);
                        return;
                    } else if (b2 == 3 || b2 == 4) {
                        handleTranFileState(bArr2);
                        return;
                    } else {
                        return;
                    }

                default:
                    return;
            }
        } catch (Exception e) {
            // The whole frame is logged in hex, then the message. The queue is reset only when no
            // reset happened earlier for this frame, so a failing push still frees the queue.
            CommonHelpers.logError("parseCmd error: " + ImageBackupUtils.bytesToHex(this.commandBytes));
            CommonHelpers.logError("parseCmd error: " + e.getMessage());
            if (!released) {
                CommandDispatcher.getInstance().reset();
            }
        }
    }


    /**
     * Completes a pending Bluetooth-enabled query (model -1, feature 6). A parsed reply in state 1
     * or 2, and any reply that can't be parsed, clears the callback and sets the state to 0. In
     * state 1 the callback then gets true only for value 1. Other states leave the fields
     * untouched.
     */
    public final void handleDeviceBtEnabledState(byte[] bArr) {
        boolean z;
        int parseFrom;
        try {
            // A parse failure drops the pending query whatever its state, so the callback is never
            // called.
            parseFrom = DebugMode.parseFrom(bArr).getValue();
        } catch (InvalidProtocolBufferException e) {
            CommonHelpers.logError("parse device BT enabled state error: " + e.getMessage());
            if (this.btEnabledRequestState == 2) {
                this.btEnabledStateCallback = null;
                this.btEnabledRequestState = 0;
                return;
            }
            this.btEnabledStateCallback = null;
            this.btEnabledRequestState = 0;
            return;
        }
        int i = this.btEnabledRequestState;
        // State 2 clears the query without calling back.
        if (i != 1) {
            if (i != 2) {
                CommonHelpers.logInfo("device BT enabled state response ignored, callback is null, value=" + parseFrom);
                return;
            }
            this.btEnabledStateCallback = null;
            this.btEnabledRequestState = 0;
            return;
        }
        // The callback is taken and the fields cleared before it is called, so a new query set
        // from inside the callback is not wiped.
        CRPDeviceBTEnabledStateCallback cRPDeviceBTEnabledStateCallback = this.btEnabledStateCallback;
        this.btEnabledStateCallback = null;
        this.btEnabledRequestState = 0;
        if (cRPDeviceBTEnabledStateCallback == null) {
            return;
        }
        if (parseFrom == 1) {
            z = true;
        } else {
            z = false;
        }
        CommonHelpers.logInfo("device BT enabled state: " + z + ", value=" + parseFrom);
        cRPDeviceBTEnabledStateCallback.onDeviceBTEnabledState(z);
    }
}
