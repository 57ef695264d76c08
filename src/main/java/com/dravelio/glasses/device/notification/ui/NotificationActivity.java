/*
 * Shows a list of notification items, loads them from the Notification table on a background
 * thread sorted by type, and can send the user to the system notification-listener settings.
 * onPreCreate fetches both view models and registers the permission one as a lifecycle observer;
 * uiState must be set before getLoaderConfig passes it to the layout. onSetupContent then fills
 * the UI state, attaches observers and starts the query. On resume, a selected item whose type is
 * neither 0 nor 1 is switched off while listener access is still disabled.
 */
package com.dravelio.glasses.device.notification.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.SparseArray;
import android.widget.Toast;

import app.ai.history.ObserverDispatcher;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import app.db.PooledQuery;
import app.db.dao.DbCallable;
import app.db.dao.AudioConvertCallback;

import app.delegate.ResultDispatcher;

import app.keepalive.AppUtils;

import app.listeners.BackPressedCallback;

import app.livestream.LinkSpan;

import app.log.AppLog;

import app.notification.adapter.ActivityHolder;
import app.notification.adapter.NotificationAdapter;

import app.observable.ObservableValue;

import com.dravelio.glasses.R;
import db.migrations.MigrationConstants;

import io.reactivex.rxjava3.core.Single;

import app.ui.decor.SpacingDecoration;

import app.util4.ImageBackupUtils;

import layout.LayoutSpec;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.glasses.device.notification.data.bean.NotificationItem;

import io.reactivex.rxjava3.internal.observers.BiConsumerSingleObserver;

import permission.PermissionViewModel;


import io.reactivex.rxjava3.schedulers.Schedulers;

public class NotificationActivity extends LoaderBaseActivity {
    /**
     * Boolean.FALSE unboxes to false, so this is always 0.
     */
    public static final int DEFAULT_VALUE = Boolean.FALSE ? 1 : 0;
    public NotificationUiState uiState;
    public final NotificationAdapter adapter = new NotificationAdapter();

    public PermissionViewModel notificationViewModel;

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec layoutSpec = new LayoutSpec(R.layout.notification, uiState);
        ActivityHolder activityHolder = new ActivityHolder(this);
        SparseArray variables = layoutSpec.bindingParams;
        // Bind each variable only if it is not set yet
        if (variables.get(7) == null) {
            variables.put(7, activityHolder);
        }
        if (variables.get(1) == null) {
            variables.put(1, this.adapter);
        }
        return layoutSpec;
    }

    @Override
    public final void onSetupContent() {
        AppLog.logMessage("NotificationActivity initView");
        Resources resource = ImageBackupUtils.appContext.getApplicationContext().getResources();
        // 12dp converted to pixels
        int pxValue = (int) (12.0f * resource.getDisplayMetrics().density + 0.5f);
        // With a density of 2.75, 12 × 2.75 + 0.5 = 33.5, and the cast truncates it to 33 px;
        // adding 0.5 first makes the cast round to the nearest pixel.
        uiState.itemDecoration.set(new SpacingDecoration(pxValue));
        uiState.clickListener.set(new LinkSpan(this, 2));
        notificationViewModel.permissionHelper.observe(this, new ObserverDispatcher(this, 18));

        PermissionViewModel viewModel = notificationViewModel;
        AppLog.logMessage("getNotificationList: start querying database");
        // The database instance is taken from MigrationConstants.DEFAULT_SPEC.target and cast to
        // AppDatabase.
        AudioConvertCallback notificationDao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).notificationDao();
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM Notification ORDER BY type ASC");
        // The callable runs on the RxJava IO scheduler, so the query stays off the main thread;
        // its result or error goes to the ResultDispatcher that holds the view model.
        Single source = Single.fromCallable(new DbCallable(9, notificationDao, query))
                .subscribeOn(Schedulers.io());
        ResultDispatcher listResultHandler = new ResultDispatcher(viewModel, 18);
        BiConsumerSingleObserver listObserver = new BiConsumerSingleObserver(listResultHandler);
        source.subscribe(listObserver);
        // Keeping the observer in the view model's disposables lets the pending query be disposed
        // along with the other subscriptions held there.
        viewModel.disposables.add(listObserver);

        adapter.activityHolder = new ResultDispatcher(this, 21);
        getOnBackPressedDispatcher().addCallback(new BackPressedCallback(this, 16));
    }

    public NotificationItem selectedItem;
    /**
     * Opens the notification-listener settings screen and shows a long toast built from string
     * resource i, with the app name filled in as its format argument.
     */
    public final void showPermissionHint(int i) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
        String format = String.format(getString(i), getString(R.string.app_name));
        Toast.makeText(getApplicationContext(), format, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onPreCreate() {
        this.uiState = taskQueue.getViewModel(this, NotificationUiState.class);
        this.notificationViewModel = taskQueue.getViewModel(this, PermissionViewModel.class);
        getLifecycle().addObserver(notificationViewModel);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // selectedItem stays null until something assigns it; the check runs on resume, after the
        // user may have come back from the settings screen.
        if (selectedItem != null) {
            Object obj = selectedItem.type.mValue;
            // A null type value falls back to 128, which is neither 0 nor 1, so such an item is
            // also disabled when listener access is off.
            int value = obj != null ? (Integer) obj : 128;
            if (value != 0
                    && value != 1
                    && !AppUtils.isNotificationListenerEnabled(this)) {
                selectedItem.setEnable(false);
            }
        }

    }

    /**
     * Holds the observable slots that onSetupContent fills in, and the layout receives this object
     * in getLoaderConfig.
     */
    public static class NotificationUiState extends ActivityViewModel {
        public final ObservableValue clickListener = new ObservableValue(null);
        public final ObservableValue itemDecoration = new ObservableValue(null);
    }
}
