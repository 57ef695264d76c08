package com.dravelio.glasses.home.media;

import media.download.DownloadHolder;

public final class MediaStartObserver implements androidx.lifecycle.LifecycleEventObserver {
    @Override
    public final void onStateChanged(androidx.lifecycle.LifecycleOwner owner, androidx.lifecycle.Lifecycle.Event event) {
        // Every return of the owner to ON_START re-checks the downloader's result deadline; other
        // events are ignored.
        if (event == androidx.lifecycle.Lifecycle.Event.ON_START) {
            DownloadHolder.session.checkResultDeadline();
        }
    }
}
