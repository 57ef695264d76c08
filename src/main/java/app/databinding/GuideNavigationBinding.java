/*
 * Concrete binding for the guide navigation page. The constructor maps the layout into an array
 * with mapBindings, passes slots 1 to 6 to VideoGuideBinding, and creates two
 * PositionClickListeners that call onItemClicked with ids 1 and 2. setVariable stores the
 * GuideOperatingStartHolder under variable id 7. executeBindings attaches the listeners when bit 2
 * from invalidateAll is set. onItemClicked reads guideNavigator at click time, so clicks before
 * the holder is set do nothing.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;
import androidx.navigation.fragment.NavHostFragment;

import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.GuideOperatingActivity;
import com.dravelio.glasses.users.guide.GuideOperatingStartHolder;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.log.AppLog;
import app.network.NetworkMonitor;

import java.util.ArrayList;

/**
 * Navigation page of the guide. Clicks on the title view go to the next page and clicks on the
 * subtitle view finish the guide, both through onItemClicked.
 */
public class GuideNavigationBinding extends VideoGuideBinding implements ItemClickCallback {
    /**
     * Maps view IDs to their index in the array that mapBindings fills; the constructor relies on
     * these indexes, so R.id.container at 3 becomes the FrameLayout.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final PositionClickListener finishClickListener;
    public final PositionClickListener nextClickListener;
    /**
     * Bit 1 means guideNavigator changed and bit 2 means a full rebind. Every access is guarded by
     * synchronized(this).
     */
    public long mDirtyFlags;

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // No observable fields are bound, so field changes never cause a rebind.
        return false;
    }

    public GuideNavigationBinding(View view) {
        // Builds an array of 7 entries, and indexes 0 to 6 are read in the other constructor.
        this(view, ViewDataBinding.mapBindings(view, 7, null, sViewsWithIds));
    }

    private GuideNavigationBinding(View view, Object[] objArr) {
        // Slot order must match the VideoGuideBinding parameters: 3 container, 5 cover, 4 player,
        // 1 title, 2 subtitle, 6 duration.
        super(null, view, (FrameLayout) objArr[3], (ImageView) objArr[5], (PlayerView) objArr[4], (TextView) objArr[1], (TextView) objArr[2], (TextView) objArr[6]);
        // Setting -1 marks every bit dirty, but invalidateAll then narrows it to 2.
        this.mDirtyFlags = -1;
        ((LinearLayout) objArr[0]).setTag((Object) null);
        this.titleView.setTag((Object) null);
        this.subtitleView.setTag((Object) null);
        setRootTag(view);
        // The ids 2 and 1 must match the branches in onItemClicked.
        this.finishClickListener = new PositionClickListener(this, 2);
        this.nextClickListener = new PositionClickListener(this, 1);
        // This sets bit 2 and requests a rebind, so the first executeBindings attaches both
        // listeners.
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.player_panel_player_view, 4);
        sViewsWithIds.put(R.id.coverImage, 5);
        sViewsWithIds.put(R.id.durationView, 6);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This replaces the flags instead of OR-ing, which drops a pending bit 1.
            // executeBindings does not test bit 1, so nothing is lost.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Only variable id 7 is handled; returning false tells the caller it was not taken.
        if (7 != i) {
            return false;
        }
        // Any other type throws ClassCastException. Null is accepted and makes both clicks do
        // nothing.
        this.guideNavigator = (GuideOperatingStartHolder) obj;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public final void executeBindings() {
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // A setVariable alone sets only bit 1 and leaves the listeners alone. That is enough
        // because the listeners read guideNavigator on each click.
        if ((j & 2) != 0) {
            this.titleView.setOnClickListener(this.nextClickListener);
            this.subtitleView.setOnClickListener(this.finishClickListener);
        }
    }

    // Callback 1 moves to the next guide page, callback 2 finishes the guide
    @Override
    public final void onItemClicked(int i) {
        // Ids other than 1 and 2, and any click while guideNavigator is null, end here with no
        // effect.
        if (i != 1) {
            if (i == 2) {
                GuideOperatingStartHolder guideOperatingStartHolder = this.guideNavigator;
                if (guideOperatingStartHolder != null) {
                    ((GuideOperatingActivity) guideOperatingStartHolder.fragment.requireActivity()).finishGuide();
                    return;
                }
            }
        } else {
            GuideOperatingStartHolder guideOperatingStartHolder = this.guideNavigator;
            if (guideOperatingStartHolder != null) {
                Fragment fragment = guideOperatingStartHolder.fragment;
                GuideOperatingActivity guideOperatingActivity = (GuideOperatingActivity) fragment.requireActivity();
                // With the web guide on, the target depends on connectivity at click time:
                // R.id.guideWebFragment when connected, otherwise R.id.guideOfflineFragment.
                if (guideOperatingActivity.webGuideEnabled) {
                    boolean z = NetworkMonitor.isConnected();
                    AppLog.logMessage(new StringBuilder("UseGuidance next, networkConnected=").append(z).append(", target=")
                            .append(z ? "web" : "offline").toString());
                    NavHostFragment.findNavController(fragment).navigate(z ? R.id.guideWebFragment : R.id.guideOfflineFragment, null, null);
                    return;
                }
                // With the web guide off, the first banner is opened. For banners [A, B], the
                // banner web page gets A's title and URL under "web_title" and "web_url". An empty
                // list finishes the guide instead.
                ArrayList banners = guideOperatingActivity.banners;
                if (banners.isEmpty()) {
                    guideOperatingActivity.finishGuide();
                    return;
                }
                Bundle bundle = new Bundle();
                DeviceBanner deviceBanner = (DeviceBanner) banners.get(0);
                bundle.putString("web_title", deviceBanner.getTitle());
                bundle.putString("web_url", deviceBanner.getUrl());
                NavHostFragment.findNavController(fragment).navigate(R.id.action_guideNavigationFragment_to_bannerWebFragment, bundle, null);
            }
        }
    }
}
