/*
 * Process-wide holder of the current DeviceSession; isBkDevice is false when no session is set.
 */
package app.command;

/**
 * 设备解析结果与会话管理器。
 */
public final class DeviceManager {

    public DeviceSession session;

    public static DeviceManager getInstance() {
        return DeviceManagerHolder.instance;
    }

    public synchronized DeviceSession getSession() {
        return session;
    }

    public synchronized boolean isBkDevice() {
        return session != null && session.getDeviceType() == DeviceType.DEVICE_BK;
    }


}
