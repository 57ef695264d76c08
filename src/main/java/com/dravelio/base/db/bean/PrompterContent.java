/*
 * Holds one text entry with a title, content, language code, usage figures and timestamps, plus
 * three file-related fields. Both constructors stamp createTime and lastUsedTime with the current
 * time and set the use count to 0; every other field is set through setters. toString gives a
 * short summary with the content shortened.
 */
package com.dravelio.base.db.bean;

import text.StringUtils;

public class PrompterContent {
    /**
     * Public with no accessor, so it is read and written directly; it is 0 until assigned.
     */
    public int id;

    private String title;
    private String content;
    private long createTime;
    private long lastUsedTime;
    private int useCount;
    private String languageCode;

    /**
     * These three file fields are stored and exposed by accessors but left out of toString.
     */
    private int fileStampId;
    private int updateStampId;
    private String glassFileName;

    /**
     * createTime and lastUsedTime come from two separate System.currentTimeMillis() calls, so they
     * can differ by a millisecond if the clock ticks between them.
     */
    public PrompterContent() {
        this.createTime = System.currentTimeMillis();
        this.lastUsedTime = System.currentTimeMillis();
        this.useCount = 0;
    }

    /**
     * Sets the same timestamps and count as the no-argument constructor; title and content are
     * stored as passed, null included.
     */
    public PrompterContent(String title, String content) {
        this.title = title;
        this.content = content;
        this.createTime = System.currentTimeMillis();
        this.lastUsedTime = System.currentTimeMillis();
        this.useCount = 0;
    }

    public final String getContent() {
        return this.content;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final int getFileStampId() {
        return this.fileStampId;
    }

    public final String getGlassFileName() {
        return this.glassFileName;
    }

    public final String getLanguageCode() {
        return this.languageCode;
    }

    public final long getLastUsedTime() {
        return this.lastUsedTime;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getUpdateStampId() {
        return this.updateStampId;
    }

    public final int getUseCount() {
        return this.useCount;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setFileStampId(int fileStampId) {
        this.fileStampId = fileStampId;
    }

    public final void setGlassFileName(String glassFileName) {
        this.glassFileName = glassFileName;
    }

    public final void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public final void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setUpdateStampId(int updateStampId) {
        this.updateStampId = updateStampId;
    }

    /**
     * No lower bound is applied, so a negative count is stored as given.
     */
    public final void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    @Override
    public final String toString() {
        StringBuilder newStringBuilder = new StringBuilder("PrompterContent{id=");
        newStringBuilder.append(this.id);
        newStringBuilder.append(", title='");
        newStringBuilder.append(this.title);
        newStringBuilder.append("', content='");
        // Content is shortened to at most 50 characters
        newStringBuilder.append(this.content != null ? this.content.substring(0, Math.min(50, this.content.length())) + "..." : "null");
        newStringBuilder.append("', createTime=");
        newStringBuilder.append(this.createTime);
        newStringBuilder.append(", lastUsedTime=");
        newStringBuilder.append(this.lastUsedTime);
        newStringBuilder.append(", useCount=");
        newStringBuilder.append(this.useCount);
        newStringBuilder.append(", languageCode='");
        return StringUtils.appendToString(newStringBuilder, this.languageCode, "'}");
    }
}
