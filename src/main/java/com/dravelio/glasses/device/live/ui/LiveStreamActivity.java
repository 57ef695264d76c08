/*
 * Shows a running live stream with its viewer URL and elapsed time. The URL is the runtime base
 * URL joined to the "live_url" extra. The streaming flag is seeded from the headset connection's
 * live data, then kept current by observers on that live data and on the live session status. A
 * one-second ticker runs on a main-looper Handler only between onStart and onStop, or until
 * onDestroy.
 */
package com.dravelio.glasses.device.live.ui;

import app.binding.BleSessionHolder;
import app.binding.AuthClock;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import livemodel.LiveModel;

import app.livestream.LiveStreamObserver;

import guide.BackPressCallback;

import live.LiveSession;

import app.task.AiRuntime;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import app.observable.ObservableValue;

import gyroconfig.ConfigSyncHelper;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public class LiveStreamActivity extends LoaderBaseActivity {
    public static class StreamViewModel extends ActivityViewModel {
        // 停止标志
        public final ObservableValue stopped = new ObservableValue(false);
        // 头显是否已经在 PUSHING
        public final ObservableValue streaming = new ObservableValue(false);
        // URL
        public final ObservableValue url = new ObservableValue("");
        // 直播时长
        public final ObservableValue duration = new ObservableValue("00:00:00");
    }

    /**
     * The main looper keeps the ticker on the UI thread, where it updates view-model values.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public StreamViewModel viewModel;
    public LiveModel streamModel;
    // 秒数
    public int elapsedSeconds = 0;
    // 时间戳
    public final long startTime = System.currentTimeMillis();

    public final DurationTicker timerTask = new DurationTicker(this);

    @Override
    public final void onPreCreate() {
        ConfigSyncHelper scope = this.taskQueue;
        this.viewModel = scope.getViewModel(this, StreamViewModel.class);
        this.streamModel = scope.getViewModel(this, LiveModel.class);
        this.getLifecycle().addObserver(this.streamModel);
    }

    @Override
    public final void onSetupContent() {
        String url = getIntent().getStringExtra("live_url");
        // With no extra, url keeps its empty default.
        if (url != null) {
            String hostUrl = AiRuntime.controller.config.getBaseUrl();

            // Only one of the two joining slashes is dropped: a base ending in "/" and a path "/a"
            // join as base + "a".
            if (hostUrl.endsWith("/") && url.startsWith("/")) {
                url = url.substring(1);
            }

            this.viewModel.url.set(hostUrl + url);
        }

        // 返回键
        this.getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(true, 4));

        AuthClock connection = BleSessionHolder.manager;
        // A null or false live value leaves streaming false.
        this.viewModel.streaming.set(Boolean.TRUE.equals(connection.liveData.getValue()));

        // 观察头显的投屏状态
        connection.liveData.observe(this, new LiveStreamObserver(this, 0));

        // 观察视频流状态
        LiveSession.instance.status.observe(this, new LiveStreamObserver(this, 1));
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.live_stream), this.viewModel);
        StreamClickHandler clickHandler = new StreamClickHandler(this);
        SparseArray params = spec.bindingParams;
        if (params.get(7) == null) {
            params.put(7, clickHandler);
        }
        return spec;
    }

    @Override
    public final void onDestroy() {
        // The pending tick is removed before teardown so it cannot run on a destroyed activity.
        this.handler.removeCallbacks(this.timerTask);

        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Once stopped, the timer is not restarted when the screen becomes visible again.
        if (Boolean.TRUE.equals(this.viewModel.stopped.mValue)) {
            return;
        }

        // 计算经过的秒数
        this.elapsedSeconds = Math.toIntExact((System.currentTimeMillis() - this.startTime) / 1000L);
        // 启动
        this.handler.postDelayed(this.timerTask, 1000L);
    }

    @Override
    public final void onStop() {
        this.handler.removeCallbacks(this.timerTask);
        super.onStop();
    }
}
