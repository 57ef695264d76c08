package app.imaging2;

// Library code that R8 merged into app.imaging2.SyncTask and nothing in the app calls: media3's
// MediaSourceEventListener data-read dispatch (kind 0) and the JieLi OTA SDK's BLE callback
// handlers (characteristic and descriptor reads, kind 3), which BtBleCallbackManager now hands on
// itself. The libraries hold them; this file is left out of the build (build/excluded.txt).
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;

import mediasource.MediaChunkRef;

final class SyncTaskLibraryInternals implements BaseCallbackHelper.ICallbackHandler {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int code;

    /**
     * Descriptor callback form with kind fixed at 3. code holds the status and extra holds the raw
     * bytes.
     */
    public SyncTaskLibraryInternals(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i, byte[] bArr) {
        this.kind = 3;
        this.target = bluetoothGatt;
        this.payload = bluetoothGattDescriptor;
        this.code = i;
        this.extra = bArr;
    }

    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((SyncListener) obj).onDataRead(((MediaChunkRef) this.target).index, ((MediaChunkRef) this.target).stampedId, (BkPhotoParameter) this.payload, (AudioFrame2) this.extra, this.code);
                return;
        }
    }

    @Override // com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper.ICallbackHandler
    public final void onHandle(Object obj) {
        // kind 3 is the descriptor path. Any other kind assumes payload is a characteristic. The
        // two calls take code and extra in opposite order.
        switch (this.kind) {
            case 3:
                BtBleCallbackManager.notifyDescriptorReadData((BluetoothGatt) this.target, (BluetoothGattDescriptor) this.payload, this.code, (byte[]) this.extra, (OnBtBleListener) obj);
                return;
            default:
                BtBleCallbackManager.notifyCharacteristicReadData((BluetoothGatt) this.target, (BluetoothGattCharacteristic) this.payload, (byte[]) this.extra, this.code, (OnBtBleListener) obj);
                return;
        }
    }
}
