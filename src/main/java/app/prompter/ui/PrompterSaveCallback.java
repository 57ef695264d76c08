/*
 * Keeps one save request (title, content, path, index) so the outcome can be reported or the same
 * save retried. On success it shows a saved toast. On failure it calls saveContent again with the
 * stored values, passing true for mode 0 and false for any other mode. Nothing happens once the
 * activity is finishing.
 */
package app.prompter.ui;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;

public final class PrompterSaveCallback {
    public final String content;
    public final int index;
    public final int mode;
    public final String path;
    public final String title;
    public final PrompterEditActivity activity;

    public PrompterSaveCallback(PrompterEditActivity prompterEditActivity, String str, String str2, String str3, int i, int i2) {
        this.mode = i2;
        this.activity = prompterEditActivity;
        this.title = str;
        this.content = str2;
        this.path = str3;
        this.index = i;
    }

    /**
     * z is the save outcome. Both branches return early while the activity is finishing, so no
     * toast or retry reaches a closing screen.
     */
    public final void onSaveResult(boolean z) {
        switch (this.mode) {
            case 0:
                int i = PrompterEditActivity.DEFAULT_FLAG;
                PrompterEditActivity prompterEditActivity = this.activity;
                if (prompterEditActivity.isFinishing()) {
                    return;
                }
                if (z) {
                    prompterEditActivity.showToast(prompterEditActivity.getString(R.string.prompter_saved));
                    return;
                } else {
                    // This retry calls saveContent with the same values, so a save that keeps
                    // failing can lead to further retries.
                    prompterEditActivity.saveContent(this.title, this.content, this.path, this.index, true);
                    return;
                }
            default:
                int i2 = PrompterEditActivity.DEFAULT_FLAG;
                PrompterEditActivity prompterEditActivity2 = this.activity;
                if (prompterEditActivity2.isFinishing()) {
                    return;
                }
                if (z) {
                    prompterEditActivity2.showToast(prompterEditActivity2.getString(R.string.prompter_saved));
                    return;
                } else {
                    prompterEditActivity2.saveContent(this.title, this.content, this.path, this.index, false);
                    return;
                }
        }
    }
}
