package app.firmware.ota;

import com.dravelio.glasses.update.DownloadApi;

/** The shared firmware download API, created on first use by the firmware screen. */
public final class DownloadApiHolder {
    public static volatile DownloadApi api;
}
