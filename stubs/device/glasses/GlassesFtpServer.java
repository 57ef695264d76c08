// Stand-in for the glasses' FTP server on their Wi-Fi side (the glasses are a device, not to be
// had here): a small FTP server on this machine over one folder, the glasses' media store. It
// answers what the app's FTP client sends (USER/PASS with the login it is given, TYPE, PASV,
// MLSD, NLST, SIZE, RETR, STOR, RNFR/RNTO, DELE, PWD, OPTS, QUIT; passive data connections on
// 127.0.0.1). Point the glasses' FTP config (host, port, login) at it. The file last stored or
// renamed is kept as `received` (a firmware image the glasses take on their next restart).
package device.glasses;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class GlassesFtpServer implements Runnable {
    private final File root;
    private final String user;
    private final String password;
    private final ServerSocket server;
    /** The name of the file last stored or renamed into place; null when none. */
    public volatile String received;

    public GlassesFtpServer(File root, String user, String password) throws IOException {
        this.root = root;
        this.user = user;
        this.password = password;
        this.server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "glasses-ftp");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket control = server.accept();
                Thread thread = new Thread(() -> serve(control), "glasses-ftp-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket control) {
        try (Socket socket = control;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            reply(out, "220 glasses ready");
            String givenUser = null;
            boolean loggedIn = false;
            ServerSocket passive = null;
            File renaming = null;
            for (String line; (line = in.readLine()) != null; ) {
                int space = line.indexOf(' ');
                String command = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.ROOT);
                String argument = space < 0 ? "" : line.substring(space + 1).trim();
                if (command.equals("USER")) {
                    givenUser = argument;
                    reply(out, "331 password please");
                } else if (command.equals("PASS")) {
                    loggedIn = user.equals(givenUser) && password.equals(argument);
                    reply(out, loggedIn ? "230 logged in" : "530 login incorrect");
                } else if (command.equals("QUIT")) {
                    reply(out, "221 bye");
                    return;
                } else if (!loggedIn) {
                    reply(out, "530 not logged in");
                } else if (command.equals("TYPE") || command.equals("OPTS")) {
                    reply(out, "200 " + command.toLowerCase(Locale.ROOT) + " set");
                } else if (command.equals("PWD")) {
                    reply(out, "257 \"/\" is the folder");
                } else if (command.equals("PASV")) {
                    if (passive != null) {
                        passive.close();
                    }
                    passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                    int port = passive.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (port >> 8) + "," + (port & 0xFF) + ")");
                } else if (command.equals("STOR")) {
                    if (passive == null) {
                        reply(out, "425 use PASV first");
                        continue;
                    }
                    reply(out, "150 opening data connection");
                    try (Socket data = passive.accept()) {
                        Files.write(file(argument).toPath(), data.getInputStream().readAllBytes());
                    }
                    passive.close();
                    passive = null;
                    received = file(argument).getName();
                    reply(out, "226 transfer complete");
                } else if (command.equals("RNFR")) {
                    renaming = file(argument);
                    reply(out, renaming.exists() ? "350 ready for RNTO" : "550 no such file");
                } else if (command.equals("RNTO")) {
                    boolean moved = renaming != null && renaming.renameTo(file(argument));
                    if (moved) {
                        received = file(argument).getName();
                    }
                    renaming = null;
                    reply(out, moved ? "250 renamed" : "553 not renamed");
                } else if (command.equals("MLSD") || command.equals("RETR") || command.equals("NLST")) {
                    File file = command.equals("RETR") ? file(argument) : null;
                    if (passive == null || (file != null && !file.isFile())) {
                        reply(out, passive == null ? "425 use PASV first" : "550 no such file");
                        continue;
                    }
                    reply(out, "150 opening data connection");
                    try (Socket data = passive.accept(); OutputStream stream = data.getOutputStream()) {
                        stream.write(file != null ? Files.readAllBytes(file.toPath()) : listing(command.equals("NLST")));
                    }
                    passive.close();
                    passive = null;
                    reply(out, "226 transfer complete");
                } else if (command.equals("SIZE")) {
                    File file = file(argument);
                    reply(out, file.isFile() ? "213 " + file.length() : "550 no such file");
                } else if (command.equals("DELE")) {
                    reply(out, file(argument).delete() ? "250 deleted" : "550 not deleted");
                } else {
                    reply(out, "502 not implemented");
                }
            }
        } catch (IOException e) {
            // The client went away.
        }
    }

    private File file(String name) {
        return new File(root, new File(name).getName());
    }

    private byte[] listing(boolean names) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder text = new StringBuilder();
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (names) {
                    text.append(file.getName()).append("\r\n");
                    continue;
                }
                text.append("type=").append(file.isFile() ? "file" : "dir")
                        .append(";size=").append(file.length())
                        .append(";modify=").append(format.format(new Date(file.lastModified())))
                        .append("; ").append(file.getName()).append("\r\n");
            }
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
