/*
 * Holds the exported file path as LiveData, which ExportSuccessClickListener reads for leaving and
 * sharing.
 */
package com.dravelio.glasses.home.media.videobuilder;

import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;

public class ExportSuccessViewModel extends BaseViewModel {
    public final MutableLiveData<String> path = new MutableLiveData<>();
}
