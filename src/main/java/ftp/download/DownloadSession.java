/*
 * Holds the mutable state of one download run, shared by MediaFileDownloader, SessionCallback and
 * DownloadAction. The file list, the after-files queue, the notify flags and mediaDir are touched
 * under the session's own monitor; the other lifecycle flags are touched mostly under the
 * downloader's lock.
 */
package ftp.download;

import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import app.net.CallCanceler;
import app.p2p.BindingKey;

import java.util.ArrayList;

public final class DownloadSession {

    public final CRPFileDownloadCallback callback;

    public final CallCanceler cancelToken;

    public final ArrayList<String> downloadedFiles;

    public final ArrayList<Runnable> afterFilesCallbacks = new ArrayList<>();

    public BindingKey addressSource;

    /**
     * Set to SystemClock.elapsedRealtime() by startSession; the address wait is measured from it.
     */
    public long startTime;

    public Runnable timeoutTask;

    public String mediaAddress;

    public long addressTime;

    public String mediaDir;

    public boolean started;

    public boolean addressWaitLogged;

    public boolean failed;

    public boolean notifyStarted;

    public boolean callbacksRun;

    public boolean completed;

    public DownloadSession(CRPFileDownloadCallback callback) {
        this.cancelToken = new CallCanceler();
        this.downloadedFiles = new ArrayList<>();
        this.callback = callback;
    }
}
