/*
 * Serves one client socket: it builds a session over the socket's streams and remote address, then
 * calls the session's c() repeatedly until the socket is closed. Any exception ends the loop. The
 * finally block then releases the output stream, input stream and socket, and removes this handler
 * from the server's handler list.
 */
package app.http.server;

import app.parse.TimestampList;

import analytics.B_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.logging.Level;

import app.http.server.c_2;
import app.http.server.j_2;

/**
 * 处理单个客户端连接：循环执行会话直到套接字关闭，结束后释放资源
 */
public final class ClientHandler implements Runnable {
    public final j_2 server;
    public final InputStream inputStream;
    public final Socket socket;

    public ClientHandler(j_2 server, InputStream inputStream, Socket socket) {
        this.server = server;
        this.inputStream = inputStream;
        this.socket = socket;
    }

    @Override
    public final void run() {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = inputStream;
            out = socket.getOutputStream();
            B_2 analytics = server.d;
            TimestampList timestampList = new TimestampList(2);
            c_2 session = new c_2(server, timestampList, in, out, socket.getInetAddress());
            // The loop has no exit other than the socket being closed or an exception escaping the
            // session call.
            while (!socket.isClosed()) {
                session.c();
            }
        } catch (Exception e) {
            // A SocketException with exactly this shutdown message and any SocketTimeoutException
            // count as normal endings, so only other exceptions are logged as severe.
            if (!((e instanceof SocketException && "NanoHttpd Shutdown".equals(e.getMessage())) || (e instanceof SocketTimeoutException))) {
                j_2.e.log(Level.SEVERE,
                        "Communication with the client broken, or an bug in the handler code", e);
            }
        } finally {
            // This cleanup runs on every path out of the try block, and the handler leaves the
            // shared list only after its resources are released.
            j_2.d(out);
            j_2.d(in);
            j_2.d(socket);
            ((List<ClientHandler>) server.c.c).remove(this);
        }
    }
}
