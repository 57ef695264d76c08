package app.listeners;

import widgets.CreateBondFallback;
import widgets.InputHolder;
import widgets.VoiceRecordTimer;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Library code that R8 merged into {@link ViewClickHandler}: material's text field end icons (the
 * clear-text icon, kind 4; the dropdown menu icon, kind 5; the password toggle, kind 6) and a click
 * on material's own date picker (kind 12), served by material; nothing in the app creates these
 * kinds, so this file stays out of the build (build/excluded.txt).
 */
public final class ViewClickHandlerLibraryInternals implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickHandlerLibraryInternals(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4:
                InputHolder inputHolder = (InputHolder) this.target;
                EditText editText = inputHolder.inputField;
                // The field may not be bound yet. The text is cleared in place and the holder
                // state is refreshed afterwards.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    inputHolder.refreshState();
                    return;
                }
                return;
            case 5:
                ((VoiceRecordTimer) this.target).stop();
                return;
            case 6:
                CreateBondFallback createBondFallback = (CreateBondFallback) this.target;
                TextView textView = createBondFallback.passwordField;
                if (textView != null) {
                    // The selection end is read before the transformation changes and restored
                    // after it, so showing or hiding the password keeps the cursor in place. A
                    // negative value means there is no selection and it is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentField = createBondFallback.passwordField;
                    // A masked field is unmasked; anything else, including no transformation at
                    // all, becomes masked.
                    if (currentField == null || !(currentField.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        createBondFallback.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        createBondFallback.passwordField.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        createBondFallback.passwordField.setSelection(selectionEnd);
                    }
                    createBondFallback.refreshState();
                    return;
                }
                return;
            case 12:
                com.google.android.material.datepicker.k_2 datePicker = (com.google.android.material.datepicker.k_2) this.target;
                datePicker.m();
                throw null;
        }
    }
}
