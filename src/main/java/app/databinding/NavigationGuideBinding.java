/*
 * Binds a navigation guide screen whose only dynamic behaviour is two clicks. The icon closes the
 * guide. The action button records that the guide was seen, opens the main navigation screen when
 * the launch asked for it, and closes the guide. Both listeners are attached once on the first
 * bind and read the NavigationGuideHolder in contentHolder only when clicked, so setting the
 * holder needs no view update.
 */
package app.databinding;

import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.navigation.callback.NavigationGuideHolder;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.ui.NavigationGuideActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;

public class NavigationGuideBinding extends ActionButtonBinding2 implements ItemClickCallback {

    /**
     * Gives mapBindings the slots 3 to 14 for views found by resource id; this class itself uses
     * only slots 0 to 2.
     */
    public static final SparseIntArray viewIdMap;

    public final PositionClickListener closeListener;
    public final PositionClickListener nextListener;
    public long dirtyFlags = -1;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.start_navigation, 3);
        viewIdMap.put(R.id.content_container, 4);
        viewIdMap.put(R.id.mainTitleText, 5);
        viewIdMap.put(R.id.img_app_3_close, 6);
        viewIdMap.put(R.id.secondSubText, 7);
        viewIdMap.put(R.id.firstSubText, 8);
        viewIdMap.put(R.id.firstText, 9);
        viewIdMap.put(R.id.firstImage, 10);
        viewIdMap.put(R.id.fiveText, 11);
        viewIdMap.put(R.id.fiveImage, 12);
        viewIdMap.put(R.id.thirdTitleText, 13);
        viewIdMap.put(R.id.thirdSubText, 14);
    }

    public NavigationGuideBinding(@NonNull View rootView) {
        // Maps the fifteen slots once and hands the array to the private constructor, which needs
        // it both for the super call and for the root.
        this(rootView, ViewDataBinding.mapBindings(rootView, 15, null, viewIdMap));
    }

    private NavigationGuideBinding(View rootView, Object[] rawObject) {
        // Slot 2 becomes the action button and slot 1 the icon view, the two views whose clicks
        // are handled below.
        super(null, rootView, (AppCompatButton) rawObject[2], (ImageView) rawObject[1]);

        actionButton.setTag(null);

        iconView.setTag(null);

        ConstraintLayout root = (ConstraintLayout) rawObject[0];
        root.setTag(null);
        setRootTag(rootView);
        // Id 1 closes and id 2 advances, matching the cases in onItemClicked.
        closeListener = new PositionClickListener(this, 1);

        nextListener = new PositionClickListener(this, 2);

        invalidateAll();
    }

    /**
     * Both cases do nothing when contentHolder has not been set.
     */
    @Override
    public final void onItemClicked(int msgWhat) {

        switch (msgWhat) {
            case 1:
                NavigationGuideHolder closeListener = this.contentHolder;
                if (closeListener != null) {

                    closeListener.activity.finish();
                }
                break;
            case 2:
                NavigationGuideHolder nextListener = this.contentHolder;
                if (nextListener != null) {

                    // The flag is written before the activity finishes, whichever branch follows.
                    PrefsHolder.prefs.putBoolean("navigation_guide", true);

                    NavigationGuideActivity activity = nextListener.activity;
                    // Only a launch that carried extra_from_first_use as true goes on to
                    // NavigationMainActivity. A missing extra defaults to false, so other launches
                    // just close the guide.
                    if (activity.getIntent().getBooleanExtra("extra_from_first_use", false)) {

                        activity.startActivity(new Intent(activity, NavigationMainActivity.class));
                    }
                    activity.finish();
                }
                break;
        }
    }

    @Override
    public final void executeBindings() {

        long dirtyFlags;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Bit 4 is set only by invalidateAll, so the listeners are attached on the first bind.
        // Setting contentHolder sets bit 2, which this check ignores.
        if ((dirtyFlags & 4) != 0) {

            actionButton.setOnClickListener(nextListener);

            iconView.setOnClickListener(closeListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    /**
     * Id 7 stores the holder and asks for a rebind, and id 36 returns true. Any other id returns
     * false.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variableValue) {
        boolean valid;

        if (36 == variableId) {
            valid = true;

            NavigationGuideActivity.GuideView guideView = (NavigationGuideActivity.GuideView) variableValue;
        } else if (7 == variableId) {
            contentHolder = (NavigationGuideHolder) variableValue;
            synchronized (this) {
                dirtyFlags |= 2;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        } else {
            valid = false;
        }

        return valid;
    }
}
