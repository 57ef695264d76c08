/*
 * Keeps every view of the memory list page, handed in by the constructor and stored as-is in final
 * fields, plus one viewModel variable. No setter is declared for viewModel, so whatever binds it
 * assigns the public field directly, and it is null until then.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.memory.MemoryFragmentHolder;

/**
 * The memory list page: its top bar (back, select, more), the selection bar (cancel, count,
 * select all), the delete button, the calendar, the list with its header and the view shown when it is empty.
 */
public abstract class ShareOptionsBinding extends ViewDataBinding {
    public final Button backButton;
    public final TextView cancelText;
    public final Button deleteButton;
    public final Button selectButton;
    public final Button moreButton;
    public final TextView selectAllText;
    public final FrameLayout frameLayout;
    public final LinearLayout calendarLayout;
    public final LinearLayout emptyView;
    public final RelativeLayout listHeader;
    public final RelativeLayout topTitleBar;
    public final LinearLayout selectModeTopBar;
    /**
     * The only RecyclerView on the page; nothing in this class sets its adapter.
     */
    public final RecyclerView memoryList;
    public final TextView titleText;
    public final TextView countText;
    public MemoryFragmentHolder viewModel;

    /**
     * selectModeTopBar is the last parameter, after countText, although its field is declared
     * after topTitleBar; callers must pass it in that final slot, since swapping two LinearLayout
     * arguments would still compile.
     */
    public ShareOptionsBinding(DataBindingComponent component, View root, Button backButton,
            TextView cancelText, Button deleteButton, Button selectButton, Button moreButton,
            TextView selectAllText, FrameLayout frameLayout, LinearLayout calendarLayout,
            LinearLayout emptyView, RelativeLayout listHeader, RelativeLayout topTitleBar,
            RecyclerView memoryList, TextView titleText, TextView countText,
            LinearLayout selectModeTopBar) {
        // The base gets 0, root and component in that order; the view fields are assigned only
        // after it returns.
        super(0, root, component);
        this.backButton = backButton;
        this.cancelText = cancelText;
        this.deleteButton = deleteButton;
        this.selectButton = selectButton;
        this.moreButton = moreButton;
        this.selectAllText = selectAllText;
        this.frameLayout = frameLayout;
        this.calendarLayout = calendarLayout;
        this.emptyView = emptyView;
        this.listHeader = listHeader;
        this.topTitleBar = topTitleBar;
        this.memoryList = memoryList;
        this.titleText = titleText;
        this.countText = countText;
        this.selectModeTopBar = selectModeTopBar;
    }
}
