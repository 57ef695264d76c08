package com.dravelio.base.utils;

/**
 * The outcome of saving a file into the system gallery: on success the gallery uri; duplicate
 * when an equal file already stood there and nothing was written; error says why it failed. The
 * source's path, name, size and modification time identify what was saved.
 */
public final class PublishResult {
    public final boolean success;
    public final boolean duplicate;
    public final String uri;
    public final String sourcePath;
    public final String name;
    public final long size;
    public final long modified;
    public final String album;
    public final String error;

    public PublishResult(boolean success, boolean duplicate, String uri, String sourcePath, String name,
            long size, long modified, String album, String error) {
        this.success = success;
        this.duplicate = duplicate;
        this.uri = uri;
        this.sourcePath = sourcePath;
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.album = album;
        this.error = error;
    }

    public static PublishResult failure(String sourcePath, String name, long size, long modified, String album,
            String error) {
        return new PublishResult(false, false, "", sourcePath, name, size, modified, album, error);
    }
}
