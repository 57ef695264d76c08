/*
 * Starts a live session after the glasses have been put on Wi-Fi. onPreCreate obtains a screen
 * view model and a live model and registers the live model as a lifecycle observer. onSetupContent
 * reads the "wifi_connect_fail" extra and calls startLive2 only when it is false. startLive2 first
 * lets a shared status manager take over. Otherwise it marks liveStarted and calls the startLive
 * endpoint with the default language code, handing the result to handlers on the live model
 * together with the SSID and password extras. onDestroy stops the live session only when a start
 * went ahead and the leaving flag is not set.
 */
package com.dravelio.glasses.device.live.ui;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import android.util.SparseArray;

import app.web.ObjectWrapper;
import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import app.bluetooth.BtConnectionRegistry;

import com.dravelio.glasses.device.live.api.LiveApi;

import app.session.CalroNexManager;

import functional.ModelConsumer;

import app.callback.DeviceCallbacks;

import app.bridge.MultiTaskHandler;

import layout.LayoutSpec;

import livemodel.LiveModel;

import app.livestream.LiveConnectHolder;
import app.livestream.LiveConnectObserver;
import app.livestream.LiveConnectTask;



import app.observable.ObservableValue;

import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;

import app.task.AiRuntime;

import app.keepalive.LanguageHelper;

import gyroconfig.ConfigSyncHelper;

import java.util.ArrayList;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import java.util.concurrent.atomic.AtomicLong;

public class LiveConnectActivity extends LoaderBaseActivity {

    /**
     * connectFailed starts from the intent extra and is cleared once startLive2 has sent its
     * request.
     */
    public static class ConnectViewModel extends ActivityViewModel {
        public final ObservableValue connectFailed = new ObservableValue(false);
    }

    public ConnectViewModel viewModel;
    public LiveModel liveModel;
    public boolean leaving = false;
    public boolean liveStarted = false;

    @Override
    public final void onPreCreate() {
        ConfigSyncHelper scope = this.taskQueue;
        this.viewModel = scope.getViewModel(this, ConnectViewModel.class);
        this.liveModel = scope.getViewModel(this, LiveModel.class);
        // Registering the live model lets it follow this activity's lifecycle events.
        this.getLifecycle().addObserver(this.liveModel);
    }

    @Override
    public final void onSetupContent() {
        boolean connectFailed = this.getIntent().getBooleanExtra("wifi_connect_fail", false);
        this.viewModel.connectFailed.set(connectFailed);

        // 连接状态变化
        this.liveModel.connectState.observe(this, new LiveConnectObserver(this, 0));
        this.liveModel.startState.observe(this, new LiveConnectObserver(this, 1));

        // Boolean.FALSE.equals also skips the start when the value is null. A missing extra reads
        // as false, so the start runs; an extra of true leaves the screen in its failed state.
        if (Boolean.FALSE.equals(this.viewModel.connectFailed.mValue)) {
            this.startLive2();
        }
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.live_connect), this.viewModel);
        LiveConnectHolder holder = new LiveConnectHolder(this);
        SparseArray params = spec.bindingParams;
        // Slot 7 is filled only when empty, so a holder already placed in the spec is kept.
        if (params.get(7) == null) {
            params.put(7, holder);
        }
        return spec;
    }

    // 开始直播
    public final void startLive2() {
        CalroNexManager conflictManager = ServiceHolder.sharedManager;
        AtomicLong idCounter = ValidationJob.nextId;
        DeviceCallbacks options = new DeviceCallbacks("LiveConnectActivity", 9);
        options.pending = new LiveConnectTask(this, 0);
        options.source = new LiveConnectTask(this, 1);
        // When the status manager handles the request it returns true, and the method ends before
        // liveStarted is set, so onDestroy will not call stopLive.
        if (conflictManager.tryHandleLocalStatus(this, this, new ValidationJob(options))) {
            return;
        }

        String ssid = this.getIntent().getStringExtra("wifi_ssid");
        String password = this.getIntent().getStringExtra("wifi_password");
        // The flag is set before the request is sent, so leaving the screen while the request is
        // pending or after it failed still stops the live session.
        this.liveStarted = true;
        LiveModel model = this.liveModel;
        String language = LanguageHelper.getDefaultLanguageCode();
        app.format.LogFormatter.logValue("startLive: language=", language);
        CompositeDisposable disposables = model.disposables;
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.callFactory(new ObjectWrapper(false));
        // The client is rebuilt on each call, with the base URL read from the runtime config at
        // that moment.
        builder.baseUrl(AiRuntime.controller.config.getBaseUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        RxJava3CallAdapterFactory callAdapterFactory = RxJava3CallAdapterFactory.create();
        builder.addCallAdapterFactory(callAdapterFactory);
        // The call runs on the IO scheduler and its result is delivered on the main thread, where
        // the handlers touch the live model.
        Observable request = builder.build().create(LiveApi.class).startLive(null, language).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        MultiTaskHandler onNext = new MultiTaskHandler(model, ssid, password, 11);
        ModelConsumer onError = new ModelConsumer(model, 12);
        Action onComplete = Functions.EMPTY_ACTION;
        // The final argument is the onSubscribe consumer, left empty; completion is ignored as
        // well.
        LambdaObserver observer = new LambdaObserver(onNext, onError, onComplete, Functions.emptyConsumer());
        request.subscribe(observer);
        // The subscription is held in the live model's disposables rather than by the activity.
        disposables.add(observer);
        // Clearing the flag after subscribing switches a screen opened in the failed state back to
        // the normal view on retry.
        this.viewModel.connectFailed.set(Boolean.FALSE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (this.liveStarted && !this.leaving) {
            BtConnectionRegistry.manager.stopLive();
        }
    }
}
