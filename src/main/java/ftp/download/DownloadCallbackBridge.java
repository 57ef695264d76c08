/*
 * Adapts CRPFileDownloadResultCallback events to a DownloadResultForwarder. Start, progress,
 * speed, per-file and result events pass straight through. The two terminal events first call
 * FtpDownloadCoordinator.finishSession, so the coordinator is closed and unsubscribed before the
 * listener reacts. DownloadTask sets partial when it stopped early or hit a P2P bind failure, and
 * onFail then arms the listener's recovery before passing on the failure code.
 */
package ftp.download;

import app.device.DownloadResultForwarder;
import com.dravelio.glasses.conn.bean.CRPFileDownloadResult;
import com.dravelio.glasses.conn.callback.CRPFileDownloadResultCallback;

import java.util.List;

/** 转发 FTP 下载回调，并在成功或失败时结束协调器会话。 */
public final class DownloadCallbackBridge implements CRPFileDownloadResultCallback {
    /**
     * Coordinator ended on the first terminal event; finishSession returns at once if it is
     * already closed, so a second terminal call changes nothing.
     */
    public final FtpDownloadCoordinator owner;
    public final DownloadResultForwarder listener;
    /**
     * Set by DownloadTask when files were left undownloaded; onFail then arms the listener's
     * recovery.
     */
    public boolean partial;

    public DownloadCallbackBridge(FtpDownloadCoordinator owner, DownloadResultForwarder listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        listener.onStart();
    }

    @Override
    public void onProgress(int index, int total, int progress) {
        listener.onProgress(index, total, progress);
    }

    @Override
    public void onDownloadSpeed(int speed) {
        listener.onDownloadSpeed(speed);
    }

    @Override
    public void onAllFilesDownloaded(String fileName, List files) {
        listener.onAllFilesDownloaded(fileName, files);
    }

    /** 终态时先结束协调器会话，再通知监听方。 */
    @Override
    public void onSuccess() {
        FtpDownloadCoordinator.finishSession(owner);
        listener.onSuccess();
    }

    @Override
    public void onFail(int code) {
        // The coordinator is closed before the recovery is armed and the listener hears the
        // failure.
        FtpDownloadCoordinator.finishSession(owner);
        // Recovery is armed only for partial runs; an ordinary failure only reports its code.
        if (listener != null && partial) listener.armRecovery();
        listener.onFail(code);
    }

    @Override
    public void onDownloadResult(CRPFileDownloadResult result) {
        // Unlike the other pass-through methods, this one accepts a null listener and drops the
        // result.
        CRPFileDownloadResultCallback callback = listener;
        if (callback != null) {
            callback.onDownloadResult(result);
        }
    }

    @Override
    public void onFileDownloaded(String filePath) {
        listener.onFileDownloaded(filePath);
    }
}
