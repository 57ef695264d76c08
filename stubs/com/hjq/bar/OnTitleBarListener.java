package com.hjq.bar;

/*
 * Stand-in for com.hjq:titlebar's OnTitleBarListener (not served by a registry): the listener a
 * TitleBar reports its clicks to. Screens here register themselves; the privacy page goes back on
 * the left view's click.
 */
public interface OnTitleBarListener {
    default void onLeftClick(TitleBar titleBar) {
    }
}
