/*
 * Shows one media item full screen for preview and selection. onSetupContent reads the item and
 * its select index and position from the intent, fills the view model's date and time texts and
 * loads the image with Glide. It then links the view model's isSelected flag to a selection
 * observer and registers a back-press callback. If the intent carries no media item, setup stops
 * before any of this.
 */
package com.dravelio.glasses.home.media.inspiration.ui;

import com.bumptech.glide.Glide;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import app.databinding.ImagePreviewBinding;

import app.keepalive.AppUtils;

import app.listeners.BackPressedCallback;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import app.observable.ObservableValue;

import android.content.Intent;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.dravelio.glasses.bean.MediaItem;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * for preview or select photo
 */
public class InspirationSelectImagePreviewActivity
        extends LoaderBaseActivity {

    public InspirationSelectImagePreviewViewModel viewModel;

    public ImagePreviewBinding binding;

    public MediaItem mediaItem;
    /**
     * Both are read from the intent and default to -1 when the extra is absent.
     */
    public int selectIndex;
    public int selectPosition;

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec loaderConfig = new LayoutSpec(R.layout.image_preview, 4);
        SparseArray params = loaderConfig.bindingParams;
        if (params.get(33) == null) {
            params.put(33, viewModel);
        }
        InspirationPreviewActionHandler handler =
                new InspirationPreviewActionHandler(this);
        if (params.get(7) == null) {
            params.put(7, handler);
        }
        return loaderConfig;
    }

    @Override
    public final void onSetupContent() {
        binding = (ImagePreviewBinding) loaderManager;

        Intent intent = getIntent();
        mediaItem =
                (MediaItem) intent
                        .getSerializableExtra("media_item");
        // Without a media item, nothing is bound and no back-press callback is registered.
        if (mediaItem == null) {
            return;
        }

        selectIndex =
                intent.getIntExtra("select_index", -1);
        selectPosition =
                intent.getIntExtra("select_position", -1);

        // Follows the device 24-hour setting, so in an English locale 14:05 shows as "14:05" or as
        // "02:05 PM".
        Format format =
                new SimpleDateFormat(
                        DateFormat.is24HourFormat(this) ?
                                "HH:mm" :
                                "hh:mm a",
                        Locale.getDefault()
                );
        // dateText receives the clock time from this format, while timeText below receives the
        // output of AppUtils.formatDate; the milliseconds are passed as a Long, which
        // java.text.DateFormat accepts as a Number.
        viewModel.dateText.set(
                format.format(
                        Long.valueOf(
                                mediaItem.getCreateMills()
                        ))
        );
        viewModel.timeText.set(
                AppUtils.formatDate(mediaItem.getCreateMills(),
                        Locale.getDefault().getLanguage(),
                        false,
                        false));

        Glide.with(this)
                .load(mediaItem.getPath())
                .into(binding.photoView);

        // The callback is attached before the initial value is set, so setting the item's
        // selection state can reach it.
        viewModel.isSelected
                .addOnPropertyChangedCallback(new InspirationPreviewSelectionObserver(this));
        viewModel.isSelected
                .set(mediaItem.isSelected());

        // The callback is tied to this activity's lifecycle, so it is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher()
                .addCallback(this,
                        new BackPressedCallback(this, 1));
    }

    @Override
    public final void onPreCreate() {
        viewModel = taskQueue.getViewModel(this, InspirationSelectImagePreviewViewModel.class);
    }
    //region viewmodel

    public static class InspirationSelectImagePreviewViewModel
            extends ActivityViewModel {

        public final ObservableValue timeText =
                new ObservableValue("");

        public final ObservableValue dateText =
                new ObservableValue("");

        public final ObservableValue selectIndexText =
                new ObservableValue("");

        public final ObservableValue isSelected =
                new ObservableValue(false);
    }
    //endregion

}
