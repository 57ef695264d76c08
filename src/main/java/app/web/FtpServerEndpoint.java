package app.web;

/**
 * The glasses' FTP server that a media download lists and fetches from: the host, port and login
 * of their Wi-Fi FTP config (kept in P2pAddressSession's localAddress, ftpPort, ftpUserName and
 * ftpUserPassword).
 */
public final class FtpServerEndpoint {
    public final String host;
    public final int port;
    public final String userName;
    public final String password;

    public FtpServerEndpoint(String host, int port, String userName, String password) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }
}
