package com.dravelio.glasses.home.media;

import media.download.DownloadHolder;

public final class MediaStartObserver implements androidx.lifecycle.v_2 {
    @Override
    public final void c(androidx.lifecycle.x_2 owner, androidx.lifecycle.o event) {
        // Every return of the owner to ON_START refreshes the downloader; other events are
        // ignored.
        if (event == androidx.lifecycle.o.ON_START) {
            DownloadHolder.downloader.refresh();
        }
    }
}
