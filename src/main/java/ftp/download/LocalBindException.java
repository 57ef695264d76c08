/*
 * Wraps an I/O failure as a SocketException, putting the cause's message into its own text and
 * keeping the cause attached.
 */
package ftp.download;

import java.io.IOException;
import java.net.SocketException;

/** 本地地址绑定失败（接口绑定之外的 I/O 错误）。 */
public final class LocalBindException extends SocketException {
    public LocalBindException(IOException cause) {
        super("BK FTP local address binding failed: " + cause.getMessage());
        initCause(cause);
    }
}
