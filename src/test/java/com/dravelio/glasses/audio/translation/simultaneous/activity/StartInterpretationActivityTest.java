package com.dravelio.glasses.audio.translation.simultaneous.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import app.audio.DefaultSettings;
import app.binding.AuthClock;
import app.ble.GlassesLink;
import com.dravelio.glasses.R;
import app.simultaneous.FlaggedCommandCallback;
import app.simultaneous.SimultaneousFragment;
import app.task.AiRuntime;
import app.task.TtsCallback;
import app.translation2.GlassesTranslationManager;
import app.translation2.ManagerHolder;
import auth.AuthParams;
import auth.SharedHolder;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import translation.server.TranslationServer;
import translation.server.CountingSpeech;

import app.databinding.BaseItemBinding;
import app.prefs2.PrefsHolder;

import language.LanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import ui.language.LanguagePickerDialog;

/** The simultaneous interpretation start screen: its languages, its history, and its start button. */
@RunWith(RobolectricTestRunner.class)
public class StartInterpretationActivityTest {
    private StartInterpretationActivity open() {
        PrefsHolder.prefs.putBoolean("is_show_interpretation_guide", true);
        PrefsHolder.prefs.putString("simultaneous_source_language", "en-US");
        PrefsHolder.prefs.putString("simultaneous_target_language", "zh-CN");
        StartInterpretationActivity activity = Robolectric.buildActivity(StartInterpretationActivity.class).setup().get();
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
        picker.binding.hourPicker.setSelectedItemPosition(picker.sourceLanguages.indexOf(LanguageUtils.getDisplayName("ja-JP")), false);
        picker.binding.labelView.performClick();

        assertEquals(LanguageUtils.getDisplayName("ja-JP"), binding.titleText.getText().toString());
        assertEquals(LanguageUtils.getDisplayName("zh-CN"), binding.subtitleText.getText().toString());
        SharedPreferences prefs = (SharedPreferences) PrefsHolder.prefs.preferences;
        assertEquals("ja-JP", prefs.getString("simultaneous_source_language", null));
        assertEquals("zh-CN", prefs.getString("simultaneous_target_language", null));
        assertFalse(picker.isShowing());
    }

    /**
     * With glasses, the start opens the live sheet; once the glasses take it, their audio (as their
     * stream hands it on, PCM) is transcribed and translated by the translation server (here the
     * stand-in), shown in the sheet, and the closed session opens in its detail.
     */
    @Test
    public void theGlassesAudioFillsTheTranscriptAndTheSessionIsKept() throws Exception {
        TranslationServer server = translationServer();
        glassesConnected(true);
        try {
            StartInterpretationActivity activity = open();
            activity.startTranslation();
            ShadowLooper.idleMainLooper();
            SimultaneousFragment sheet = (SimultaneousFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
            new FlaggedCommandCallback(sheet, true).onSuccess();
            await(() -> sheet.viewModel.active);
            for (Object listener : DefaultSettings.DEFAULT_SETTINGS.decodeListeners) {
                GlassesTranslationManager glasses = ((ManagerHolder) listener).manager;
                if (glasses.processFrame()) glasses.enqueue(new byte[640]);
            }
            await(() -> sheet.binding.footerText.getText().toString().contains("[zh-CN] 640 bytes of audio in en-US"));
            assertTrue(sheet.binding.subtitleText.getText().toString().contains("640 bytes of audio in en-US"));

            sheet.stopInterpretation();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(SimultaneousDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            glassesConnected(false);
            stop(server);
        }
    }

    /**
     * With BK glasses (whose translation control is start or stop), the sheet's pause stops their
     * interpretation and a second tap starts it again; End stops it, so the next start is theirs.
     */
    @Test
    public void pauseAndEndStopTheGlassesInterpretation() throws Exception {
        TranslationServer server = translationServer();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        GlassesLink glasses = GlassesLink.connectReady();
        try {
            StartInterpretationActivity activity = open();
            ((BaseItemBinding) activity.binding).setVisible(true);
            activity.startTranslation();
            glasses.settle();
            assertEquals("{\"action\":\"start\"}", GlassesLink.payload(glasses.sent(1001)));
            glasses.notify(1001, 0, "{}");
            SimultaneousFragment sheet = (SimultaneousFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
            await(() -> sheet.viewModel.active);

            sheet.requireView().findViewById(R.id.pauseResumeBtn).performClick();
            glasses.settle();
            assertEquals("{\"action\":\"stop\"}", GlassesLink.payload(glasses.sent(1001)));
            glasses.notify(1001, 0, "{}");
            assertEquals(null, sheet.viewModel.errorCode.getValue());
            sheet.requireView().findViewById(R.id.pauseResumeBtn).performClick();
            glasses.settle();
            assertEquals("{\"action\":\"start\"}", GlassesLink.payload(glasses.sent(1001)));
            glasses.notify(1001, 0, "{}");
            await(() -> sheet.isStopPending);
            assertEquals(R.drawable.ic_simultaneous_pause, shadowOf(sheet.binding.iconView.getDrawable()).getCreatedFromResId());

            sheet.stopInterpretation();
            glasses.settle();
            assertEquals("{\"action\":\"stop\"}", GlassesLink.payload(glasses.sent(1001)));
        } finally {
            GlassesLink.disconnect();
            stop(server);
        }
    }

    /** The translation stand-in behind the app's server address, with a signed-in token. */
    private static TranslationServer translationServer() throws Exception {
        TranslationServer server = new TranslationServer(0).begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.update(Collections.singletonMap("device_id", "test"), server.baseUrl(), null);
            SharedHolder.instance.authStore.token = new TtsCallback("token", SystemClock.elapsedRealtime() + 3_600_000L, 360_000L);
        }
        return server;
    }

    private static void stop(TranslationServer server) {
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.reset(true);
        }
        AiRuntime.controller.config.baseUrlOverride = null;
        server.stop();
    }

    private static void glassesConnected(boolean connected) {
        synchronized (AuthClock.INSTANCE) {
            AuthClock.INSTANCE.connected = connected;
        }
        AuthClock.INSTANCE.connectionState.setValue(connected);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 900 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Online (the binding's visible flag, as onResume sets it) with the glasses connected, the start opens the sheet: only a call holds it. */
    @Test
    public void onlineTheStartOpensTheSheet() {
        glassesConnected(true);
        try {
            StartInterpretationActivity activity = open();
            ((BaseItemBinding) activity.binding).setVisible(true);
            activity.startTranslation();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag") != null);
        } finally {
            glassesConnected(false);
        }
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
        assertFalse(binding.statusIcon.isClickable());
        assertEquals(0.5f, binding.statusIcon.getAlpha(), 0.01f);
    }
}
