/*
 * Defines the int codes for a recording's conversion state, used by Record.convertState and
 * Record.isReady().
 */
package com.dravelio.glasses.audio.recording.bean;

/**
 * 录音转码状态。
 * - READY：已转换为标准音频
 * - PENDING：仅有原始缓存，等待转码
 * - CONVERTING：排队或转码中
 * - FAILED：转码失败，可清理重试
 */
public final class RecordConvertState {
    public static final int READY = 0;
    public static final int PENDING = 1;
    public static final int CONVERTING = 2;
    public static final int FAILED = 3;

    /**
     * The private constructor stops the holder from being instantiated.
     */
    private RecordConvertState() {
    }
}
