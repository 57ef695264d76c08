package device;

/**
 * 设备类型
 */
public enum DeviceProtocolType {
    /**
     * 未知
     */
    UNKNOWN,
    /**
     * MY设备
     */
    DEVICE_MY,
    /**
     * BK设备
     */
    DEVICE_BK;
}
