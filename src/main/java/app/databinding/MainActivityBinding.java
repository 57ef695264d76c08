/*
 * Binds the main screen: a view pager, a bottom tab bar with home, AI and settings tabs, and a
 * floating layout. Three observable values from the activity view model (selected tab, an offset
 * value and an enabled flag) are registered in executeBindings and report changes back through
 * onFieldChange, which sets dirty bits. setVariable sets bits for the view model, the pager
 * adapter and the activity reference. executeBindings turns these bits into tab selection, the
 * pager page, and the floating layout's visibility and bottom margin, while tab clicks pass
 * through position listeners to onItemClicked, which asks the activity to select a tab.
 */
package app.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.util4.ImageCropUtil;
import app.binding3.ViewDataBinding;
import app.observable.ObservableValue;
import app.delegate.ResultDispatcher;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import androidx.core.view.ViewCompat;
import app.view.ViewHelper;
import app.media.MediaUtils;
import app.ui.main.MainPagerAdapter;
import app.home.PressAnimationListener;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.MainActivityRef;
import com.dravelio.glasses.R;


public class MainActivityBinding extends MainBinding implements ItemClickCallback {

    /**
     * Bits: 1 tab state, 2 offset state, 4 enabled state, 8 view model, 16 pager adapter, 32
     * activity reference, 64 full invalidation. The constructor's invalidateAll replaces the
     * all-ones start value with 64.
     */
    public long mDirtyFlags = ~0L;
    public final ConstraintLayout mboundView0;
    public final LinearLayout settingsTab;
    public final ImageView settingsIcon;
    public final TextView settingsText;
    public final FrameLayout floatingLayout;
    public final FrameLayout tabBarLayout;
    public final LinearLayout homeTab;
    public final ImageView homeIcon;
    public final TextView homeText;
    public final LinearLayout aiTab;
    public final ImageView aiIcon;
    public final TextView aiText;
    public final PositionClickListener settingsClickListener;
    public final PositionClickListener homeClickListener;
    public final PositionClickListener aiClickListener;

    public MainActivityBinding(@NonNull View view) {
        // mapBindings fills 13 slots with no id map. The constructor reads slot 0 as the root and
        // slot 1 as the pager, and slots 2 to 12 as the floating layout, the tab bar and the three
        // tabs with their icons and texts.
        this(view, ViewDataBinding.mapBindings(view, 13, null, null));
    }

    private MainActivityBinding(View view, Object[] bindings) {
        super(null, view, (ViewPager2) bindings[1]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.settingsTab = (LinearLayout) bindings[10];
        this.settingsTab.setTag((Object) null);
        this.settingsIcon = (ImageView) bindings[11];
        this.settingsIcon.setTag((Object) null);
        this.settingsText = (TextView) bindings[12];
        this.settingsText.setTag((Object) null);
        this.floatingLayout = (FrameLayout) bindings[2];
        this.floatingLayout.setTag((Object) null);
        this.tabBarLayout = (FrameLayout) bindings[3];
        this.tabBarLayout.setTag((Object) null);
        this.homeTab = (LinearLayout) bindings[4];
        this.homeTab.setTag((Object) null);
        this.homeIcon = (ImageView) bindings[5];
        this.homeIcon.setTag((Object) null);
        this.homeText = (TextView) bindings[6];
        this.homeText.setTag((Object) null);
        this.aiTab = (LinearLayout) bindings[7];
        this.aiTab.setTag((Object) null);
        this.aiIcon = (ImageView) bindings[8];
        this.aiIcon.setTag((Object) null);
        this.aiText = (TextView) bindings[9];
        this.aiText.setTag((Object) null);
        this.viewPager.setTag((Object) null);
        setRootTag(view);
        // Click positions are 1 home, 2 AI and 3 settings. onItemClicked maps them to tabs 0, 1
        // and 2.
        this.settingsClickListener = new PositionClickListener(this, 3);
        this.homeClickListener = new PositionClickListener(this, 1);
        this.aiClickListener = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, @Nullable Object obj) {
        // The local field id is the slot passed to updateRegistration in executeBindings: 0 tab
        // state, 1 offset state, 2 enabled state.
        switch (localFieldId) {
            case 0:
                return onChangeTabState((ObservableValue) obj, fieldId);
            case 1:
                return onChangeOtaState((ObservableValue) obj, fieldId);
            case 2:
                return onChangeEnabledState((ObservableValue) obj, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeTabState(ObservableValue tabState, int fieldId) {
        // Only field id 0 marks the view stale. Any other id returns false and leaves the flags
        // alone, and the same rule holds in the two handlers below.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeOtaState(ObservableValue otaState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeEnabledState(ObservableValue enabledState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object obj) {
        // Id 36 is the view model, 1 the pager adapter and 7 the activity reference. Bit 32 is
        // tested by no branch of executeBindings, because the activity reference is read only on a
        // click.
        if (36 == variableId) {
            this.activityHandler = (MainActivity.MainViewModel) obj;
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (1 == variableId) {
            this.dataModel = (MainPagerAdapter) obj;
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        } else if (7 != variableId) {
            return false;
        } else {
            this.appViewModel = (MainActivityRef) obj;
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        MainActivity.MainViewModel mainViewModel = this.activityHandler;
        MainPagerAdapter mainPagerAdapter = this.dataModel;
        int currentTab;
        int otaOffset;
        int floatingVisibility;
        boolean settingsSelected;
        boolean homeSelected;
        boolean aiSelected;
        // 0x5f covers every bit except 32. Each value below is read from the view model only when
        // one of its own inputs changed; otherwise it keeps its default.
        if ((dirtyFlags & 0x5fL) != 0L) {
            // 0x59 means tab state, view model, adapter or invalidation. The adapter bit is
            // included so the pager block, which tests the same mask, always has a current tab
            // read in the same pass. Example: a tab value of 1 makes only aiSelected true and
            // moves the pager to page 1.
            if ((dirtyFlags & 0x59L) != 0L) {
                ObservableValue tabState;
                if (mainViewModel != null) {
                    tabState = mainViewModel.tabState;
                } else {
                    tabState = null;
                }
                // Registers the current view model's observable under local field 0, so its later
                // changes reach onChangeTabState.
                updateRegistration(0, tabState);
                currentTab = safeUnbox(tabState != null ? (Integer) tabState.mValue : null);
                if ((dirtyFlags & 0x49L) != 0L) {
                    settingsSelected = currentTab == 2;
                    homeSelected = currentTab == 0;
                    aiSelected = currentTab == 1;
                } else {
                    settingsSelected = false;
                    homeSelected = false;
                    aiSelected = false;
                }
            } else {
                currentTab = 0;
                settingsSelected = false;
                homeSelected = false;
                aiSelected = false;
            }
            // 0x4a means offset state, view model or invalidation. The value read here is added to
            // the floating layout's stored base bottom margin further down.
            if ((dirtyFlags & 0x4aL) != 0L) {
                ObservableValue elveVoState;
                if (mainViewModel != null) {
                    elveVoState = mainViewModel.elveVoState;
                } else {
                    elveVoState = null;
                }
                updateRegistration(1, elveVoState);
                otaOffset = safeUnbox(elveVoState != null ? (Integer) elveVoState.mValue : null);
            } else {
                otaOffset = 0;
            }
            long enabledFlags = dirtyFlags & 0x4cL;
            // 0x4c means enabled state, view model or invalidation, the same mask that guards the
            // visibility update below.
            if (enabledFlags != 0L) {
                ObservableValue enabledState;
                if (mainViewModel != null) {
                    enabledState = mainViewModel.enabledState;
                } else {
                    enabledState = null;
                }
                updateRegistration(2, enabledState);
                boolean enabled = safeUnbox(enabledState != null ? (Boolean) enabledState.mValue : null);
                if (enabledFlags != 0L) {
                    dirtyFlags |= enabled ? 256L : 128L;
                }
                // A disabled state hides the floating layout (GONE), so it takes no layout
                // space.
                if (!enabled) {
                    floatingVisibility = View.GONE;
                } else {
                    floatingVisibility = View.VISIBLE;
                }
            } else {
                floatingVisibility = View.VISIBLE;
            }
        } else {
            currentTab = 0;
            otaOffset = 0;
            floatingVisibility = View.VISIBLE;
            settingsSelected = false;
            homeSelected = false;
            aiSelected = false;
        }
        long pagerFlags = dirtyFlags & 0x59L;
        // 0x48 means view model or invalidation. requestApplyInsets asks for a new insets pass, so
        // the listener just installed receives the current insets at once.
        if ((dirtyFlags & 0x48L) != 0L) {
            View root = this.mboundView0;
            // the tag marks that the insets listener is already installed
            if (mainViewModel != null && root.getTag(R.id.tag_main_observed) == null) {
                root.setTag(R.id.tag_main_observed, Boolean.TRUE);
                ResultDispatcher insetsListener = new ResultDispatcher(mainViewModel, 26);
                ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
                ViewCompat.requestApplyInsets(root);
            }
        }
        // Bit 64 only. The tab listeners, touch feedback, press animation and tab bar border
        // depend on nothing that changes, so they run after invalidateAll.
        if ((dirtyFlags & 0x40L) != 0L) {
            this.settingsTab.setOnClickListener(this.settingsClickListener);
            ViewHelper.installTouchFeedback(this.settingsTab);
            this.floatingLayout.setOnTouchListener(new PressAnimationListener(1));
            View view = this.tabBarLayout;
            // The border radius and width are dimension resources, read through the tab bar's own
            // resources.
            MediaUtils.applyBorderOverlay(view, view.getResources().getDimension(R.dimen.tab_bar_radius),
                    this.tabBarLayout.getResources().getDimension(R.dimen.tab_bar_border));
            this.homeTab.setOnClickListener(this.homeClickListener);
            ViewHelper.installTouchFeedback(this.homeTab);
            this.aiTab.setOnClickListener(this.aiClickListener);
            ViewHelper.installTouchFeedback(this.aiTab);
        }
        // Each tab, its icon and its text get the same selected state, and the tab itself also
        // gets the matching selected alpha.
        if ((dirtyFlags & 0x49L) != 0L) {
            this.settingsTab.setSelected(settingsSelected);
            ViewHelper.setSelectedAlpha(this.settingsTab, settingsSelected);
            this.settingsIcon.setSelected(settingsSelected);
            this.settingsText.setSelected(settingsSelected);
            this.homeTab.setSelected(homeSelected);
            ViewHelper.setSelectedAlpha(this.homeTab, homeSelected);
            this.homeIcon.setSelected(homeSelected);
            this.homeText.setSelected(homeSelected);
            this.aiTab.setSelected(aiSelected);
            ViewHelper.setSelectedAlpha(this.aiTab, aiSelected);
            this.aiIcon.setSelected(aiSelected);
            this.aiText.setSelected(aiSelected);
        }
        if ((dirtyFlags & 0x4cL) != 0L) {
            this.floatingLayout.setVisibility(floatingVisibility);
        }
        if ((dirtyFlags & 0x4aL) != 0L) {
            View view = this.floatingLayout;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                // the original bottom margin is kept in a tag so the offset is added to it only once
                Object tag = view.getTag(R.id.tag_base_margin);
                int baseMargin;
                if (tag instanceof Integer) {
                    baseMargin = (Integer) tag;
                } else {
                    baseMargin = params.bottomMargin;
                    view.setTag(R.id.tag_base_margin, Integer.valueOf(baseMargin));
                }
                // Example: a base margin of 24 and an offset of 40 give 64. A later offset of 0
                // restores 24, because the base comes from the tag and not from the current
                // margin. Layout params are reapplied only when the margin actually changes.
                int bottomMargin = baseMargin + otaOffset;
                if (params.bottomMargin != bottomMargin) {
                    params.bottomMargin = bottomMargin;
                    view.setLayoutParams(params);
                }
            }
        }
        if (pagerFlags != 0L) {
            ViewPager2 viewPager2 = this.viewPager;
            // Runs only when the adapter differs, so the offscreen limit of 2 and the disabled
            // swiping are applied with each new adapter. Pages change only through setCurrentItem,
            // without smooth scrolling.
            if (viewPager2.getAdapter() != mainPagerAdapter) {
                viewPager2.setOffscreenPageLimit(2);
                viewPager2.setUserInputEnabled(false);
                viewPager2.setAdapter(mainPagerAdapter);
            }
            if (viewPager2.getCurrentItem() != currentTab) {
                viewPager2.setCurrentItem(currentTab, false);
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public final void onItemClicked(int position) {
        // Position 1 (home) selects tab 0 without logging. Positions 2 and 3 log an analytics
        // event only when that tab is not already selected, then select tab 1 or 2. With no
        // activity reference, nothing happens.
        if (position != 1) {
            if (position != 2) {
                if (position == 3) {
                    MainActivityRef activityRef = this.appViewModel;
                    if (activityRef != null) {
                        Integer tab = 2;
                        MainActivity mainActivity = activityRef.activity;
                        // Compares the boxed tab number with the observable's stored value. A null
                        // stored value counts as not selected, so the event is logged.
                        if (!tab.equals(mainActivity.viewModel.tabState.mValue)) {
                            ImageCropUtil.logAnalyticsEvent(null, "tab_settings");
                        }
                        mainActivity.selectTab(2);
                        return;
                    }
                }
            } else {
                MainActivityRef activityRef = this.appViewModel;
                if (activityRef != null) {
                    Integer tab = 1;
                    MainActivity mainActivity = activityRef.activity;
                    if (!tab.equals(mainActivity.viewModel.tabState.mValue)) {
                        ImageCropUtil.logAnalyticsEvent(null, "tab_ai");
                    }
                    mainActivity.selectTab(1);
                    return;
                }
            }
        } else {
            MainActivityRef activityRef = this.appViewModel;
            if (activityRef != null) {
                int defaultTab = MainActivity.DEFAULT_TAB;
                activityRef.activity.selectTab(0);
            }
        }
    }
}
