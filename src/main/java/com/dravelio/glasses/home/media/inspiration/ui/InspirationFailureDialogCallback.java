/*
 * Positive-button handler for the list screen's failure dialog. When the list view model's
 * isGenerating is TRUE, it deletes the stored inspiration_task_id from preferences. In every case
 * it then dismisses the dialog held by the activity.
 */
package com.dravelio.glasses.home.media.inspiration.ui;

import app.log.AppLog;

import app.prefs2.PrefsHolder;

import ui.dialog.ClickHandler;

public final class InspirationFailureDialogCallback
    implements ClickHandler {

    public final InspirationListActivity activity;

    public InspirationFailureDialogCallback(InspirationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick() {
        InspirationListActivity listActivity = this.activity;
        if (Boolean.TRUE.equals(listActivity.listViewModel.isGenerating.mValue)) {
            AppLog.logInfoDefault("SPHelper remove inspiration task_id and progress");
            PrefsHolder.prefs.remove("inspiration_task_id");
        }
        listActivity.createFailureDialog
            .dismiss();
    }
}
