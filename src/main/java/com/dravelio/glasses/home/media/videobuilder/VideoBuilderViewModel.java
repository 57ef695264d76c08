package com.dravelio.glasses.home.media.videobuilder;

import androidx.lifecycle.I_2;

import app.base.BaseViewModel;

import java.util.ArrayList;

public class VideoBuilderViewModel extends BaseViewModel {
    /**
     * Volume starts at 70 percent, the same default the prepared listener falls back to.
     */
    public final I_2 volume = new I_2(Integer.valueOf(70));
    public final I_2 clips = new I_2(new ArrayList());
    public final I_2 images = new I_2(new ArrayList());
    public final I_2 selectedClips = new I_2(new ArrayList());
    public final I_2 progress = new I_2();
    public final I_2 playerState = new I_2();
    public final I_2 duration = new I_2();
    public final I_2 position = new I_2();
    public final I_2 muted = new I_2(Boolean.FALSE);
    public final I_2 is16by9 = new I_2(Boolean.FALSE);

    /**
     * Null or false both give "9:16"; only true gives "16:9".
     */
    public final String getAspectRatio() {
        Boolean bool = (Boolean) this.is16by9.d();
        return (bool == null || !bool.booleanValue()) ? "9:16" : "16:9";
    }
}
