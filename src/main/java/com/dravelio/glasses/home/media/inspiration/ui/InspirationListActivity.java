/*
 * Shows the list of inspiration generation tasks and tracks one in-progress task, whose id is kept
 * in shared preferences under "inspiration_task_id". onPreCreate obtains three view models.
 * onSetupContent seeds the list view model's isGenerating and progress from the other two,
 * attaches observers and only then requests the task list; status changes are handled by
 * InspirationListStatusObserver. queryInspirationTask polls the stored task on an IO thread, and
 * clearInspirationTask drops the stored id and resets the client after a failure or timeout. The
 * empty-state view's player is paused in onPause and restarted in onResume.
 */
package com.dravelio.glasses.home.media.inspiration.ui;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.device.ToastUtils;

import layout.LayoutSpec;

import app.firmware.ota.OtaDialog;

import app.databinding.InspirationListBinding;

import app.media.inspiration2.InspirationAdapter;

import app.media.inspiration.InspirationListObserver;

import app.media.inspiration.InspirationListRef;

import app.tasks.ActionEvent;

import androidx.activity.result.ActivityResultLauncher;

import app.device.net.TaggedHandler;

import app.ui.decor.SpacingDecoration;

import app.util3.AlertDialogBuilder;

import io.reactivex.rxjava3.internal.functions.Functions;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Observable;

import app.log.AppLog;

import app.prefs2.PrefsHolder;

import app.inspiration.InspirationClient;

import app.observable.ObservableValue;

import app.base.activity.ActivityViewModel;

import app.base.activity.LoaderBaseActivity;

import translation.dialogue.NetworkStateViewModel;


import viewmodel.InspirationTaskCallable;
import app.viewmodel.InspirationViewModel;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.PopupWindow;

import androidx.activity.result.contract.ActivityResultContracts;

import com.dravelio.glasses.home.media.inspiration.bean.InspirationResultInfo;
import com.dravelio.glasses.home.media.inspiration.ui.widget.InspirationEmptyView;

public class InspirationListActivity
    extends LoaderBaseActivity {

    public InspirationListViewModel listViewModel;

    public InspirationViewModel inspirationViewModel;

    public NetworkStateViewModel generationViewModel;

    public InspirationListBinding binding;

    /**
     * Adapter for the list; it also owns the empty-state view that onPause and onResume inspect,
     * and it is bound into the layout under key 1.
     */
    public final InspirationAdapter stateLayoutHelper = new InspirationAdapter();

    /**
     * Kept so showCreateFailureDialog can show the existing dialog again instead of building
     * another one while it is still on screen.
     */
    public OtaDialog createFailureDialog;

    /**
     * Dismissed in onResume whenever it is still showing.
     */
    public Dialog loadingDialog;

    public static final int DEFAULT_INDEX = 0;

    public PopupWindow popupWindow;

    public ActivityResultLauncher resultLauncher;

    @Override
    public final LayoutSpec getLoaderConfig() {
        // listViewModel must already be assigned by onPreCreate, or null is handed to the layout
        // spec.
        LayoutSpec loaderConfig =
            new LayoutSpec(Integer.valueOf(R.layout.inspiration_list), listViewModel);
        InspirationListRef callback = new InspirationListRef(this);
        SparseArray params = loaderConfig.bindingParams;
        // Entries are added only when the key is empty, so a value already placed under 7 or 1 is
        // kept.
        if (params.get(7) == null) {
            params.put(7, callback);
        }
        if (params.get(1) == null) {
            params.put(1, stateLayoutHelper);
        }
        return loaderConfig;
    }

    @Override
    public final void onSetupContent() {
        binding = (InspirationListBinding) loaderManager;
        // Boolean.TRUE.equals maps a null or false internet state to false, so isGenerating starts
        // as a definite boolean.
        listViewModel.isGenerating.set(Boolean.TRUE.equals(
            generationViewModel.internetState.getValue()));
        listViewModel.progress.set((Integer) inspirationViewModel.progress.getValue());

        generationViewModel.internetState
            .observe(this, new InspirationListObserver(this, 0));

        // Registered during setup because AndroidX requires result launchers to be registered
        // before the activity is started.
        resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActionEvent(this, 13));

        binding.recyclerView.addItemDecoration(new SpacingDecoration(this));

        // With the empty layout enabled, an empty task list shows the InspirationEmptyView whose
        // playback onPause and onResume manage.
        stateLayoutHelper.setEmptyView(this, R.layout.inspiration_empty);
        stateLayoutHelper.setUseEmpty(true);
        stateLayoutHelper.listener = new TaggedHandler(this, 13);

        inspirationViewModel
            .taskStatus
            .observe(this, new InspirationListObserver(this, 1));
        inspirationViewModel
            .taskList
            .observe(this, new InspirationListObserver(this, 2));
        listViewModel.status
            .addOnPropertyChangedCallback(new InspirationListStatusObserver(this));
        inspirationViewModel
            .progress
            .observe(this, new InspirationListObserver(this, 3));
        inspirationViewModel
            .taskResult
            .observe(this, new InspirationListObserver(this, 4));
        inspirationViewModel.errorState
            .observe(this, new InspirationListObserver(this, 5));

        // Requested only after every observer is attached, so the loaded list, status and progress
        // reach the observers above.
        inspirationViewModel.loadTaskList();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only a visible InspirationEmptyView with a created player is paused; a hidden view or
        // any other empty view is left alone.
        View emptyView = stateLayoutHelper.emptyView;
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            if (emptyView instanceof InspirationEmptyView) {
                InspirationEmptyView view = (InspirationEmptyView) emptyView;
                if (view.player != null) {
                    view.player
                        .setPlayWhenReady(false);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A loading dialog still open when the screen returns is closed first.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        View emptyView = stateLayoutHelper.emptyView;
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            if (emptyView instanceof InspirationEmptyView) {
                InspirationEmptyView view = (InspirationEmptyView) emptyView;
                // Playback restarts only when the view is attached to a window.
                if (view.isAttachedToWindow()) {
                    view.startPlayback();
                }
            }
        }
    }

    @Override
    public final void onPreCreate() {
        listViewModel = taskQueue.getViewModel(this, InspirationListViewModel.class);
        inspirationViewModel = taskQueue.getViewModel(this, InspirationViewModel.class);
        generationViewModel = taskQueue.getViewModel(this, NetworkStateViewModel.class);

        // The internet-state and inspiration view models receive lifecycle events; listViewModel
        // is not registered.
        getLifecycle().addObserver(generationViewModel);
        getLifecycle().addObserver(inspirationViewModel);
    }

    //region 窗体
    public static void showCreateFailureDialog(InspirationListActivity activity) {
        // If the previous dialog is still on screen, it is shown again and no new one is built.
        if (activity.createFailureDialog != null && activity.createFailureDialog.isShowing()) {
            activity.createFailureDialog.show();
            return;
        }
        AlertDialogBuilder alertDialogBuilder =
            new AlertDialogBuilder(activity);
        alertDialogBuilder.message = activity.getString(R.string.inspiration_generate_failed);
        alertDialogBuilder.singleButton = true;
        alertDialogBuilder.setPositiveButton(R.string.action_ok,
            new InspirationFailureDialogCallback(activity));
        // The dialog cannot be cancelled by back or an outside touch, so it closes only through
        // its OK button callback.
        activity.createFailureDialog = new OtaDialog(alertDialogBuilder);
        activity.createFailureDialog.setCancelable(false);
        activity.createFailureDialog.setCanceledOnTouchOutside(false);
        activity.createFailureDialog.show();
    }

    //endregion

    //region 请求
    public final void queryInspirationTask() {
        // The empty-string default means a missing id counts as no task, and the method then does
        // nothing.
        String taskId = PrefsHolder.prefs.preferences
            .getString("inspiration_task_id", "");
        AppLog.logInfoDefault("queryInspirationTask, taskId = " + taskId);
        if (!TextUtils.isEmpty(taskId)) {
            listViewModel.isLoading
                .set(true);
            // Only an explicit false aborts, so a null isGenerating falls through to the query. On
            // abort, isLoading stays true and the failure toast and status text are shown instead.
            if (Boolean.FALSE.equals(
                listViewModel.isGenerating.mValue)) {
                showTaskFailure();
                return;
            }
            InspirationTaskCallable task =
                new InspirationTaskCallable(inspirationViewModel, taskId, 1);
            // The callable runs on the IO scheduler and its result is ignored; the disposable goes
            // into the view model's disposables, so its lifetime follows that container.
            Disposable observer = Observable.fromCallable(task)
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(),
                    Functions.ERROR_CONSUMER,
                    Functions.EMPTY_ACTION);
            inspirationViewModel.disposables.add(observer);
        }
    }

    //endregion

    //region 数据操作
    public final void clearInspirationTask() {
        listViewModel.isLoading.set(false);
        AppLog.logInfoDefault("SPHelper remove inspiration task_id and progress");
        // Once the id is removed, later TIMEOUT statuses return early in
        // InspirationListStatusObserver.
        PrefsHolder.prefs.remove("inspiration_task_id");
        //重置
        InspirationClient.getInstance().reset();
    }

    public final void showTaskFailure() {
        ToastUtils.showToast(this, getString(R.string.network_error));
        listViewModel.statusText
            .set(getString(R.string.inspiration_failed_status));
        // The animation is paused together with the failure toast and status text.
        binding.animationView.pauseAnimation();
    }

    //endregion

    public static class InspirationListViewModel
        extends ActivityViewModel {

        /**
         * 状态
         */
        public final ObservableValue status =
            new ObservableValue(
                InspirationResultInfo.COMPLETED);
        /**
         * 是否正在生成中
         */
        public final ObservableValue isGenerating =
            new ObservableValue(false);

        /**
         * 是否加载中
         */
        public final ObservableValue isLoading =
            new ObservableValue(false);
        /**
         * 生成中UI的提示语
         */
        public final ObservableValue statusText =
            new ObservableValue("");

        /**
         * 列表是否为空
         */
        public final ObservableValue isEmpty =
            new ObservableValue(true);

        /**
         * Seeded from inspirationViewModel.progress in onSetupContent; starts at 0.
         */
        public final ObservableValue progress =
            new ObservableValue(0);

    }
}
