/*
 * Screen state for media selection. selectedIndex receives a 1-based selection position, or -1
 * when deselected.
 */
package com.dravelio.glasses.home.media.videobuilder;

import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;

public class SelectViewModel extends BaseViewModel {
    public final MutableLiveData items = new MutableLiveData();
    public final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
}
