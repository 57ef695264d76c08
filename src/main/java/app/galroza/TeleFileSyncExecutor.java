/*
 * Keeps the prompter file list in step with the device: toFileSyncState turns a reported TeleInfo
 * into an AlignmentResult, and sendModifyTitle sends a title change as a packet over the BLE GATT
 * link.
 */
package app.galroza;

import app.binding.BleSessionHolder;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;
import app.lorromex.AlignedWord;
import app.lorromex.AlignmentResult;

import app.ble.BleGatt;

import packet.PacketBuilder;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TeleModifyTitleInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TeleFileSyncExecutor {
    public static final TeleFileSyncExecutor INSTANCE = new TeleFileSyncExecutor();
    public final Map<Integer, Long> syncedFiles = Collections.synchronizedMap(new HashMap());

    public static AlignmentResult toFileSyncState(@Nullable TeleInfo teleInfo) {
        if (teleInfo == null) {
            // A null report yields an empty result with both flags true rather than null.
            return new AlignmentResult(true, true, Collections.emptyList(), Collections.emptyMap());
        }
        // Passes the file name, create stamp and update stamp lists from the report to
        // AlignedWord.align.
        return AlignedWord.align(
                teleInfo.getFileNameArrayList(),
                teleInfo.getCreateStampIdArrayList(),
                teleInfo.getUpdateStampIdArrayList());
    }

    public static boolean sendModifyTitle(int createStampId, int updateStampId, String fileName) {
        // Returns false before building anything if the session holder is not ready, either stamp
        // is zero or negative, or the name is empty.
        if (!BleSessionHolder.manager.isReady() || createStampId <= 0 || TextUtils.isEmpty(fileName) || updateStampId <= 0) {
            return false;
        }
        com.google.protobuf.GeneratedMessage modifyTitleInfo = TeleModifyTitleInfo.newBuilder()
                .setFileStampId(createStampId)
                .setFileName(fileName)
                .setUpdateStampId(updateStampId).build();

        AiModule module = BtConnectionRegistry.manager;
        boolean sessionReady = BleSessionHolder.manager.isSessionReady();
        // isReady and isSessionReady are checked separately; when only the first holds, nothing is
        // sent and false is returned.
        if (sessionReady) {
            BleGatt gatt = module.gatt;
            if (modifyTitleInfo != null) {
                // The message is serialized with toByteArray and wrapped by PacketBuilder before
                // the GATT send.
                gatt.send(PacketBuilder.build(6, 6, modifyTitleInfo.toByteArray()));
            }
        }

        AppLog.logDebug("TeleFileSyncExecutor", "sendModifyTitle: sent=" + sessionReady
                + ", create=" + createStampId + ", update=" + updateStampId + ", file=" + fileName);
        return sessionReady;
    }
}
