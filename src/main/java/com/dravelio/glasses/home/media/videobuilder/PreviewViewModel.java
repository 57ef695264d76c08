package com.dravelio.glasses.home.media.videobuilder;

import androidx.lifecycle.I_2;

import app.base.BaseViewModel;

public class PreviewViewModel extends BaseViewModel {
    public final I_2 status = new I_2();
    public final I_2 position = new I_2();
    /**
     * ClickListener passes selectionIndex here, -1 meaning unselected.
     */
    public final I_2 selection = new I_2();
}
