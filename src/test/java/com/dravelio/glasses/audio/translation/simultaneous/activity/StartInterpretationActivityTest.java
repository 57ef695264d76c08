/*
 * Checks the simultaneous interpretation start screen under Robolectric. Each test first seeds the
 * preferences the screen reads, builds the activity and drains the main looper through open(). It
 * then drives the views through the data binding: it picks languages in the picker dialog, opens
 * the history, and checks the start icon when no glasses are linked.
 */
package com.dravelio.glasses.audio.translation.simultaneous.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import app.databinding.BaseItemBinding;
import app.prefs2.PrefsHolder;

import language.LanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ui.language.LanguagePickerDialog;

/** The simultaneous interpretation start screen: its languages, its history, and its start button. */
@RunWith(RobolectricTestRunner.class)
public class StartInterpretationActivityTest {
    /**
     * Stores the guide flag and an English-to-Chinese language pair before the activity is built,
     * so each test starts from the same titles.
     */
    private StartInterpretationActivity open() {
        PrefsHolder.prefs.putBoolean("is_show_interpretation_guide", true);
        PrefsHolder.prefs.putString("simultaneous_source_language", "en-US");
        PrefsHolder.prefs.putString("simultaneous_target_language", "zh-CN");
        StartInterpretationActivity activity = Robolectric.buildActivity(StartInterpretationActivity.class).setup().get();
        // Runs the main-thread work that was posted during setup, so the bound views hold their
        // final text before the asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void pickedLanguagesAreShownAndKept() {
        StartInterpretationActivity activity = open();
        BaseItemBinding binding = (BaseItemBinding) activity.binding;
        assertEquals(LanguageUtils.getDisplayName("en-US"), binding.titleText.getText().toString());

        binding.contentLayout.performClick();
        LanguagePickerDialog picker = (LanguagePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Selects the picker row whose label is the Japanese display name; the row is found by its
        // index in the dialog's source list, so the list and the wheel must share one order.
        picker.binding.hourPicker.setSelectedItemPosition(picker.sourceLanguages.indexOf(LanguageUtils.getDisplayName("ja-JP")), false);
        // Confirms the pick. After this the title shows Japanese, the subtitle still shows
        // Chinese, both codes are stored and the dialog is gone.
        picker.binding.labelView.performClick();

        assertEquals(LanguageUtils.getDisplayName("ja-JP"), binding.titleText.getText().toString());
        assertEquals(LanguageUtils.getDisplayName("zh-CN"), binding.subtitleText.getText().toString());
        // The holder's store is read as plain SharedPreferences, so the asserts check the stored
        // codes rather than the shown names.
        SharedPreferences prefs = (SharedPreferences) PrefsHolder.prefs.preferences;
        assertEquals("ja-JP", prefs.getString("simultaneous_source_language", null));
        assertEquals("zh-CN", prefs.getString("simultaneous_target_language", null));
        assertFalse(picker.isShowing());
    }

    @Test
    public void historyButtonOpensTheHistory() {
        StartInterpretationActivity activity = open();
        ((BaseItemBinding) activity.binding).trailingIcon.performClick();
        assertEquals(InterpretationHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutGlassesTheStartButtonStaysOff() {
        StartInterpretationActivity activity = open();
        BaseItemBinding binding = (BaseItemBinding) activity.binding;
        // No test here links glasses, so the start icon must refuse clicks and be dimmed to half
        // opacity (0.5, within 0.01).
        assertFalse(binding.statusIcon.isClickable());
        assertEquals(0.5f, binding.statusIcon.getAlpha(), 0.01f);
    }
}
