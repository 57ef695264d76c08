/*
 * Immutable counts of photo, video and audio files, with a derived total.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

public class BkFileCountPayload {
    private final int photoCount;
    private final int videoCount;
    private final int audioCount;

    public BkFileCountPayload(int photoCount, int videoCount, int audioCount) {
        this.photoCount = photoCount;
        this.videoCount = videoCount;
        this.audioCount = audioCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    /**
     * A plain int sum that wraps past Integer.MAX_VALUE; for example, 10 photos, 2 videos and 5
     * audio files give 17.
     */
    public int getTotalCount() {
        return photoCount + videoCount + audioCount;
    }
}
