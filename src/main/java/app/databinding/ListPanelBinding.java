/*
 * Concrete report binding that installs one shared click forwarder on seven views once a report
 * state is bound. bindReportState stores the state, sets dirty bit 0x1 and requests a rebind;
 * invalidateAll sets 0x2. executeBindings clears the flags under the lock and, when either bit is
 * set, reuses or creates the cached ClickForwarder, points it at the current state and installs it
 * on every view. Three of those views are held here beside the ones inherited from ReportBinding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingComponent;
import app.ui.decoration.AudioState;
import com.dravelio.glasses.R;

public class ListPanelBinding extends ReportBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        // Maps ids to binding slots 8 to 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_title_text, 8);
        sViewsWithIds.put(R.id.item_sub_text, 9);
        sViewsWithIds.put(R.id.report_details, 10);
        sViewsWithIds.put(R.id.icon_data, 11);
        sViewsWithIds.put(R.id.list_nav_bar, 12);
        sViewsWithIds.put(R.id.labelTwo, 13);
    }

    /**
     * Starts at 0 because the constructor never invalidates, so nothing is pending until
     * bindReportState or invalidateAll sets a bit.
     */
    public long mDirtyFlags;
    /**
     * Created on the first pass that has a state and reused after that, so binding a new state
     * only changes the forwarder's target.
     */
    public ClickForwarder mReportStateClickListener;

    /** The media sheet's cancel, share and delete buttons, which only this binding holds. */
    public final View lapPaceUnit;
    public final View lapHrUnit;
    public final View lapSpeedUnit;

    public ListPanelBinding(DataBindingComponent bindingComponent, View root, LinearLayout iconData,
            TextView duration, TextView distance, RecyclerView detailsList,
            TextView durationValue, TextView distanceValue, TextView calorieValue,
            TextView durationUnit, TextView distanceUnit, TextView calorieUnit,
            View lapPaceUnit, View lapHrUnit, View lapSpeedUnit) {
        super(bindingComponent, root, iconData, duration, distance, detailsList,
                durationValue, distanceValue, calorieValue, durationUnit, distanceUnit, calorieUnit);
        this.lapPaceUnit = lapPaceUnit;
        this.lapHrUnit = lapHrUnit;
        this.lapSpeedUnit = lapSpeedUnit;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        AudioState reportState = this.reportState;
        ClickForwarder listener = null;

        // Mask 0x3 is the state bit 0x1 or the full bit 0x2. With a null state, listener stays
        // null.
        if ((dirtyFlags & 0x3) != 0 && reportState != null) {
            listener = mReportStateClickListener;
            if (listener == null) {
                listener = new ClickForwarder(7);
                mReportStateClickListener = listener;
            }
            // Retargeting the shared forwarder means views that already hold it also reach the new
            // state.
            listener.listener = reportState;
        }

        // When the state is null, listener is null here, so this block removes the click listeners
        // from all seven views.
        if ((dirtyFlags & 0x3) != 0) {
            // All seven views share one forwarder, so a click on any of them reaches the same
            // reportState: the three tabs, select all, cancel, share and delete.
            this.labelOne.setOnClickListener(listener);
            this.labelThree.setOnClickListener(listener);
            this.valueThree.setOnClickListener(listener);
            this.valueOne.setOnClickListener(listener);
            this.lapPaceUnit.setOnClickListener(listener);
            this.lapHrUnit.setOnClickListener(listener);
            this.lapSpeedUnit.setOnClickListener(listener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x2 lies inside the 0x3 mask, so a full invalidate reinstalls the listeners even if
            // the state has not changed.
            mDirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object observable) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 12 is accepted; any other id returns false and leaves the state
        // untouched.
        if (12 == variableId) {
            bindReportState((AudioState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void bindReportState(AudioState reportState) {
        this.reportState = reportState;
        synchronized (this) {
            // Set after this.reportState is written, so the next executeBindings reads the new
            // state.
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(12);
        requestRebind();
    }
}
