/*
 * Asks the edit activity to refresh its save button whenever a property changes on the observed
 * data-binding object. The constructor stores the activity and a type code, but type 0 and every
 * other type end in the same updateSaveButton call. Neither the observed object nor the property
 * id is read.
 */
package app.prompter.ui;

import androidx.databinding.Observable;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;

public final class PrompterEditDialogListener extends Observable.OnPropertyChangedCallback {
    public final int type;
    public final PrompterEditActivity activity;

    public PrompterEditDialogListener(PrompterEditActivity prompterEditActivity, int i) {
        this.type = i;
        this.activity = prompterEditActivity;
    }

    @Override 
    public final void onPropertyChanged(Observable observedHolder, int i) {
        int i2 = this.type;
        PrompterEditActivity prompterEditActivity = this.activity;
        switch (i2) {
            case 0:
                int i3 = PrompterEditActivity.DEFAULT_FLAG;
                prompterEditActivity.updateSaveButton();
                return;
            default:
                int i4 = PrompterEditActivity.DEFAULT_FLAG;
                prompterEditActivity.updateSaveButton();
                return;
        }
    }
}
