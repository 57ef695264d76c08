package com.dravelio.glasses.conn.callback;

import app.model.types.GroupType;
import app.model.types.UpdateMode;

/**
 * Mode and group types come from app.model.types, not the conn protos.
 */
public interface CRPOtaStateCallback {

    /**
     * 获取OTA升级模式
     *
     * @param updateMode 升级模式
     * @param groupType  类型
     */
    void onDfuState(UpdateMode updateMode, GroupType groupType);
}
