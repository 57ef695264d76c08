/*
 * Runs one step of a device log transfer, chosen by kind: kind 0 reports a request timeout, and
 * any other kind checks a device reply and moves the transfer to its next action. Both first drop
 * the work if the WriteOwner is no longer active or its sequence no longer matches the captured
 * value. A valid reply moves START to READ, and READ repeats in 256-byte chunks until 32768 bytes
 * are stored. FINISH publishes the cleared state, and any other action aborts the task. A
 * LogException becomes onRequestFailed with its reason.
 */
package app.binding2;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.protos.LogStorageAction;

import app.glasses.log.LogException;
import app.glasses.log.LogParser;

import java.io.Serializable;
import java.util.zip.CRC32;

public final class LogTransferTask implements Runnable {
    public final int kind;
    public final LogStorageAction action;
    public final long sessionId;
    public final Object target;
    public final WriteOwner session;
    public final Serializable payload;

    public LogTransferTask(final Object target, final WriteOwner photoStreamSession, final long sessionId, final LogStorageAction action, final Serializable payload, final int kind) {
        this.kind = kind;
        this.target = target;
        this.session = photoStreamSession;
        this.sessionId = sessionId;
        this.action = action;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final DeviceLogTransfer deviceLogTransfer = (DeviceLogTransfer) this.target;
                final WriteOwner photoStreamSession = this.session;
                final long sessionId = this.sessionId;
                final LogStorageAction action = this.action;
                final CRPDeviceLogResult.Stage stage = (CRPDeviceLogResult.Stage) this.payload;
                // A stale timeout is ignored: the session must still be active and on the same
                // sequence.
                if (!deviceLogTransfer.isActive(photoStreamSession)) {
                    return;
                }
                if (photoStreamSession.sequence != sessionId) {
                    return;
                }
                // Reports a TIMEOUT at the stage captured when the timer was set.
                deviceLogTransfer.onRequestFailed(photoStreamSession, action, new CRPDeviceLogResult.Error(stage, CRPDeviceLogResult.Reason.TIMEOUT, null));
                return;
            }
            default: {
                final DeviceLogUploader deviceLogUploader = (DeviceLogUploader) this.target;
                final WriteOwner file = this.session;
                final long frameIndex = this.sessionId;
                final LogStorageAction retryAction = this.action;
                final byte[] array = (byte[]) this.payload;
                final DeviceLogTransfer transfer = deviceLogUploader.sessions;
                // Replies for an inactive session or an older sequence are dropped.
                if (!transfer.isActive(file)) {
                    return;
                }
                if (file.sequence != frameIndex) {
                    return;
                }
                // Cancels the pending request timer before the reply is checked.
                DeviceLogTransfer.cancelTimeout(file);
                final DeviceLogTransfer transfer2 = deviceLogUploader.sessions;
                // Validates the device reply for the current action, then moves the transfer on.
                try {
                    // LogParser.checkReply throws LogException for a reply that does not fit the
                    // action; the layout checks below add exact lengths and field values.
                    LogParser.checkReply(array, retryAction);
                    if (retryAction == LogStorageAction.START) {
                        // A START reply must be 18 bytes, with bytes 2 and 3 equal to 1 and 0. It
                        // must also hold a non-zero 32-bit value at offset 4, 32768 at offset 8
                        // and 256 at offset 12, all little-endian. Anything else is a PROTOCOL
                        // error.
                        if (array.length != 18 || array[2] != 1 || array[3] != 0
                                || LogParser.readUint32LittleEndian(4, array) == 0L
                                || LogParser.readUint32LittleEndian(8, array) != 32768L
                                || LogParser.readUint16LittleEndian(12, array) != 256) {
                            throw new LogException(CRPDeviceLogResult.Reason.PROTOCOL, null);
                        }
                        // The value at offset 4 is kept in bytesWritten, and every later reply
                        // must echo it at offset 2; offset 14 is stored in lastWriteTime.
                        file.bytesWritten = LogParser.readUint32LittleEndian(4, array);
                        file.lastWriteTime = LogParser.readUint32LittleEndian(14, array);
                        file.retryCount = 0;
                        transfer2.sendAction(file, LogStorageAction.READ);
                        return;
                    }
                    if (retryAction == LogStorageAction.READ) {
                        // A READ reply must be 272 bytes, a 16-byte header plus the 256-byte
                        // chunk. It holds bytesWritten at offset 2, the current frameCount at
                        // offset 6 and 256 at offset 10.
                        if (array.length != 272
                                || LogParser.readUint32LittleEndian(2, array) != file.bytesWritten
                                || LogParser.readUint32LittleEndian(6, array) != file.frameCount
                                || LogParser.readUint16LittleEndian(10, array) != 256) {
                            throw new LogException(CRPDeviceLogResult.Reason.PROTOCOL, null);
                        }
                        // Each read reply carries a 256-byte chunk guarded by a CRC32.
                        final CRC32 crc32 = new CRC32();
                        // The CRC32 covers bytes 16 to 271 and must equal the little-endian value
                        // at offset 12; otherwise it is a CRC error.
                        crc32.update(array, 16, 256);
                        if (crc32.getValue() != LogParser.readUint32LittleEndian(12, array)) {
                            throw new LogException(CRPDeviceLogResult.Reason.CRC, null);
                        }
                        // The chunk lands in the buffer at frameCount, which then advances by 256
                        // (0, 256, 512, ...). The buffer is full at 32768, after 128 replies.
                        System.arraycopy(array, 16, file.buffer, file.frameCount, 256);
                        file.frameCount += 256;
                        file.retryCount = 0;
                        // Until 32768 bytes are held, READ is sent again for the next chunk; at
                        // exactly 32768 the logs are saved.
                        if (file.frameCount != 32768) {
                            transfer2.sendAction(file, retryAction);
                            return;
                        }
                        transfer2.saveLogs(file);
                        return;
                    }
                    if (retryAction == LogStorageAction.FINISH) {
                        // A FINISH reply must be 10 bytes, echoing bytesWritten at offset 2 and
                        // 32768 at offset 6. Success publishes CLEARED.
                        if (array.length != 10
                                || LogParser.readUint32LittleEndian(2, array) != file.bytesWritten
                                || LogParser.readUint32LittleEndian(6, array) != 32768L) {
                            throw new LogException(CRPDeviceLogResult.Reason.PROTOCOL, null);
                        }
                        transfer2.publishClearState(file, CRPDeviceLogResult.ClearState.CLEARED, null);
                        return;
                    }
                    // Any other action expects a 6-byte reply that echoes bytesWritten, and then
                    // ends the task with its lastError.
                    if (array.length != 6 || LogParser.readUint32LittleEndian(2, array) != file.bytesWritten) {
                        throw new LogException(CRPDeviceLogResult.Reason.PROTOCOL, null);
                    }
                    transfer2.abortTask(file, file.lastError);
                    return;
                } catch (final LogException ex) {
                    // Each validation failure is reported with the session's current stage and the
                    // exception's reason and code.
                    transfer2.onRequestFailed(file, retryAction, new CRPDeviceLogResult.Error(file.stage, ex.reason, ex.code));
                }
                return;
            }
        }
    }
}
