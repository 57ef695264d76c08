/*
 * Previews one image and lets the user select or deselect it for the video builder. initView reads
 * the path, creation time, selection index, selected count and limit from the intent, shows the
 * date, time and image, draws the selection badge and sets a result at once, so leaving without
 * any tap still returns the current state. The badge and the result are built from the fields
 * below, which the listener for modes 0 and 1 works on.
 */
package com.dravelio.glasses.home.media.videobuilder;

import app.base.BindingViewModelActivity;
import app.keepalive.AppUtils;

import app.databinding.PhotoBinding;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dravelio.glasses.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VideoBuilderImagePreviewActivity extends BindingViewModelActivity<PhotoBinding, SelectViewModel> {
    public static final int INIT_MARKER;
    public String imagePath;
    public boolean selected;
    public int selectionCount;
    public int selectionIndex;
    public int maxSelectCount;
    public boolean initiallySelected;
    /**
     * Kept alongside initiallySelected; returnResult uses it to decide whether an item that was
     * already selected goes to the end.
     */
    public boolean changed;

    static {
        INIT_MARKER = 0;
    }

    @Override
    public final void bindListeners() {
        this.binding.backButton.setOnClickListener(new ImagePreviewClickListener(this, 0));
        this.binding.subtitleText.setOnClickListener(new ImagePreviewClickListener(this, 1));
    }

    @Override
    public final void initView() {
        // The time pattern follows the device's 12 or 24 hour setting.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormat.is24HourFormat(this) ? "HH:mm" : "hh:mm a", Locale.getDefault());
        this.imagePath = getIntent().getStringExtra("image_path");
        long longExtra = getIntent().getLongExtra("create_millis", 0L);
        this.selectionIndex = getIntent().getIntExtra("selection_index", -1);
        this.selectionCount = getIntent().getIntExtra("selected_count", 0);
        // When the caller gives no limit, up to 10 items may be selected.
        this.maxSelectCount = getIntent().getIntExtra("max_select_count", 10);
        // Indices are 1-based, so only a value above 0 counts as selected; the default -1 and 0
        // both mean not selected.
        boolean isSelected = this.selectionIndex > 0;
        this.selected = isSelected;
        this.initiallySelected = isSelected;
        this.viewModel.items.setValue(this.imagePath);
        this.viewModel.selectedIndex.setValue(this.selectionIndex);
        this.binding.titleText.setText(AppUtils.formatDate(longExtra, Locale.getDefault().getLanguage(), false, false));
        this.binding.detailText.setText(simpleDateFormat.format(Long.valueOf(longExtra)));
        if (!TextUtils.isEmpty(this.imagePath)) {
            Glide.with(this.binding.photoView).load(this.imagePath).into(this.binding.photoView);
        }
        updateSelectionBadge(this.selectionIndex);
        returnResult();
    }

    @Override
    public final void loadData() {
    }

    public final void updateSelectionBadge(int index) {
        this.binding.subtitleText.setVisibility(View.VISIBLE);
        // A positive index shows its number on the selected background; anything else shows an
        // empty badge on the unselected background, while the badge stays visible either way.
        if (index > 0) {
            this.binding.subtitleText.setText(String.valueOf(index));
            this.binding.subtitleText.setBackgroundResource(R.drawable.ic_image_preview_selected);
        } else {
            this.binding.subtitleText.setText("");
            this.binding.subtitleText.setBackgroundResource(R.drawable.ic_image_preview_unselected);
        }
    }

    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("result_image_path", this.imagePath);
        intent.putExtra("result_is_selected", this.selected);
        // Append to end is true for an item selected on this screen that was not selected before,
        // or one already selected with changed set; an item that starts selected and keeps changed
        // false keeps its place.
        intent.putExtra("result_append_to_end", this.selected && (!this.initiallySelected || this.changed));
        setResult(Activity.RESULT_OK, intent);
    }
}
