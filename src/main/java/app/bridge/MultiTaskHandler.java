/*
 * Bundles several unrelated callbacks into one object that holds three captured values and an
 * integer selector. Each interface method casts those values to the types its body expects, so a
 * handler built for one role must only be invoked through that role's method. handleFiles and
 * accept switch on kind, while call, onApplyWindowInsets, onHandle and then ignore it. File
 * batches go to a media or home view model for scanning or gallery publishing. Errors and timeouts
 * from gallery, live-start and bond flows are logged and reported back, reminder timestamps are
 * validated before reaching the glasses controller, and a Task outcome is forwarded to a
 * TaskCompletionSource.
 */
package app.bridge;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;





import io.reactivex.rxjava3.exceptions.Exceptions;



import app.bluetooth.AiModule;
import app.bluetooth.Callable2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.view.ViewGroup;


import app.log.AppLog;

import app.translation.config.BindingStatus;

import app.bridge2.BluetoothBondManager;

import device.BondCleanup;
import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;
import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.StaLiveMode;
import com.dravelio.glasses.conn.protos.StaLiveState;
import com.dravelio.glasses.device.live.data.bean.LiveStartInfo;
import com.dravelio.glasses.home.media.MediaImportTask;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.ScanResultConsumer;
import com.dravelio.glasses.home.media.stabilize.GalleryRecoveryCallback;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMapping;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;

import log.Logger;


import app.home.HomeViewModel;
import app.home.MediaCleanupTask;
import app.home.MediaRefreshConsumer;

import livemodel.LiveModel;
import live.StartLiveCallback;

import app.format.LogFormatter;

import app.background.MediaBatchProcessor;

import packet.PacketBuilder;

import app.ble.queue.CommandPriority;

import app.reminder.ReminderSyncCallback;

import app.glasses.command.CommandSender;

import app.binding.BleSessionHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;


import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

/**
 * Implements five callback interfaces at once; nothing ties a method to a kind, so a wrong kind or
 * wrongly typed captured value surfaces as a ClassCastException when the callback fires, not at
 * construction.
 */
public final class MultiTaskHandler implements Continuation, app.func.Callback, Callable2, OnApplyWindowInsetsListener, BaseCallbackHelper.ICallbackHandler {
    // Selects which callback body runs for the captured objects.
    public final int kind;
    /**
     * Main captured object; its type depends on the role, e.g. a MediaBatchProcessor for file
     * batches, a String source path for kind 13, or the View to resize for insets.
     */
    public final Object owner;
    /**
     * Second captured value; for kind 2 it holds the AtomicBoolean passed as handled, not the
     * device.
     */
    public final Object ref;
    /**
     * Third captured value; for kind 2 it holds the BluetoothDevice.
     */
    public final Object extra;

    /**
     * Fixes kind at 2, the bond-removal timeout branch of accept; the device goes into extra and
     * the flag into ref, matching the casts in that branch.
     */
    public MultiTaskHandler(final BindingStatus owner, final BluetoothDevice device, final AtomicBoolean handled) {
        this.kind = 2;
        this.owner = owner;
        this.extra = device;
        this.ref = handled;
    }

    /**
     * Callers must pair kind with values whose runtime types match the casts in the branch that
     * kind selects; nothing is checked here.
     */
    public MultiTaskHandler(final Object owner, final Object ref, final Object extra, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.ref = ref;
        this.extra = extra;
    }

    /**
     * Every kind other than 10 falls into the media view model branch, so any other kind value
     * reaching here still casts owner to MediaBatchProcessor.
     */
    public void handleFiles(final List list) {
        final Object ref = this.ref;
        final Object extra = this.extra;
        final Object owner = this.owner;
        switch (this.kind) {
            default: {
                final MediaBatchProcessor mediaBatchProcessor = (MediaBatchProcessor)owner;
                // The array is built once and shared by the scan, the import task and the result
                // consumer, so all three see the same files.
                final File[] array = (File[])list.toArray(new File[0]);
                final int length = array.length;
                final AtomicReference atomicReference = (AtomicReference)extra;
                final MediaViewModel mediaViewModel = (MediaViewModel)mediaBatchProcessor.target;
                // An empty batch skips scanning and only removes the paths still held in the
                // shared reference from the view model.
                if (length > 0) {
                    final Completable scan = MediaViewModel.scanFiles(mediaViewModel, array);
                    final Scheduler scheduler = AndroidSchedulers.mainThread();
                    final MediaImportTask importTask = new MediaImportTask(mediaBatchProcessor, list, (PendingMediaFile)ref, array, atomicReference, 1);
                    final ScanResultConsumer resultConsumer = new ScanResultConsumer(mediaBatchProcessor, atomicReference, array, 1);
                    // The observer runs importTask when the scan completes and resultConsumer when
                    // it errors.
                    final CallbackCompletableObserver observer = new CallbackCompletableObserver(resultConsumer, importTask);
                    try {
                        // The scan outcome is observed on the main thread, so MediaImportTask and
                        // ScanResultConsumer run there.
                        scan.observeOn(scheduler).subscribe(observer);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        // Fatal errors are rethrown as they are; any other failure goes to the
                        // global RxJava error hook before being wrapped and rethrown.
                        Exceptions.throwIfFatal(e);
                        io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(e);
                        // Subscription failures are surfaced as an unchecked exception carrying the cause.
                        final NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                        npe.initCause(e);
                        throw npe;
                    }
                    // Reached only after subscribing succeeds, so the view model tracks the
                    // observer only for a scan that actually started.
                    mediaViewModel.addDisposable(observer);
                }
                else {
                    final List pendingPaths = (List)atomicReference.get();
                    final AtomicInteger counter = MediaViewModel.COUNTER;
                    mediaViewModel.removeItems(pendingPaths);
                }
                return;
            }
            // Mirrors the default branch against HomeViewModel but publishes the files to the
            // gallery instead of scanning them, with MediaCleanupTask as the first subscribe
            // callback and MediaRefreshConsumer as the second.
            case 10: {
                final MediaBatchProcessor mediaBatchProcessor = (MediaBatchProcessor)owner;
                final File[] array = (File[])list.toArray(new File[0]);
                final int length = array.length;
                final AtomicReference atomicReference = (AtomicReference)extra;
                final HomeViewModel homeViewModel = (HomeViewModel)mediaBatchProcessor.target;
                if (length > 0) {
                    homeViewModel.addDisposable(HomeViewModel.publishToGallery(homeViewModel, array).observeOn(AndroidSchedulers.mainThread()).subscribe(new MediaCleanupTask(mediaBatchProcessor, list, (PendingMediaFile)ref, array, atomicReference, 1), new MediaRefreshConsumer(mediaBatchProcessor, atomicReference, 1)));
                }
                else {
                    // With no files, the pending paths are dropped and a local scan is requested
                    // with true, whereas the default branch only removes items.
                    final List pendingPaths = (List)atomicReference.get();
                    final AtomicInteger counter = HomeViewModel.instanceCounter;
                    homeViewModel.removePendingPaths(pendingPaths);
                    homeViewModel.requestLocalScan(true);
                }
                return;
            }
        }
    }

    /**
     * Each branch reads o differently: a Throwable for kind 13 and the default, a LiveStartInfo
     * for kind 11, and not at all for kinds 4 and 2.
     */
    @Override
    public void accept(final Object o) {
        final Object owner = this.owner;
        final Object extra = this.extra;
        final Object ref = this.ref;
        switch (this.kind) {
            // Logs the worker failure with both paths, then finalizes the recovery callback with
            // false, so the caller is told of the failure instead of waiting.
            case 13 : {
                final Throwable t = (Throwable)o;
                final String source = (String)owner;
                final String target = (String)ref;
                AppLog.logTrace("publishNoAntiShakeVideoToGalleryAsync error, reason = native_worker_died, source = " + source + ", target = " + target + ", message = " + t.getMessage());
                ((GalleryRecoveryCallback)extra).onFinalized(false);
                return;
            }
            // Needs both a success flag and non-null data; if either is missing the start state
            // becomes start_fail and nothing is sent.
            case 11 : {
                final LiveStartInfo liveStartInfo = (LiveStartInfo)o;
                final LiveModel requester = (LiveModel)owner;
                if (liveStartInfo.isSuccess() && liveStartInfo.getData() != null) {
                    final LiveStartInfo.DataBean data = liveStartInfo.getData();
                    // Wi-Fi SSID and password come from ref and extra, while token, MQTT and TURN
                    // settings come from the response data.
                    final com.google.protobuf.GeneratedMessage liveMode = StaLiveMode.newBuilder().setWifiSsid((String)ref).setWifiPwd((String)extra).setToken(data.getToken()).setWeb(data.getMqttConfig().getWs()).setUserId(data.getMqttConfig().getUsername()).setUserPwd(data.getMqttConfig().getPassword()).setTurnUrls(data.getTurnConfig().getUrls()).setTurnId(data.getTurnConfig().getUsername()).setTurnPwm(data.getTurnConfig().getCredential()).build();
                    final StartLiveCallback callback = new StartLiveCallback(requester);
                    // The start command is sent only while a BLE session is connected, but the
                    // viewer path and token are still set on the LiveModel either way.
                    if (BleSessionHolder.instance.isConnected()) {
                        final byte[] packet = PacketBuilder.build(2, 28, liveMode.toByteArray());
                        final CommandPriority normal = CommandPriority.NORMAL;
                        CommandSender.enqueueWithCallback(packet, normal, callback);
                    }
                    final String streamInfo = liveStartInfo.getData().getViewerPath();
                    requester.liveUrl.setValue(streamInfo);
                    final String token = liveStartInfo.getData().getToken();
                    requester.liveToken.setValue(token);
                }
                else {
                    AppLog.logDebug("LiveConnectRequester", "startLive error");
                    requester.startState.setValue(StaLiveState.LiveState.start_fail);
                }
                return;
            }
            // A pair timeout fails the flow only while the coordinator still holds it; otherwise
            // nothing happens.
            case 4 : {
                final BluetoothBondManager manager = (BluetoothBondManager)owner;
                final BindingStatus status = (BindingStatus)ref;
                final String tag = (String)extra;
                if (manager.ensureActive(status, tag)) {
                    manager.failFlow(status, tag);
                }
                return;
            }
            // Logs the flow id, then reports the device step to BondCleanup with reason
            // device_remove_bond_timeout and the same AtomicBoolean the constructor captured.
            case 2 : {
                final StringBuilder builder = new StringBuilder("BtBondFlow cleanup device removeBond timeout flowId=");
                final BindingStatus status = (BindingStatus)owner;
                LogFormatter.appendAndLog(status.flowId, builder);
                BondCleanup.onDeviceStepDone(status, (BluetoothDevice)extra, (AtomicBoolean)ref, "device_remove_bond_timeout");
                return;
            }
            // Removes the source held in ref from publishingSources before logging the mapping's
            // source path and the error message.
            default: {
                final Throwable t = (Throwable)o;
                ((StabilizeManager)owner).publishingSources.remove((String)ref);
                AppLog.logTrace("BK SDK publication retry failed, source=" + ((StabilizeGalleryMapping)extra).sourcePath + ", error=" + t.getMessage());
            }
        }
    }

    /**
     * Builds the reminder list from ref's timestamps and their size, and forwards it to the
     * controller only when count is set, equals the timestamp count and is at most 30; e.g. 31
     * timestamps log "too many" and end in onFailure(12).
     */
    @Override
    public void call() {
        final AiModule module = (AiModule)this.owner;
        final GallaLinReminderList.Builder builder = GallaLinReminderList.newBuilder();
        final ArrayList timestamps = (ArrayList)this.ref;
        builder.addAllTimestamps(timestamps);
        builder.setCount(timestamps.size());
        final GallaLinReminderList list = builder.build();
        final ReminderSyncCallback callback = (ReminderSyncCallback)this.extra;
        if (list == null) {
            Logger.log("sendGallaLinReminder list is null");
        }
        else if (!list.hasCount()) {
            Logger.log("sendGallaLinReminder count is not set");
        }
        else {
            final int timestampsCount = list.getTimestampsCount();
            if (list.getCount() != timestampsCount) {
                Logger.log("sendGallaLinReminder count mismatch, count=" + list.getCount() + ", timestampsCount=" + timestampsCount);
            }
            else {
                if (timestampsCount <= 30) {
                    module.controller.setMemoryReminders(list, callback);
                    return;
                }
                Logger.log("sendGallaLinReminder too many timestamps, count=" + timestampsCount);
            }
        }
        // Reached by every rejected case; with a null callback the failure is only logged.
        if (callback != null) {
            callback.onFailure(12);
        }
    }

    /**
     * Sizes owner to the top inset and sets each view's bottom margin to its base value plus the
     * bottom inset, then returns the insets unchanged.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat windowInsetsCompat) {
        final int insetsFlag = PlayRecordActivity.INITIAL_INDEX;
        final androidx.core.graphics.Insets insets = windowInsetsCompat.getInsets(135);
        final View target = (View)this.owner;
        final ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // Params are reassigned only when the height differs, since setLayoutParams requests a new
        // layout on every call.
        if (layoutParams.height != insets.top) {
            layoutParams.height = insets.top;
            target.setLayoutParams(layoutParams);
        }
        final ArrayList views = (ArrayList)this.ref;
        for (int i = 0; i < views.size(); ++i) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)((View)views.get(i)).getLayoutParams();
            // Base margins in extra are indexed in parallel with ref's views, so extra needs at
            // least as many entries in the same order; e.g. base 16 with a bottom inset of 48
            // gives 64. Starting from the stored base keeps repeated inset passes from adding the
            // inset twice.
            marginParams.bottomMargin = ((Integer)((ArrayList)this.extra).get(i)).intValue() + insets.bottom;
            ((View)views.get(i)).setLayoutParams(marginParams);
        }
        return windowInsetsCompat;
    }

    @Override
    public void onHandle(final Object o) {
        // Forwards one captured characteristic change (gatt, characteristic and data) to the
        // listener the helper passes in.
        final OnBtBleListener onBtBleListener = (OnBtBleListener)o;
        BtBleCallbackManager.notifyCharacteristicChangedData((BluetoothGatt)this.owner, (BluetoothGattCharacteristic)this.ref, (byte[])this.extra, onBtBleListener);
    }

    @Override
    public Object then(final Task task) {
        // A successful task sets owner's result; otherwise a non-null exception goes to owner.
        // Only when neither holds does the shared flag matter: the first such call just sets it,
        // and the second cancels extra.
        if (task.isSuccessful()) {
            ((TaskCompletionSource)this.owner).trySetResult(task.getResult());
        }
        else if (task.getException() != null) {
            ((TaskCompletionSource)this.owner).trySetException(task.getException());
        }
        else if (((AtomicBoolean)this.ref).getAndSet(true)) {
            ((CancellationTokenSource)this.extra).cancel();
        }
        // Returns a completed task with a null result whichever branch ran, so the real outcome
        // reaches callers only through owner.
        return Tasks.forResult(null);
    }
}
