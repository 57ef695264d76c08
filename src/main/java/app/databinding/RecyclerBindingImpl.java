/*
 * Implements the list screen binding, which has no bound view values, so executeBindings only
 * clears dirtyFlags. invalidateAll sets bit 0x2 and requests a rebind, and hasPendingBindings
 * stays true until the next executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import app.binding3.DataBindingComponent;
import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.SettingCameraDurationActivity.DurationViewModel;

public class RecyclerBindingImpl extends RecyclerBinding {
    public static final SparseIntArray viewIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        // Maps two view ids to binding indices 1 and 2.
        viewIds.put(R.id.topSection, 1);
        viewIds.put(R.id.ai_timbre_setting_view4, 2);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false ;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {

        // Only id 36 is accepted, and the value is cast to DurationViewModel, so a value of
        // another type throws ClassCastException. Any other id returns false.
        if (36 == variableId) {
            DurationViewModel viewModel = (DurationViewModel) variable;
        } else {
            return false;
        }
        return true;
    }

    public RecyclerBindingImpl(DataBindingComponent component, View root_, WrapContentRecyclerView list, PanelBinding headerBar) {
        super(component, root_, list, headerBar);
    }
}
