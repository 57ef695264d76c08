/*
 * Shows a floating card for importing media from a connected device. It turns each media snapshot
 * into one display state and drives animation views and timers from that state. render is the
 * entry point: it works out the state from the stream scope and the stage, then pushes texts and
 * progress into the bound MediaDownloadState. It restarts animations and the dot and download
 * timers only when the state changes. resetDownloadAnimations, stopDotTimer and
 * onDetachedFromWindow dispose the timers and restore the idle visuals. showAudioNoticeOrRun puts
 * a single notice dialog in front of a download, or runs the download directly.
 */
package com.dravelio.glasses.home.media.ui.widget;

import app.ai.history.DismissListener;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import app.binding.BleSessionHolder;

import app.firmware.ota.OtaDialog;

import app.databinding.MediaDownloadBinding;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.bluetooth.BtConnectionRegistry;
import app.prefs2.PrefsHolder;
import app.log.AppLog;
import app.observable.ObservableValue;
import app.base.activity.ActivityViewModel;
import app.binding3.DataBindingUtil;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.home.media.MediaFeatureState;

import mediadownload.DownloadState;
import mediadownload.NoticeClickListener;
import mediadownload.OnMediaImportClickListener;
import mediadownload.TimerTickListener;

import app.format.LogFormatter;
import app.text.StringUtils;
import app.util3.AlertDialogBuilder;
import enums.ActionKind;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * 媒体下载悬浮状态视图。
 * <p>
 * 负责渲染设备媒体扫描 / 下载 / 成功 / 失败等悬浮提示。
 * <p>
 * 它只依赖当前 stage 与媒体快照生成 UI 状态, 不维护独立媒体缓存。
 */
public class MediaDownloadView extends FrameLayout {

    // -- 常量 --

    private static final String TAG = "MediaDownloadView";
    /**
     * Preference flag read in showAudioNoticeOrRun; when true the notice is skipped and the
     * download runs at once.
     */
    private static final String KEY_AUDIO_NOTICE_DISABLED = "bk_import_audio_notice_disabled";
    /**
     * 连接中文案末尾循环显示的点号帧。
     */
    public static final String[] DOT_FRAMES = new String[]{"", ".", "..", "..."};

    // -- View 引用 --
    public final MediaDownloadBinding binding;
    public final MediaDownloadState state = new MediaDownloadState();

    // -- 状态字段 --
    public OnMediaImportClickListener importListener;
    /**
     * Starts empty, and a built render key always contains commas, so the first render always
     * logs.
     */
    public String lastRenderKey = "";
    /**
     * Copy of the last snapshot's total, kept for the count strings and the progress label.
     */
    public int totalCount = 0;
    /**
     * The notice dialog currently owned by this view, or null; its presence and isShowing stop a
     * second dialog from opening.
     */
    public OtaDialog noticeDialog;
    public Disposable dotTimer;
    public Disposable downloadTimer;

    // -- 构造与生命周期 --

    public MediaDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this FrameLayout and attaches to it, so the layout's child views become
        // the card's content.
        binding = (MediaDownloadBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.media_download_2, this, true);
        binding.setListener(state);
        binding.setState(new MediaDownloadClickListener(this));
        resetLabels();
        // Hidden until a render produces a non-IDLE state.
        setVisibility(GONE);
    }

    // -- 公开方法 --

    /**
     * 设置单项导入监听。
     *
     * @param listener 监听器
     */
    public void setOnMediaImportClickListener(OnMediaImportClickListener listener) {
        this.importListener = listener;
    }

    // -- 渲染 --

    public final void render(MediaFeatureState mediaState, int activeStreamType) {
        // Stored first because showAudioNoticeOrRun reads this value to decide whether to show the
        // notice.
        state.connectionState.set(mediaState.connected);

        // 媒体流类型不等于当前活跃则不渲染直接隐藏
        boolean visible = mediaState.isScopeActive(activeStreamType);

        // If the scope is inactive the state is forced to IDLE, whatever the stage, so the card
        // hides.
        DownloadState downloadState;
        if (!visible) {
            // 隐藏
            downloadState = DownloadState.IDLE;
        } else {
            // 根据stage更新ui状态
            switch (ActionKind.resolvePhase(mediaState.stage)) {
                // Phase numbers map to states: 1 FOUND, 2 CONNECT, 3 and 4 DOWNLOAD, 5 SUCCESS, 6
                // FAIL; anything else, including 0, gives IDLE.
                case 2:
                    downloadState = DownloadState.CONNECT;
                    break;
                case 3:
                case 4:
                    downloadState = DownloadState.DOWNLOAD;
                    break;
                case 5:
                    downloadState = DownloadState.SUCCESS;
                    break;
                case 6:
                    downloadState = DownloadState.FAIL;
                    break;
                case 1:
                    downloadState = DownloadState.FOUND;
                    break;
                default:
                    downloadState = DownloadState.IDLE;
                    break;
            }
        }

        // Compared before the new state is set at the set call below, so a repeated render with
        // the same state skips the animation restart at the end.
        boolean stateChanged = state.downloadState.mValue != downloadState;

        // Key of every logged field plus the derived state; logging happens only when it differs,
        // so identical snapshots arriving repeatedly do not flood the log.
        String renderKey = MiscHelpers.mediaScopeName(activeStreamType) + ","
                + MiscHelpers.mediaImportStageName(mediaState.stage) + ","
                + mediaState.connected + "," + mediaState.mediaPresent + "," + mediaState.audioPresent + ","
                + mediaState.totalCount + "," + mediaState.label + "," + downloadState;
        if (!renderKey.equals(lastRenderKey)) {
            lastRenderKey = renderKey;
            // The last argument is whether the card will be visible, i.e. the state is not IDLE.
            LogFormatter.logWithFlag(TAG,
                    new StringBuilder("event=render,scope=").append(MiscHelpers.mediaScopeName(activeStreamType))
                            .append(",stage=").append(MiscHelpers.mediaImportStageName(mediaState.stage))
                            .append(",connected=").append(mediaState.connected)
                            .append(",media=").append(mediaState.mediaPresent)
                            .append(",audio=").append(mediaState.audioPresent)
                            .append(",total=").append(mediaState.totalCount)
                            .append(",target=").append(downloadState)
                            .append(",visible="),
                    downloadState != DownloadState.IDLE);
        }

        state.downloadState.set(downloadState);
        totalCount = mediaState.totalCount;
        state.titleText.set(getContext().getString(R.string.media_download_count, totalCount));
        state.detailText.set(getContext().getString(R.string.media_download_count, totalCount));
        state.hintText.set(getContext().getString(R.string.media_download_hint, totalCount));

        // Progress is meaningful only while downloading; every other state shows 0 against the
        // fixed maximum of 100.
        int progressValue = downloadState == DownloadState.DOWNLOAD ? mediaState.progressPercent : 0;
        state.progressValue.set(progressValue);
        // For example doneCount 3 and totalCount 10 give "3/10"; outside DOWNLOAD the label is
        // empty.
        String progressLabel = downloadState == DownloadState.DOWNLOAD
                ? String.format("%d/%d", mediaState.doneCount, totalCount)
                : "";
        state.progressLabel.set(progressLabel);
        // Tests the raw stage, not the resolved phase, so the speed appears only when the stage
        // value itself is 4.
        String speedLabel = mediaState.stage == 4
                ? String.format("%d KB/s", mediaState.speedKb)
                : "";
        state.speedLabel.set(speedLabel);

        // Visibility is applied on every render, even when the state has not changed.
        setVisibility(downloadState == DownloadState.IDLE ? GONE : VISIBLE);

        // Everything below restarts animations and timers, so it runs only on a state transition.
        if (!stateChanged) {
            return;
        }

        // Clears whatever the previous state started before the new state's visuals begin; states
        // other than CONNECT and DOWNLOAD end here with the idle visuals and static labels.
        resetDownloadAnimations();
        stopDotTimer();

        if (downloadState == DownloadState.CONNECT) {
            resetDownloadAnimations();
            binding.badgeView.setVisibility(INVISIBLE);
            binding.loopAnim.setVisibility(VISIBLE);
            binding.loopAnim.playAnimation();
            startDotTimer();
        } else if (downloadState == DownloadState.DOWNLOAD) {
            resetDownloadAnimations();
            binding.thumbView.setVisibility(INVISIBLE);
            binding.startAnim.setVisibility(VISIBLE);
            binding.startAnim.playAnimation();
            // Any earlier download timer is disposed so two tickers never run at once.
            if (downloadTimer != null && !downloadTimer.isDisposed()) {
                downloadTimer.dispose();
            }
            downloadTimer = null;
            binding.subtitleText.setText(R.string.media_download_preparing);
            // First tick comes after 3 seconds and then every 3 seconds; ticks are counted on the
            // io scheduler but delivered on the main thread so the listener can touch views.
            downloadTimer = Observable.interval(3L, 3L, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TimerTickListener(this, 1));
            startDotTimer();
        }
    }

    /**
     * 需要时展示导入音频提示弹窗，否则直接执行下载。
     */
    public static void showAudioNoticeOrRun(MediaDownloadView view, Runnable startDownload) {
        // Runs the download directly when the device is not connected (a null value counts as not
        // connected), when isBkDevice is false, or when the user turned the notice off.
        if (!Boolean.TRUE.equals(view.state.connectionState.mValue)
                || !BtConnectionRegistry.manager.isBkDevice()
                || PrefsHolder.prefs.preferences.getBoolean(KEY_AUDIO_NOTICE_DISABLED, false)) {
            startDownload.run();
            return;
        }
        Dialog currentDialog = view.noticeDialog;
        // A call while the notice is already showing is dropped; that call's startDownload never
        // runs.
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("\u2022 ")
                .append(view.getContext().getString(R.string.media_download_notice_keep_close))
                .append("\n")
                .append("\u2022 ")
                .append(view.getContext().getString(R.string.media_download_notice_wifi));
        AlertDialogBuilder builder = new AlertDialogBuilder(view.getContext());
        builder.title = view.getContext().getString(R.string.media_download_notice_title);
        builder.cancelable = true;
        builder.message = messageBuilder.toString();
        builder.canceledOnTouchOutside = true;
        builder.setPositiveButton(R.string.media_download_start, new NoticeClickListener(view, startDownload, 0));
        builder.setNegativeButton(R.string.media_download_later, new NoticeClickListener(view, startDownload, 1));
        // The dialog is made non-cancelable after building, so the back key and outside touches do
        // not close it and the user must pick a button.
        OtaDialog dialog = new OtaDialog(builder);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageView = dialog.findViewById(R.id.txtLeft);
        if (messageView != null) {
            messageView.setGravity(android.view.Gravity.START);
        }

        dialog.setOnDismissListener(new DismissListener(view, dialog, 2));
        // Stored before show so the guard above already sees it if show triggers another call.
        view.noticeDialog = dialog;
        try {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setDimAmount(0.8f);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            AppLog.logDebug(TAG, "event=bk_import_audio_notice_shown");
        } catch (WindowManager.BadTokenException exception) {
            view.noticeDialog = null;
            AppLog.logErrorWithThrowable(TAG, "event=bk_import_audio_notice_show_failed", exception);
            startDownload.run();
        }
    }

    public final void startDotTimer() {
        stopDotTimer();

        // Minimum widths are measured with the longest frame, three dots, so the text does not
        // change width while the dots cycle.
        String longTitle = buildStatusText(R.string.media_download_percent, "...");
        binding.percentText.setMinWidth((int) Math.ceil(binding.percentText.getPaint().measureText(longTitle)));

        String longSubtitle = buildStatusText(R.string.media_download_importing, "...");
        binding.titleText.setMinWidth((int) Math.ceil(binding.titleText.getPaint().measureText(longSubtitle)));

        // Draws frame 0 at once, because the interval's first tick arrives only after 500 ms.
        showDots(0);
        dotTimer = Observable.interval(500L, 500L, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TimerTickListener(this, 0));
    }

    /**
     * Returns both animation views to frame 0 and hidden, and shows the static badge and thumbnail
     * they cover. It also stops the download timer, since that timer only belongs to the DOWNLOAD
     * visuals.
     */
    public final void resetDownloadAnimations() {
        binding.loopAnim.cancelAnimation();
        binding.loopAnim.setProgress(0f);
        binding.loopAnim.setVisibility(GONE);
        binding.badgeView.setVisibility(VISIBLE);
        binding.startAnim.cancelAnimation();
        binding.startAnim.setProgress(0f);
        binding.startAnim.setVisibility(GONE);
        binding.thumbView.setVisibility(VISIBLE);
        if (downloadTimer != null && !downloadTimer.isDisposed()) {
            downloadTimer.dispose();
        }
        downloadTimer = null;
    }

    /**
     * Also undoes startDotTimer's minimum widths and puts back the plain template labels, so no
     * dot frame is left on screen.
     */
    public final void stopDotTimer() {
        if (dotTimer != null && !dotTimer.isDisposed()) {
            dotTimer.dispose();
        }
        dotTimer = null;
        binding.percentText.setMinWidth(0);
        binding.titleText.setMinWidth(0);
        resetLabels();
    }

    public final void resetLabels() {
        binding.percentText.setText(getContext().getString(R.string.media_download_percent));
        binding.titleText.setText(getContext().getString(R.string.media_download_importing));
    }

    /**
     * index must be 0 to 3, the bounds of DOT_FRAMES.
     */
    public final void showDots(int index) {
        String dots = DOT_FRAMES[index];
        binding.percentText.setText(buildStatusText(R.string.media_download_percent, dots));
        binding.titleText.setText(buildStatusText(R.string.media_download_importing, dots));
    }

    public final String buildStatusText(int template, String dots) {
        // A trailing ellipsis in the resource is removed first, either three periods or the single
        // ellipsis character, so the animated dots replace it rather than follow it.
        String text = getContext().getString(template).trim();
        if (text.endsWith("...")) {
            text = LogFormatter.dropLast(3, 0, text);
        } else if (text.endsWith("…")) {
            text = LogFormatter.dropLast(1, 0, text);
        }
        return StringUtils.fillPlaceholder(text, dots);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (noticeDialog != null) {
            // The dismiss listener is removed before dismissing, so a close caused by detaching
            // does not trigger it.
            noticeDialog.setOnDismissListener(null);
            if (noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
            noticeDialog = null;
        }
        // Stops timers whose ticks would otherwise keep updating a detached view.
        resetDownloadAnimations();
        stopDotTimer();
    }

    /**
     * 悬浮状态视图专用的 ViewModel，只承接 UI 文案和状态，不持有媒体缓存。
     */
    public static class MediaDownloadState extends ActivityViewModel {
        /**
         * 当前是否已连接设备。
         */
        public final ObservableValue connectionState;
        /**
         * Holds a DownloadState and starts at IDLE; render compares against its current value to
         * detect transitions.
         */
        public final ObservableValue downloadState;

        /**
         * 主文案。
         */
        public final ObservableValue titleText;

        public final ObservableValue detailText;

        /**
         * Fixed at 100, so progressValue is read as a percentage.
         */
        public final ObservableValue progressMax;

        public final ObservableValue progressValue;

        public final ObservableValue visibleFlag;
        /**
         * 提示文案。
         */
        public final ObservableValue hintText;
        /**
         * 进度 label。
         */
        public final ObservableValue progressLabel;
        /**
         * 速度 label。
         */
        public final ObservableValue speedLabel;

        public MediaDownloadState() {
            // Seeded from the live BLE session so the value is correct before the first render
            // overwrites it.
            this.connectionState = new ObservableValue(BleSessionHolder.manager.getConnectionState());
            this.downloadState = new ObservableValue(DownloadState.IDLE);
            this.titleText = new ObservableValue("");
            this.detailText = new ObservableValue("");
            this.progressMax = new ObservableValue(100);
            this.progressValue = new ObservableValue(0);
            this.progressLabel = new ObservableValue("");
            this.speedLabel = new ObservableValue("");
            this.visibleFlag = new ObservableValue(false);
            this.hintText = new ObservableValue("");
        }


    }

}
