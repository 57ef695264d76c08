/*
 * Mutable holder for display settings: language, luminance and its level, message display options
 * and time, supported languages, time options and a message display flag. Each field has one
 * getter and one setter, and none of them check the value.
 */
package com.dravelio.base.data.bean;

public class SettingWaveGuideConfigBean {
    /**
     * Starts at -1, while every other int field starts at 0.
     */
    private int language = -1;

    private int luminance;

    private int luminanceLevel;

    /**
     * Each byte array field stays null until its setter is called.
     */
    private byte[] msgDisplayOptions;

    private int msgDisplayTime;

    private byte[] supportLang;

    private int time;

    private byte[] timeOptions;

    /**
     * 是否开启消息提醒
     */
    private boolean isEnableMsgDisplay;

    public final int getLanguage() {
        return this.language;
    }

    public final void setLanguage(int language) {
        this.language = language;
    }

    public final int getLuminance() {
        return this.luminance;
    }

    public final void setLuminance(int luminance) {
        this.luminance = luminance;
    }

    public final int getLuminanceLevel() {
        return this.luminanceLevel;
    }

    public final void setLuminanceLevel(int luminanceLevel) {
        this.luminanceLevel = luminanceLevel;
    }

    /**
     * Returns the stored array itself, not a copy, so the caller's changes show up in this bean.
     */
    public final byte[] getMsgDisplayOptions() {
        return this.msgDisplayOptions;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to it are visible
     * here.
     */
    public final void setMsgDisplayOptions(byte[] msgDisplayOptions) {
        this.msgDisplayOptions = msgDisplayOptions;
    }

    public final int getMsgDisplayTime() {
        return this.msgDisplayTime;
    }

    public final void setMsgDisplayTime(int msgDisplayTime) {
        this.msgDisplayTime = msgDisplayTime;
    }

    public final byte[] getSupportLang() {
        return this.supportLang;
    }

    public final void setSupportLang(byte[] supportLang) {
        this.supportLang = supportLang;
    }

    public final int getTime() {
        return this.time;
    }

    public final void setTime(int time) {
        this.time = time;
    }

    public final byte[] getTimeOptions() {
        return this.timeOptions;
    }

    public final void setTimeOptions(byte[] timeOptions) {
        this.timeOptions = timeOptions;
    }

    public final boolean isEnableMsgDisplay() {
        return this.isEnableMsgDisplay;
    }

    public final void setEnableMsgDisplay(boolean isEnableMsgDisplay) {
        this.isEnableMsgDisplay = isEnableMsgDisplay;
    }
}
