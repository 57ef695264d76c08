package com.dravelio.glasses.conn.callback;

/**
 * No failure callback; implementers only receive the on or off state.
 */
public interface CRPSosStateCallback {
    /** @param isOpening true=开启 SOS / false=关闭 SOS */
    void onSosState(boolean isOpening);
}
