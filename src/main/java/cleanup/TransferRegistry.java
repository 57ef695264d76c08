package cleanup;

import ftp.download.FtpDownloadCoordinator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The glasses' Wi-Fi transfers that are still open (the media import's FTP downloads). An OTA start
 * cancels them all, without a user notice, so nothing from an earlier run writes over the link
 * the new firmware needs.
 */
public final class TransferRegistry {
    public static final TransferRegistry INSTANCE = new TransferRegistry();

    private final Set<FtpDownloadCoordinator> transfers =
            Collections.newSetFromMap(new WeakHashMap<>());

    public synchronized void register(FtpDownloadCoordinator transfer) {
        transfers.add(transfer);
    }

    public void cancelAll() {
        List<FtpDownloadCoordinator> open;
        synchronized (this) {
            open = new ArrayList<>(transfers);
            transfers.clear();
        }
        // cancel returns at once for a transfer that already ended.
        for (FtpDownloadCoordinator transfer : open) {
            transfer.cancel("ota_start", false);
        }
    }
}
