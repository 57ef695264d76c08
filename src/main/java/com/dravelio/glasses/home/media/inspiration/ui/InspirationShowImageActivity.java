/*
 * Shows a single image full screen by using Glide to load the URL from the "imageUrl" intent extra
 * into the bound photo view. The view model fetched in onPreCreate is empty and serves only to
 * fill the layout spec.
 */
package com.dravelio.glasses.home.media.inspiration.ui;

import com.bumptech.glide.Glide;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import app.databinding.PhotoViewBinding;

import app.media.inspiration.ShowImageActivityRef;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import app.log.AppLog;

import android.content.Intent;
import android.util.SparseArray;

public class InspirationShowImageActivity extends LoaderBaseActivity {

    public InspirationShowImageViewModel viewModel;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final LayoutSpec getLoaderConfig() {
        // viewModel must already be set by onPreCreate when this runs.
        LayoutSpec loaderConfig = new LayoutSpec(
                Integer.valueOf(R.layout.photo_view),
                viewModel
        );
        ShowImageActivityRef callback = new ShowImageActivityRef(this);
        SparseArray params = loaderConfig.bindingParams;
        // The callback is stored under key 7 only when that key is still empty.
        if (params.get(7) == null) {
            params.put(7, callback);
        }
        return loaderConfig;
    }

    @Override
    public final void onSetupContent() {
        Intent intent = getIntent();
        // With no intent, nothing is loaded; otherwise the URL is logged before loading.
        if (intent != null) {
            PhotoViewBinding binding = (PhotoViewBinding) loaderManager;
            String imageUrl =
                    intent.getStringExtra("imageUrl");
            AppLog.logInfoDefault("InspirationShowImageActivity, imageUrl = " + imageUrl);
            Glide.with(this)
                    .load(imageUrl)
                    .into(binding.photoView);
        }
    }

    @Override
    public final void onPreCreate() {
        viewModel = taskQueue.getViewModel(
                        this,
                        InspirationShowImageViewModel.class
                );
    }

    public static class InspirationShowImageViewModel extends ActivityViewModel {

    }
}
