/*
 * Applies a wheel selection to the language dialog: kind 0 sets the source language and any other
 * kind sets the target. If the new pick equals the other side, that side is switched through
 * otherLanguage and its wheel is repositioned.
 */
package ui.language;

import wheel.OnWheelItemSelectedListener;

public final class SpinnerSelectListener implements OnWheelItemSelectedListener {
    public final int kind;
    public final LanguagePickerDialog dialog;

    public SpinnerSelectListener(LanguagePickerDialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(Object obj) {
        switch (this.kind) {
            case 0:
                LanguagePickerDialog languagePickerDialog = this.dialog;
                languagePickerDialog.getClass();
                languagePickerDialog.sourceLanguage = (String) obj;
                // If the opposite language is still null, equals returns false and no swap
                // happens. Picking English on both sides switches the other side to Chinese.
                if (languagePickerDialog.sourceLanguage.equals(languagePickerDialog.targetLanguage)) {
                    languagePickerDialog.targetLanguage = languagePickerDialog.otherLanguage(languagePickerDialog.sourceLanguage);
                    languagePickerDialog.updatePickerTarget();
                    break;
                }
                break;
            default:
                LanguagePickerDialog targetDialog = this.dialog;
                targetDialog.getClass();
                targetDialog.targetLanguage = (String) obj;
                if (targetDialog.targetLanguage.equals(targetDialog.sourceLanguage)) {
                    targetDialog.sourceLanguage = targetDialog.otherLanguage(targetDialog.targetLanguage);
                    targetDialog.updatePickerSource();
                    return;
                }
                break;
        }
    }
}
