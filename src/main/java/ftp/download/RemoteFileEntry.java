/*
 * Plain value holder whose three public final fields are set once by the constructor, so callers
 * read them directly without getters.
 */
package ftp.download;

/** 眼镜 FTP 上列出的一个文件：文件名、远端路径和列表给出的大小（未知为 -1）。 */
public final class RemoteFileEntry {
    public final String fileName;
    public final String remotePath;
    public final long size;

    public RemoteFileEntry(String fileName, String remotePath, long size) {
        this.fileName = fileName;
        this.remotePath = remotePath;
        this.size = size;
    }
}
