/*
 * Handles a position picked in a language list dialog for the dialogue start screen: id 0 sets the
 * phone-side language and any other id sets the glasses-side language. The chosen name is written
 * to the fragment's state and its code is saved in the shared preferences store. If the other side
 * now holds the same language, that side is changed too, and then the dialog is dismissed.
 */
package dialogue;

import app.dialog.AppDialog;
import app.prefs2.PrefsHolder;
import app.ui.items.PositionListener;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartHolder;

import language.LanguageUtils;
import storage.KeyValueStore;

public final /* synthetic */ class LanguageSelectListener
        implements PositionListener {
    /**
     * 0 makes this listener edit the phone language; any other value edits the glasses language,
     * and the two branches mirror each other.
     */
    public final /* synthetic */ int id;

    public final /* synthetic */ AppDialog dialog;
    public final /* synthetic */ DialogueStartHolder holder;

    public /* synthetic */ LanguageSelectListener(DialogueStartHolder dialogueStartHolder, AppDialog
            appDialog, int n) {
        this.id = n;
        this.holder = dialogueStartHolder;
        this.dialog = appDialog;
    }

    @Override
    public final void onPositionSelected(int n) {
        switch (this.id) {
            case 0: {
                // The names array is loaded lazily on first use, because the lookup below indexes
                // into it directly.
                if (LanguageUtils.names == null) {
                    LanguageUtils.loadNames();
                }
                // Out-of-range positions fall back to names[3]; for example n = -1 or n =
                // names.length both pick that entry.
                String selected = n >= 0 && n < LanguageUtils.names.length ? LanguageUtils.names[n] : LanguageUtils.names[3];
                DialogueStartFragment dialogueStartFragment = this.holder.startFragment;
                dialogueStartFragment.state.phoneLanguage.set(selected);
                // The code is taken from the value just stored in the state rather than from
                // selected, and is saved under dialogue_phone_language.
                String code = LanguageUtils.toCode((String)dialogueStartFragment.state.phoneLanguage.mValue);
                KeyValueStore prefs = PrefsHolder.prefs;
                prefs.putString("dialogue_phone_language", code);
                // When both sides would hold the same language, the other side moves to
                // R.string.english. If the pick is that string itself, it moves to R.string.chinese. Both
                // sides are saved again.
                if (selected.equals(dialogueStartFragment.state.glassesLanguage.mValue)) {
                    int resId = selected.equals(dialogueStartFragment.getString(R.string.english)) ? R.string.chinese : R.string.english;
                    String string2 = dialogueStartFragment.getString(resId);
                    dialogueStartFragment.state.glassesLanguage.set(string2);
                    prefs.putString("dialogue_glasses_language", LanguageUtils.toCode((String)dialogueStartFragment.state.glassesLanguage.mValue));
                }
                // Dismissing comes last, so the dialog closes only after both state and
                // preferences are updated.
                this.dialog.dismiss();
                return;
            }
            default: {
                if (LanguageUtils.names == null) {
                    LanguageUtils.loadNames();
                }
                String selected = n >= 0 && n < LanguageUtils.names.length ? LanguageUtils.names[n] : LanguageUtils.names[3];
                DialogueStartFragment dialogueStartFragment = this.holder.startFragment;
                dialogueStartFragment.state.glassesLanguage.set(selected);
                String code = LanguageUtils.toCode((String)dialogueStartFragment.state.glassesLanguage.mValue);
                KeyValueStore prefs = PrefsHolder.prefs;
                prefs.putString("dialogue_glasses_language", code);
                // Same clash rule as the phone branch, mirrored: a glasses pick equal to the phone
                // language moves the phone side to R.string.english, or to R.string.chinese if the
                // pick is that English string, and the phone code is saved again.
                if (selected.equals(dialogueStartFragment.state.phoneLanguage.mValue)) {
                    int resId = selected.equals(dialogueStartFragment.getString(R.string.english)) ? R.string.chinese : R.string.english;
                    String string2 = dialogueStartFragment.getString(resId);
                    dialogueStartFragment.state.phoneLanguage.set(string2);
                    prefs.putString("dialogue_phone_language", LanguageUtils.toCode((String)dialogueStartFragment.state.phoneLanguage.mValue));
                }
                this.dialog.dismiss();
                return;
            }
        }
    }
}
