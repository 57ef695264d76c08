/*
 * Binds the main activity layout without any variables. Every view reference is passed to the
 * LottieBinding superclass, and the rebind cycle here only tracks a single dirty bit:
 * invalidateAll sets it and requests a rebind, hasPendingBindings reports it, and executeBindings
 * clears it without touching any view.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;

public class ActivityMainBinding extends LottieBinding {
    // View ids mapped to their index in the bindings array.
    public static final SparseIntArray viewIndexMap;
    public long dirtyFlags;

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        return false;
    }

    /**
     * Returns true for every variable id and stores nothing, so any variable set on this binding
     * is accepted and ignored.
     */
    @Override
    public final boolean setVariable(int i, Object obj) {
        return true;
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIndexMap = sparseIntArray;
        sparseIntArray.put(R.id.item_status_bg, 1);
        viewIndexMap.put(R.id.activity_main_view2, 2);
        viewIndexMap.put(R.id.item_status_icon, 3);
        viewIndexMap.put(R.id.check, 4);
        viewIndexMap.put(R.id.subLabel, 5);
        viewIndexMap.put(R.id.activity_main_view6, 6);
    }

    public ActivityMainBinding(DataBindingComponent dataBindingComponent, View root, View btStateView, ImageView toggleAxisView, ImageView settingsIconView, LottieAnimationView settingsGlowView, View dimmingOverlayView, TextView modeSwitchLabel) {
        super(dataBindingComponent, root, btStateView, toggleAxisView, settingsIconView, settingsGlowView, dimmingOverlayView, modeSwitchLabel);
    }
}
