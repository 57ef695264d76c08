package guard;

import ftp.download.DownloadSession;
import ftp.download.MediaFileDownloader;

import java.util.function.BooleanSupplier;

/**
 * The send guard of a remote-file delete queued by an FTP media download (kind 1): the command is
 * sent only while its download session is still the downloader's active one.
 */
public final class FilterOption implements BooleanSupplier {
    public final int kind;
    public final MediaFileDownloader downloader;
    public final DownloadSession session;

    public FilterOption(int kind, MediaFileDownloader downloader, DownloadSession session) {
        this.kind = kind;
        this.downloader = downloader;
        this.session = session;
    }

    @Override
    public final boolean getAsBoolean() {
        return downloader.isSessionActive(session);
    }
}
