/*
 * Pairs a given FtpClient with a new SessionCache created for each instance; the client is kept by
 * reference.
 */
package app.net2;

import client.FtpClient;

import java.io.Serializable;

import support.SessionCache;

public final class SessionState implements Serializable {
    public final SessionCache cache = new SessionCache();
    public final FtpClient settings;

    public SessionState(FtpClient ftpClient) {
        this.settings = ftpClient;
    }
}
