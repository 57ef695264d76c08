// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): loads the SDK's native library by name.
package com.jieli.jl_bt_ota.interfaces;

public interface JieLiLibLoader {
    void loadLibrary(String libName);
}
