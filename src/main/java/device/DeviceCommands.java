package device;

import com.dravelio.glasses.conn.callback.CRPDeviceBTEnabledStateCallback;
import com.dravelio.glasses.conn.callback.CRPForceTaskShutdownCallback;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;

/**
 * 查询设备常用能力。
 */
public interface DeviceCommands {

    /**
     * 设备状态。
     */
    void queryDeviceBTEnabledState(CRPDeviceBTEnabledStateCallback callback);

    /**
     * 强制关闭。
     */
    void queryForceTaskShutdown(CRPForceTaskShutdownCallback callback);

    /**
     * 设置AI回调监听。
     */
    void setGallaLinReminderTriggerListener(CRPAIMemoryReminderTriggerListener listener);

    /**
     * 协议类型。
     */
    DeviceProtocolType getDeviceProtocolType();
}
