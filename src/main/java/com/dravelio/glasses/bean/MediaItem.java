/*
 * Models one entry in a media list, which is a date header, an image or a video depending on which
 * constructor built it. The image and video constructors read the file's size and modified time
 * when the item is created, and setPath reads them again only when the path changes. Selection,
 * stabilizing and normalizing are mutable flags kept out of equality, so a list can toggle them
 * without changing the item's equals or hashCode result.
 */
package com.dravelio.glasses.bean;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class MediaItem implements Serializable {
    /**
     * The constructor fixes type and nothing changes it afterwards: 0 for the header constructor,
     * 1 for images, 2 for videos.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String path;
    private String date;
    private String duration;
    private boolean isAntiShake;
    private boolean isStabilizing;
    private boolean isNormalizing;
    private boolean isSelected = false;
    private int type;
    private long createMills;
    private long fileModifiedMs;
    private long fileSize;

    /**
     * Header items keep path null and never read file info, so fileSize and fileModifiedMs stay 0.
     */
    public MediaItem(String date) {
        this.type = TYPE_HEADER;
        this.date = date;
    }

    public MediaItem(String path, String date, long createMills) {
        this.type = TYPE_IMAGE;
        this.path = path;
        this.date = date;
        this.createMills = createMills;
        refreshFileInfo();
    }

    /**
     * Builds a video with isStabilizing set to false.
     */
    public MediaItem(String path, String date, String duration, long createMills, boolean isAntiShake) {
        this(path, date, duration, createMills, isAntiShake, false);
    }

    public MediaItem(String path, String date, String duration, long createMills, boolean isAntiShake, boolean isStabilizing) {
        this.type = TYPE_VIDEO;
        this.path = path;
        this.date = date;
        this.duration = duration;
        this.createMills = createMills;
        this.isAntiShake = isAntiShake;
        this.isStabilizing = isStabilizing;
        refreshFileInfo();
    }

    public final long getCreateMills() {
        return this.createMills;
    }
    public final String getDate() {
        return this.date;
    }
    public final String getDuration() {
        return this.duration;
    }

    public final long getFileModifiedMs() {
        return this.fileModifiedMs;
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isAntiShake() {
        return this.isAntiShake;
    }

    public final boolean isNormalizing() {
        return this.isNormalizing;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final boolean isStabilizing() {
        return this.isStabilizing;
    }

    public final void setNormalizing(boolean isNormalizing) {
        this.isNormalizing = isNormalizing;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final void setStabilizing(boolean isStabilizing) {
        this.isStabilizing = isStabilizing;
    }

    /**
     * Example: setting the same path again returns early with no file access, while a new path, or
     * null after a real path, triggers refreshFileInfo.
     */
    public final void setPath(String path) {
        // 关键：只有当路径真正发生改变时，才去读取 File
        if (Objects.equals(this.path, path)) {
            return;
        }

        this.path = path;

        // 路径变了才刷新文件属性
        refreshFileInfo();
    }

    /**
     * Zeroes both values for a null or empty path, a missing file, or a path that names a
     * directory, so values left over from an earlier path never remain.
     */
    public final void refreshFileInfo() {
        if (this.path == null || this.path.isEmpty()) {
            this.fileModifiedMs = 0L;
            this.fileSize = 0L;
        } else {
            File file = new File(this.path);
            if (file.exists() && file.isFile()) {
                this.fileModifiedMs = file.lastModified();
                this.fileSize = file.length();
            } else {
                this.fileModifiedMs = 0L;
                this.fileSize = 0L;
            }
        }
    }

    /**
     * Compares type, the anti-shake flag, creation time, duration, path and date. Selection,
     * stabilizing, normalizing and file info are ignored, so an item that is equal before it is
     * selected stays equal after.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MediaItem that = (MediaItem) obj;
        return type == that.type &&
                isAntiShake == that.isAntiShake &&
                createMills == that.createMills &&
                Objects.equals(duration, that.duration) &&
                Objects.equals(path, that.path) &&
                Objects.equals(date, that.date);
    }

    /**
     * Hashes the same six fields that equals compares, which keeps the two consistent.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(type, duration, date, path, createMills, isAntiShake);
    }

    @Override
    public final String toString() {
        return "MediaItem{" +
                "type=" + type +
                ", isSelected=" + isSelected +
                ", path='" + path + '\'' +
                ", date='" + date + '\'' +
                ", duration='" + duration + '\'' +
                ", isAntiShake=" + isAntiShake +
                ", isStabilizing=" + isStabilizing +
                ", isNormalizing=" + isNormalizing +
                ", createMills=" + createMills +
                ", fileModifiedMs=" + fileModifiedMs +
                ", fileSize=" + fileSize +
                '}';
    }
}
