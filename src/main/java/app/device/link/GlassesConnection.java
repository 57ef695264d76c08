package app.device.link;

import app.ble.BleGatt;
import app.callback.DispatchTask;
import app.p2p.SessionHolder;

import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;

import ftp.download.DownloadSession;
import ftp.download.MediaFileDownloader;

/**
 * The MY glasses' packet link over the app's BLE connection: the GATT link their protobuf packets
 * go out on (its command queue, and the receivers of their answers), and the download of their
 * media from their Wi-Fi side.
 */
public final class GlassesConnection {
    /** One media download at a time, whichever link asked for it. */
    public static final MediaFileDownloader downloader = new MediaFileDownloader();

    public final BleGatt link;

    public GlassesConnection(BleGatt link) {
        this.link = link;
    }

    /**
     * Downloads the glasses' media once their Wi-Fi side has told its address (the address session
     * the download is keyed to). A download still running fails first, and the new one starts once
     * its files were handed over.
     */
    public void queryMedia(CRPFileDownloadCallback callback) {
        DownloadSession session = new DownloadSession(callback);
        session.addressSource = SessionHolder.SESSION.createBindingKey();
        DownloadSession previous = downloader.currentSession;
        if (previous != null && downloader.isSessionValid(previous)) {
            downloader.failSession(previous, 1);
            synchronized (downloader) {
                downloader.currentSession = session;
            }
            downloader.notifyDownloadedFiles(previous, new DispatchTask(downloader, previous, session, 16));
            return;
        }
        synchronized (downloader) {
            downloader.currentSession = session;
        }
        downloader.startSession(session);
    }
}
