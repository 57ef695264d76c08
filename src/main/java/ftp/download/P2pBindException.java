/*
 * SocketException that wraps the IOException from a failed P2P bind; DownloadTask looks for it as
 * a FileDownloadException cause.
 */
package ftp.download;

import java.io.IOException;
import java.net.SocketException;

/** 标记 P2P 绑定不可用的失败。 */
public final class P2pBindException extends SocketException {
    public P2pBindException(IOException cause) {
        super("BK FTP P2P binding unavailable");
        initCause(cause);
    }
}
