/*
 * Concrete binding for a main page layout that declares no variables or observed fields. viewIdMap
 * assigns thirteen view ids to slots 2 to 14. The constructor passes thirteen views and one nested
 * LinearRootBinding up to MediaLibraryBinding. executeBindings, invalidateAll and
 * hasPendingBindings only manage a single pending bit.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.google.android.material.tabs.TabLayout;

public class MainPageBinding extends MediaLibraryBinding {
    /**
     * Static and shared by every instance. It maps a view id to its slot in the mapped view array;
     * slots 0 and 1 are not assigned here.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long dirtyFlags;

    static {
        viewIdMap.put(R.id.main_page_view2, 2);
        viewIdMap.put(R.id.inspiration_select_view5, 3);
        viewIdMap.put(R.id.image_layout_image, 4);
        viewIdMap.put(R.id.video_editor_view15, 5);
        viewIdMap.put(R.id.main_page_view6, 6);
        viewIdMap.put(R.id.inspiration_select_view7, 7);
        viewIdMap.put(R.id.player_panel_view5, 8);
        viewIdMap.put(R.id.main_page_view9, 9);
        viewIdMap.put(R.id.styleList, 10);
        viewIdMap.put(R.id.main_page_view11, 11);
        viewIdMap.put(R.id.main_page_view12, 12);
        viewIdMap.put(R.id.main_page_view13, 13);
        viewIdMap.put(R.id.main_page_view14, 14);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole pass, so no view or nested binding is touched here.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 marks one pending pass, and requestRebind schedules it.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // No field is observed, so every change is ignored.
        return false;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Accepts any variable id without storing it.
        return true;
    }

    /**
     * Parameters are forwarded in order, so their position decides which superclass field each
     * view lands in.
     */
    public MainPageBinding(DataBindingComponent dataBindingComponent, View view, Button button, Button button2, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, FrameLayout frameLayout, LinearLayout linearLayout, LottieAnimationView lottieAnimationView, FrameLayout frameLayout2, RecyclerView recyclerView, RecyclerView recyclerView2, TabLayout tabLayout, FrameLayout frameLayout3, LinearRootBinding linearRootBinding, View view2) {
        super(dataBindingComponent, view, button, button2, constraintLayout, constraintLayout2, frameLayout, linearLayout, lottieAnimationView, frameLayout2, recyclerView, recyclerView2, tabLayout, frameLayout3, linearRootBinding, view2);
    }
}
