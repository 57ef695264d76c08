/*
 * Runs one small deferred action chosen by an integer kind, casting the untyped target and payload
 * to whatever types that case expects. The actions cover Bluetooth pairing preflight timeouts and
 * recovery refresh, image enhancement routing, device log transfer callbacks, binding protobuf
 * parsing, waveform loading, inspiration image sharing, prompter line scrolling, memory loading
 * and dialog height capping. Whoever builds an instance must pair each kind with the matching
 * target and payload types, or the cast in that case throws ClassCastException. Kind 27 loads on
 * the executing thread and then posts a new instance of kind 28 to the main handler to deliver the
 * result. Any kind without its own case falls to the default branch, which treats the target as a
 * MediaProgressDialog.
 */
package app.tasks;


import app.callback.DispatchTask;



import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.BindingStateHolder;

import app.command.Command;
import app.command.Packet;


import app.bluetooth.state.BtConnectionStateStore;
import app.bluetooth.state.RecoveryAttempt;
import app.bluetooth.state.PairRequest;

import app.enhance.AwImageEnhancer;
import app.enhance.EnhanceSource;
import app.enhance.PendingSource;
import app.enhance.ImageEnhanceRouter;

import app.binding2.LogTransferTask;
import app.binding2.DeviceLogUploader;
import app.binding2.WriteOwner;
import app.binding2.LogStorageRequest;

import app.databinding.ZalvalixBaseBinding;


import app.util4.ImageBackupUtils;
import app.debug.actions.DeviceLogCallback;
import app.media.tasks.GlassFileBuilder;
import app.viewmodel.InspirationListener;
import app.log.AppLog;
import com.dravelio.glasses.R;
import preflight.ReleaseState;
import prompter.PrompterVm;
import markdown.block.BlockStartResult;
import app.text.StringUtils;
import app.device.ToastUtils;
import callback.DownloadEvent;
import listener.PlayRecordListener;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.content.FileProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.glasses.audio.recording.ui.widget.AudioWaveformView;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.callback.CRPBindingCheckCallback;
import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.media.MediaProgressDialog;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import com.dravelio.glasses.home.media.utils.EnhanceOptions;
import com.dravelio.glasses.home.media.utils.ImageInterpolationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TaskRunnable implements Runnable {
    /**
     * Second argument, cast per kind; it may be null for kind 17, which then builds a transport
     * error itself.
     */
    public final Object payload;
    /**
     * Selects the switch case in run; it is never validated, so an unmatched value silently takes
     * the default branch.
     */
    public final int kind;
    /**
     * The object the action is performed on or delivered to; for kind 16 it is the raw protobuf
     * bytes instead.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7:
                ReleaseState releaseState = (ReleaseState) this.target;
                // getClass() on a null target throws NullPointerException here, so a missing
                // ReleaseState fails before anything is logged.
                releaseState.getClass();
                String timeoutReason = (String) this.payload;
                // The timeoutMs value in this message is fixed text and is not measured by this
                // task.
                AppLog.logInfo("BtPairingPreflightHelper", "event=preflight_timeout,reason=" + timeoutReason + ",timeoutMs=3000");
                releaseState.onPreflightTimeout(timeoutReason);
                return;
            case 10:
                BtConnectionStateStore btConnectionStateStore = (BtConnectionStateStore) this.target;
                RecoveryAttempt recoveryAttempt = btConnectionStateStore.recoveryAttempt;
                RecoveryAttempt expectedAttempt = (RecoveryAttempt) this.payload;
                // Reference equality means a delayed task only acts if the store still holds the
                // very attempt it was scheduled for; once a newer attempt replaces the field,
                // stale tasks do nothing. The attempt must also be marked connected.
                if (recoveryAttempt == expectedAttempt && expectedAttempt.connected) {
                    AuthClock authClock = BleSessionHolder.clock;
                    // Refresh happens only when the auth clock is active, its session id differs
                    // from the one recorded in the attempt, and the attempt's address equals the
                    // current connection address; any failed condition returns without logging.
                    if (authClock.isActive() && authClock.getSessionId() != expectedAttempt.sessionId && TextUtils.equals(expectedAttempt.id, BtConnectionStateStore.currentAddress())) {
                        StringBuilder sb = new StringBuilder("factory reset pair recovery refresh after delayed confirmation, recoveryId=");
                        StringUtils.appendAll(sb, expectedAttempt.recoveryId, ", address=", expectedAttempt.id, ", bleSessionId=");
                        sb.append(authClock.getSessionId());
                        AppLog.logDebug("BtConnectionStateStore", sb.toString());
                        btConnectionStateStore.refresh();
                        return;
                    }
                    return;
                }
                return;
            case 11:
                BtConnectionStateStore connectionStore = (BtConnectionStateStore) this.target;
                PairRequest pairRequest = (PairRequest) this.payload;
                // The toast is shown only with no active pairing, binding available and the
                // requested address equal to the current one; every other combination returns
                // silently.
                if (connectionStore.activePairing == null) {
                    if (BindingStateHolder.isAvailable()) {
                        if (TextUtils.equals(pairRequest.address, BtConnectionStateStore.currentAddress())) {
                            ToastUtils.show(ImageBackupUtils.appContext.getApplicationContext(), R.string.device_already_connected);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 12:
                PendingSource pendingMediaFile = (PendingSource) this.target;
                ArrayList arrayList = (ArrayList) this.payload;
                String str6 = pendingMediaFile.path;
                File file = new File(str6);
                // A file whose device key no longer matches the current device is deferred rather
                // than dropped, so it can be routed later.
                if (!ImageEnhanceRouter.isCurrentDevice(pendingMediaFile.deviceKey)) {
                    ImageEnhanceRouter.deferPending(file.getAbsolutePath(), "device context changed before route");
                    return;
                }
                try {
                    // A file that exists but fails validation is deferred; a file that no longer
                    // exists is completed with a reason instead, so only the first case stays
                    // pending.
                    if (!FileUtils.isValidImage(file, true)) {
                        if (file.exists()) {
                            ImageEnhanceRouter.deferPending(file.getAbsolutePath(), "image validation deferred");
                            return;
                        } else {
                            ImageEnhanceRouter.completePending(file.getAbsolutePath(), "image unavailable or isolated");
                            return;
                        }
                    }
                    // The plan is built even when interpolation is not required; its enabled flag
                    // is only logged here and carried in the EnhanceSource.
                    EnhanceOptions enhanceOptions = ImageInterpolationHelper.buildInterpolationPlan(file);
                    StringBuilder sb2 = new StringBuilder("interpolation plan: required=");
                    sb2.append(enhanceOptions.enabled);
                    sb2.append(", path=");
                    sb2.append(file.getAbsolutePath());
                    AppLog.logDebug("AwImageEnhanceRouter", sb2.toString());
                    String str7 = pendingMediaFile.deviceKey;
                    boolean enabled = pendingMediaFile.bkDevice;
                    // Nothing is returned; the result is appended to the list passed as payload,
                    // which is shared with whoever posted this task.
                    arrayList.add(new EnhanceSource(file, enhanceOptions, str7, enabled));
                    return;
                } catch (RuntimeException e) {
                    ImageEnhanceRouter.releaseProcessing(file.getAbsolutePath());
                    AppLog.logError("AwImageEnhanceRouter", "build interpolation plan failed: " + file.getAbsolutePath() + ", " + e.getMessage());
                    return;
                }
            case 13:
                EnhanceSource enhanceSource = (EnhanceSource) this.target;
                Context context = (Context) this.payload;
                File sourceFile = enhanceSource.file;
                // Same device check as kind 12, repeated because the device can change between
                // building the source and submitting it.
                if (!ImageEnhanceRouter.isCurrentDevice(enhanceSource.deviceId)) {
                    ImageEnhanceRouter.deferPending(sourceFile.getAbsolutePath(), "device context changed before BK route");
                    return;
                }
                AwImageEnhancer awImageEnhancer = AwImageEnhancer.INSTANCE;
                EnhanceOptions enhanceOptions2 = enhanceSource.options;
                String str8 = enhanceSource.deviceId;
                awImageEnhancer.submitEnhancement(context, sourceFile, enhanceOptions2, str8, true);
                return;
            case 14:
                // The command's response handler must be a LogStorageRequest; getClass() throws
                // early if it is null.
                LogStorageRequest responseHandler = (LogStorageRequest) ((Command) this.target).getResponseHandler();
                responseHandler.getClass();
                byte[] payload = ((Packet) this.payload).getPayload();
                DeviceLogUploader deviceLogUploader = responseHandler.payload;
                // Packet bytes are handed to a LogTransferTask on the uploader's scheduler, so
                // processing leaves this thread; the uploader's task, sequence and action are read
                // at this moment and passed in.
                deviceLogUploader.sessions.scheduler.execute(new LogTransferTask(deviceLogUploader, deviceLogUploader.task, deviceLogUploader.sequence, deviceLogUploader.action, payload, 1));
                return;
            case 15:
                CRPBindingPairingCodeCallback pairingCodeCallback = (CRPBindingPairingCodeCallback) this.target;
                byte[] pairingBytes = (byte[]) this.payload;
                try {
                    // Malformed bytes never reach onPairingCode; the callback gets onFailure(-8)
                    // instead.
                    pairingCodeCallback.onPairingCode(BindingCtrl.parseFrom(pairingBytes).getPairingCode());
                    return;
                } catch (InvalidProtocolBufferException parseError) {
                    pairingCodeCallback.onFailure(-8);
                    return;
                }
            case 16:
                byte[] checkBytes = (byte[]) this.target;
                CRPBindingCheckCallback checkCallback = (CRPBindingCheckCallback) this.payload;
                try {
                    BindingCtrl bindingCtrl = BindingCtrl.parseFrom(checkBytes);
                    // Decision order: Confirm gives checked true; Request with a pairing code
                    // present and equal to 0 reports a missing code; Request with no code gives
                    // checked false. Any other message, for example Request carrying code 1234,
                    // falls to onFailure(-8), the same code used for parse errors.
                    if (bindingCtrl.getType() == BindingCtrl.CtrlType.Confirm) {
                        checkCallback.onChecked(true);
                        return;
                    } else if (bindingCtrl.getType() == BindingCtrl.CtrlType.Request && bindingCtrl.hasPairingCode() && bindingCtrl.getPairingCode() == 0) {
                        checkCallback.onDevicePairingCodeMissing();
                        return;
                    } else if (bindingCtrl.getType() == BindingCtrl.CtrlType.Request && !bindingCtrl.hasPairingCode()) {
                        checkCallback.onChecked(false);
                        return;
                    } else {
                        checkCallback.onFailure(-8);
                        return;
                    }
                } catch (InvalidProtocolBufferException parseError) {
                    checkCallback.onFailure(-8);
                    return;
                }
            case 17:
                WriteOwner photoStreamSession = (WriteOwner) this.target;
                CRPDeviceLogResult.Error error = (CRPDeviceLogResult.Error) this.payload;
                DeviceLogCallback logCallback = photoStreamSession.callback;
                // A null error is replaced by a TRANSPORT error at the session's current stage, so
                // the callback never receives null.
                if (error == null) {
                    error = new CRPDeviceLogResult.Error(photoStreamSession.stage, CRPDeviceLogResult.Reason.TRANSPORT, null);
                }
                logCallback.onFailure(error);
                return;
            case 18:
                WriteOwner successSession = (WriteOwner) this.target;
                CRPDeviceLogResult cRPDeviceLogResult = (CRPDeviceLogResult) this.payload;
                successSession.callback.onSuccess(cRPDeviceLogResult);
                return;
            case 19:
                DeviceLogCallback waitingCallback = (DeviceLogCallback) this.target;
                CRPDeviceLogResult.Reason reason = (CRPDeviceLogResult.Reason) this.payload;
                // Kind 19 always reports the WAITING stage; only the reason comes from the
                // payload.
                CRPDeviceLogResult.Error error2 = new CRPDeviceLogResult.Error(CRPDeviceLogResult.Stage.WAITING, reason, null);
                waitingCallback.onFailure(error2);
                return;
            case 20:
                app.inspiration.InspirationClient inspirationClient = (app.inspiration.InspirationClient) this.target;
                String str9 = (String) this.payload;
                InspirationListener inspirationListener = inspirationClient.listener;
                // Polling restarts from 0 for the given id, reusing the client's own listener.
                inspirationClient.startPolling(str9, 0, inspirationListener);
                return;
            case 21:
                AudioWaveformView audioWaveformView = (AudioWaveformView) this.target;
                String str10 = (String) this.payload;
                audioWaveformView.getClass();
                try {
                    audioWaveformView.loadWaveform(str10);
                    // The follow-up is posted only after a successful load, onto the view's UI
                    // queue.
                    audioWaveformView.post(new CheckConnectedTask(audioWaveformView, 3));
                } catch (Exception loadError) {
                    Log.e("AudioWaveformView", "Error loading audio file", loadError);
                } finally {
                    // The finally block notifies the load listener whether loading succeeded or
                    // threw, as long as one is registered.
                    PlayRecordListener waveformListener = audioWaveformView.fileLoadListener;
                    if (waveformListener != null) {
                        audioWaveformView.post(new DownloadEvent(waveformListener, 0));
                    }
                }
                return;
            case 22:
                InspirationListActivity inspirationListActivity = (InspirationListActivity) this.target;
                View view = (View) this.payload;
                int listInitToken = InspirationListActivity.DEFAULT_INDEX;
                inspirationListActivity.getClass();
                int width = view.getWidth();
                int height = view.getHeight();
                // A view not yet laid out has width or height 0; then only the sizes are logged
                // and nothing is shared.
                if (width > 0 && height > 0) {
                    Bitmap bitmapCreateBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapCreateBitmap);
                    // Filling the bitmap first means transparent parts of the view come out in
                    // this colour in the PNG.
                    canvas.drawColor(Color.parseColor("#0D0C14"));
                    view.draw(canvas);
                    File externalCacheDir = inspirationListActivity.getExternalCacheDir();
                    // The fixed file name means each share overwrites the previous image in the
                    // external cache directory.
                    File shareFile = new File(externalCacheDir, "inspiration_share.png");
                    // try-with-resources closes the stream on both paths; a write failure returns
                    // before any intent is built, so a partial file is never shared.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(shareFile)) {
                        bitmapCreateBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } catch (IOException writeError) {
                        writeError.printStackTrace();
                        return;
                    }
                    // The authority is the package name plus ".fileprovider", which must match the
                    // provider declared for this app or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(inspirationListActivity, inspirationListActivity.getPackageName() + ".fileprovider", shareFile);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/png");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.setClipData(ClipData.newUri(inspirationListActivity.getContentResolver(), shareFile.getName(), uri));
                    // Together with the ClipData, it
                    // lets the chosen app read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser lets the user pick the receiving app; its title comes from a
                    // string resource.
                    inspirationListActivity.startActivity(Intent.createChooser(intent, inspirationListActivity.getString(R.string.share_image_to)));
                    return;
                } else {
                    StringBuilder sb3 = new StringBuilder("finalWidth  = ");
                    sb3.append(width);
                    sb3.append(", finalHeight = ");
                    sb3.append(height);
                    AppLog.logMessage(sb3.toString());
                    return;
                }
            case 23:
                InspirationItemInfo inspirationItemInfo2 = (InspirationItemInfo) this.payload;
                int shareInitToken = InspirationListActivity.DEFAULT_INDEX;
                InspirationListActivity inspirationListActivity2 = (InspirationListActivity) this.target;
                inspirationListActivity2.getClass();
                try {
                    FutureTarget futureTarget = Glide.with(inspirationListActivity2).asBitmap().load(inspirationItemInfo2.imageUrl).submit();
                    // get() blocks until Glide finishes loading, so this kind must be run off the
                    // main thread; the bitmap is then passed to the UI thread.
                    Bitmap bitmap = (Bitmap) futureTarget.get();
                    inspirationListActivity2.runOnUiThread(new DispatchTask(inspirationListActivity2, inspirationItemInfo2, bitmap, 6));
                    return;
                } catch (Exception loadFailure) {
                    StringBuilder sb4 = new StringBuilder("分享图片加载失败: ");
                    sb4.append(loadFailure.getMessage());
                    AppLog.logMessage(sb4.toString());
                    // Any load failure, including interruption, is logged and a follow-up task is
                    // run on the UI thread instead of sharing.
                    inspirationListActivity2.runOnUiThread(new CheckConnectedTask(inspirationListActivity2, 5));
                    return;
                }
            case 24:
                PrompterActivity prompterActivity = (PrompterActivity) this.target;
                // Without a binding there are no views to scroll, so the task does nothing.
                if (prompterActivity.binding == null) {
                    return;
                }
                PrompterVm prompterVm = prompterActivity.viewModel;
                if (prompterVm != null) {
                    int iIntValue = ((Integer) this.payload).intValue();
                    BlockStartResult blockStartResult = prompterVm.blockStart;
                    // Only acts while a replacement is active and the payload index equals the
                    // recorded newIndex; negative indexes and stale indexes are ignored.
                    if (blockStartResult.replaceActive && iIntValue >= 0 && iIntValue == blockStartResult.newIndex) {
                        GlassFileBuilder glassFileBuilder = prompterActivity.viewModel.glassFile;
                        // With no glass file, the selection is cleared with -1 instead of
                        // scrolling.
                        if (glassFileBuilder == null) {
                            prompterActivity.viewModel.selectLine(-1);
                            return;
                        }
                        int iIntValue2 = ((Integer) this.payload).intValue();
                        // An index outside the current lines also clears the selection, e.g. index
                        // 7 with 5 lines.
                        if (iIntValue2 < 0 || iIntValue2 >= ((ArrayList) glassFileBuilder.lines).size()) {
                            prompterActivity.viewModel.selectLine(-1);
                            return;
                        }
                        // If the user is scrolling or dragging, or a line is already active, the
                        // line is selected without moving the scroll position.
                        if (prompterActivity.userScrolling || prompterActivity.userDragging || prompterActivity.viewModel.activeLine >= 0) {
                            prompterActivity.viewModel.selectLine(((Integer) this.payload).intValue());
                            return;
                        }
                        // Auto-scroll is suppressed only around the manual scrollTo and selectLine
                        // below, then re-enabled.
                        prompterActivity.binding.highlightText.setAutoScrollSuppressed(true);
                        int iIntValue3 = ((Integer) this.payload).intValue();
                        ArrayList arrayList2 = (ArrayList) glassFileBuilder.lines;
                        ArrayList arrayList3 = (ArrayList) glassFileBuilder.lineOffsets;
                        int iIntValue4 = 0;
                        // Index 0 or an empty list keeps offset 0; otherwise the index is clamped
                        // to the last line, e.g. index 3 of 5 lines reads lineOffsets[3].
                        if (!arrayList2.isEmpty() && iIntValue3 > 0) {
                            iIntValue4 = ((Integer) arrayList3.get(Math.min(iIntValue3, arrayList2.size() - 1))).intValue();
                        }
                        ZalvalixBaseBinding zalvalixBaseBinding = prompterActivity.binding;
                        // A quarter of the scroll view height is passed along with the character
                        // offset, e.g. 200 for an 800-pixel view.
                        int iD = FileUtils.computeScrollY(zalvalixBaseBinding.highlightText, zalvalixBaseBinding.scrollView, iIntValue4, zalvalixBaseBinding.scrollView.getHeight() / 4);
                        prompterActivity.binding.scrollView.scrollTo(0, iD);
                        prompterActivity.viewModel.selectLine(((Integer) this.payload).intValue());
                        prompterActivity.binding.highlightText.setAutoScrollSuppressed(false);
                        return;
                    }
                    return;
                }
                return;
            case 27:
                MemoryRepository memoryRepository = (MemoryRepository) this.target;
                com.dravelio.glasses.home.ai.memory.data.ResultCallback memoryCallback = (com.dravelio.glasses.home.ai.memory.data.ResultCallback) this.payload;
                List memories = memoryRepository.load();
                // load() runs on whatever thread executes this task; its list is delivered through
                // mainHandler as a kind 28 task, so onResult runs on that handler's thread.
                MemoryRepository.mainHandler.post(new TaskRunnable(28, memoryCallback, memories));
                return;
            case 28:
                ((com.dravelio.glasses.home.ai.memory.data.ResultCallback) this.target).onResult((List) this.payload);
                return;
            default:
                MediaProgressDialog mediaDialog = (MediaProgressDialog) this.target;
                Window window = (Window) this.payload;
                // Half the screen height in pixels, e.g. 2400 gives 1200.
                int halfHeight = mediaDialog.getContext().getResources().getDisplayMetrics().heightPixels / 2;
                // Only a root layout taller than half the screen shrinks the window, to full width
                // (-1) and that half height; shorter content leaves the layout unchanged.
                if (mediaDialog.binding.rootLayout.getHeight() > halfHeight) {
                    window.setLayout(-1, halfHeight);
                    return;
                }
                return;
        }
    }
}
