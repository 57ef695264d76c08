/*
 * Binds the play-record content layout to a text view model and a choice-dialog holder, and routes
 * clicks on the icon, both language rows and the delete text to one callback. Four
 * PositionClickListener instances are built with this binding and positions 1 to 4, the values
 * onItemClicked branches on to dismiss the dialog, open a source or translation language picker,
 * or start transcription in the play-record activity. executeBindings subscribes to the model's
 * primary and secondary text fields and copies them into the original and translated text views,
 * driven by dirty bits that onFieldChange, setVariable and invalidateAll raise.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.dialog.AppDialog;
import app.dialog.ChoiceDialog;
import app.dialog.ChoiceDialogHolder;
import app.dialog.ChoiceDialogListener;
import app.dialog.TextStateViewModel;
import app.ui.items.ItemAdapter;
import com.dravelio.glasses.R;
import language.LanguageCodes;
import app.observable.ObservableValue;
import app.recording.playback.PlayRecordCallbacks;
import text.StringUtils;
import app.util4.ImageBackupUtils;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class PlayRecordBindingImpl extends ContentLayoutBinding implements ItemClickCallback {
    public final ImageView iconView;
    public final LinearLayout originalLayout;
    public final TextView originalText;
    public final LinearLayout translatedLayout;
    public final TextView translatedText;
    public final TextView deleteText;
    public final PositionClickListener iconClickListener;
    public final PositionClickListener originalClickListener;
    public final PositionClickListener translatedClickListener;
    public final PositionClickListener deleteClickListener;
    /**
     * Bit 1 means the secondary text field changed, bit 2 the primary text field, bit 4 the view
     * model was set, bit 8 the dialog holder was set, and bit 16 a full refresh; -1 holds every
     * bit until the constructor's invalidateAll sets 16.
     */
    public long dirtyFlags = -1L;

    public PlayRecordBindingImpl(View view) {
        // Two local observable slots: slot 0 tracks the secondary text and slot 1 the primary
        // text, matching the updateRegistration calls in executeBindings.
        super(2, view, null);
        Object[] objects = ViewDataBinding.mapBindings(view, 7, null, null);
        ((LinearLayout) objects[0]).setTag(null);
        this.iconView = (ImageView) objects[1];
        this.iconView.setTag(null);
        this.originalLayout = (LinearLayout) objects[2];
        this.originalLayout.setTag(null);
        this.originalText = (TextView) objects[3];
        this.originalText.setTag(null);
        this.translatedLayout = (LinearLayout) objects[4];
        this.translatedLayout.setTag(null);
        this.translatedText = (TextView) objects[5];
        this.translatedText.setTag(null);
        this.deleteText = (TextView) objects[6];
        this.deleteText.setTag(null);
        setRootTag(view);
        this.iconClickListener = new PositionClickListener(this, 1);
        this.originalClickListener = new PositionClickListener(this, 2);
        this.translatedClickListener = new PositionClickListener(this, 3);
        this.deleteClickListener = new PositionClickListener(this, 4);
        // Called after the four listeners are assigned, so the pass that binds them under bit 16
        // never sees a null listener.
        invalidateAll();
    }

    // Position 1 closes the dialog, 2 and 3 open the language pickers, 4 applies the chosen languages.
    @Override
    public final void onItemClicked(int position) {
        ChoiceDialogHolder choiceDialogHolder;
        // Every branch reads toolbarBinding at click time and does nothing when it is null;
        // positions outside 1 to 4 also do nothing.
        if (position != 1) {
            if (position != 2) {
                if (position != 3) {
                    if (position == 4) {
                        choiceDialogHolder = this.toolbarBinding;
                        if (choiceDialogHolder != null) {
                            ChoiceDialog dialog = choiceDialogHolder.dialog;
                            PlayRecordCallbacks presenter = dialog.listener;
                            if (presenter != null) {
                                // The source index comes from secondSelection and the translation
                                // index from firstSelection, matching the pickers: position 2
                                // lists source languages preselecting secondSelection, and
                                // position 3 lists translation languages preselecting
                                // firstSelection. Example: secondSelection 2 takes loadCodes()[2]
                                // as the recording language.
                                int sourceIndex = dialog.secondSelection;
                                int translationIndex = dialog.firstSelection;
                                PlayRecordActivity activity = presenter.activity;
                                activity.transcriptionViewModel.postState(1);
                                activity.recordPath = LanguageCodes.loadCodes()[sourceIndex];
                                int[] translations = ImageBackupUtils.appContext.getApplicationContext().getResources().getIntArray(R.array.record_translate_languages);
                                // LanguageCodes.codes is replaced with an array sized to the
                                // translation list before buildCodes is called.
                                LanguageCodes.codes = new String[translations.length];
                                activity.transcriptionPath = LanguageCodes.buildCodes(translations)[translationIndex];
                                StringUtils.log(new StringBuilder().append("onTranscriptionSetting: languageCode = ").append(activity.recordPath).append("; translationLanguageCode = "), activity.transcriptionPath);
                                // Transcription runs on the record's file with the two codes just
                                // stored on the activity.
                                activity.transcriptionViewModel.startTranscription(activity.record.getFilePath(), activity.recordPath, activity.transcriptionPath);
                            }
                            // The dialog is dismissed even when no listener is attached.
                            dialog.dismiss();
                            return;
                        }
                    }
                } else {
                    choiceDialogHolder = this.toolbarBinding;
                    if (choiceDialogHolder != null) {
                        ChoiceDialog dialog = choiceDialogHolder.dialog;
                        AppDialog optionDialog = new AppDialog(dialog.getContext(), 1);
                        // The last argument is 0 here and 1 in the source picker below, the only
                        // difference in how the listener is built for the two pickers.
                        ChoiceDialogListener listener = new ChoiceDialogListener(choiceDialogHolder, optionDialog, 0);
                        ((ItemAdapter) optionDialog.adapter).itemListener = listener;
                        String[] names = LanguageCodes.codes;
                        int[] languageIds = ImageBackupUtils.appContext.getApplicationContext().getResources().getIntArray(R.array.record_translate_languages);
                        LanguageCodes.cache = new String[languageIds.length];
                        // Labels come from the translation language array, built with true, and
                        // the current firstSelection is preselected.
                        optionDialog.setOptions(LanguageCodes.buildLabels(languageIds, true), null, null, dialog.firstSelection);
                        optionDialog.show();
                        return;
                    }
                }
            } else {
                choiceDialogHolder = this.toolbarBinding;
                if (choiceDialogHolder != null) {
                    ChoiceDialog dialog = choiceDialogHolder.dialog;
                    AppDialog optionDialog = new AppDialog(dialog.getContext(), 1);
                    ChoiceDialogListener listener = new ChoiceDialogListener(choiceDialogHolder, optionDialog, 1);
                    ((ItemAdapter) optionDialog.adapter).itemListener = listener;
                    String[] names = LanguageCodes.codes;
                    int[] languageIds = ImageBackupUtils.appContext.getApplicationContext().getResources().getIntArray(R.array.record_source_languages);
                    LanguageCodes.cache = new String[languageIds.length];
                    // The same picker is built from the source language array with false,
                    // preselecting secondSelection.
                    optionDialog.setOptions(LanguageCodes.buildLabels(languageIds, false), null, null, dialog.secondSelection);
                    optionDialog.show();
                    return;
                }
            }
        } else {
            choiceDialogHolder = this.toolbarBinding;
            if (choiceDialogHolder != null) {
                choiceDialogHolder.dialog.dismiss();
            }
        }
    }

    @Override
    public final void executeBindings() {
        String secondary;
        String original;
        long flag;
        synchronized (this) {
            flag = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TextStateViewModel model = this.contentBinding;
        // Mask 23 is bits 1, 2, 4 and 16; bit 8 is left out because the dialog holder is only read
        // on click, so setting it never changes a view.
        long dirtyFlags = flag & 23;
        secondary = null;
        original = null;
        if (dirtyFlags != 0) {
            // Mask 21 is the secondary field bit, the model bit or a full refresh;
            // updateRegistration points slot 0 at the current model's field so its later changes
            // arrive through onFieldChange with local ID 0.
            if ((flag & 21) != 0) {
                ObservableField secondaryField;
                if (model != null) {
                    secondaryField = model.secondaryText;
                } else {
                    secondaryField = null;
                }
                updateRegistration(0, secondaryField);
                if (secondaryField != null) {
                    secondary = (String) secondaryField.mValue;
                }
            }
            // Mask 22 is the primary field bit, the model bit or a full refresh. Example: a
            // primary text change raises bit 2, so flag 2 passes here (2 & 22) but not the
            // secondary check (2 & 21 is 0), and only originalText is refreshed.
            if ((flag & 22) != 0) {
                ObservableField primaryField;
                if (model != null) {
                    primaryField = model.primaryText;
                } else {
                    primaryField = null;
                }
                updateRegistration(1, primaryField);
                if (primaryField != null) {
                    original = (String) primaryField.mValue;
                }
            }
        }
        // The click listeners are only bound on the first pass.
        if ((flag & 16) != 0) {
            this.iconView.setOnClickListener(this.iconClickListener);
            this.originalLayout.setOnClickListener(this.originalClickListener);
            this.translatedLayout.setOnClickListener(this.translatedClickListener);
            this.deleteText.setOnClickListener(this.deleteClickListener);
        }
        if ((flag & 22) != 0) {
            // originalText shows the primary text and translatedText the secondary; a null model
            // leaves both values null.
            MediaStabilizeUtils.setText(this.originalText, original);
        }
        if ((flag & 21) != 0) {
            MediaStabilizeUtils.setText(this.translatedText, secondary);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int filter, Object object) {
        // Local ID 0 is the secondary field and maps to bit 1, and ID 1 is the primary field and
        // maps to bit 2; only field ID 0 raises a bit and returns true, while any other field ID
        // or local ID returns false.
        if (localFieldId != 0) {
            if (localFieldId == 1) {
                ObservableValue value = (ObservableValue) object;
                if (filter == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2;
                        return true;
                    }
                }
            }
        } else {
            ObservableValue value = (ObservableValue) object;
            if (filter == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 1;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object obj) {
        // Variable ID 36 sets the view model under bit 4 and 7 sets the dialog holder under bit 8;
        // other IDs return false.
        if (36 == variableId) {
            this.contentBinding = (TextStateViewModel) obj;
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            this.toolbarBinding = (ChoiceDialogHolder) obj;
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
