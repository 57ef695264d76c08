/*
 * Device kinds; UNKNOWN is reported when a session has no profile.
 */
package app.command;

/**
 * 设备类型抽象。
 */
public enum DeviceType {
    DEVICE_MY,
    DEVICE_BK,
    UNKNOWN
}
