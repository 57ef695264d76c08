/*
 * Describes one session between a source and a target language: its start and end times, a
 * duration, a flag for whether it has content, and summary fields. The constructor fixes the two
 * languages and stamps the start time; everything else is set through setters, and the languages
 * have no setters.
 */
package com.dravelio.base.db.bean;


public class SimultaneousSession {
    /**
     * Public with no accessor; 0 until assigned.
     */
    public int id;

    private String sourceLanguage;
    private String targetLanguage;
    private long startTime;
    private long endTime;
    /**
     * Set separately from startTime and endTime; nothing here derives it from them or checks that
     * the three agree.
     */
    private int duration;
    /**
     * False until setHasContent(true) is called.
     */
    private boolean hasContent;
    private String summary;
    private String scene;
    private String summaryTaskId;

    /**
     * startTime is taken from System.currentTimeMillis() at construction, while endTime and
     * duration stay 0 and hasContent false until set; setStartTime can later overwrite the stamp.
     */
    public SimultaneousSession(String sourceLanguage, String targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.startTime = System.currentTimeMillis();
    }

    public final int getDuration() {
        return this.duration;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final String getScene() {
        return this.scene;
    }

    public final String getSourceLanguage() {
        return this.sourceLanguage;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getSummaryTaskId() {
        return this.summaryTaskId;
    }

    public final String getTargetLanguage() {
        return this.targetLanguage;
    }

    public final boolean isHasContent() {
        return this.hasContent;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public final void setScene(String scene) {
        this.scene = scene;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final void setSummaryTaskId(String summaryTaskId) {
        this.summaryTaskId = summaryTaskId;
    }

    @Override
    public final String toString() {
        // The output leaves out summary, scene and summaryTaskId. The builder gets hasContent and '}'
        // appended, and its text is returned.
        StringBuilder newStringBuilder = new StringBuilder("SimultaneousSession{id=");
        newStringBuilder.append(this.id);
        newStringBuilder.append(", sourceLanguage='");
        newStringBuilder.append(this.sourceLanguage);
        newStringBuilder.append("', targetLanguage='");
        newStringBuilder.append(this.targetLanguage);
        newStringBuilder.append("', startTime=");
        newStringBuilder.append(this.startTime);
        newStringBuilder.append(", endTime=");
        newStringBuilder.append(this.endTime);
        newStringBuilder.append(", duration=");
        newStringBuilder.append(this.duration);
        newStringBuilder.append(", hasContent=");
        // The closing brace is appended as a char, so the text ends like "duration=0,
        // hasContent=false}" for a session still in its initial state.
        return newStringBuilder.append(this.hasContent).append('}').toString();
    }
}
