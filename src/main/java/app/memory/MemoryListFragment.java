package app.memory;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ai.history.MultiChangeObserver;
import app.base.activity.BaseFragment;
import app.databinding.ShareOptionsBinding;
import com.dravelio.glasses.R;
import gallalin.MessageItem;
import layout.LayoutSpec;
import selection.SelectionListener;
import ui.memory.MemoryListAdapter;

/**
 * The AI memory list page: the saved memories (the memory screen's MessageItem records) under
 * month or year headers, a selection mode whose picks can be deleted, and an empty view. The
 * memory screen opens it as its first page; the list binding's clicks reach it too.
 */
public class MemoryListFragment extends BaseFragment {
    public MessageItem memoryViewModel;
    public final MemoryListAdapter adapter = new MemoryListAdapter();
    public boolean selectMode;
    /** When set, the page closes itself once no memory is left. */
    public boolean closeWhenEmpty;
    /** A row's detail screen; the list reloads when it returns, so a saved edit shows. */
    public final ActivityResultLauncher<Intent> detailLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> memoryViewModel.start());

    /** The list adapter's listener: row taps and the selection count reach this page. */
    public static final class ItemListener implements SelectionListener {
        public final MemoryListFragment fragment;

        public ItemListener(MemoryListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSelectionChanged(int count) {
            fragment.updateSelectionCount(count);
        }
    }

    /** No row opens its detail while the page is not in front (another screen is opening). */
    public boolean isBusy() {
        return !isResumed();
    }

    @Override
    public void initViewModel() {
        memoryViewModel = new ViewModelProvider(requireActivity()).get(MessageItem.class);
    }

    @Override
    public LayoutSpec getLayoutSpec() {
        LayoutSpec spec = new LayoutSpec(R.layout.fragment_memory_list, memoryViewModel);
        // The list binding's clicks act on this page through its holder (variable 8).
        spec.bindingParams.put(8, new MemoryFragmentHolder(this));
        return spec;
    }

    @Override
    public void initView() {
        ShareOptionsBinding views = (ShareOptionsBinding) binding;
        views.memoryList.setLayoutManager(new LinearLayoutManager(requireContext()));
        views.memoryList.setAdapter(adapter);
        ItemListener listener = new ItemListener(this);
        adapter.listener = listener;
        adapter.selectionListener = listener;
        // Kind 1 groups the records under their headers, or shows the empty view.
        memoryViewModel.liveData.observe(getViewLifecycleOwner(), new MultiChangeObserver(this, 1));
        exitSelectMode();
    }

    @Override
    public void onBackPressed() {
        if (selectMode) {
            exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    /** Back to the plain list: the selection is dropped and the selection bar hidden. */
    public void exitSelectMode() {
        selectMode = false;
        adapter.setSelectionMode(false);
        ShareOptionsBinding views = (ShareOptionsBinding) binding;
        if (views == null) {
            return;
        }
        views.topTitleBar.setVisibility(View.VISIBLE);
        views.selectModeTopBar.setVisibility(View.GONE);
        views.cancelText.setVisibility(View.GONE);
        views.selectAllText.setVisibility(View.GONE);
        views.countText.setVisibility(View.GONE);
        views.deleteButton.setVisibility(View.GONE);
        updateBottomLayout(true);
    }

    /** The calendar entry under the list shows only outside selection mode. */
    public void updateBottomLayout(boolean visible) {
        ShareOptionsBinding views = (ShareOptionsBinding) binding;
        if (views != null) {
            views.calendarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void updateSelectionCount(int count) {
        ShareOptionsBinding views = (ShareOptionsBinding) binding;
        if (views == null || !selectMode) {
            return;
        }
        views.selectModeTopBar.setVisibility(View.VISIBLE);
        views.cancelText.setVisibility(View.VISIBLE);
        views.selectAllText.setVisibility(View.VISIBLE);
        views.countText.setVisibility(View.VISIBLE);
        views.countText.setText(getString(R.string.memory_selected_count, count));
        views.deleteButton.setEnabled(count > 0);
    }

    public void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
