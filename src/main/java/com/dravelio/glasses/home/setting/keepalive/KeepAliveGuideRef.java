/*
 * Holds one KeepAliveGuideFragment reference that is set at construction and never reassigned.
 */
package com.dravelio.glasses.home.setting.keepalive;

public final class KeepAliveGuideRef {

    public final KeepAliveGuideFragment fragment;

    public KeepAliveGuideRef(KeepAliveGuideFragment fragment) {
        this.fragment = fragment;
    }
}
