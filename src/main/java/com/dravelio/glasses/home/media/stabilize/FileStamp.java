/*
 * Immutable record of a file's size, modification time and path, storing a null path as empty.
 */
package com.dravelio.glasses.home.media.stabilize;

public final class FileStamp {
    public final long modifiedAt;
    public final String path;
    public final long size;

    public FileStamp(long size, long modifiedAt, String path) {
        this.size = size;
        this.modifiedAt = modifiedAt;
        this.path = path == null ? "" : path;
    }
}
