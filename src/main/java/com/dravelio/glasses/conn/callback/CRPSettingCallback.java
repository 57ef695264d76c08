/*
 * Delivers a CRPSettingInfo through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPSettingInfo;

public interface CRPSettingCallback {
    void onSetting(CRPSettingInfo settingInfo);

}
