/*
 * Bundles many small callbacks into one class: each instance carries a kind code and two captured
 * objects, and the interface method that gets called decides what work runs. accept() dispatches
 * on the kind to handle stabilize failures, saved prompter and dialogue records, deleted history
 * rows, a log import that triggers zipping, or a notification config sent over Bluetooth. The
 * other methods (apply, onClick, complete, onHandle and the two plain methods) read the same two
 * fields, each casting them to the types it expects. A handler must be built with a kind and
 * captured values that match the callback it is passed to, or the casts fail at run time.
 */
package com.dravelio.glasses.home.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import app.bluetooth.BtConnectionRegistry;
import app.bridge3.CallbackHub;
import app.firmware.ota.TranslationCallbacks;
import crash.process.PlatformInfoProvider;
import app.db.dao.NavPoiHistoryDaoImpl;
import app.device.ToastUtils;
import app.dialog.AppDialog;
import translation.dialogue.HistoryViewModel;
import translation.dialogue.DialogueRequester;
import app.feature.FeatureFlags;
import ftp.download.FtpSocketException;
import ftp.download.P2pBindException;
import app.func.Mapper;
import app.func.Callback;
import ui.dialog.ClickHandler;
import app.log.AppLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import db.migrations.MigrationConstants;
import app.rx.CallbackObserver;
import app.p2p.NetworkBinder;
import app.p2p.SessionSnapshot;
import prompter.KeyParserDispatcher;
import prompter.PrompterVm;
import prompter.RecordFilter;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import app.status.revalidate.ValidationJob;
import app.event.EventTask;
import app.debug.actions.SettingFragment;
import lut.SyncLogTask;
import tasks.PoiQuery;
import text.StringUtils;
import translation2.TranslationHistoryViewModel;
import wifi.WifiConnector;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.utils.MediaImportCallback;
import com.dravelio.glasses.bean.GroupedMediaResult;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.device.navigation.data.bean.NavigationHistoryBean;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.StabilizeStepListener;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One object backs several callback interfaces. taskKind picks what accept, create and onClick do,
 * and primary and secondary hold the captured values, whose types depend on the kind and the
 * method called.
 */
public final class MediaActionHandler
        implements Callback,
        StabilizeStepListener,
        Mapper,
        ClickHandler,
        BaseCallbackHelper.ICallbackHandler {
    // Selects which of the bundled callbacks this instance performs.
    public final int taskKind;
    /**
     * Its type depends on the kind. For example, StabilizeTask for kind 3, PrompterVm for kind 8,
     * and a byte array for the default case.
     */
    public final Object primary;
    public final Object secondary;

    /**
     * Stores the values unchecked, so a wrong pairing only shows up as a ClassCastException when a
     * callback fires.
     */
    public MediaActionHandler(int kind, Object primary, Object secondary) {
        this.taskKind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }
    /**
     * Releases the import callback held in primary before forwarding the path and result to the
     * listener held in secondary.
     */
    @Override
    public void complete(String path, boolean accepted) {
        ((MediaImportCallback) this.primary).release();
        ((StabilizeStepListener) this.secondary).complete(path, accepted);
    }
    @Override
    public void accept(Object arg) {
        // Used only by kind 9: it stays 1 only when there is no pending result and the view model
        // is flagged.
        int guard = 1;
        switch (this.taskKind) {
            case 3: {
                Throwable error = (Throwable) arg;
                StabilizeManager manager = StabilizeManager.getInstance();
                StabilizeTask task = (StabilizeTask) this.primary;
                // A failure from a task that is no longer the manager's current one is dropped, so
                // a stale error cannot fail the newer task.
                if (manager.currentTask != task) {
                    return;
                }
                StabilizeManager manager1 = StabilizeManager.getInstance();
                String message = error.getMessage();
                manager1.onTaskFailure(task, (String) this.secondary,message);
                return;
            }
            case 4: {
                Throwable error = (Throwable) arg;
                StabilizeManager manager = (StabilizeManager) this.primary;
                StabilizeTask task = (StabilizeTask) this.secondary;
                AppLog.logTrace("start stabilize video failed, taskId = " + task.taskId + ", error = " + error.getMessage());
                // Tasks that need interpolation fall back to the source file instead of being
                // marked failed.
                if (task.needsInterpolation) {
                    manager.fallbackToSource(task, "start_interpolation_failed");
                    return;
                } else {
                    String reason = "start stabilize video failed: " + error.getMessage();
                    manager.onTaskFailure(task, task.targetPath, reason);
                    return;
                }
            }
            case 5: {
                Throwable error = (Throwable) arg;
                AppLog.logTrace("publishOriginalImportFallbackAsync error, reason = " + (String) this.primary + ", path = " + (String) this.secondary + ", message = " + error.getMessage());
                return;
            }
            case 8: {
                Long id = (Long) arg;
                PrompterVm vm = (PrompterVm) this.primary;
                // The persisted row id comes back as a Long and is narrowed to int before being
                // stored on the content.
                int newId = id.intValue();
                PrompterContent content = (PrompterContent) this.secondary;
                content.id = newId;
                vm.contentLive.setValue(content);
                vm.loadPrompterContents();
                AppLog.logDebug("PrompterVm", "saveContent success: id = " + id + ", create=" + content.getCreateTime() + ", update=" + content.getLastUsedTime());
                return;
            }
            case 9: {
                DialogueRequester viewModel = (DialogueRequester) this.primary;
                EventTask session = (EventTask) this.secondary;
                Long id = (Long) arg;
                long sessionId = id.longValue();
                AppLog.logMessage(StringUtils.formatSessionLog(sessionId, "saveDialogueRecord persisted, sessionId=", ", final=").append(viewModel.flagged).toString());
                EventTask pending = null;
                Object obj = viewModel.lock;
                // Under the view model's lock, the session timestamp is recorded and any queued
                // result is taken and cleared in one step, so a result queued concurrently is
                // either taken here or left for the next save.
                synchronized (obj) {
                    viewModel.sessionTimestamp = sessionId;
                    pending = viewModel.pendingResult;
                    viewModel.pendingResult = null;
                    if (pending == null) {
                        viewModel.paused = false;
                    }
                    if (pending != null || !viewModel.flagged) {
                        guard = 0;
                    }
                }
                // A result queued while this save ran is saved next, and the id is not posted. For
                // example, if pending is null and flagged is true, guard stays 1 and the id is
                // posted.
                if (pending != null) {
                    viewModel.saveSession(pending);
                    return;
                }
                if (guard != 0) {
                    viewModel.deviceLiveData.postValue(id);
                    return;
                }
                return;
            }
            case 10: {
                Integer deleted = (Integer) arg;
                HistoryViewModel vm = (HistoryViewModel) this.primary;
                // Zero deleted rows leaves the list untouched and only logs. Otherwise the
                // captured list is filtered in place before being set back on the LiveData.
                if (deleted.intValue() > 0) {
                    AppLog.logMessage("delete sessionIds " + Arrays.toString(vm.selectedIds.toArray()) + " and delete " + deleted + " rows data");
                    RecordFilter predicate = new RecordFilter(vm, 1);
                    List list = (List) this.secondary;
                    list.removeIf(predicate);
                    vm.stateLiveData.setValue(list);
                    return;
                }
                AppLog.logMessage("delete failure");
                return;
            }
            case 13: {
                Long id = (Long) arg;
                SettingDebugActivity activity = (SettingDebugActivity) ((TranslationCallbacks) this.primary).target;
                Toast.makeText(activity, "全志日志文件导入成功，压缩中", Toast.LENGTH_SHORT).show();
                // A process network is requested through ConnectivityManager only when
                // NetworkBinder reports no P2P support.
                if (!NetworkBinder.supportsP2p()) {
                    ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiConnector.requestProcessNetwork(manager, 2);
                }
                // pendingAction works as a busy flag. It is set just before compression starts,
                // and any import that arrives while it is set only shows a toast.
                if (activity.pendingAction) {
                    ToastUtils.showToast(activity, "正在压缩中，请稍候");
                    return;
                }
                String sourcePath = (String) this.secondary;
                File sourceFile = new File(sourcePath);
                // A missing source file returns before pendingAction is set, so later imports are
                // not blocked.
                if (!sourceFile.exists()) {
                    return;
                }
                String parent = sourceFile.getParent();
                // The archive goes next to the source with ".zip" appended. For example,
                // /a/b/log.txt becomes /a/b/log.txt.zip.
                String zipPath = parent + File.separator + sourceFile.getName() + ".zip";
                activity.pendingAction = true;
                PlatformInfoProvider compressTask = new PlatformInfoProvider(zipPath, sourcePath);
                Single compressObservable = Single.create(compressTask);
                // Compression runs on the IO scheduler, and its result is delivered on the main
                // thread to a CallbackHub bound to the activity.
                compressObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackHub(activity, 25));
                return;
            }
            case 15: {
                Integer deleted = (Integer) arg;
                TranslationHistoryViewModel vm = (TranslationHistoryViewModel) this.primary;
                if (deleted.intValue() > 0) {
                    AppLog.logMessage("delete sessionIds " + Arrays.toString(vm.history.toArray()) + " and delete " + deleted + " rows data");
                    RecordFilter predicate = new RecordFilter(vm, 2);
                    List list = (List) this.secondary;
                    list.removeIf(predicate);
                    vm.historyLive.setValue(list);
                    return;
                }
                AppLog.logMessage("delete failure");
                return;
            }
            default: {
                Boolean updated = (Boolean) arg;
                // The default case handles any kind without its own case. primary and secondary
                // must be byte arrays, and each is copied whole into the protobuf message.
                MsgNotifyConfig msgNotifyConfig = MsgNotifyConfig.newBuilder().setSupportMsg(com.google.protobuf.ByteString.copyFrom((byte[]) this.primary, 0, ((byte[]) this.primary).length)).setMsgSwitch(com.google.protobuf.ByteString.copyFrom((byte[]) this.secondary, 0, ((byte[]) this.secondary).length)).build();
                BtConnectionRegistry.manager.send(msgNotifyConfig);
            }
        }
    }
    @Override
    public Object apply(Object input) {
        // The lists under keys 1 and 2 default to an empty list when absent, so grouping never
        // receives null. The captured secondary list is grouped as the third part of the result.
        HashMap map = (HashMap) input;
        Integer defaultKey = Integer.valueOf(1);
        List fallback = Collections.EMPTY_LIST;
        List photos = (List) map.getOrDefault(defaultKey, fallback);
        List videos = (List) map.getOrDefault(Integer.valueOf(2), fallback);
        return new GroupedMediaResult(
                MediaViewModel.groupByDirectory(photos),
                MediaViewModel.groupByDirectory(videos),
                MediaViewModel.groupByDirectory((ArrayList) this.secondary)
        );
    }
    @Override
    public void onClick() {
        // Kind 12 deletes one navigation history entry. Every other kind runs the ValidationJob's
        // pending callback if one is set.
        if (this.taskKind == 12) {
            NavigationSearchActivity activity = (NavigationSearchActivity) this.primary;
            NavigationSearchActivity.SearchCallbacks callbacks = activity.viewModel;
            List historyList = (List) callbacks.historyList.mValue;
            // The filtered copy drops every entry whose id matches the clicked one, so duplicates
            // by id go too. A null list yields an empty copy.
            ArrayList filtered = new ArrayList<>(historyList == null ? 0 : historyList.size());
            NavigationHistoryBean history = (NavigationHistoryBean) this.secondary;
            if (historyList != null) {
                for (NavigationHistoryBean item : (List<NavigationHistoryBean>) historyList) {
                    if (item.getId() != history.getId()) {
                        filtered.add(item);
                    }
                }
            }
            callbacks.historyList.set(filtered);
            Boolean hasItems = !filtered.isEmpty();
            // hasResults follows the filtered list, so removing the last entry sets it to false.
            callbacks.hasResults.set(hasItems);
            NavPoiHistoryDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getPoiHolder();
            long id = history.getId();
            PoiQuery source = new PoiQuery(dao, id, 1);
            // The on-screen list is updated at once, while the database delete runs afterwards on
            // the IO scheduler. A failed delete does not restore the entry.
            Completable deleteWork = Completable.fromCallable(source).subscribeOn(Schedulers.io());
            SyncLogTask onError = new SyncLogTask(4);
            KeyParserDispatcher onDeleted = new KeyParserDispatcher(14);
            deleteWork.subscribe(new CallbackObserver(onDeleted, onError, 0));
            // The adapter gets the list just set on the view model, which is the filtered copy.
            activity.historyAdapter.submitList((List) activity.viewModel.historyList.mValue, null);
            return;
        }
        ValidationJob options = (ValidationJob) this.secondary;
        Runnable callback = options.pendingCallback;
        if (callback != null) {
            callback.run();
        }
    }
    public void openBluetoothSettings() {
        SettingFragment fragment = (SettingFragment) this.primary;
        AppLog.logDebug("SettingFragment", "BT prompt open system settings, no pair request");
        Context context = fragment.requireContext();
        BluetoothAdapter.getDefaultAdapter();
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that may not be an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AppDialog dialog = (AppDialog) this.secondary;
        // The prompt dialog is dismissed only after the settings activity has been started.
        dialog.dismiss();
    }
    /**
     * Callers only ever see P2pBindException: a SocketException from the interface lookup is
     * wrapped as is, and a SecurityException is first turned into a SocketException with a fixed
     * message.
     */
    public void bindToInterface() throws P2pBindException, FtpSocketException {
        InetAddress serverAddress = (InetAddress) this.secondary;
        SessionSnapshot session = (SessionSnapshot) this.primary;
        FeatureFlags.checkSession(session);
        try {
            FeatureFlags.getLocalInterface(serverAddress);
        } catch (SocketException e) {
            throw new P2pBindException(e);
        }
        catch (SecurityException e) {
            SocketException wrap = new SocketException("P2P interface access denied");
            throw new P2pBindException(wrap);
        }
    }
    @Override
    public void onHandle(Object callback) {
        OnBtBleListener listener = (OnBtBleListener) callback;
        BtBleCallbackManager.notifyCharacteristicChanged((BluetoothGatt) this.primary, (BluetoothGattCharacteristic) this.secondary, listener);
    }
}
