/*
 * Runs one session step on the downloader, chosen by the action code: 0 fails the session, 1
 * clears it, 2 polls for the media address, and any other code re-posts the session's timeout
 * task.
 */
package ftp.download;

public final class DownloadAction implements Runnable {
    public final MediaFileDownloader downloader;
    public final DownloadSession session;
    public final int action;

    public DownloadAction(MediaFileDownloader downloader, DownloadSession session, int action) {
        this.action = action;
        this.downloader = downloader;
        this.session = session;
    }

    @Override
    public final void run() {
        MediaFileDownloader downloader;
        switch (this.action) {
            case 0:
                downloader = this.downloader;
                DownloadSession session = this.session;
                // Failure code 5 means no media address was obtained and 1 means one was;
                // isSessionActive uses the same mapping.
                int i = 5;
                if (session.mediaAddress != null) {
                    i = 1;
                }
                downloader.failSession(session, i);
                break;
            case 1:
                this.downloader.clearSession(this.session);
                break;
            case 2:
                this.downloader.checkMediaAddress(this.session);
                break;
            default:
                DownloadSession currentSession = this.session;
                MediaFileDownloader downloader2 = this.downloader;
                if (downloader2.isSessionActive(currentSession)) {
                    // Under the downloader lock the session is re-validated before re-posting.
                    // Because checkMediaAddress installs a code-3 action as timeoutTask, this
                    // keeps a one-second heartbeat going until the task is cancelled or the
                    // session ends.
                    synchronized (downloader2) {
                        if (downloader2.isSessionValid(currentSession) && currentSession.timeoutTask != null) {
                            downloader2.scheduleTimeout(currentSession.timeoutTask);
                        }
                    }
                    break;
                }
                break;
        }
    }
}
