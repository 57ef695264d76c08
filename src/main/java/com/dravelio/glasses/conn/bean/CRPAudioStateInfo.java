/*
 * Holds a recording flag and a duration value as passed in, with a toString for logging.
 */
package com.dravelio.glasses.conn.bean;

public class CRPAudioStateInfo {
    private boolean recording;
    /**
     * No unit or range is applied here. The int is stored exactly as given.
     */
    private int duration;

    public CRPAudioStateInfo(boolean recording, int duration) {
        this.recording = recording;
        this.duration = duration;
    }

    public final boolean isRecording() {
        return recording;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public final String toString() {
        return "CRPAudioStateInfo{" +
                "recording=" + recording +
                ", duration=" + duration +
                '}';
    }
}
