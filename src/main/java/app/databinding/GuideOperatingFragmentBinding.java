/*
 * Binds a guide page with a title and a web view, and sends a click on the title to a navigation
 * action chosen by the hosting fragment's page tag. The constructor maps the layout's views into
 * an array, passes the title, top panel and web view to the parent binding, and queues a first
 * rebind. setVariable stores the fragment for variable id 7. executeBindings attaches the click
 * listener only after invalidateAll. Dirty flags are read and cleared under the object's lock, so
 * a change made during binding is kept for the next pass.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;

import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.GuideOperatingActivity;
import com.dravelio.glasses.users.guide.GuideOperatingWebFragment;
import com.dravelio.glasses.widget.CustomWebView;

import java.util.ArrayList;

public class GuideOperatingFragmentBinding extends WebGuideBinding
        implements ItemClickCallback {
    /**
     * Maps view ids that have no binding expressions to their slots in the array from mapBindings.
     * Slot 3 holds the top section, which is wrapped by PanelBinding, and slot 4 holds the web
     * view.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.topSection, 3);
        sViewsWithIds.put(R.id.webView, 4);
    }
    /**
     * Bit 0x1 marks a new fragment variable and bit 0x2 a full invalidation. The starting value -1
     * sets every bit until the constructor's invalidateAll replaces it.
     */
    public long mDirtyFlags = -1L;
    /**
     * Click listener that reports back to this binding; it is built once in the constructor and
     * reused on every rebind.
     */
    public final PositionClickListener mCallback7;

    public GuideOperatingFragmentBinding(@NonNull View root) {
        // Five slots are requested, matching indices 0 to 4 used by the private constructor.
        this(root, ViewDataBinding.mapBindings(root, 5, null, sViewsWithIds));
    }

    private GuideOperatingFragmentBinding(View root, Object[] bindings) {
        // If slot 3 is null, no PanelBinding is created and the parent receives null for the top
        // section.
        super(null, root
              , (TextView) bindings[2]
              , bindings[3] != null ? PanelBinding.bind((View) bindings[3]) : null
              , (CustomWebView) bindings[4]
        );
        // The tags on the mapped views are cleared after mapping; the root gets its own tag from
        // setRootTag.
        this.webViewTitle.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        ((LinearLayout) bindings[1]).setTag(null);
        setRootTag(root);
        // listeners
        this.mCallback7 = new PositionClickListener(this, 1);
        // Sets the full-invalidation bit and schedules executeBindings, which is where the title
        // click listener gets attached.
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 7, the web fragment, is accepted. Any other id returns false so the
        // caller knows it was not handled.
        if (7 == variableId) {
            webFragment = (GuideOperatingWebFragment) variable;
            synchronized (this) {
                // Bit 0x1 alone does not reattach the listener, because executeBindings checks
                // only 0x2. The fragment is read again at click time.
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void executeBindings() {
        // Copying and zeroing the flags in one locked step means a change that arrives during
        // binding sets fresh flags and triggers another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // the click listener is attached only when all bindings were invalidated
        if ((dirtyFlags & 0x2L) != 0) {
            this.webViewTitle.setOnClickListener(this.mCallback7);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the starting value -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Plain assignment replaces any earlier bits, such as 0x1, instead of adding to them.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No observable fields are bound, so a field change never causes a rebind.
        return false;
    }

    @Override
    public final void onItemClicked(int position) {
        // localize variables for thread safety
        GuideOperatingWebFragment webFragment = this.webFragment;
        // A click before setVariable(7, ...) has stored a fragment does nothing.
        if (webFragment != null) {
            // The cast requires the fragment's host to be a GuideOperatingActivity, and
            // requireActivity throws if the fragment is not attached.
            ArrayList banners = ((GuideOperatingActivity) webFragment.requireActivity()).banners;
            String webFragmentPageTag = webFragment.pageTag;
            // A null pageTag throws NullPointerException in a string switch; an unknown tag falls
            // through to default and nothing happens.
            switch (webFragmentPageTag) {
                case "guide_operating_page_ai_voice_assistant":
                    webFragment.navController.navigate(R.id.action_guideOperatingFragment_to_aiVoiceAssistantFragment, null, null);
                    break;
                case "guide_operating_page_learn_basic_operations": {
                    // The banner index follows the page: the second page uses banners.get(1). With
                    // only one banner, navigation still happens, but with no arguments.
                    if (banners.size() < 2) {
                        webFragment.navController.navigate(R.id.action_guideOperatingFragment_to_secondBannerWebFragment, null, null);
                        return;
                    }
                    // The bundle carries the banner's title and URL under the keys web_title and
                    // web_url.
                    Bundle bundle = new Bundle();
                    DeviceBanner banner = (DeviceBanner) banners.get(1);
                    bundle.putString("web_title", banner.getTitle());
                    bundle.putString("web_url", banner.getUrl());
                    webFragment.navController.navigate(R.id.action_guideOperatingFragment_to_secondBannerWebFragment, bundle, null);
                    return;
                }
                case "guide_operating_page_take_photo_and_videos": {
                    // The third page needs at least three banners to read banners.get(2); with
                    // fewer it navigates without arguments.
                    if (banners.size() < 3) {
                        webFragment.navController.navigate(R.id.action_guideOperatingFragment_to_thirdBannerWebFragment, null, null);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    DeviceBanner banner = (DeviceBanner) banners.get(2);
                    bundle.putString("web_title", banner.getTitle());
                    bundle.putString("web_url", banner.getUrl());
                    webFragment.navController.navigate(R.id.action_guideOperatingFragment_to_thirdBannerWebFragment, bundle, null);
                    return;
                }
                default:
                    break;
            }
        }
    }
}
