/*
 * Shows a bottom sheet with two wheel pickers for choosing a source and a target language. It
 * reuses a time picker layout in which the hour wheel holds source languages and the minute wheel
 * holds target languages. Both wheels are filled from the same language list.
 * SpinnerSelectListener keeps the two choices different by calling otherLanguage and the two
 * update methods here.
 */
package ui.language;

import android.content.Context;
import android.view.View;

import app.binding3.DataBindingUtil;
import app.databinding.TimePickerBinding;
import app.delegate.ResultDispatcher;
import app.listeners.ViewClickHandler;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.dravelio.glasses.R;

import language.LanguageUtils;

import text.StringUtils;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LanguagePickerDialog extends BottomSheetDialog {
    public final TimePickerBinding binding;

    public final Context context;
    public final ArrayList<String> sourceLanguages = new ArrayList<>();
    public final ArrayList<String> targetLanguages = new ArrayList<>();

    public String sourceLanguage;
    public String targetLanguage;

    public ResultDispatcher cachedTask;

    public LanguagePickerDialog(Context context, boolean isTwoWay) {
        super(context);
        this.context = context;
        binding = (TimePickerBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.time_picker, null, false);

        setContentView(binding.getRoot());

        // The picker container is shown only in two-way mode.
        int visibility = isTwoWay ? View.VISIBLE : View.GONE;
        binding.pickerContainer.setVisibility(visibility);

        List<String> allLanguages = Arrays.asList(LanguageUtils.getLanguages());
        List<String> toLanguages = Arrays.asList(LanguageUtils.getLanguages());
        sourceLanguages.addAll(allLanguages);
        targetLanguages.addAll(toLanguages);

        binding.hourPicker.setData(sourceLanguages);
        binding.minutePicker.setData(targetLanguages);

        binding.hourPicker.setOnItemSelectedListener(new SpinnerSelectListener(this, 0));
        binding.minutePicker.setOnItemSelectedListener(new SpinnerSelectListener(this, 1));

        binding.labelView.setOnClickListener(new ViewClickHandler(this, 19));
    }

    /**
     * English maps to Chinese and every other language maps to English, so two equal picks can
     * always be separated.
     */
    public final String otherLanguage(String language) {
        return context.getString(language.equals(context.getString(R.string.english)) ? R.string.chinese : R.string.english);
    }

    public final void updatePickerSource() {
        // indexOf gives -1 for a language not in the list, including null, and then the wheel is
        // left unchanged.
        int index = sourceLanguages.indexOf(sourceLanguage);
        if (index < 0) return;
        binding.hourPicker.setSelectedItemPosition(index, false);
    }

    public final void updatePickerTarget() {
        int index = targetLanguages.indexOf(targetLanguage);
        // The index and target are logged before the range check, so failed lookups are logged
        // too.
        StringUtils.appendAndLog(app.text.StringUtils.concat(index, "updateTargetPickerData: ", ", targetLanguages: "), targetLanguage);
        if (index < 0) return;
        binding.minutePicker.setSelectedItemPosition(index, false);
    }
}
