/*
 * Ties a recording, identified by a file MD5 string, to a time, a scene label, its transcription
 * and summary texts, and the task ids of the jobs that produced each text. Plain getters and
 * setters only.
 */
package com.dravelio.base.db.bean;

public class RecordingTranscription {
    /**
     * Public with no accessor; 0 until assigned.
     */
    public int id;

    /**
     * Stored as given; this class neither computes nor checks the hash.
     */
    private String fileMd5;
    private long time;
    private String scene;
    private String transcription;
    private String summary;
    /**
     * Transcription and summary each carry their own task id, so either text and its id can be
     * filled while the other pair is still null.
     */
    private String transcriptionTaskId;
    private String summaryTaskId;

    public final String getFileMd5() {
        return this.fileMd5;
    }

    public final String getScene() {
        return this.scene;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getSummaryTaskId() {
        return this.summaryTaskId;
    }

    public final long getTime() {
        return this.time;
    }

    public final String getTranscription() {
        return this.transcription;
    }

    public final String getTranscriptionTaskId() {
        return this.transcriptionTaskId;
    }

    public final void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public final void setScene(String scene) {
        this.scene = scene;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final void setSummaryTaskId(String summaryTaskId) {
        this.summaryTaskId = summaryTaskId;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public final void setTranscriptionTaskId(String transcriptionTaskId) {
        this.transcriptionTaskId = transcriptionTaskId;
    }

}
