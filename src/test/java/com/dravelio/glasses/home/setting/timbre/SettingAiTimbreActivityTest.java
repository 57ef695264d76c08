package com.dravelio.glasses.home.setting.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.server.AiServer;
import translation.server.CountingSpeech;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import app.keepalive.AppUtils;
import app.keepalive.LanguageHelper;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;
import auth.AuthParams;
import auth.SharedHolder;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The voice screen lists the AI server's voices; a tapped voice is stored and speaks its description. */
@RunWith(RobolectricTestRunner.class)
public class SettingAiTimbreActivityTest {
    private AiServer server;

    @Before
    public void setUp() throws Exception {
        // The app's settings outlive a test in this process: none is stored at the start.
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().clear().commit();
        server = new AiServer().begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        // The AI service's sign-in credentials, whose server the speech requests go to.
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.update(Collections.emptyMap(), server.baseUrl(), null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        AiRuntime.controller.config.baseUrlOverride = null;
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.reset(true);
        }
    }

    @Test
    public void tappedVoiceIsStoredAndSpeaks() {
        String lang = LanguageHelper.getLanguageCode();
        server.addVoice(lang, 0, "anna", "Anna", "I am Anna").addVoice(lang, 1, "ben", "Ben", "I am Ben");
        SettingAiTimbreActivity activity = Robolectric.buildActivity(SettingAiTimbreActivity.class).setup().get();
        await(() -> activity.adapter.getItemCount() == 2);
        activity.binding.timbreList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.binding.timbreList.layout(0, 0, 480, 800);
        ((ViewGroup) activity.binding.timbreList.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ben", AppUtils.getSavedAiStyle());
        await(() -> server.requests.contains("/api/v3/tts"));
    }

    @Test
    public void emptyListShowsTheEmptyStateUntilARetryFindsVoices() {
        SettingAiTimbreActivity activity = Robolectric.buildActivity(SettingAiTimbreActivity.class).setup().get();
        await(() -> Boolean.TRUE.equals(activity.stateViewModel.empty.get()));
        assertEquals(Boolean.FALSE, activity.stateViewModel.loading.get());
        assertEquals(0, activity.adapter.getItemCount());

        server.addVoice(LanguageHelper.getLanguageCode(), 1, "ben", "Ben", "I am Ben");
        activity.binding.titleView.performClick();
        await(() -> activity.adapter.getItemCount() == 1);
        assertEquals(Boolean.FALSE, activity.stateViewModel.empty.get());
        assertEquals(Arrays.asList("/api/v3/tts/voices", "/api/v3/tts/voices"), server.requests);
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
