/*
 * Opens a socket and reads the server's opening reply for the FtpClient subclass it casts itself
 * to, so connect works only on an FtpClient. connect creates the socket from socketFactory and
 * sets the read timeout. It then wraps the streams in a ReplyReader and a BufferedWriter using the
 * client's encoding, reads the greeting and calls afterConnect.
 */
package app.net2;

import client.FtpClient;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import protocol.ReplyReader;

import app.util.AppUtils;

public abstract class AbstractSocketClient {
    public static final SocketFactory DEFAULT_SOCKET_FACTORY = SocketFactory.getDefault();
    public static final ServerSocketFactory DEFAULT_SERVER_SOCKET_FACTORY = ServerSocketFactory.getDefault();
    public int timeout;
    public Socket socket;
    public InputStream input;
    public OutputStream output;
    public SocketFactory socketFactory;
    public ServerSocketFactory serverSocketFactory;
    public int connectTimeout;

    /**
     * Takes port before host; connectTimeout bounds the TCP connect, and 0 means no limit.
     */
    public final void connect(int port, String host) throws IOException {
        InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
        this.socket = this.socketFactory.createSocket();
        this.socket.connect(inetSocketAddress, this.connectTimeout);
        FtpClient ftpClient = (FtpClient) this;
        // timeout stays the read timeout after connect; 0 lets reads block without limit.
        ftpClient.socket.setSoTimeout(ftpClient.timeout);
        ftpClient.input = ftpClient.socket.getInputStream();
        ftpClient.output = ftpClient.socket.getOutputStream();
        ftpClient.reader = new ReplyReader(new InputStreamReader(ftpClient.input, ftpClient.encoding), 0);
        ftpClient.writer = new BufferedWriter(new OutputStreamWriter(ftpClient.output, ftpClient.encoding));
        // Reads the greeting, and a second reply after an informational one
        if (ftpClient.connectTimeout > 0) {
            // Saved so the finally block can restore it after the greeting reads, which use
            // connectTimeout instead.
            int soTimeout = ftpClient.socket.getSoTimeout();
            ftpClient.socket.setSoTimeout(ftpClient.connectTimeout);
            try {
                try {
                    ftpClient.getReply(true);
                    if (AppUtils.isInformationalStatus(ftpClient.replyCode)) {
                        ftpClient.getReply(true);
                    }
                } finally {
                    ftpClient.socket.setSoTimeout(soTimeout);
                }
            } catch (SocketTimeoutException e) {
                // Only a timeout is wrapped; other IOExceptions from getReply pass through
                // unchanged.
                throw new IOException("Timed out waiting for initial connect reply", e);
            }
        } else {
            ftpClient.getReply(true);
            if (AppUtils.isInformationalStatus(ftpClient.replyCode)) {
                ftpClient.getReply(true);
            }
        }
        ftpClient.afterConnect();
    }

    /**
     * Socket.isConnected stays true after close, so this reports whether a connection was ever
     * made, not whether it is still open.
     */
    public final boolean isConnected() {
        Socket socket = this.socket;
        if (socket == null) {
            return false;
        }
        return socket.isConnected();
    }
}
