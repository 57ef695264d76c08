package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.databinding.MediaListBinding;
import app.keepalive.LanguageHelper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The AI recognition language screen lists every language, one row each. */
@RunWith(RobolectricTestRunner.class)
public class SettingAiRecognitionLanguageActivityTest {

    @Test
    public void listsALaidOutRowForEachLanguage() {
        SettingAiRecognitionLanguageActivity activity =
                Robolectric.buildActivity(SettingAiRecognitionLanguageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = ((MediaListBinding) activity.loaderManager).listView;
        assertEquals(LanguageHelper.LANGUAGE_CODES.length, activity.adapter.getItemCount());
        // A list with no layout manager lays out no rows; a row as high as the list shows one.
        assertTrue(list.getChildCount() > 1);
    }
}
