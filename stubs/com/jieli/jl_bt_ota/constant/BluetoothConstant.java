// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): the OTA GATT service and its write and notify characteristics (the glasses stand-in serves the same).
package com.jieli.jl_bt_ota.constant;

import java.util.UUID;

public class BluetoothConstant {
    public static final UUID UUID_SERVICE = UUID.fromString("0000eb00-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE = UUID.fromString("0000eb01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION = UUID.fromString("0000eb02-0000-1000-8000-00805f9b34fb");
}
