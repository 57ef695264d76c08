package com.hjq.bar;

/*
 * Stand-in for com.hjq:titlebar's OnTitleBarListener (not served by a registry): the listener a
 * TitleBar reports its clicks to. Screens here register themselves and override no click method.
 */
public interface OnTitleBarListener {
}
