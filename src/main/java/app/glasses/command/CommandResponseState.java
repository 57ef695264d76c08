/*
 * Tracks the one outstanding device command and turns the device's reply into a callback.
 * CommandSender.writeMessage records the message type, the model and feature bytes and the
 * callback before a write. parseResponse later takes the callback out under the object's lock and
 * reports success or an error code. For some model/feature pairs it also maps error codes 8 and 9
 * to a notifyWifiStateChange call on NetworkBinder.liveUrlHolder.
 */
package app.glasses.command;

import app.avi.util.CommonHelpers;
import app.p2p.NetworkBinder;
import app.util4.ImageBackupUtils;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.nio.charset.StandardCharsets;

public final class CommandResponseState {

    public int type;
    public byte model;
    public byte feature;
    public CRPCommandCallback callback;

    /**
     * Returns the single instance held in GattNotifyHelper, so CommandSender and the reply parser
     * share these fields.
     */
    public static CommandResponseState getInstance() {
        return GattNotifyHelper.responseState;
    }

    // An empty response means success; otherwise the first 4 bytes are the error code
    // and the rest is a UTF-8 message.
    public final void parseResponse(byte[] bytes) {
        CRPCommandCallback pendingCallback;
        byte model;
        byte feature;
        if (ImageBackupUtils.isNullOrEmpty(bytes)) {
            CommonHelpers.logInfo("parseErrorMsg: 指令执行成功");
            // The callback is swapped out under the lock, so two replies cannot both deliver it.
            synchronized (this) {
                pendingCallback = this.callback;
                this.callback = null;
            }
            if (pendingCallback != null) {
                pendingCallback.onSuccess();
                return;
            }
            return;
        }
        // Replies of 1 to 3 bytes are dropped without touching the pending callback.
        if (4 > bytes.length) {
            return;
        }
        byte[] codeBytes = new byte[4];
        System.arraycopy(bytes, 0, codeBytes, 0, 4);
        int code = ImageBackupUtils.readLittleEndianInt(codeBytes);
        String msg = "";
        if (4 < bytes.length) {
            byte[] msgBytes = new byte[bytes.length - 4];
            System.arraycopy(bytes, 4, msgBytes, 0, bytes.length - 4);
            msg = new String(msgBytes, StandardCharsets.UTF_8);
        }
        CommonHelpers.logError("parseErrorMsg: 指令写入错误，code: " + code + ", msg: " + msg);
        synchronized (this) {
            model = this.model;
            feature = this.feature;
            pendingCallback = this.callback;
            this.callback = null;
        }
        if (pendingCallback != null) {
            pendingCallback.onFailure(code);
        }
        // Only the model/feature pairs (4,1), (2,13) and (4,2) continue past here; for example,
        // model 4 with feature 3 returns after the failure callback.
        if ((model != 4 || feature != 1) && ((model != 2 || feature != 13) && (model != 4 || feature != 2))) {
            return;
        }
        // Code 8 maps to state 1 and code 9 to state 3; any other code notifies nothing.
        if (code == 8) {
            NetworkBinder.liveUrlHolder.notifyWifiStateChange(1);
        } else if (code == 9) {
            NetworkBinder.liveUrlHolder.notifyWifiStateChange(3);
        }
    }
}
