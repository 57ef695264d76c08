/*
 * Runs one of two deferred callbacks, and the constructor sets which one through kind. Kind 1
 * passes an id, an IOException and a byte array to the Q0_2 held in an X_2's field e. Kind 2
 * checks a Service start id and, when the check passes, logs, writes a completion message and
 * hands the stored Intent back to the service. The fields are shared by both: value holds the
 * callback holder, opId the id, and extra and owner the remaining arguments.
 */
package app.binding2;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import com.android.mltcode.paycertificationapi.PayCertificationApi;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;
import com.dravelio.glasses.conn.protocol.bk.payload.BkDeviceStatePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkStorageInfoPayload;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;
import analytics.Q0_2;
import analytics.l1_2;
import app.avi.util.CommonHelpers;
import app.ble.queue.CommandDispatcher;
import app.bridge3.CallbackHub;
import app.command.DeviceSession;
import app.command.Packet;
import app.command.PacketType;
import app.device.BkGattProfile;
import app.glasses.log.GattDeviceProfile;
import app.glasses.log.MyPacket;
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
 * Library code that R8 merged into {@link DispatchTask}, served by the library and used by nothing
 * in the app (kept out of the build, build/excluded.txt): play-services-measurement's upload
 * failure listener call and AppMeasurementService's wakeful-intent completion.
 */
public final class DispatchTaskLibraryInternals implements Runnable {
    /**
     * Set to 1 by the listener constructor and to 2 by the CallbackHub constructor. run treats
     * every value other than 1 as the second case.
     */
    public int kind;
    public Object value;
    public int opId;
    public Object extra;
    public Object owner;

    /**
     * run later casts callback.target to both Service and l1_2, so the target must be both.
     */
    public DispatchTaskLibraryInternals(
            CallbackHub callback, int fileKey, analytics.V_2 chunkSize,
            Intent fragmentPayload) {
        this.kind = 2;
        this.value = callback;
        this.opId = fileKey;
        this.extra = chunkSize;
        this.owner = fragmentPayload;
    }

    /**
     * Of the arguments, only listener, fileKey, adapter and pid are kept. run expects listener.e
     * to hold a Q0_2.
     */
    public DispatchTaskLibraryInternals(
            analytics.X_2 listener, int fileKey, IOException adapter,
            byte[] pid, Map crpwriter) {
        this.kind = 1;
        this.value = listener;
        this.opId = fileKey;
        this.extra = adapter;
        this.owner = pid;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                analytics.X_2 failure = (analytics.X_2) value;
                Q0_2 listener = (Q0_2) failure.e;
                // The id, the exception and the bytes reach the listener in the order the
                // constructor stored them.
                listener.a(opId, (IOException) extra, (byte[]) owner);
                break;

            // Reached for kind 2 and for any value that is not 1, so the fields are read as the
            // CallbackHub constructor laid them out.
            default:
                CallbackHub handler = (CallbackHub) value;
                Service service = (Service) handler.target;
                l1_2 wakeBroadcastReceiver = (l1_2) service;
                int startId = opId;
                // Nothing further happens unless zza accepts this start id. On false, run logs
                // nothing and the Intent is not passed on.
                if (wakeBroadcastReceiver.zza(startId)) {
                    analytics.V_2 uploadLogger = (analytics.V_2) extra;
                    // The start id is logged together with the message on the V_2 given to the
                    // constructor.
                    uploadLogger.o.h(startId, "Local AppMeasurementService processed last upload request. StartId");
                    // A second logger comes from the object r4.n0_2.p builds for the service. It
                    // is handed to r4.n0_2.j before its completion message is written.
                    analytics.V_2 monitor = r4.n0_2.p(service, null, null).f;
                    r4.n0_2.j(monitor);
                    monitor.o.g("Completed wakeful intent.");
                    // The Intent stored in owner at construction goes back to the same service
                    // object.
                    wakeBroadcastReceiver.a((Intent) owner);
                }
                break;
        }
    }
}
