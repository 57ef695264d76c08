/*
 * Lets the user pick photos and videos from a tabbed grid and collect them in a horizontal strip
 * to generate a video. Selection lives in selectedItems, matched by path; each change flows
 * through refreshList, which redraws both lists and recomputes the confirm button and the offline
 * view. Network state comes from a ConnectivityManager callback registered in onResume and removed
 * in onPause, plus a direct check through updateNetworkState. setPreviewMode toggles a loading
 * overlay and blurs the panels behind it, and onDestroy stops preprocessing and clears the
 * selected flag on every item list it can reach.
 */
package com.dravelio.glasses.home.media.videobuilder;

import app.permission.PermissionUtils;

import app.databinding.MediaLibraryBinding;
import app.base.BindingViewModelActivity;
import app.ai.history.ObserverDispatcher;
import app.aihistory.MixedItemAdapter;
import app.enhance.MediaFilterPredicate;
import androidx.activity.result.ActivityResultLauncher;
import app.listeners.BackPressedCallback;
import app.log.AppLog;
import app.media.inspiration.MirroredItemDecoration;
import app.rx.ConsumerObserver;
import app.ui.MediaSpanSizeLookup;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import tabs.TabSelectedListener;
import media.adapter.MediaSelectAdapter;

import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoBuilderSelectActivity extends BindingViewModelActivity<MediaLibraryBinding, MediaViewModel> {
    public static final int DEFAULT_INDEX;
    private static final String TAG = "VideoBuilderSelect";
    /**
     * Insertion order is the selection order, so an item's position here gives the number reported
     * by indexOfItem.
     */
    public final ArrayList<MediaItem> selectedItems = new ArrayList<>();
    public final ArrayList<MediaItem> processedItems = new ArrayList<>();
    public MediaSelectAdapter mediaAdapter;
    public MixedItemAdapter selectedAdapter;
    public ConnectivityManager connectivityManager;
    public final NetworkStateCallback networkCallback = new NetworkStateCallback(this, 0);
    /**
     * Guards against registering networkCallback twice across repeated onResume calls and against
     * unregistering it when it was never registered.
     */
    public boolean callbackRegistered;
    /**
     * Read by updateConfirmButton and updateEmptyView, so both must be rerun after every change to
     * this flag.
     */
    public boolean networkAvailable;
    public boolean visibleFlag;
    public boolean pendingFlag;
    public boolean processing;
    public ActivityResultLauncher videoLauncher;
    public ActivityResultLauncher imageLauncher;
    public ConsumerObserver preprocessTask;
    public BackPressedCallback backCallback;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Does nothing below API 31, because View.setRenderEffect only exists from API 31 on. Passing
     * false removes the effect through RenderEffects.clearRenderEffect.
     */
    public static void applyBlurEffect(ViewGroup viewGroup, boolean z) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 31) {
            if (z) {
                Shader.TileMode mode = Shader.TileMode.CLAMP;
                viewGroup.setRenderEffect(RenderEffects.createBlurEffect());
            } else {
                RenderEffects.clearRenderEffect(viewGroup);
            }
        }
    }

    // Returns the 1-based position of the item in the selection, or -1 if it is not selected.
    public final int indexOfItem(MediaItem mediaItem) {
        for (int i = 0; i < this.selectedItems.size(); i++) {
            // Items match on path alone, and TextUtils.equals also treats two null paths as equal;
            // for example, a match at list index 2 returns 3.
            if (TextUtils.equals(this.selectedItems.get(i).getPath(), mediaItem.getPath())) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Returns true as soon as any selected item has the given path, and false for an empty
     * selection.
     */
    public final boolean containsItem(String str) {
        Iterator<MediaItem> it = this.selectedItems.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().getPath(), str)) {
                return true;
            }
        }
        return false;
    }

    public final void refreshList() {
        this.mediaAdapter.notifyDataSetChanged();
        // The adapter's own list is cleared and refilled from selectedItems, so the strip always
        // mirrors the selection in the same order.
        ArrayList items = (ArrayList) this.selectedAdapter.items;
        items.clear();
        if (this.selectedItems != null) {
            items.addAll(this.selectedItems);
        }
        this.selectedAdapter.notifyDataSetChanged();
        int size = this.selectedItems.size();
        // The strip is hidden with GONE when nothing is selected, so it takes no space in the
        // layout.
        this.binding.secondList.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        updateConfirmButton();
        updateEmptyView();
        // With three items selected the button shows the count string formatted with 3. With zero
        // or one item it shows the plain generate text, and it is disabled by updateConfirmButton
        // anyway.
        if (size >= 2) {
            this.binding.leftButton.setText(getString(R.string.buttonNumberVP3614, new Object[]{Integer.valueOf(size)}));
        } else {
            this.binding.leftButton.setText(R.string.buttonGenerateVP3614);
        }
    }

    public final void removeItem(String str) {
        // Deselection has three parts: drop the matching entries from the selection, clear the
        // flag on the grid items with that path, then redraw. Without refreshList the grid would
        // not be notified of the flag change.
        this.selectedItems.removeIf(new MediaFilterPredicate(str, 2));
        setItemProcessing(str, false);
        refreshList();
    }

    public final void setItemProcessing(String str, boolean z) {
        // The copy is shallow, so setSelected still changes the grid's own MediaItem objects.
        // Every grid item with the path is updated, not only the first, and no adapter
        // notification is sent here.
        ArrayList arrayList = new ArrayList(this.mediaAdapter.items);
        for (int i = 0; i < arrayList.size(); i++) {
            MediaItem mediaItem = (MediaItem) arrayList.get(i);
            if (TextUtils.equals(mediaItem.getPath(), str)) {
                mediaItem.setSelected(z);
            }
        }
    }

    public final void updateNetworkState() {
        ConnectivityManager connectivityManager = this.connectivityManager;
        boolean z = false;
        if (connectivityManager == null) {
            // With no ConnectivityManager the state falls back to PermissionUtils.isGranted()
            // instead of a real connectivity check.
            this.networkAvailable = PermissionUtils.isGranted();
        } else {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = this.connectivityManager.getNetworkCapabilities(activeNetwork);
                // Capability 12 is NetworkCapabilities.NET_CAPABILITY_INTERNET. An active network
                // without it, or with null capabilities, counts as offline.
                if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
                    z = true;
                }
                this.networkAvailable = z;
            } else {
                this.networkAvailable = false;
            }
        }
        updateConfirmButton();
        updateEmptyView();
    }

    // Generating needs at least two selected items, a network connection and no running preprocessing.
    public final void updateConfirmButton() {
        this.binding.leftButton.setEnabled(this.selectedItems.size() >= 2 && this.networkAvailable && !this.processing);
    }

    public final void updateEmptyView() {
        this.binding.pageContainer.post(new VideoBuilderLayoutRunnable(this, 0));
        // The offline view shows only when both flags are false. Running preprocessing hides it
        // even when offline, and a working connection hides it even when idle.
        this.binding.pageContainer.setVisibility((this.networkAvailable || this.processing) ? View.GONE : View.VISIBLE);
    }

    public final void setPreviewMode(boolean z) {
        BackPressedCallback backPressedCallback = this.backCallback;
        if (backPressedCallback != null) {
            // While preview mode is on, the back callback is enabled so a back press goes to it
            // instead of closing the screen.
            backPressedCallback.setEnabled(z);
        }
        this.binding.contentFrame.setVisibility(z ? View.VISIBLE : View.GONE);
        if (z) {
            this.binding.loadingView.playAnimation();
        } else {
            this.binding.loadingView.cancelAnimation();
        }
        updateConfirmButton();
        updateEmptyView();
        // The bottom panel is always left unblurred, while the tabs, grid and top panel are
        // blurred only while the overlay is shown.
        applyBlurEffect(this.binding.bottomPanel, false);
        applyBlurEffect(this.binding.tabsContainer, z);
        applyBlurEffect(this.binding.tabLayout, z);
        applyBlurEffect(this.binding.firstList, z);
        applyBlurEffect(this.binding.topPanel, z);
    }

    /**
     * j must be a SystemClock.elapsedRealtime() start time. For example, a start of 1000 and a
     * current value of 1450 logs 450ms, as debug on success or as an error with the throwable's
     * message, or "unknown" when it is null.
     */
    public static void logPreprocessCost(long j, boolean z, Throwable th) {
        long elapsedRealtime = SystemClock.elapsedRealtime() - j;
        if (z) {
            AppLog.logDebug(TAG, "预处理素材 total cost: " + elapsedRealtime + "ms");
            return;
        }
        AppLog.logError(TAG, "预处理素材 total cost: " + elapsedRealtime + "ms, failed: " + (th == null ? "unknown" : th.getMessage()));
    }

    /**
     * Resets the selected flag on each non-null item. A null or empty list returns at once.
     */
    public static void clearPreprocessing(List<MediaItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Iterator<MediaItem> it = list.iterator();
        while (it.hasNext()) {
            MediaItem next = it.next();
            if (next != null && next.isSelected()) {
                next.setSelected(false);
            }
        }
    }

    @Override
    public final void loadData() {
        // The observer is attached before the scan starts so that results from the cache restore
        // and from the scan both reach it.
        this.viewModel.scanState.observe(this, new ObserverDispatcher(this, 7));
        this.viewModel.setSelectedCount(0);
        this.viewModel.restoreFromCacheIfAvailable();
        this.viewModel.scanLocalMedia(false);
    }

    @Override
    public final void bindListeners() {
        this.binding.leftButton.setOnClickListener(new VideoBuilderClickListener(this, 1));
    }

    @Override
    public final void initView() {
        // Both launchers are registered here, during creation, because AndroidX requires
        // registerForActivityResult to be called before the activity is started.
        this.connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        this.videoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SelectActivityCallbacks(this, 5));
        // The picker limits a single pick to at most 10 items.
        this.imageLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(10), new SelectActivityCallbacks(this, 7));
        TabLayout allTabLayout = this.binding.tabLayout;
        TabLayout.Tab allTab = allTabLayout.newTab();
        allTab.setText(R.string.tabCategoryAllVP3614);
        // Tabs are added in the order All, Images, Videos, giving them positions 0, 1 and 2.
        allTabLayout.addTab(allTab);
        TabLayout imagesTabLayout = this.binding.tabLayout;
        TabLayout.Tab imagesTab = imagesTabLayout.newTab();
        imagesTab.setText(R.string.tabCategoryImagesVP3614);
        imagesTabLayout.addTab(imagesTab);
        TabLayout videosTabLayout = this.binding.tabLayout;
        TabLayout.Tab videosTab = videosTabLayout.newTab();
        videosTab.setText(R.string.tabCategoryVideosVP3614);
        videosTabLayout.addTab(videosTab);
        this.binding.tabLayout.addOnTabSelectedListener(new TabSelectedListener(this, 2));
        this.mediaAdapter = new MediaSelectAdapter(new SelectActivityCallbacks(this, 0), new SelectActivityCallbacks(this, 1), new SelectActivityCallbacks(this, 2), new SelectActivityCallbacks(this, 3));
        this.selectedAdapter = new MixedItemAdapter(new SelectActivityCallbacks(this, 4));
        // The grid has three columns, and MediaSpanSizeLookup decides how many of them each row
        // item spans.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new MediaSpanSizeLookup(this, 4));
        this.binding.firstList.setLayoutManager(gridLayoutManager);
        this.binding.firstList.addItemDecoration(new MirroredItemDecoration(this, this, 3));
        this.binding.firstList.setAdapter(this.mediaAdapter);
        // For the strip of selected items.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.binding.secondList.setLayoutManager(linearLayoutManager);
        this.binding.secondList.setAdapter(this.selectedAdapter);
        this.backCallback = new BackPressedCallback(this, 8, false);
        // Passing the activity as lifecycle owner ties the callback to this screen's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, this.backCallback);
        this.binding.rightButton.setOnClickListener(new VideoBuilderClickListener(this, 0));
        // Called last so the confirm button and offline view start out matching the current
        // connection.
        updateNetworkState();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.connectivityManager != null && !this.callbackRegistered) {
            // Only networks with the internet capability trigger the callback, matching the check
            // in updateNetworkState.
            NetworkRequest build = new NetworkRequest.Builder().addCapability(12).build();
            this.connectivityManager.registerNetworkCallback(build, this.networkCallback);
            this.callbackRegistered = true;
        }
        // Rechecked on every resume because connection changes that happened while paused were not
        // observed.
        updateNetworkState();
    }

    @Override
    public final void onPause() {
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager != null && this.callbackRegistered) {
            try {
                // ConnectivityManager throws IllegalArgumentException for a callback it does not
                // hold. That exception is ignored, and the flag is still reset so the next
                // onResume registers again.
                connectivityManager.unregisterNetworkCallback(this.networkCallback);
            } catch (IllegalArgumentException unused) {
            }
            this.callbackRegistered = false;
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        ConsumerObserver consumerObserver = this.preprocessTask;
        if (consumerObserver != null && !consumerObserver.isDisposed()) {
            // A preprocessing subscription that is still running is disposed so it cannot report
            // back to a destroyed activity.
            DisposableHelper.dispose(this.preprocessTask);
        }
        this.preprocessTask = null;
        this.processing = false;
        BackPressedCallback backPressedCallback = this.backCallback;
        if (backPressedCallback != null) {
            backPressedCallback.setEnabled(false);
        }
        if (this.viewModel != null) {
            // Selected flags live on shared MediaItem objects, so each list the view model exposes
            // is cleared along with the local lists and a copy of the grid's items.
            clearPreprocessing((List) this.viewModel.mediaItems.getValue());
            clearPreprocessing((List) this.viewModel.imageItems.getValue());
            clearPreprocessing((List) this.viewModel.filteredItems.getValue());
            clearPreprocessing((List) this.viewModel.scanState.getValue());
        }
        clearPreprocessing(this.selectedItems);
        clearPreprocessing(this.processedItems);
        MediaSelectAdapter mediaSelectAdapter = this.mediaAdapter;
        if (mediaSelectAdapter != null) {
            clearPreprocessing(new ArrayList(mediaSelectAdapter.items));
        }
        super.onDestroy();
    }
}
