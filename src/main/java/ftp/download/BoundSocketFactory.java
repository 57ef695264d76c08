/*
 * Supplies sockets that are always bound to one fixed local address with a system-chosen port,
 * calling handler.bindToInterface() before and after the bind. The no-argument createSocket makes
 * and binds the BoundSocket. Every connecting overload resolves the host if needed and funnels
 * into connectSocket, which rejects any differing local endpoint, binds through createSocket and
 * then connects. If either step fails, the half-made socket is closed before the error is
 * rethrown.
 */
package ftp.download;

import com.dravelio.glasses.home.media.MediaActionHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

public final class BoundSocketFactory extends SocketFactory {

    /**
     * Every socket from this factory binds here; connectSocket accepts a caller-supplied local
     * host only if it equals this address.
     */
    public final InetAddress localAddress;

    public final MediaActionHandler handler;

    public final int tag;

    public BoundSocketFactory(InetAddress localAddress, MediaActionHandler handler, int tag) {
        this.localAddress = localAddress;
        this.handler = handler;
        this.tag = tag;
    }

    @Override
    public final Socket createSocket() throws IOException {
        MediaActionHandler handler = this.handler;
        handler.bindToInterface();
        BoundSocket socket = new BoundSocket(this);
        try {
            // Port 0 lets the system pick a free ephemeral port, which is why connectSocket
            // rejects any non-zero localPort.
            socket.bind(new InetSocketAddress(this.localAddress, 0));
            handler.bindToInterface();
            return socket;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException closeError) {
                // ignored, the original failure is reported
            }
            // Any other IOException is wrapped, so callers only ever see bind failures as
            // P2pBindException (the interface binding) or LocalBindException.
            if (!(e instanceof P2pBindException) && !(e instanceof LocalBindException)) {
                throw new LocalBindException(e);
            }
            throw e;
        } catch (RuntimeException e) {
            try {
                socket.close();
            } catch (IOException closeError) {
                // ignored, the original failure is reported
            }
            throw e;
        }
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        // Name resolution happens here, before any socket exists, so an unknown host fails without
        // binding anything.
        return connectSocket(InetAddress.getByName(host), port, null, 0);
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        return connectSocket(address, port, null, 0);
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return connectSocket(InetAddress.getByName(host), port, localHost, localPort);
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localHost, int localPort) throws IOException {
        return connectSocket(address, port, localHost, localPort);
    }

    public final BoundSocket connectSocket(InetAddress address, int port, InetAddress localHost, int localPort) throws IOException {
        // the socket is always bound to the configured local address, callers may not override it
        if (localPort != 0 || (localHost != null && !this.localAddress.equals(localHost))) {
            throw new SocketException("BK FTP local binding override rejected");
        }
        Socket socket = createSocket();
        try {
            socket.connect(new InetSocketAddress(address, port));
            // The cast holds because createSocket() only ever returns a BoundSocket.
            return (BoundSocket) socket;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException closeError) {
                // ignored, the original failure is reported
            }
            throw e;
        } catch (RuntimeException e) {
            try {
                socket.close();
            } catch (IOException closeError) {
                // ignored, the original failure is reported
            }
            throw e;
        }
    }
}
