package com.dravelio.glasses.conn.listener;

public interface CRPDeviceRemoveListener {

    /**
     * Reports that the glasses removed this phone, so the app drops the binding.
     */
    void onDeviceRemove();
}
