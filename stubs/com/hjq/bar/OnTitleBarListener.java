package com.hjq.bar;

/*
 * Stand-in for com.hjq:titlebar's OnTitleBarListener (not served by a registry): the listener a
 * TitleBar reports its clicks to. Screens here register themselves; those that go back on the left
 * view's click override onLeftClick.
 */
public interface OnTitleBarListener {
    default void onLeftClick(TitleBar titleBar) {
    }
}
