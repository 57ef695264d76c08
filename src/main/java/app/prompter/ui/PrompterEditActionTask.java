/*
 * Carries out a deferred editor action on the PrompterEditActivity, chosen by the code given at
 * construction. To open the prompter, it passes the saved content together with the view model's
 * synced file name and display length, and flags it as already synced and auto-start; the editor
 * then finishes.
 */
package app.prompter.ui;

import android.content.Intent;

import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;

import app.log.AppLog;

import prompter.PrompterVm;

/**
 * Runnable for the editor screen. 0 opens the prompter for the saved content, 1 finishes, 2 starts
 * the zalvalix, and any other value handles a sync config timeout.
 */
public final class PrompterEditActionTask implements Runnable {
    public final int action;
    public final PrompterEditActivity activity;

    public PrompterEditActionTask(PrompterEditActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PrompterEditActivity activity = this.activity;
        switch (action) {
            case 0: {
                PrompterContent saved = activity.currentContent;
                // Saved state is cleared and the floating controls are redrawn before the null
                // check, so they reset even when there is no saved content to open.
                activity.contentSaved = false;
                activity.currentContent = null;
                activity.updateFloatingControls();
                if (saved == null) return;
                Intent intent = PrompterActivity.createIntent(activity,
                        saved.getContent(), saved.getTitle(), saved.getLanguageCode());
                intent.putExtra("extra_content_id", saved.id);
                intent.putExtra("extra_auto_start", true);
                intent.putExtra("extra_already_synced", true);
                intent.putExtra("extra_synced_file_name", activity.viewModel.fileName);
                intent.putExtra("extra_synced_display_len", activity.viewModel.displayLength);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            case 1: {
                int defaultFlag = PrompterEditActivity.DEFAULT_FLAG;
                // finish() is skipped when the activity is already finishing or destroyed, so a
                // late run does nothing.
                if (!activity.isFinishing() && !activity.isDestroyed()) activity.finish();
                return;
            }
            case 2: {
                int defaultFlag = PrompterEditActivity.DEFAULT_FLAG;
                activity.startZalvalix();
                return;
            }
            default:
                // A timeout only has an effect while content is saved or changed; then pending
                // deletes are cancelled and the upload is reported as failed, with a null result.
                if (activity.contentSaved || activity.contentChanged) {
                    AppLog.logWarn("PrompterEditActivity", "sync config timeout");
                    PrompterVm vm = activity.viewModel;
                    vm.cancelPendingDeletes();
                    vm.setUploadResult(false, null);
                }
        }
    }
}
