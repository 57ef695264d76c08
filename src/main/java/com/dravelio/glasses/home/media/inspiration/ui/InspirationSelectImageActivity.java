/*
 * Lets the user pick exactly four local images for an inspiration task. Local media from
 * MediaViewModel.imageItems fill a three-column grid, and the chosen items are kept in
 * selectedImages and shown in a collapsible panel list. updateConfirmState turns the selection
 * count into the confirm button state, the hint text and the panel height animation. Internet
 * state is observed as well, and a result launcher receives the outcome of activities started from
 * here.
 */
package com.dravelio.glasses.home.media.inspiration.ui;

import app.callback.MultiCallback;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import app.databinding.InspirationSelectImageBinding;

import app.media.inspiration.InspirationSelectObserver;
import app.media.inspiration.MirroredItemDecoration;
import app.media.inspiration.SelectImageActivityRef;
import app.media.inspiration.SelectImageResultCallback;

import app.media.inspiration2.InspirationSelectAdapter;
import app.media.inspiration2.MultiTypeAdapter;

import androidx.activity.result.ActivityResultLauncher;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import app.observable.ObservableValue;

import app.home.TargetAnimatorUpdater;

import app.ui.MediaSpanSizeLookup;

import app.util4.ImageBackupUtils;

import translation.dialogue.NetworkStateViewModel;

import view.BaseListAdapter;

import app.tasks.CheckConnectedTask;

import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.View;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dravelio.glasses.home.media.MediaViewModel;

import java.util.ArrayList;
import java.util.Collections;

public class InspirationSelectImageActivity extends LoaderBaseActivity {

    public InspirationSelectImageViewModel viewModel;
    public MediaViewModel imageViewModel;
    public NetworkStateViewModel taskViewModel;

    public InspirationSelectImageBinding binding;
    public InspirationSelectAdapter imageAdapter;
    public MultiTypeAdapter selectedAdapter;

    public ActivityResultLauncher resultLauncher;

    /**
     * 默认选择位置
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Mutable lists that start empty; selectedImages is passed to selectedAdapter in
     * onSetupContent.
     */
    public final ArrayList selectedImages = new ArrayList<>(Collections.emptyList());
    public final ArrayList allImages = new ArrayList<>(Collections.emptyList());

    /**
     * Expanded panel height in pixels: 100 dp converted with the display density and rounded.
     */
    public int thumbnailSize;

    /**
     * Height the panel was last animated toward; it starts at 0, which is collapsed.
     */
    public int panelHeight = 0;

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec loaderConfig = new LayoutSpec(R.layout.inspiration_select_image, 4);
        SparseArray params = loaderConfig.bindingParams;
        // viewModel goes under key 33 and the host under key 7, each only if that key is still
        // empty.
        if (params.get(33) == null) {
            params.put(33, viewModel);
        }
        SelectImageActivityRef host = new SelectImageActivityRef(this);
        if (params.get(7) == null) {
            params.put(7, host);
        }
        return loaderConfig;
    }

    @Override
    public final void onSetupContent() {
        binding = (InspirationSelectImageBinding) loaderManager;

        viewModel.hint
                .set(getString(R.string.inspiration_select_hint));
        viewModel.title
                .set(getString(R.string.inspiration_select_title,
                Integer.valueOf(4)));

        // Registered during setup because AndroidX requires result launchers to be registered
        // before the activity is started.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new SelectImageResultCallback(this)
        );

        // Three columns; the span lookup decides how many columns each item takes.
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(
                new MediaSpanSizeLookup(this, 1));
        binding.imageList
                .setLayoutManager(layoutManager);
        MirroredItemDecoration itemDecoration =
                new MirroredItemDecoration(this,
                this,
                0);
        binding.imageList.addItemDecoration(itemDecoration);
        // With no item animator, selection changes redraw items without the default change
        // animation.
        binding.imageList.setItemAnimator(null);
        imageAdapter = new InspirationSelectAdapter();
        imageAdapter.setEmptyView(this, R.layout.inspiration_select_empty);
        imageAdapter.setUseEmpty(false);
        BaseListAdapter adapter = imageAdapter;
        adapter.setStableIds(true);
        binding.imageList.setAdapter(adapter);
        MultiCallback listener =
                new MultiCallback(this, 15);
        imageAdapter.listener = listener;

        imageViewModel.imageItems
                .observe(
                        this,
                        new InspirationSelectObserver(this, 1)
                );

        selectedAdapter = new MultiTypeAdapter(0);
        selectedAdapter.submitList(selectedImages, null);
        binding.styleList
                .setAdapter(selectedAdapter);
        SelectImageResultCallback callback =
                new SelectImageResultCallback(this);
        selectedAdapter.host = callback;

        float f = ImageBackupUtils
                .appContext
                .getApplicationContext()
                .getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 262.5 + 0.5
        // = 263.0 gives 263.
        thumbnailSize = (int) (100.0f * f + 0.5f);

        taskViewModel.internetState
                .observe(this, new InspirationSelectObserver(this, 0));

        // Cached media are restored first, then a local scan runs; results arrive through the
        // imageItems observer.
        imageViewModel.restoreFromCacheIfAvailable();
        imageViewModel.scanLocalMedia(false);
    }


    //region 数据操作
    /**
     * 更新确认按钮状态与提示文字
     */
    public final void updateConfirmState() {
        final int selectedCount = selectedImages.size();

        // Confirm is enabled only at exactly four selections; fewer or more keep it disabled.
        viewModel.isConfirmEnabled
                .set(selectedCount == 4);

        // With items selected the count is appended, so two selections give the hint followed by
        // "(2/4)"; with none, the plain hint is shown.
        viewModel.hint
                .set(selectedImages.isEmpty() ?
                        getString(R.string.inspiration_select_hint) :
                        getString(R.string.inspiration_select_hint)
                                + String.format("(%d/%d)",
                                selectedCount,
                                4
                        ));

        // Emptying the selection collapses the panel from thumbnailSize to 0 and posts a task 300
        // ms later, matching the animation length. Any selection makes the list visible before
        // expanding it.
        if (selectedImages.isEmpty()) {
            //隐藏
            animatePanelHeight(thumbnailSize, 0);
            binding.styleList.postDelayed(
                    new CheckConnectedTask(this, 6),
                    300L);
        } else {
            binding.styleList.setVisibility(View.VISIBLE);
            animatePanelHeight(0, thumbnailSize);
        }
    }

    /**
     * 动画展示 style list
     */
    public final void animatePanelHeight(int startHeight, int endHeight) {
        // panelHeight holds the last target, so repeated calls toward the same height start no new
        // animation; a second selection while the panel is already expanded does nothing here.
        if (panelHeight == endHeight) {
            return;
        }

        ValueAnimator animator =
                ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(300L);
        TargetAnimatorUpdater updater =
                new TargetAnimatorUpdater(this, 4);
        animator.addUpdateListener(updater);
        animator.start();

        // The target is recorded as soon as the animation starts, not when it ends.
        panelHeight = endHeight;
    }
    //endregion

    //region viewmodel
    @Override
    public final void onPreCreate() {
        // taskViewModel and imageViewModel receive lifecycle events; viewModel is not registered.
        viewModel =
                taskQueue.getViewModel(this,
                        InspirationSelectImageViewModel.class);
        taskViewModel =
                taskQueue.getViewModel(this,
                        NetworkStateViewModel.class);
        imageViewModel =
                taskQueue.getViewModel(this,
                        MediaViewModel.class);

        getLifecycle().addObserver(taskViewModel);
        getLifecycle().addObserver(imageViewModel);
    }

    public static class InspirationSelectImageViewModel
            extends ActivityViewModel {

        public final ObservableValue title =
                new ObservableValue("");
        public final ObservableValue hint =
                new ObservableValue("");
        public final ObservableValue isConfirmEnabled =
                new ObservableValue(false);

    }
    //endregion
}
