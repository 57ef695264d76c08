/*
 * A Socket that calls the factory handler's bindToInterface both before and after the real
 * connect, then logs its local and remote addresses with the factory's tag. If binding, connecting
 * or logging throws an IOException or RuntimeException, the socket closes itself and rethrows that
 * same error, so a failed connect leaves no open socket behind.
 */
package ftp.download;

import app.avi.util.CommonHelpers;
import com.dravelio.glasses.home.media.MediaActionHandler;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 连接前后各执行一次接口绑定的 Socket；连接或绑定失败时关闭自身再抛出。
 */
public final class BoundSocket extends Socket {
    public final BoundSocketFactory context;

    public BoundSocket(BoundSocketFactory context) {
        this.context = context;
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        MediaActionHandler owner = context.handler;
        try {
            owner.bindToInterface();
            super.connect(endpoint, timeout);
            owner.bindToInterface();
            CommonHelpers.logVerbose("BK FTP socket connected: binding=local_address"
                + ", generation=" + context.tag
                + ", local=" + getLocalSocketAddress()
                + ", remote=" + getRemoteSocketAddress());
        } catch (IOException | RuntimeException error) {
            try {
                // Close errors are swallowed so that the binding or connect error is the one that
                // reaches the caller.
                close();
            } catch (IOException ignored) {
            }
            throw error;
        }
    }
}
