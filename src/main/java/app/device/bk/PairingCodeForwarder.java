/*
 * Wraps a pairing-code callback together with an expected code and a device generation. An
 * arriving code is checked against the controller's active generation before every code and
 * failure is passed on.
 */
package app.device.bk;

import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;

/** 配对码回调封装，检查后转发给外部回调 */
public final class PairingCodeForwarder implements CRPBindingPairingCodeCallback {
    public final BkDeviceController controller;
    /**
     * expectedCode is compared with each received code, and deviceId is checked as a generation
     * through isActiveGeneration.
     */
    public final int expectedCode;
    public final int deviceId;
    public final CRPBindingPairingCodeCallback delegate;

    public PairingCodeForwarder(
            BkDeviceController controller,
            int expectedCode,
            int deviceId,
            CRPBindingPairingCodeCallback delegate) {
        this.controller = controller;
        this.expectedCode = expectedCode;
        this.deviceId = deviceId;
        this.delegate = delegate;
    }

    @Override
    public final void onPairingCode(int receivedCode) {
        // 配对码匹配时检查设备状态
        if (receivedCode == expectedCode && controller.session.isActiveGeneration(deviceId)) {
            controller.getClass();
            controller.getClass();
        }
        // 无论是否匹配，都将配对码转发给调用方
        if (delegate != null) {
            delegate.onPairingCode(receivedCode);
        }
    }

    @Override
    public final void onFailure(int failureCode) {
        if (delegate != null) {
            delegate.onFailure(failureCode);
        }
    }
}
