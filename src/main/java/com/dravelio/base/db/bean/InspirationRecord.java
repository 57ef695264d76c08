/*
 * Holds one task record: three timestamps, a task id, a status string, a title, content text and
 * an image URL. Getters and setters give plain access, and toString prints every one of the nine
 * fields.
 */
package com.dravelio.base.db.bean;

import text.StringUtils;

public class InspirationRecord {
    private long id;
    /**
     * The three times default to 0 and are set independently; nothing here keeps createTime,
     * updateTime and completeTime in order.
     */
    private long createTime;
    private long updateTime;
    private long completeTime;
    private String taskId;
    /**
     * Free text; this class does not restrict it to any set of values.
     */
    private String status;
    private String title;
    private String content;
    private String imageUrl;

    public final long getCompleteTime() {
        return this.completeTime;
    }

    public final String getContent() {
        return this.content;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final long getId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getTaskId() {
        return this.taskId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public final String toString() {
        // Numbers are written bare and strings inside single quotes; for id 3 and taskId "t1" the
        // output contains "InspirationRecord{id=3, ... taskId='t1', ...", and a null string prints
        // as 'null' because StringBuilder.append(String) writes "null" for null.
        StringBuilder newStringBuilder = new StringBuilder("InspirationRecord{id=");
        newStringBuilder.append(this.id);
        newStringBuilder.append(", createTime=");
        newStringBuilder.append(this.createTime);
        newStringBuilder.append(", updateTime=");
        newStringBuilder.append(this.updateTime);
        newStringBuilder.append(", completeTime=");
        newStringBuilder.append(this.completeTime);
        newStringBuilder.append(", taskId='");
        newStringBuilder.append(this.taskId);
        newStringBuilder.append("', status='");
        newStringBuilder.append(this.status);
        newStringBuilder.append("', title='");
        newStringBuilder.append(this.title);
        newStringBuilder.append("', content='");
        newStringBuilder.append(this.content);
        newStringBuilder.append("', imageUrl='");
        // The builder, the image URL and the closing "'}" are passed together to
        // StringUtils.appendToString, whose result is returned.
        return StringUtils.appendToString(newStringBuilder, this.imageUrl, "'}");
    }
}
