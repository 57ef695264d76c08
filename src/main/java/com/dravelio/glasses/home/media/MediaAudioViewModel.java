/*
 * View model that holds an observable volume state, the system audio service taken from the
 * application context, and a gallery publisher built on that same context.
 */
package com.dravelio.glasses.home.media;

import android.media.AudioManager;

import app.base.BaseViewModel;
import app.live.VersionedLiveData;
import com.dravelio.base.utils.MediaGalleryPublisher;

public class MediaAudioViewModel extends BaseViewModel {
    public final VersionedLiveData volumeState = new VersionedLiveData();
    public final AudioManager audioManager = (AudioManager) appContext.getSystemService("audio");
    public final MediaGalleryPublisher galleryPublisher = new MediaGalleryPublisher(appContext);
}
