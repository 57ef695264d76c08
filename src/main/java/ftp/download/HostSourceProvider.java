package ftp.download;

import app.p2p.SocketConfig;

/** 提供 host 来源配置。 */
public interface HostSourceProvider {
    SocketConfig getHostSource();
}
