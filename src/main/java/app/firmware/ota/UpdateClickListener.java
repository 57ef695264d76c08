/*
 * Handles clicks for an update dialog: kind 0 dismisses it, and any other kind starts downloading
 * the new APK. The download path reads the presenter's target as the MainActivity and its state as
 * the app version. It switches the activity's update dialog subtitle to a disabled downloading
 * text and builds a file path under the app's files directory. It then runs a SourceTask as an
 * Observable on the IO scheduler, with results delivered on the main thread to a MediaTaskObserver
 * that gets the activity and the path.
 */
package app.firmware.ota;

import android.content.res.Resources;
import android.view.View;

import app.databinding.ProgressDialogBinding;
import app.home.MediaTaskObserver;
import com.dravelio.glasses.R;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import app.parcel2.TriggerTask;
import io.reactivex.rxjava3.schedulers.Schedulers;
import text.StringUtils;
import app.tasks.SourceTask;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.update.AppVersion;
import com.dravelio.glasses.update.UpdateDialog;

import java.io.File;

public final class UpdateClickListener implements View.OnClickListener {
    public final int kind;
    public final UpdateDialog updateHolder;

    public UpdateClickListener(UpdateDialog updateDialog, int i) {
        kind = i;
        updateHolder = updateDialog;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // Kind 0 only dismisses the dialog.
            case 0:
                UpdateDialog updateDialog = updateHolder;
                TriggerTask updateHandler = updateDialog.presenter;
                updateDialog.dismiss();
                return;
            default:
                UpdateDialog updateDialog2 = updateHolder;
                TriggerTask presenter = updateDialog2.presenter;
                // With no presenter, the click does nothing.
                if (presenter != null) {
                    MainActivity mainActivity = (MainActivity) presenter.target;
                    UpdateDialog updateManager = mainActivity.updateManager;
                    // The binding comes from the activity's updateManager, not from updateHolder.
                    ProgressDialogBinding bind = updateManager.binding;
                    bind.subtitleView.setEnabled(false);
                    String string = updateManager.getContext().getString(R.string.app_update_downloading);
                    bind.subtitleView.setText(string);
                    com.dravelio.base.bean.AppVersion dataBean = ((AppVersion) presenter.state).getData();
                    String android_url = dataBean.getAndroid_url();
                    StringBuilder append = new StringBuilder().append(mainActivity.getFilesDir().getAbsolutePath());
                    String separator = File.separator;

                    StringBuilder appSeparator = new StringBuilder().append(StringUtils.joinPath2(append, separator, "update")).append(separator);
                    Resources resources = mainActivity.getResources();

                    // The file name joins app_name, version_name and .apk with no separator, so
                    // version_name 2.1.0 makes the path end in the app name followed by 2.1.0.apk.
                    String filePath = appSeparator.append(resources.getString(R.string.app_name)).append(dataBean.getVersion_name()).append(".apk").toString();
                    PrintersPresenter taskManager = PrintersPresenter.getInstance();
                    File localFile = new File(filePath);
                    File parentFile = localFile.getParentFile();
                    // Creates the update directory if it is missing, before the task writes the
                    // file into it.
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    SourceTask downloadTask = new SourceTask(23, android_url, localFile);
                    // Observable.create runs the task when subscribed; subscribeOn puts that work
                    // on an IO thread, and observeOn hands the results to the observer on the main
                    // thread.
                    Observable.create(downloadTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MediaTaskObserver(mainActivity, filePath));
                }
                return;
        }
    }
}
