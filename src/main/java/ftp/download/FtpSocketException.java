/*
 * SocketException subclass for FTP connection errors, carrying only a message.
 */
package ftp.download;

import java.net.SocketException;

/** FTP 连接相关的 SocketException。 */
public final class FtpSocketException extends SocketException {
    public FtpSocketException(String message) {
        super(message);
    }
}
