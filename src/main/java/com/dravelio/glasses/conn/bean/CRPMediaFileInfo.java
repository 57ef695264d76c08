/*
 * Copies the picture, video and audio counts out of a FileCount into plain ints, so later reads do
 * not touch the source object.
 */
package com.dravelio.glasses.conn.bean;

import com.dravelio.glasses.conn.protos.FileCount;

public class CRPMediaFileInfo {
    private int photoCount;
    private int videoCount;
    private int audioCount;

    /**
     * A null fileCount throws NullPointerException here. Note that the picture count is stored as
     * photoCount.
     */
    public CRPMediaFileInfo(FileCount fileCount) {
        this.photoCount = fileCount.getPictureCount();
        this.videoCount = fileCount.getVideoCount();
        this.audioCount = fileCount.getAudioCount();
    }

    public int getAudioCount() {
        return audioCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public final String toString() {
        return "CRPMediaFileInfo{" +
                "photoCount=" + photoCount +
                ", videoCount=" + videoCount +
                ", audioCount=" + audioCount +
                '}';
    }
}
