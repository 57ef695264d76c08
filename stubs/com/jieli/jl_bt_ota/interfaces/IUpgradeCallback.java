// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): the progress callback of one firmware upgrade.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String address, boolean isNewReconnectWay);

    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
