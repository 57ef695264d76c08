/*
 * Receives the events of a firmware file download and turns its outcome into the next upgrade
 * step. The Disposable from onSubscribe is parked in the presenter's subscription field, so both
 * terminal handlers, success and error, can dispose it when they finish. On success the file's MD5
 * is checked against the expected firmware info before the fragment starts the upgrade. A mismatch
 * or an error goes to the fragment's failure handler instead.
 */
package app.firmware.ota;

import checksum.Md5Utils;
import io.reactivex.rxjava3.disposables.Disposable;
import app.format.LogFormatter;
import app.log.AppLog;
import app.observer.ProgressObserver;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateArgs;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;

import java.io.File;

public final class FirmwareDownloadCallback implements ProgressObserver {
    public final FirmwareUpdateArgs fragmentHolder;
    public final String filePath;
    public final PrintersPresenter subscriptionHolder;

    public FirmwareDownloadCallback(PrintersPresenter printersPresenter, FirmwareUpdateArgs args, String str) {
        subscriptionHolder = printersPresenter;
        fragmentHolder = args;
        filePath = str;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The Disposable is kept here because the terminal handlers read it back from the same
        // presenter to dispose the stream.
        subscriptionHolder.subscription = d;
        AppLog.logMessage("DownloadCallback, onStart");
    }

    @Override
    public void onProgress(Object o) {
        DownloadEvent progress = (DownloadEvent) o;
        StringBuilder builder = new StringBuilder("progress:");
        LogFormatter.append(progress.progress, builder);
        LogFormatter.log(progress.progress, "DownloadCallback, onProgress = ");
    }

    @Override
    public void onDownloadSuccess() {
        FirmwareUpdateFragment fragment = fragmentHolder.fragment;
        fragment.viewModel.deviceConnectedFlag.postValue(Boolean.FALSE);
        // When the fragment is gone, the UI work is skipped, but the subscription below is still
        // disposed.
        if (!fragment.isFragmentAlive()) {
            AppLog.logMessage("DownloadCallback, onSuccess ignored, fragment not attached");
        } else {
            String filePath = this.filePath;
            AppLog.logMessage("DownloadCallback, onSuccess：filePath = " + filePath);
            // startUpgradeFirmware is reached only with a file whose digest matches the expected
            // one.
            boolean verifyMd5 = Md5Utils.verifyMd5(new File(filePath), fragmentHolder.info.getMd5());
            if (verifyMd5) {
                fragment.startUpgradeFirmware(filePath);
            } else {
                AppLog.logTrace("checkFileOfMd5 failed !");
                FirmwareUpdateFragment.handleUpgradeFailure(fragment);
            }
        }
        PrintersPresenter holder = subscriptionHolder;
        Disposable disposableInstance = (Disposable) holder.subscription;
        // This is null when onSubscribe never ran, and the isDisposed check skips a second
        // dispose.
        if (disposableInstance != null && !disposableInstance.isDisposed()) {
            ((Disposable) holder.subscription).dispose();
        }
    }

    @Override
    public void onError(Throwable e) {
        String message = e.getMessage();
        FirmwareUpdateFragment fragment = fragmentHolder.fragment;
        // As on success, the connected flag is posted false before the alive check, so it changes
        // even for a detached fragment.
        fragment.viewModel.deviceConnectedFlag.postValue(Boolean.FALSE);
        if (!fragment.isFragmentAlive()) {
            AppLog.logMessage("DownloadCallback, onError ignored, fragment not attached");
        } else {
            AppLog.logTrace("DownloadCallback, onError = " + message);
            FirmwareUpdateFragment.handleUpgradeFailure(fragment);
        }
        PrintersPresenter holder = subscriptionHolder;
        Disposable disposableInstance = (Disposable) holder.subscription;
        if (disposableInstance != null && !disposableInstance.isDisposed()) {
            ((Disposable) holder.subscription).dispose();
        }
    }
}
