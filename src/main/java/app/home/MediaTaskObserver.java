/*
 * Receives results of an RxJava stream and routes them to one of four owners chosen by kind. For
 * the media view models (kinds 0 to 2) each onNext map goes through this observer's UpdateBatcher
 * with the current elapsedRealtime, and whatever map it returns is handed to the owner's static
 * apply method. onComplete and onError offer null with the final flag set, so leftovers reach the
 * owner before the stream ends. For kind 3, onNext drives the update dialog's progress bar, and
 * completion tries to launch an installer for the downloaded package before dismissing the dialog.
 */
package app.home;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.disposables.Disposable;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.batch.UpdateBatcher;
import app.firmware.ota.IndexHolder;
import app.log.AppLog;
import app.reminder.StateNames;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.home.media.MediaSelectViewModel;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.update.UpdateDialog;

import java.io.File;
import java.util.Map;

/**
 * kind is fixed by the constructor used: 0 HomeViewModel, 1 MediaSelectViewModel, 2 MediaViewModel,
 * 3 MainActivity with a package file path as payload. Kinds 0 to 2 each own a fresh UpdateBatcher.
 */
public final class MediaTaskObserver implements Observer {
    /**
     * Each callback switches on this and casts owner and payload to match it, so the constructor
     * chosen fixes their types.
     */
    public final int kind;
    public final Object owner;
    /**
     * The batcher belongs to this observer alone, so its pending state is not shared with other
     * observers.
     */
    public final Object payload;

    public MediaTaskObserver(HomeViewModel scanner) {
        this.kind = 0;
        this.owner = scanner;
        this.payload = new UpdateBatcher();
    }

    public MediaTaskObserver(MediaSelectViewModel viewModel) {
        this.kind = 1;
        this.owner = viewModel;
        this.payload = new UpdateBatcher();
    }

    public MediaTaskObserver(MainActivity mainActivity, String path) {
        this.kind = 3;
        this.owner = mainActivity;
        this.payload = path;
    }

    public MediaTaskObserver(MediaViewModel viewModel) {
        this.kind = 2;
        this.owner = viewModel;
        this.payload = new UpdateBatcher();
    }

    @Override
    public final void onComplete() {
        Map map;
        switch (this.kind) {
            case 0: {
                // Completion forces the remaining batched updates out
                map = ((UpdateBatcher) this.payload).offer(null, SystemClock.elapsedRealtime(), true);
                // The update is applied before running is cleared, so the last batch lands while
                // the owner still counts the task as running.
                HomeViewModel.applyUpdates((HomeViewModel)this.owner, map);
                ((HomeViewModel)this.owner).running.set(false);
                // compareAndSet clears pendingRerun and starts a single rerun only if one was
                // requested; processVideoItems is called with running already false.
                if (((HomeViewModel)this.owner).pendingRerun.compareAndSet(true, false)) {
                    ((HomeViewModel)this.owner).processVideoItems();
                }
                break;
            }
            case 1: {
                map = ((UpdateBatcher) this.payload).offer(null, SystemClock.elapsedRealtime(), true);
                MediaSelectViewModel.remapPaths((MediaSelectViewModel)this.owner, map);
                break;
            }
            case 2: {
                map = ((UpdateBatcher) this.payload).offer(null, SystemClock.elapsedRealtime(), true);
                MediaViewModel.applyPathUpdates((MediaViewModel)this.owner, map);
                break;
            }
            // Reached only by kind 3, since the constructors set no other value.
            default: {
                AppLog.logMessage("下载完成");
                final MainActivity mainActivity = (MainActivity)this.owner;
                final Context applicationContext = mainActivity.getApplicationContext();
                try {
                    final File file = new File((String)this.payload);
                    // A missing file skips the launch but still falls through to dismissing the
                    // dialog.
                    if (file.exists()) {
                        Intent intent;
                        try {
                            intent = new Intent("android.intent.action.VIEW");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The read grant lets the receiving installer open the content URI
                            // that FileProvider builds under the fileprovider authority below.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            intent.setDataAndType(FileProvider.getUriForFile(applicationContext, "com.dravelio.glasses.fileprovider", file), "application/vnd.android.package-archive");
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            intent = null;
                        }
                        // The intent is started only if some activity resolves it, which avoids an
                        // ActivityNotFoundException when no installer is present.
                        if (!applicationContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                            applicationContext.startActivity(intent);
                        }
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                // Runs after the try block whatever happened inside it, so the update dialog
                // closes even when the file is missing or the launch failed.
                mainActivity.updateManager.dismiss();
                break;
            }
        }
    }

    @Override
    public final void onNext(Object value) {
        switch (this.kind) {
            case 0: {
                // false marks a normal item, unlike the true passed on completion and error; the
                // owner receives whatever map the batcher returns for this timestamp.
                Map map = ((UpdateBatcher) this.payload).offer((Map)value, SystemClock.elapsedRealtime(), false);
                HomeViewModel.applyUpdates((HomeViewModel)this.owner, map);
                break;
            }
            case 1: {
                Map map = ((UpdateBatcher) this.payload).offer((Map)value, SystemClock.elapsedRealtime(), false);
                MediaSelectViewModel.remapPaths((MediaSelectViewModel)this.owner, map);
                break;
            }
            case 2: {
                Map map = ((UpdateBatcher) this.payload).offer((Map)value, SystemClock.elapsedRealtime(), false);
                MediaViewModel.applyPathUpdates((MediaViewModel)this.owner, map);
                break;
            }
            case 3: {
                final IndexHolder indexHolder = (IndexHolder)value;
                final UpdateDialog dialog = ((MainActivity)this.owner).updateManager;
                // The holder's value is used unscaled as the progress bar value.
                final int code = indexHolder.value;
                AppLog.logMessage("progress:" + code);
                dialog.binding.progressBar.setProgress(code);
                break;
            }
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        switch (this.kind) {
            case 0: {
                ((HomeViewModel)this.owner).addDisposable(disposable);
                return;
            }
            case 1: {
                ((MediaSelectViewModel)this.owner).addDisposable(disposable);
                return;
            }
            case 2: {
                ((MediaViewModel)this.owner).addDisposable(disposable);
                return;
            }
            // Kind 3 keeps its disposable in MainActivity's resourceHolder rather than in a view
            // model.
            default: {
                ((MainActivity)this.owner).resourceHolder.add(disposable);
                return;
            }
        }
    }

    @Override
    public final void onError(Throwable ex) {
        final int kind = this.kind;
        Map map;
        switch (kind) {
            case 0: {
                // Errors flush the batch exactly as completion does, so updates gathered before
                // the failure are still applied.
                map = ((UpdateBatcher) this.payload).offer(null, SystemClock.elapsedRealtime(), true);
                HomeViewModel.applyUpdates((HomeViewModel)this.owner, map);
                ((HomeViewModel)this.owner).running.set(false);
                final String tag = ((HomeViewModel)this.owner).tag;
                // The failure is logged under the owner's tag only after the batch is applied and
                // running cleared.
                StateNames.logThrowableWithBuilder(ex, new StringBuilder("hydrateVideoDurationsAsync failed:"), tag);
                // A pending rerun still starts after an error, the same as after completion.
                if (((HomeViewModel)this.owner).pendingRerun.compareAndSet(true, false)) {
                    ((HomeViewModel)this.owner).processVideoItems();
                    break;
                }
                break;
            }
            // Kinds 1 and 2 have no running or pendingRerun handling, so an error only flushes and
            // logs.
            case 2: {
                map = ((UpdateBatcher) this.payload).offer(null, SystemClock.elapsedRealtime(), true);
                MediaViewModel.applyPathUpdates((MediaViewModel)this.owner, map);
                StateNames.logThrowableWithBuilder(ex, new StringBuilder("hydrateVideoDurationsAsync failed:"), ((MediaViewModel)this.owner).tag);
                break;
            }
            case 1: {
                map = ((UpdateBatcher) this.payload).offer(null, SystemClock.elapsedRealtime(), true);
                MediaSelectViewModel.remapPaths((MediaSelectViewModel)this.owner, map);
                StateNames.logThrowableWithBuilder(ex, new StringBuilder("hydrateVideoDurationsAsync failed:"), ((MediaSelectViewModel)this.owner).tag);
                break;
            }
            case 3: {
                // Kind 3 does not try to install on error; it logs the message, closes the dialog
                // and shows the download-failed toast.
                AppLog.logTrace(ex.getMessage());
                final MainActivity mainActivity = (MainActivity)this.owner;
                mainActivity.updateManager.dismiss();
                Toast.makeText(mainActivity, R.string.app_update_download_failed, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
