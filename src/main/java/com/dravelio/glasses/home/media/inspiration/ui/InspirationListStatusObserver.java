/*
 * Reacts to changes of the list view model's status by showing the create-failure dialog and
 * clearing the stored task for FAILED and TIMEOUT; an empty status and any other value are
 * ignored.
 */
package com.dravelio.glasses.home.media.inspiration.ui;

import androidx.databinding.Observable;

import app.log.AppLog;

import app.prefs2.PrefsHolder;

import android.text.TextUtils;

import com.dravelio.glasses.home.media.inspiration.bean.InspirationResultInfo;

public final class InspirationListStatusObserver extends Observable.OnPropertyChangedCallback {

    public final InspirationListActivity activity;

    public InspirationListStatusObserver(InspirationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPropertyChanged(Observable observable, int propId) {
        InspirationListActivity listActivity = this.activity;
        String status =
                (String) listActivity.listViewModel.status.mValue;
        if (TextUtils.isEmpty(status)) {
            return;
        }

        // FAILED is handled unless isGenerating is explicitly false; a null value still shows the
        // dialog.
        if (status.equals(InspirationResultInfo.FAILED)) {
            if (Boolean.FALSE.equals(listActivity.listViewModel.isGenerating.mValue)) {
                return;
            }
            // The dialog is shown before clearInspirationTask removes the stored id; after that, a
            // repeated TIMEOUT finds no id and returns.
            InspirationListActivity.showCreateFailureDialog(listActivity);
            listActivity.clearInspirationTask();
        } else if (status.equals(InspirationResultInfo.TIMEOUT)) {
            // On TIMEOUT the dialog shows only when a task id is still stored; a missing id returns
            // early.
            if (!(
                    PrefsHolder.prefs
                    .preferences).contains("inspiration_task_id")) {
                AppLog.logInfoDefault("task is timeout, inspiration_task_id is remove already, return showCreateFailureDialog.");
                return;
            }
            InspirationListActivity.showCreateFailureDialog(listActivity);
            listActivity.clearInspirationTask();
        }
    }
}
