package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.SetLanguageInfo;

public interface CRPLanguageInfoCallback {

    void onLanguageChange(SetLanguageInfo languageInfo);

    /**
     * Called when the glasses report no language info support.
     */
    void onUnsupported();
}
