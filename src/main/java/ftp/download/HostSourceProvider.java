/*
 * Single-method source of a SocketConfig; the lookup may throw IOException.
 */
package ftp.download;

import app.p2p.SocketConfig;

import java.io.IOException;

/** 提供 host 来源配置。 */
public interface HostSourceProvider {
    SocketConfig getHostSource() throws IOException;
}
