/*
 * Lets the user pick a camera duration from a recycler list. The list has a header whose title and
 * message are set here. The adapter's listener records the last tapped item in selectedItem, which
 * starts as the adapter's preselected entry. The confirm button and message text pass this
 * activity to DurationClickListener with ids 0 and 1.
 */
package com.dravelio.glasses.home.setting;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import app.databinding.RecyclerBinding;
import app.debug.actions.DurationClickListener;
import com.dravelio.glasses.R;
import layout.LayoutSpec;
import app.ui.settings.DurationAdapter;
import app.ui.settings.SettingViewModel;

import androidx.recyclerview.widget.RecyclerView;

public class SettingCameraDurationActivity extends LoaderBaseActivity {
    public static final int DEFAULT_STATE = 0;

    public DurationViewModel viewModel;

    public static class DurationViewModel extends ActivityViewModel {
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        return new LayoutSpec(R.layout.recycler, viewModel);
    }

    @Override
    public final void onPreCreate() {
        viewModel = taskQueue.getViewModel(this, DurationViewModel.class);
    }

    /**
     * The item the user last tapped, or the adapter's preselected entry before any tap. It is null
     * until onSetupContent runs.
     */
    public SettingViewModel selectedItem;
    public RecyclerBinding binding;

    @Override
    public final void onSetupContent() {
        binding = (RecyclerBinding) loaderManager;
        binding.headerBar.titleText.setText(R.string.setting_camera_duration);
        binding.headerBar.messageText.setText(R.string.setting_camera_save);
        DurationAdapter adapter = new DurationAdapter(this);
        adapter.listener = (t, position) -> {
            selectedItem = t;
        };
        binding.list.setHasFixedSize(true);
        binding.list.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = binding.list.getItemAnimator();
        if (itemAnimator != null) {
            // A zero change duration makes item change animations finish at once, so moving the
            // selection does not crossfade rows.
            itemAnimator.setChangeDuration(0);
        }

        adapter.notifyDataSetChanged();
        // Read after the adapter is filled. selectedPosition must index an existing entry of
        // data.items.
        selectedItem = (SettingViewModel) adapter.data.items.get(adapter.selectedPosition);

        binding.headerBar.confirmButton.setOnClickListener(new DurationClickListener(this, 0));
        binding.headerBar.messageText.setOnClickListener(new DurationClickListener(this, 1));
    }

}
