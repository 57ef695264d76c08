package com.dravelio.glasses.conn.bean;

/**
 * One alarm of the list the glasses report to CRPAlarmCallback (the protocol's AlarmParam).
 */
public class CRPAlarmInfo {
}
