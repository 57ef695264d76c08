/*
 * IOException that keeps the cause's message and the cause itself, used for local write failures.
 */
package ftp.download;

import java.io.IOException;

/** 标记本地输出流写入时发生的 IOException。 */
public final class WrappedIOException extends IOException {
    public WrappedIOException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
