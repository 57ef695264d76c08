/*
 * Receives all of the device's alarms at once as one list of CRPAlarmInfo entries.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPAlarmInfo;

import java.util.List;

public interface CRPAlarmCallback {
    void onAlarmList(List<CRPAlarmInfo> alarmInfoList);

}
