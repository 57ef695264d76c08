/*
 * Keeps the title field normalised by passing the text through PrompterFiles.previewTitle after
 * each edit. When normalisation changes the text, the field, its cursor and the session title are
 * overwritten with the result. The updating flag makes the nested afterTextChanged call, fired by
 * setText inside the rewrite, return at once instead of rewriting again.
 */
package app.prompter.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.galroza.PrompterFiles;

import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;

public final class PrompterEditTextWatcher implements TextWatcher {
    public final PrompterEditActivity activity;
    public boolean updating;

    public PrompterEditTextWatcher(PrompterEditActivity prompterEditActivity) {
        this.activity = prompterEditActivity;
        this.updating = false;
    }

    @Override 
    public final void afterTextChanged(Editable editable) {
        if (this.updating) {
            return;
        }
        String obj = editable.toString();
        int i = PrompterEditActivity.DEFAULT_FLAG;
        PrompterEditActivity prompterEditActivity = this.activity;
        prompterEditActivity.getClass();
        String previewTitle = PrompterFiles.previewTitle(obj);
        // Text that is already normalised is left as typed, and the session title is not written
        // from here in that case.
        if (previewTitle.equals(editable.toString())) {
            return;
        }
        // The flag is set before setText and cleared only after the session title is stored, so
        // the nested callback sees it set.
        this.updating = true;
        prompterEditActivity.binding.inputTwo.setText(previewTitle);
        prompterEditActivity.binding.inputTwo.setSelection(previewTitle.length());
        prompterEditActivity.viewModel.session.title.set(previewTitle);
        this.updating = false;
    }

    @Override 
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override 
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
