package com.dravelio.glasses.conn.protocol.bk.payload;

import n6.b_2;

public class ElveVoUpgradePayload {
    @b_2("url")
    private final String url;

    /**
     * Holds only the upgrade url, stored as given.
     */
    public ElveVoUpgradePayload(String url) {
        this.url = url;
    }
}
