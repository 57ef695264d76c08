/*
 * Shows the local media list as a three-column grid in a fully expanded bottom sheet, keeps a
 * path-keyed selection of its items, and hands the selected files, plus files whose names derive
 * from them, to MediaDeletionTask. loadData fills the view model from the cache and from a scan,
 * and initView builds the grid and the TransformState that handleTouchEvent needs before it does
 * anything. A horizontal swipe that starts on a media cell sets each cell it crosses to one target
 * state through updateSwipeSelection, while vertical movement is left to the list. selectedPaths
 * decides what is selected; selectedItemsMap holds the matching MediaItem objects and is rebuilt
 * from the view model lists before deletion.
 */
package com.dravelio.glasses.home.media;

import app.base.BindingViewModelBottomSheet;
import androidx.core.content.ContextCompat;
import app.databinding.ReportBinding;
import app.home.MediaScanCallback;
import app.log.AppLog;
import app.media.inspiration.MirroredItemDecoration;
import app.media3.MediaUtils;
import app.model2.NamedFlag;
import app.ui.MediaSpanSizeLookup;
import app.ui.adapter.MediaAdapter;
import gyroconfig.ConfigSyncHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.utils.ImageInterpolationHelper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dravelio.glasses.bean.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MediaFragment extends BindingViewModelBottomSheet<ReportBinding, MediaSelectViewModel> {
    public final MediaAdapter adapter = new MediaAdapter();
    /**
     * The set of selected paths; isSelected, isAllSelected and the count label read only this set,
     * and insertion order is kept.
     */
    public final LinkedHashSet<String> selectedPaths = new LinkedHashSet<>();
    /**
     * Path to MediaItem for selected items, kept in step with selectedPaths by setItemSelected and
     * refilled by collectSelected; deletion reads its values.
     */
    public final LinkedHashMap<String, MediaItem> selectedItemsMap = new LinkedHashMap<>();

    // 网格滑动选择：记住当前手势会编辑的 TransformState。
    public TransformState transformState;

    // 本地状态：跟踪当前选择模式。
    public int selectionMode;
    /**
     * Loading dialog shown while a deletion runs; onDestroyView dismisses it and clears the
     * reference.
     */
    public Dialog loadingDialog;
    /**
     * Set when a deletion starts so that deleteSelected ignores further calls; it is not cleared
     * here.
     */
    public boolean dialogShowing;

    /**
     * Receives this fragment and is attached to the list in initView and removed in onDestroyView.
     */
    public final MediaTouchListener touchListener = new MediaTouchListener(this);
    public final MediaActivityClickListener clickListener = new MediaActivityClickListener(this, 1);

    // zoomLevel：2 表示等待判断方向，3 表示横向滑动选择，4 表示纵向滚动。
    public static boolean handleTouchEvent(MediaFragment fragment, RecyclerView recyclerView, MotionEvent event, boolean selectionMode) {
        // Until initView creates transformState, and after onDestroyView clears it, every event
        // returns false and the list handles touches normally.
        TransformState state = fragment.transformState;
        if (state != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (selectionMode) {
                        float x = event.getX();
                        float y = event.getY();
                        View child = null;
                        // Children are scanned from last to first and their translation is added
                        // to their bounds, so the topmost drawn child under the finger wins.
                        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
                            View v = recyclerView.getChildAt(i);
                            float tx = v.getTranslationX();
                            float ty = v.getTranslationY();
                            if (x >= v.getLeft() + tx && x <= v.getRight() + tx && y >= v.getTop() + ty && y <= v.getBottom() + ty) {
                                child = v;
                                break;
                            }
                        }
                        int position = (child == null) ? -1 : recyclerView.getChildAdapterPosition(child);
                        if (child != null && position != -1) {
                            MediaItem item = (MediaItem) fragment.adapter.getItem(position);
                            // A touch on a type 0 item or on an item with no path is treated as a
                            // miss, so a swipe can only start on a real media file.
                            if (item == null || item.getType() == 0 || TextUtils.isEmpty(item.getPath())) {
                                position = -1;
                            }
                        }
                        if (position != -1) {
                            MediaItem downItem = (MediaItem) fragment.adapter.getItem(position);
                            TransformState state2 = fragment.transformState;
                            float startX = event.getX();
                            float startY = event.getY();
                            String startId = downItem.getPath();
                            boolean targetSelected = fragment.isSelected(downItem);
                            state2.reset();
                            if (startId != null && !startId.isEmpty()) {
                                // The down point is stored twice: scale and translateX keep the
                                // origin for the direction test, while translateY and rotation
                                // hold the last processed point for the swipe segments.
                                state2.scale = startX;
                                state2.translateX = startY;
                                state2.translateY = startX;
                                state2.rotation = startY;
                                // The target state is the opposite of the pressed item's state:
                                // pressing a selected item makes the swipe deselect, and pressing
                                // an unselected one makes it select.
                                state2.flipped = !targetSelected;
                                state2.zoomLevel = 2;
                            }
                        } else {
                            fragment.transformState.reset();
                        }
                        // DOWN is never consumed, so taps and scrolls still reach the list and its
                        // items.
                        return false;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    TransformState state3 = fragment.transformState;
                    float currX = event.getX();
                    float currY = event.getY();
                    int zoom = state3.zoomLevel;
                    // The direction is decided once, when movement along either axis first exceeds
                    // state3.kind; for example dx = 30 and dy = 8 past that limit gives 3 (swipe
                    // select), while dx = 8 and dy = 30 gives 4 (scroll).
                    if (zoom == 2) {
                        float dx = Math.abs(currX - state3.scale);
                        float dy = Math.abs(currY - state3.translateX);
                        if (Math.max(dx, dy) > state3.kind) {
                            zoom = dx > dy ? 3 : 4;
                            state3.zoomLevel = zoom;
                        }
                    }
                    // Only swipe mode consumes MOVE; while waiting or scrolling, false lets the
                    // RecyclerView scroll.
                    if (zoom != 3) {
                        return false;
                    }
                    boolean changed = false;
                    TransformState state4 = fragment.transformState;
                    float lastX = state4.translateY;
                    float lastY = state4.rotation;
                    // Historical points are walked in order so a fast move is split into short
                    // segments and no cell between two reported events is skipped.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        float x2 = event.getHistoricalX(i);
                        float y2 = event.getHistoricalY(i);
                        changed |= fragment.updateSwipeSelection(recyclerView, lastX, lastY, x2, y2);
                        lastX = x2;
                        lastY = y2;
                    }
                    changed |= fragment.updateSwipeSelection(recyclerView, lastX, lastY, event.getX(), event.getY());
                    TransformState state5 = fragment.transformState;
                    float atX = event.getX();
                    float atY = event.getY();
                    // The current point becomes the start of the next MOVE's first segment.
                    state5.translateY = atX;
                    state5.rotation = atY;
                    if (changed) {
                        // The labels are refreshed once per event, and only when some cell
                        // actually changed.
                        fragment.updateSelectionUi(fragment.adapter.getItems());
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    TransformState end = fragment.transformState;
                    // The result is read before reset, so a swipe's UP or CANCEL is reported as
                    // consumed.
                    boolean isDragging = end.zoomLevel == 3;
                    end.reset();
                    return isDragging;
                default:
                    // Other actions are consumed only while a swipe is active.
                    return fragment.transformState.zoomLevel == 3;
            }
        }
        return false;
    }

    public final int getLayoutId() {
        return R.layout.report;
    }

    @Override
    public final void loadData() {
        viewModel.refreshMediaItems();
        viewModel.mediaListState.setValue(0);
        selectionMode = 0;
        viewModel.eventLiveData.observe(getViewLifecycleOwner(), new MediaSelectionObserver(this, 0));
        viewModel.loadingState.observe(getViewLifecycleOwner(), new MediaSelectionObserver(this, 1));
        // 先用缓存恢复列表，再请求扫描本地媒体。
        MediaSelectViewModel cacheViewModel = viewModel;
        // Cached items are passed through MediaIndexStore.filterExisting before the list is
        // restored; a scan listener is added only when something was restored.
        List cachedItems = MediaIndexStore.filterExisting(MediaItemCache.getItems());
        if (!cachedItems.isEmpty()) {
            AppLog.logDebug(cacheViewModel.tag, "restoreFromCacheIfAvailable: count=" + cachedItems.size());
            cacheViewModel.loadMediaItems(cachedItems);
            LocalMediaScanController.getInstance().addListener(cacheViewModel.instanceTag, new MediaScanCallback(cacheViewModel, 2));
        }
        MediaSelectViewModel scanViewModel = viewModel;
        AppLog.logDebug(scanViewModel.tag, "getLocalMediaFile: request scan, fresh=false");
        // The scan is requested whether or not the cache had items, with fresh set to false.
        LocalMediaScanController.getInstance().requestScan(scanViewModel.instanceTag, new MediaScanCallback(scanViewModel, 2), false);
    }

    @Override
    public final void bindListeners() {
        MediaItemClickHandler clickListener = new MediaItemClickHandler(this, 0);
        adapter.clickListener = clickListener;
    }

    @Override
    public final void initView() {
        binding.bindReportState(clickListener);
        // notifyDataSetChanged runs only on the first switch to sticky headers, so later calls
        // cause no full rebind.
        if (!adapter.stickyHeaders) {
            adapter.stickyHeaders = true;
            adapter.notifyDataSetChanged();
        }
        binding.labelOne.setSelected(true);
        binding.labelOne.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        requireContext();
        // The three columns here match the span count given to MediaSpanSizeLookup.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        layoutManager.setSpanSizeLookup(new MediaSpanSizeLookup(this, 3));
        binding.itemList.setLayoutManager(layoutManager);
        binding.itemList.setItemAnimator(null);
        binding.itemList.addItemDecoration(new MirroredItemDecoration(this, requireContext(), 2));
        binding.itemList.setAdapter(adapter);
        // The system touch slop goes into TransformState, which handleTouchEvent reads during the
        // gesture.
        int touchSlop = ViewConfiguration.get(requireContext()).getScaledTouchSlop();
        transformState = new TransformState(touchSlop);
        binding.itemList.addOnItemTouchListener(touchListener);
    }

    @Override
    public final void onDestroyView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Detaches the listener added in initView, so the destroyed view holds no reference back
        // to this fragment.
        // Removing it also drops it as the list's intercepting listener.
        binding.itemList.removeOnItemTouchListener(touchListener);
        // A null transformState makes handleTouchEvent return false for any later event.
        if (transformState != null) {
            transformState.reset();
            transformState = null;
        }
        selectedPaths.clear();
        selectedItemsMap.clear();
        // The selection is cleared before the view model refreshes, so no selection is carried
        // over to a new view.
        viewModel.refreshMediaItems();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalMediaRefreshEvent(NamedFlag event) {
        // Only an event whose enabled flag is set reloads the list, and it reloads from
        // MediaItemCache.
        if (event != null && event.enabled) {
            viewModel.loadMediaItems(MediaItemCache.getItems());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // EventBus throws when an object registers twice, so each call checks isRegistered first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sheet behaviour belongs to the parent of the content view; the sheet opens expanded,
        // skips the collapsed state and cannot be dragged by the user.
        View parent = (View) view.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(parent);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(false);
    }

    /**
     * Copies selectedPaths into each item's selected flag and adds selected items to the map; it
     * never removes entries from the map.
     */
    public final void refreshSelection(List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (MediaItem item : (List<MediaItem>) items) {
            if (item.getType() == 0) {
                continue;
            }
            boolean selected = isSelected(item);
            item.setSelected(selected);
            if (selected) {
                selectedItemsMap.put(item.getPath(), item);
            }
        }
    }

    /**
     * Tests each visible child against the segment from the start point to the end point and
     * returns true if any item's selection changed.
     */
    public final boolean updateSwipeSelection(RecyclerView recyclerView, float startX, float startY, float endX, float endY) {
        boolean selectionChanged = false;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);

            float childLeft = child.getLeft();
            float childTop = child.getTop();
            float childRight = child.getRight();
            float childBottom = child.getBottom();

            // min and max give proper left/right and top/bottom edges for the range test.
            float left = Math.min(childLeft, childRight);
            float right = Math.max(childLeft, childRight);
            float top = Math.min(childTop, childBottom);
            float bottom = Math.max(childTop, childBottom);

            float[] t = {0f, 1f};
            // Both clipRange calls share the array t, which starts as {0, 1}; a child counts as
            // crossed only when both calls return true.
            if (app.binding3.MediaUtils.clipRange(startX, endX - startX, left, right, t) && app.binding3.MediaUtils.clipRange(startY, endY - startY, top, bottom, t)) {
                boolean changed = false;
                int position = recyclerView.getChildAdapterPosition(child);
                if (transformState != null && position != -1 && position >= 0 && position < adapter.getItems().size()) {
                    MediaItem item = (MediaItem) adapter.getItem(position);
                    if (item != null && item.getType() != 0 && !TextUtils.isEmpty(item.getPath())) {
                        // A crossed item changes only in swipe mode, only when selectedIds.add
                        // returns true for its path (false for a path already in the set), and
                        // only when its state differs from the target; for example, with a target
                        // of true an unselected item becomes selected and is redrawn.
                        changed = transformState.zoomLevel == 3 && !TextUtils.isEmpty(item.getPath()) && transformState.selectedIds.add(item.getPath()) && isSelected(item) != transformState.flipped;
                        if (changed) {
                            setItemSelected(item, transformState.flipped);
                            item.setSelected(transformState.flipped);
                            adapter.notifyItemChanged(position);
                        }
                    }
                }
                selectionChanged |= changed;
            }
        }
        return selectionChanged;
    }

    public final void updateSelectionUi(List<MediaItem> items) {
        // A one-element array, so the MediaItemCounter object can write the count back.
        int[] selectableCount = {0};
        items.forEach(new MediaItemCounter(this, selectableCount));
        // With no selectable items the button shows select_all even though isAllSelected would be
        // false anyway.
        boolean allSelected = selectableCount[0] > 0 && isAllSelected(items);
        binding.valueOne.setText(getString(allSelected ? R.string.no_prompt : R.string.select_all));
        String labelFormat = requireContext().getString(R.string.photo_selected);
        // The label counts selectedPaths, which can include paths no longer shown until
        // pruneSelection runs.
        binding.valueTwo.setText(String.format(labelFormat, selectedPaths.size()));
        // The bottom bar is hidden whenever nothing is selected.
        binding.rootLayout.setVisibility(selectedPaths.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * All three tabs are reset to the secondary colour, and then only the tab whose id matches is
     * highlighted; an unknown id leaves all three unselected.
     */
    public final void updateTabSelection(int id) {
        binding.labelOne.setSelected(false);
        binding.labelThree.setSelected(false);
        binding.valueThree.setSelected(false);
        binding.labelOne.setTextColor(ContextCompat.getColor(requireContext(), R.color.textSecondary));
        binding.labelThree.setTextColor(ContextCompat.getColor(requireContext(), R.color.textSecondary));
        binding.valueThree.setTextColor(ContextCompat.getColor(requireContext(), R.color.textSecondary));

        if (id == binding.labelOne.getId()) {
            binding.labelOne.setSelected(true);
            binding.labelOne.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        } else if (id == binding.labelThree.getId()) {
            binding.labelThree.setSelected(true);
            binding.labelThree.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        } else if (id == binding.valueThree.getId()) {
            binding.valueThree.setSelected(true);
            binding.valueThree.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        }
    }

    public final void deleteSelected(boolean showToast) {
        if (dialogShowing) return;
        // The items are gathered after pruning, so only paths still present in the view model
        // lists or the adapter are deleted.
        ArrayList<MediaItem> paths = collectSelectedItems();
        if (paths.isEmpty()) return;
        dialogShowing = true;
        // Any swipe in progress is ended so it cannot change the selection while deletion runs.
        if (transformState != null) {
            transformState.reset();
        }
        loadingDialog = new Dialog(requireContext());
        loadingDialog.setContentView(R.layout.loading);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // The application context is passed so the deletion does not depend on this fragment's
        // context.
        Context appContext = requireContext().getApplicationContext();
        Set<String> expandedPaths = paths.isEmpty() ? new LinkedHashSet<>() : paths.stream().map(item -> item.getPath()).filter(path -> !TextUtils.isEmpty(path)).collect(Collectors.toCollection(LinkedHashSet::new));
        ArrayList<String> derivedPaths = new ArrayList<>();
        for (String path : expandedPaths) {
            File original = new File(path);
            String name = original.getName();
            String baseName;
            // Derived names are found by prefix: for example "raw_image_abc.jpg" gives "abc.jpg"
            // in the same folder, "aw_image_" strips 9 characters, "image_" strips 6, and
            // "optimized-" strips 10.
            if (MediaUtils.isStabilizedOrLegacy(name)) {
                baseName = MediaUtils.stripProcessedPrefix(name);
            } else if (ImageInterpolationHelper.isInterpolatedName(name)) {
                if (name != null && name.startsWith("aw_image_")) {
                    baseName = name.substring(9);
                } else if (name != null && name.startsWith("image_")) {
                    baseName = name.substring(6);
                } else {
                    baseName = name;
                }
            } else if (name.startsWith("raw_image_")) {
                baseName = name.substring(10);
            } else if (name.startsWith("optimized-")) {
                baseName = name.substring(10);
            } else {
                baseName = null;
            }
            // An empty base name, such as a file named exactly "raw_image_", adds no derived path.
            File derived = TextUtils.isEmpty(baseName) ? null : new File(original.getParent(), baseName);
            if (derived != null) {
                derivedPaths.add(derived.getAbsolutePath());
            }
        }
        // expandedPaths is a LinkedHashSet, so a derived path that is also selected is sent only
        // once.
        expandedPaths.addAll(derivedPaths);
        // The count passed is the number of selected items, not the number of files including
        // derived ones.
        MediaDeletionTask.startDeletion(appContext, expandedPaths, paths.size(), showToast, new MediaFragmentDeleteListener(this));
    }

    // 统一收集当前页面中被选中的媒体项。
    public final ArrayList<MediaItem> collectSelectedItems() {
        // Pruning first drops selections that are no longer listed, so they do not end up in the
        // result.
        pruneSelection();
        // The map is keyed by path, so an item found in several lists appears once, holding the
        // instance from the last list that contains it.
        collectSelected((List<MediaItem>) viewModel.mediaItems.getValue());
        collectSelected((List<MediaItem>) viewModel.pendingItems.getValue());
        collectSelected((List<MediaItem>) viewModel.selectedItems.getValue());
        collectSelected(adapter.getItems());
        return new ArrayList<>(selectedItemsMap.values());
    }

    /**
     * Type 0 items are skipped; a list with no other items returns false.
     */
    public final boolean isAllSelected(List<MediaItem> items) {
        int total = 0;
        int selected = 0;
        for (MediaItem item : items) {
            if (item.getType() == 0) {
                continue;
            }
            total++;
            if (isSelected(item)) {
                selected++;
            }
        }
        return total > 0 && selected == total;
    }

    /**
     * A null item or an empty path always counts as unselected.
     */
    public final boolean isSelected(MediaItem item) {
        return item != null && !TextUtils.isEmpty(item.getPath()) && selectedPaths.contains(item.getPath());
    }

    /**
     * The set and the map are updated together; type 0 items and items with no path are ignored.
     */
    public final void setItemSelected(MediaItem item, boolean selected) {
        if (item == null || item.getType() == 0 || TextUtils.isEmpty(item.getPath())) {
            return;
        }
        String path = item.getPath();
        if (selected) {
            selectedPaths.add(path);
            selectedItemsMap.put(path, item);
        } else {
            selectedPaths.remove(path);
            selectedItemsMap.remove(path);
        }
    }

    public final void pruneSelection() {
        // An empty selection also empties the map, so no stale items remain for deletion.
        if (selectedPaths.isEmpty()) {
            selectedItemsMap.clear();
            return;
        }
        LinkedHashSet<String> availablePaths = new LinkedHashSet<>();
        collectPaths((List<MediaItem>) viewModel.mediaItems.getValue(), availablePaths);
        collectPaths((List<MediaItem>) viewModel.pendingItems.getValue(), availablePaths);
        collectPaths((List<MediaItem>) viewModel.selectedItems.getValue(), availablePaths);
        collectPaths(adapter.getItems(), availablePaths);
        // When all four lists are null or empty, the selection is kept unchanged rather than
        // wiped.
        if (availablePaths.isEmpty()) {
            return;
        }
        // 只保留仍出现在当前列表中的选择。
        selectedPaths.removeIf(path -> !availablePaths.contains(path));
        // The map is then trimmed to the paths that survived, keeping both structures in step.
        selectedItemsMap.keySet().removeIf(path -> !selectedPaths.contains(path));
    }

    /**
     * Adds the paths of all items except type 0 and pathless ones to out; null or empty input adds
     * nothing.
     */
    public static void collectPaths(List<MediaItem> items, LinkedHashSet<String> out) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (MediaItem item : items) {
            if (item.getType() == 0 || TextUtils.isEmpty(item.getPath())) {
                continue;
            }
            out.add(item.getPath());
        }
    }

    public final void collectSelected(List<MediaItem> list) {
        // Returns at once when nothing is selected, so the map only gains items whose paths are in
        // selectedPaths.
        if (list == null || list.isEmpty() || selectedPaths.isEmpty()) {
            return;
        }
        for (MediaItem item : list) {
            if (item.getType() == 0 || TextUtils.isEmpty(item.getPath())) {
                continue;
            }
            if (selectedPaths.contains(item.getPath())) {
                selectedItemsMap.put(item.getPath(), item);
            }
        }
    }

}
