/*
 * Holds the preview screen's LiveData; selection receives the clip's selection index, or -1 when
 * unselected, from ClickListener.
 */
package com.dravelio.glasses.home.media.videobuilder;

import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;

public class PreviewViewModel extends BaseViewModel {
    public final MutableLiveData status = new MutableLiveData();
    public final MutableLiveData position = new MutableLiveData();
    public final MutableLiveData selection = new MutableLiveData();
}
