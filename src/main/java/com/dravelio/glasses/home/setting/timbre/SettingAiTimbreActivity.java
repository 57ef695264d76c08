/*
 * Lists AI voice timbres and lets the user pick one. onPreCreate fetches both view models, and
 * getLoaderConfig and onSetupContent depend on them, so it must come first. onSetupContent wires
 * the header, the list adapter and the observers, then starts the request; results arrive through
 * the timbreResult observer. The player field, when set elsewhere, is notified on pause.
 */
package com.dravelio.glasses.home.setting.timbre;

import app.ai.history.MultiChangeObserver;
import app.databinding.SettingTimbreBinding;
import com.dravelio.glasses.R;
import gyroconfig.ConfigSyncHelper;
import app.delegate.ResultDispatcher;
import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import layout.LayoutSpec;
import app.observable.ObservableValue;
import app.timbre.TimbreClickListener;
import app.timbre.TimbreObserver;
import app.ui.settings.AiTimbreAdapter;
import ai.assistant.AiViewModel;
import audio.AudioQueuePlayer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;

import java.util.ArrayList;

public class SettingAiTimbreActivity extends LoaderBaseActivity {
    public static final int DEFAULT_INDEX = 0;
    public SettingTimbreBinding binding;
    public AiTimbreItem selectedTimbre;
    public AiViewModel timbreViewModel;
    public TimbreStateViewModel stateViewModel;
    public AiTimbreAdapter adapter;
    public AudioQueuePlayer player;

    public static class TimbreStateViewModel extends ActivityViewModel {
        /**
         * Both flags start false, so the screen opens showing neither a loading state nor an empty
         * state.
         */
        public final ObservableValue loading = new ObservableValue(Boolean.FALSE);
        public final ObservableValue empty = new ObservableValue(Boolean.FALSE);

        public TimbreStateViewModel() {
        }
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        return new LayoutSpec(Integer.valueOf(R.layout.setting_timbre), this.stateViewModel);
    }

    @Override
    public final void onSetupContent() {
        // The loader base class stores the inflated binding in loaderManager; the cast relies on
        // getLoaderConfig naming the setting_timbre layout.
        binding = (SettingTimbreBinding) loaderManager;
        binding.contentLayout.titleText.setText(R.string.setting_ai_timbre);
        binding.contentLayout.messageText.setVisibility(View.GONE);
        binding.contentLayout.confirmButton.setOnClickListener(new TimbreClickListener(this, 0));
        binding.titleView.setOnClickListener(new TimbreClickListener(this, 1));
        AiTimbreAdapter timbreAdapter = new AiTimbreAdapter();
        // The selected position starts at -1, outside any valid row index, and the item list
        // starts empty until results arrive.
        timbreAdapter.selectedPosition = -1;
        timbreAdapter.items = new ArrayList<>();
        this.adapter = timbreAdapter;
        timbreAdapter.listener = new ResultDispatcher(this, 27);

        binding.timbreList.setHasFixedSize(true);
        binding.timbreList.setAdapter(this.adapter);

        // A zero change duration makes row updates, such as a selection moving, redraw at once
        // instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = binding.timbreList.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setChangeDuration(0L);
        }

        // The loading and error observers are registered before requestAiTimbreInfo is called, so
        // they can follow that request's progress.
        this.timbreViewModel.loading.observe(this, new TimbreObserver(this, 0));
        this.timbreViewModel.error.observe(this, new TimbreObserver(this, 1));

        this.timbreViewModel.requestAiTimbreInfo();
        this.timbreViewModel.timbreResult.observe(this, new MultiChangeObserver(this, 3));
    }

    @Override
    public final void onPreCreate() {
        ConfigSyncHelper taskQueue = this.taskQueue;
        this.timbreViewModel = taskQueue.getViewModel(this, AiViewModel.class);
        this.stateViewModel = taskQueue.getViewModel(this, TimbreStateViewModel.class);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The player is only notified when one has been assigned; the call passes true.
        if (this.player != null) {
            this.player.onPlayCompleted(true);
        }
    }
}
