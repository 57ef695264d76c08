/*
 * Dismisses the given dialog on click; every action value, including values outside 0 to 2, ends
 * in the same dismiss call.
 */
package app.aihistory;

import android.app.Dialog;
import android.view.View;

import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderTemplateActivity;

public final class DialogDismissListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        // Cases 1 and 2 first read a static field of another activity class, which loads and
        // initializes that class if it has not been loaded yet.
        switch (this.action) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                int i = InspirationListActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            case 2:
                int i2 = PrompterEditActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
