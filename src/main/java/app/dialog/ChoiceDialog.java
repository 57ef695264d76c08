package app.dialog;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.databinding.ContentLayoutBinding;
import app.recording.playback.PlayRecordCallbacks;

/**
 * The recording's transcription language dialog (content_layout): the source and translation
 * languages, each picked from an option list; firstSelection indexes the translation languages,
 * secondSelection the source languages, and the applied pick goes to listener.
 */
public class ChoiceDialog extends BottomSheetDialog {
    public final TextStateViewModel presenter = new TextStateViewModel();
    public PlayRecordCallbacks listener;
    public int firstSelection;
    public int secondSelection;

    public ChoiceDialog(Context context) {
        super(context);
        ContentLayoutBinding binding = ContentLayoutBinding.inflate(getLayoutInflater());
        binding.setVariable(36, presenter);
        binding.setVariable(7, new ChoiceDialogHolder(this));
        setContentView(binding.getRoot());
    }
}
