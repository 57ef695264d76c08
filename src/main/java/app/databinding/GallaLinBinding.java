/*
 * Binds the memory list screen's toolbar, selection bar and calendar control to a
 * MemoryFragmentHolder and turns their clicks into actions on its MemoryListFragment. The
 * constructor gathers 16 views, hands them to ShareOptionsBinding and creates seven
 * PositionClickListeners, which executeBindings attaches after invalidateAll. setVariable stores
 * the holder, and onItemClicked reads it at click time. The clicks go back, open the guide page,
 * enter or leave selection mode, toggle select-all, request calendar permissions or delete the
 * selected records. No observable fields are registered, so onFieldChange never schedules work.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.IndexedAction;
import com.dravelio.glasses.R;
import gallalin.MessageItem;
import app.callback.MultiCallback;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.keepalive.AppUtils;
import app.memory.MemoryListFragment;
import app.memory.MemoryFragmentHolder;
import selection.SelectionListener;
import app.ui.inset.InsetsPresenter;
import ui.memory.MemoryListAdapter;

import com.dravelio.glasses.home.ai.memory.GallaLinActivity;
import com.dravelio.glasses.home.ai.memory.bean.MemoryListItem;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GallaLinBinding extends ShareOptionsBinding implements ItemClickCallback {

    /**
     * Maps the ids of the views found by id rather than by tag to their slots 8 to 15 in the
     * bindings array.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Bit 0x2 is set when the holder changes and 0x4 on full invalidation. Every bit starts set
     * until invalidateAll in the constructor narrows them to 0x4.
     */
    public long dirtyFlags = -1L;
    /**
     * Routing: mCallback2 (select button) reports 3, mCallback3 (back) 1, mCallback4 (calendar
     * layout) 6, mCallback5 (cancel) 4, mCallback6 (more) 2, mCallback7 (delete) 7 and mCallback8
     * (select all) 5.
     */
    public final PositionClickListener mCallback2;
    public final PositionClickListener mCallback3;
    public final PositionClickListener mCallback4;
    public final PositionClickListener mCallback5;
    public final PositionClickListener mCallback6;
    public final PositionClickListener mCallback7;
    public final PositionClickListener mCallback8;

    public void executeBindings() {
        long l;
        synchronized (this) {
            l = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Only bit 0x4 attaches listeners. A new holder (0x2) needs no view work, because
        // onItemClicked reads viewModel when a click arrives.
        if ((l & 4L) != 0L) {
            this.backButton.setOnClickListener(this.mCallback3);
            this.cancelText.setOnClickListener(this.mCallback5);
            this.deleteButton.setOnClickListener(this.mCallback7);
            this.selectButton.setOnClickListener(this.mCallback2);
            this.moreButton.setOnClickListener(this.mCallback6);
            this.selectAllText.setOnClickListener(this.mCallback8);
            this.calendarLayout.setOnClickListener(this.mCallback4);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Setting 0x4 alone is enough for executeBindings to attach all seven listeners.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final void onItemClicked(int position) {
        switch (position) {
            case 1: {
                MemoryFragmentHolder holder = this.viewModel;
                if (holder != null) {
                    MemoryListFragment fragment = holder.fragment;
                    // in selection mode the back button only leaves the selection
                    if (fragment.selectMode) {
                        fragment.exitSelectMode();
                        return;
                    }
                    // Outside selection mode the back button finishes the host activity, if the
                    // fragment is still attached to one.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().finish();
                    }
                }
                break;
            }
            case 2: {
                MemoryFragmentHolder holder = this.viewModel;
                if (holder != null) {
                    Fragment fragment = holder.fragment;
                    // The page is the memory guide (InsetsPresenter, the feature's other page),
                    // opened only when the host is GallaLinActivity. Any other host ignores the click.
                    if (fragment.getActivity() instanceof GallaLinActivity) {
                        FragmentActivity activity = (GallaLinActivity) fragment.getActivity();
                        InsetsPresenter pageFragment = new InsetsPresenter();
                        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        // Adding the replacement to the back stack lets the back key return to the
                        // list.
                        transaction.replace(R.id.fragment_container, pageFragment, null);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        return;
                    }
                }
                break;
            }
            case 3: {
                MemoryFragmentHolder holder = this.viewModel;
                if (holder != null) {
                    MemoryListFragment fragment = holder.fragment;
                    // Entering selection mode hides the title bar and shows the
                    // selection bar and the delete button. The count then starts at
                    // zero.
                    fragment.selectMode = true;
                    // fragment.binding is cast to ShareOptionsBinding, this class's parent type,
                    // to reach the title bar, selection bar and delete button.
                    ShareOptionsBinding binding = (ShareOptionsBinding) fragment.binding;
                    binding.topTitleBar.setVisibility(View.GONE);
                    binding.selectModeTopBar.setVisibility(View.VISIBLE);
                    binding.deleteButton.setVisibility(View.VISIBLE);
                    fragment.updateBottomLayout(false);
                    MemoryListAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        adapter.setSelectionMode(true);
                    }
                    fragment.updateSelectionCount(0);
                    return;
                }
                break;
            }
            case 4: {
                MemoryFragmentHolder holder = this.viewModel;
                if (holder != null) {
                    // Cancel leaves selection mode the same way the back button does while
                    // selecting.
                    holder.fragment.exitSelectMode();
                    return;
                }
                break;
            }
            case 5: {
                MemoryFragmentHolder holder = this.viewModel;
                if (holder != null) {
                    MemoryListFragment fragment = holder.fragment;
                    if (fragment.adapter != null) {
                        int totalCount;
                        // totalCount is the size of the live data list, or 0 when the live data
                        // holds no value.
                        if (fragment.memoryViewModel.liveData.getValue() != null) {
                            totalCount = fragment.memoryViewModel.liveData.getValue().size();
                        } else {
                            totalCount = 0;
                        }
                        MemoryListAdapter adapter = fragment.adapter;
                        // Copying into a new HashSet gives the number of distinct selected ids.
                        int selectionCount = new HashSet<>(adapter.selectedIds).size();
                        // everything is already selected: clear the selection
                        if (totalCount > 0 && selectionCount == totalCount) {
                            MemoryListAdapter clearAdapter = fragment.adapter;
                            clearAdapter.selectedIds.clear();
                            clearAdapter.notifyDataSetChanged();
                            SelectionListener selectionCallback = clearAdapter.selectionListener;
                            if (selectionCallback != null) {
                                selectionCallback.onSelectionChanged(0);
                                return;
                            }
                            break;
                        }
                        // Otherwise each type-1 item with a record and a non-null id is added, and
                        // ids already selected are kept once. Example: 5 records with 2 selected
                        // gives a set of 5 and onSelectionChanged(5); a second click then sees 5
                        // == 5 and clears. An empty item list adds nothing and reports 0.
                        MemoryListAdapter selectAdapter = fragment.adapter;
                        List list = selectAdapter.getItems();
                        if (list != null) {
                            Iterator iterator = list.iterator();
                            HashSet selectedIds = selectAdapter.selectedIds;
                            while (iterator.hasNext()) {
                                MemoryListItem memoryListItem = (MemoryListItem) iterator.next();
                                if (memoryListItem != null && memoryListItem.getItemType() == 1) {
                                    MemoryRecord memoryRecord = memoryListItem.getRecord();
                                    if (memoryRecord != null && memoryRecord.getId() != null) {
                                        selectedIds.add(memoryRecord.getId());
                                    }
                                }
                            }
                            selectAdapter.notifyDataSetChanged();
                            SelectionListener selectionCallback = selectAdapter.selectionListener;
                            if (selectionCallback != null) {
                                selectionCallback.onSelectionChanged(selectedIds.size());
                                return;
                            }
                        }
                    }
                }
                break;
            }
            case 6: {
                MemoryFragmentHolder holder = this.viewModel;
                if (holder != null) {
                    Fragment fragment = holder.fragment;
                    // requireActivity throws if the fragment is detached, unlike the getActivity
                    // checks used in the other cases.
                    FragmentActivity activity = fragment.requireActivity();
                    IndexedAction action = new IndexedAction(fragment, 5);
                    ArrayList permissions = new ArrayList<>();
                    permissions.add("android.permission.READ_CALENDAR");
                    permissions.add("android.permission.WRITE_CALENDAR");
                    // Requests read and write calendar access with a title and a reason string.
                    // The result goes to a MultiCallback wrapping an IndexedAction on the
                    // fragment.
                    AppUtils.requestPermissions(activity, permissions, activity.getString(R.string.calendar_permission_title),
                            activity.getString(R.string.calendar_permission_reason), new MultiCallback(action, 15));
                    return;
                }
                break;
            }
            case 7: {
                MemoryFragmentHolder holder = this.viewModel;
                if (holder != null) {
                    MemoryListFragment fragment = holder.fragment;
                    MemoryListAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        // The copy means changes to the adapter's set, during the loop or in
                        // exitSelectMode, do not alter the ids being deleted. An empty selection
                        // does nothing and stays in selection mode.
                        HashSet idsToDelete = new HashSet<>(adapter.selectedIds);
                        if (!idsToDelete.isEmpty()) {
                            List list = fragment.memoryViewModel.liveData.getValue();
                            if (list != null) {
                                // remove the calendar events that belong to the deleted records
                                for (MemoryRecord memoryRecord : (List<MemoryRecord>) list) {
                                    // Records whose calendar event id is -1 are skipped.
                                    if (idsToDelete.contains(memoryRecord.getId())
                                            && memoryRecord.getCalendarEventId() != -1L) {
                                        AppUtils.deleteCalendarEvent(fragment.requireContext(),
                                                memoryRecord.getCalendarEventId());
                                    }
                                }
                            }
                            ArrayList copyIds = new ArrayList<>(idsToDelete);
                            // The order is calendar events first, then the records, then leaving
                            // selection mode.
                            fragment.memoryViewModel.deleteRecords(copyIds);
                            fragment.exitSelectMode();
                            return;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Always false, because this binding registers no observable fields.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (36 == variableId) {
            MessageItem messageItem = (MessageItem) variable;
            return true;
        }

        // Id 8 stores the holder, sets bit 0x2 and requests a rebind; ids other than 36 and 8
        // return false.
        if (8 == variableId) {
            this.viewModel = (MemoryFragmentHolder) variable;
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            notifyPropertyChanged(8);
            requestRebind();
            return true;
        }

        return false;
    }

    static {
        sViewsWithIds.put(R.id.galla_lin_view8, 8);
        sViewsWithIds.put(R.id.galla_lin_view9, 9);
        sViewsWithIds.put(R.id.galla_lin_view10, 10);
        sViewsWithIds.put(R.id.galla_lin_view11, 11);
        sViewsWithIds.put(R.id.galla_lin_view12, 12);
        sViewsWithIds.put(R.id.galla_lin_view13, 13);
        sViewsWithIds.put(R.id.galla_lin_view14, 14);
        sViewsWithIds.put(R.id.galla_lin_view15, 15);
    }

    public GallaLinBinding(View view) {
        // mapBindings fills 16 slots: 0 the root LinearLayout, 1 to 7 the tagged views, and 8 to
        // 15 the views listed in sViewsWithIds.
        this(view, ViewDataBinding.mapBindings(view, 16, null, sViewsWithIds));
    }

    private GallaLinBinding(View view, Object[] bindings) {
        // The slot order in this call must match the parameter order of the ShareOptionsBinding
        // constructor. A mismatch shows up as a ClassCastException or as the wrong view in a
        // field.
        super(null, view, (Button) bindings[1], (TextView) bindings[4], (Button) bindings[7], (Button) bindings[3], (Button) bindings[2], (TextView) bindings[5], (FrameLayout) bindings[8],
                (LinearLayout) bindings[6], (LinearLayout) bindings[15], (RelativeLayout) bindings[10],
                (RelativeLayout) bindings[9], (RecyclerView) bindings[14], (TextView) bindings[12],
                (TextView) bindings[13], (LinearLayout) bindings[11]);

        // Tags are reset only for the seven clickable views and the root.
        this.backButton.setTag(null);
        this.cancelText.setTag(null);
        this.deleteButton.setTag(null);
        this.selectButton.setTag(null);
        this.moreButton.setTag(null);
        this.selectAllText.setTag(null);
        this.calendarLayout.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(view);

        // The numbers passed here are the positions onItemClicked switches on, not the callback
        // name suffixes.
        this.mCallback2 = new PositionClickListener(this, 3);

        this.mCallback3 = new PositionClickListener(this, 1);

        this.mCallback4 = new PositionClickListener(this, 6);

        this.mCallback5 = new PositionClickListener(this, 4);

        this.mCallback6 = new PositionClickListener(this, 2);

        this.mCallback7 = new PositionClickListener(this, 7);

        this.mCallback8 = new PositionClickListener(this, 5);

        invalidateAll();
    }
}
