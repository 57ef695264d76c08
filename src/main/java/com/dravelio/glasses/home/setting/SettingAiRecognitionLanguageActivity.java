/*
 * Lets the user pick the AI recognition language from a checkable list. getLoaderConfig hands the
 * loader base class the list layout, the view model that onPreCreate obtains and the shared
 * adapter. onSetupContent fills the list with one toggle row per language code and checks the row
 * whose index matches the saved language. The index held in selectedIndex is written back through
 * LanguageHelper on every pause.
 */
package com.dravelio.glasses.home.setting;

import app.databinding.MediaListBinding;
import app.delegate.ResultDispatcher;
import app.ui.items.ItemAdapter;
import app.ui.items.ToggleItemModel;
import app.keepalive.LanguageHelper;
import com.dravelio.glasses.R;
import layout.LayoutSpec;
import app.listeners.ViewClickHandler;
import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import android.util.SparseArray;

import java.util.ArrayList;

public class SettingAiRecognitionLanguageActivity extends LoaderBaseActivity {
    public static final int INIT_MARKER;
    public LanguageViewModel viewModel;
    public int selectedIndex;
    public final ItemAdapter adapter = new ItemAdapter();

    static {
        INIT_MARKER = 0;
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec cfg = new LayoutSpec(Integer.valueOf(R.layout.media_list), this.viewModel);
        SparseArray bindingMap = cfg.bindingParams;
        // The adapter goes under binding key 1 only if that slot is empty, so an existing entry is
        // kept.
        if (bindingMap.get(1) == null) {
            bindingMap.put(1, this.adapter);
        }
        return cfg;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving on every pause stores whatever selectedIndex holds when the screen is left.
        LanguageHelper.saveAiLanguageCode(this.selectedIndex);
    }

    @Override
    public final void onPreCreate() {
        this.viewModel = this.taskQueue.getViewModel(this, LanguageViewModel.class);
    }

    @Override
    public final void onSetupContent() {
        MediaListBinding binding = (MediaListBinding) this.loaderManager;
        binding.emptyState.titleText.setText(this.getString(R.string.ai_recognition_language));
        binding.emptyState.confirmButton.setOnClickListener(new ViewClickHandler(this, 21));
        String[] codes = LanguageHelper.LANGUAGE_CODES;
        // values maps list position to language index. It is the identity here, so position and
        // index are equal.
        int[] values = new int[codes.length];
        for (int i = 0; i < values.length; ++i) {
            values[i] = i;
        }
        this.selectedIndex = LanguageHelper.indexOfLanguageCode(LanguageHelper.getSelectedLanguageCode());
        ArrayList items = new ArrayList();
        String[] langNames = LanguageHelper.getLanguageNames();
        int checkedListPosition = 0;
        int position = 0;
        boolean checked = false;
        // The loop ends through the return once every position has a row.
        do {
            if (position >= values.length) {
                ItemAdapter itemAdapter = this.adapter;
                itemAdapter.submitList(items, null);
                // selectedIndex gets the checked row's position. If selectedIndex matched no index, no
                // row is checked and this stays 0.
                itemAdapter.selectedIndex = checkedListPosition;
                ResultDispatcher listener = new ResultDispatcher(this, 13);
                itemAdapter.itemListener = listener;
                return;
            }
            int index = values[position];
            // langNames is indexed with the same indices as LANGUAGE_CODES, so it needs at least
            // as many entries.
            String name = langNames[index];
            if (index == this.selectedIndex) {
                checked = true;
            } else {
                checked = false;
            }
            if (checked) {
                checkedListPosition = position;
            }
            // Each row holds the display name, its language index and whether it is checked. Since
            // the indices are distinct, at most one row is checked.
            items.add(new ToggleItemModel(name, index, checked));
            ++position;
        }
        while (true);
    }

    public static class LanguageViewModel extends ActivityViewModel {
    }
}
