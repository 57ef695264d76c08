/*
 * LiveData state for the video builder template screen: volume percent, clip and image lists,
 * playback progress, state and timing, plus mute and aspect-ratio flags.
 */
package com.dravelio.glasses.home.media.videobuilder;

import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;

import java.util.ArrayList;

public class VideoBuilderViewModel extends BaseViewModel {
    /**
     * 70 percent by default; VideoPreparedListener falls back to the same 70 when this value is
     * null.
     */
    public final MutableLiveData volume = new MutableLiveData(Integer.valueOf(70));
    public final MutableLiveData clips = new MutableLiveData(new ArrayList());
    public final MutableLiveData images = new MutableLiveData(new ArrayList());
    public final MutableLiveData selectedClips = new MutableLiveData(new ArrayList());
    public final MutableLiveData progress = new MutableLiveData();
    public final MutableLiveData playerState = new MutableLiveData();
    public final MutableLiveData duration = new MutableLiveData();
    public final MutableLiveData position = new MutableLiveData();
    public final MutableLiveData muted = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData is16by9 = new MutableLiveData(Boolean.FALSE);

    /**
     * A null or false is16by9 gives "9:16", so portrait is the default; only true gives "16:9".
     */
    public final String getAspectRatio() {
        Boolean bool = (Boolean) this.is16by9.getValue();
        return (bool == null || !bool.booleanValue()) ? "9:16" : "16:9";
    }
}
