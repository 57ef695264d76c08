/*
 * Runs once on the coordinator's scheduler 15 seconds after start. It tries the fallback only when
 * SessionHolder holds a ready mode-2 config. Every case where tryStart does not launch a worker,
 * such as no config, another mode, or a coordinator already started or closed, falls through to
 * fail with code 7. fail itself returns if the coordinator is started or closed, so a download
 * that began in the meantime is not touched.
 */
package ftp.download;

import app.avi.util.CommonHelpers;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import com.dravelio.glasses.conn.bean.CRPFileDownloadFailure;

/** FTP host 等待超时任务：可回退时改用远端组所有者地址，否则以失败结束。 */
public final class HostWaitTimeout implements Runnable {
    public final FtpDownloadCoordinator coordinator;

    public HostWaitTimeout(FtpDownloadCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public void run() {
        FtpDownloadCoordinator coordinator = this.coordinator;
        P2pAddressSession config = SessionHolder.SESSION;
        boolean started;
        if (FtpDownloadCoordinator.isHostReady(config, true) && config.getMode() == 2) {
            CommonHelpers.logInfo("BK FTP authoritative host unavailable; use remote group owner fallback: session="
                + coordinator.sessionId + ", host=" + config.getLocalAddress());
            started = coordinator.tryStart("authoritative FTP host wait timeout", true);
        } else {
            started = false;
        }
        if (started) {
            return;
        }
        coordinator.fail(7, "FTP host wait timeout after 15000ms", CRPFileDownloadFailure.Stage.HOST);
    }
}
