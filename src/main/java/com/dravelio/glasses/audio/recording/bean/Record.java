/*
 * Describes one audio recording in a list: name, playable path, source and target paths,
 * modification time, duration text, selection flag and conversion state. The short constructor is
 * for files that are already usable: all three paths point at the same file and the state is
 * READY. The full constructor carries separate source and target paths, a conversion state, and
 * the source file's length and modification time. isReady() tells callers whether the recording
 * can go straight to transcription.
 */
package com.dravelio.glasses.audio.recording.bean;

import java.io.Serializable;

/**
 * 音频转换状态说明：
 * - ready：已同步，可直接转写
 * - pending/converting：已缓存原文件待转码
 * - failed：转码失败
 */
public class Record implements Serializable {

    /**
     * Display name shown for the recording.
     */
    private String fileName;
    private String filePath;
    /**
     * Selection flag, false until setSelect is called.
     */
    private boolean isSelect;
    private String sourcePath;
    private String targetPath;
    /**
     * Text form of the modification time, kept beside the millisecond value.
     */
    private String lastModifiedTime;
    /**
     * Milliseconds form of the same modification time, usable for sorting.
     */
    private long lastModifiedMills;
    private String timeDuration;
    /**
     * Both constructors overwrite this default, so it only applies if a new constructor forgets to
     * set it.
     */
    private int convertState = RecordConvertState.READY;
    /**
     * Length of the source file; left at 0 by the short constructor.
     */
    private long sourceLength;
    /**
     * Modification time of the source file; 0 when built with the short constructor.
     */
    private long sourceLastModified;

    /**
     * Takes every value as given. convertState should be one of the RecordConvertState constants,
     * but nothing checks it.
     */
    public Record(String fileName, String filePath, String sourcePath, String targetPath,
                  String lastModifiedTime, long lastModifiedMills, String timeDuration,
                  int convertState, long sourceLength, long sourceLastModified) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.lastModifiedTime = lastModifiedTime;
        this.lastModifiedMills = lastModifiedMills;
        this.timeDuration = timeDuration;
        this.convertState = convertState;
        this.sourceLength = sourceLength;
        this.sourceLastModified = sourceLastModified;
    }

    /**
     * For a file that needs no conversion. sourcePath and targetPath both equal filePath, the
     * state is READY, and sourceLength and sourceLastModified stay 0.
     */
    public Record(String fileName, String filePath, String lastModifiedTime, long lastModifiedMills, String timeDuration) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.sourcePath = filePath;
        this.targetPath = filePath;
        this.lastModifiedTime = lastModifiedTime;
        this.lastModifiedMills = lastModifiedMills;
        this.timeDuration = timeDuration;
        this.convertState = RecordConvertState.READY;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final boolean isSelect() {
        return isSelect;
    }

    public final String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public final long getLastModifiedMills() {
        return lastModifiedMills;
    }

    public final String getTimeDuration() {
        return timeDuration;
    }

    public final int getConvertState() {
        return convertState;
    }

    public final String getTargetPath() {
        return targetPath;
    }

    public final String getSourcePath() {
        return sourcePath;
    }

    public final long getSourceLength() {
        return sourceLength;
    }

    public final long getSourceLastModified() {
        return sourceLastModified;
    }

    /**
     * True only for READY. PENDING, CONVERTING and FAILED all return false.
     */
    public final boolean isReady() {
        return convertState == RecordConvertState.READY;
    }

    /**
     * Accepts any int, so a value outside RecordConvertState makes isReady() false without error.
     */
    public final void setConvertState(int convertState) {
        this.convertState = convertState;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Only changes the selection flag; other state is left alone.
     */
    public final void setSelect(boolean select) {
        isSelect = select;
    }

    public final void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public final void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public final void setTimeDuration(String timeDuration) {
        this.timeDuration = timeDuration;
    }
}
