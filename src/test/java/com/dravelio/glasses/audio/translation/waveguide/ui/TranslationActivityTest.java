package com.dravelio.glasses.audio.translation.waveguide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.AuthClock;
import app.binding2.AudioDispatcherTest;
import app.ble.GlassesLink;
import app.task.AiRuntime;
import app.task.TtsCallback;
import auth.AuthParams;
import auth.SharedHolder;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.google.protobuf.ByteString;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import db.migrations.MigrationConstants;
import translation.server.TranslationServer;
import translation.server.CountingSpeech;
import translation2.TranslationSessionController;
import app.databinding.TranslationHistoryBinding2;
import app.databinding.TranslationHistoryDetailBinding;
import app.prefs2.PrefsHolder;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.TranslationChunkRecord;
import com.dravelio.base.db.bean.TranslationSessionRecord;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;

import holder.LongHolder;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import translation2.SaveSessionCallable;

/** The glasses' translation screen: its start page, the live page it opens and its saved sessions' history. */
@RunWith(RobolectricTestRunner.class)
public class TranslationActivityTest {
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private TranslationActivity activity;

    @After
    public void disconnectGlasses() {
        glassesConnected(false);
    }

    private NavController nav;

    private TranslationStartFragment open() {
        PrefsHolder.prefs.putBoolean("waveguide_translation_guide", true);
        PrefsHolder.prefs.putString("translation_source_language", "en-US");
        PrefsHolder.prefs.putString("translation_target_language", "zh-CN");
        activity = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.translation_container_view1);
        nav = host.getNavController();
        assertEquals(R.id.translationStartFragment, nav.getCurrentDestination().getId());
        return (TranslationStartFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The glasses' link as the BLE session reports it once bound and ready. */
    private static void glassesConnected(boolean connected) {
        synchronized (AuthClock.INSTANCE) {
            AuthClock.INSTANCE.connected = connected;
        }
        AuthClock.INSTANCE.connectionState.setValue(connected);
    }

    @Test
    public void withoutGlassesTheStartAsksToConnectThem() {
        glassesConnected(false);
        TranslationStartFragment start = open();
        start.startTranslation();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.translationStartFragment, nav.getCurrentDestination().getId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withGlassesTheStartOpensTheTranslationPageInItsLanguages() {
        glassesConnected(true);
        TranslationStartFragment start = open();
        start.startTranslation();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.translationFragment, nav.getCurrentDestination().getId());
        TranslationFragment page = (TranslationFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.translation_container_view1)).getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals("English (United States)", page.viewModel.sourceLanguage.mValue);
        assertTrue(shows(page.getView(), "English (United States)"));
        assertTrue(shows(page.getView(), "Chinese (China)"));
    }

    /**
     * With MY glasses, their speech (Opus frames on their audio stream) is translated by the
     * translation server (here the stand-in): the sentence is shown on the page, its translation is
     * written to the glasses for their display, and leaving keeps it in a record.
     */
    @Test
    public void theGlassesSpeechIsShownAndSentToTheirDisplay() throws Exception {
        TranslationServer server = new TranslationServer(0).begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.update(Collections.singletonMap("device_id", "test"), server.baseUrl(), null);
            SharedHolder.instance.authStore.token = new TtsCallback("token", SystemClock.elapsedRealtime() + 3_600_000L, 360_000L);
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        GlassesLink glasses = GlassesLink.connectMyReady();
        StringBuilder written = new StringBuilder();
        try {
            open().startTranslation();
            ShadowLooper.idleMainLooper();
            TranslationFragment page = (TranslationFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.translation_container_view1)).getChildFragmentManager().getPrimaryNavigationFragment();
            await(() -> answer(glasses, written) && TranslationSessionController.INSTANCE.session.translationManager.processFrame());
            OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            for (int i = 1; i <= 5; i++) {
                glasses.notifyMy(3, 6, AudioFrame.newBuilder().setFrameIndex(i)
                        .setData(ByteString.copyFrom(AudioDispatcherTest.opusFrame(encoder))).build().toByteArray());
            }
            await(() -> answer(glasses, written) && !page.adapter.getItems().isEmpty());
            TranslationMessage sentence = (TranslationMessage) page.adapter.getItems().get(page.adapter.getItems().size() - 1);
            assertTrue(((String) sentence.translatedText.mValue).startsWith("[zh-CN] "));
            await(() -> answer(glasses, written) && written.indexOf("[zh-CN] ") >= 0);

            // Leaving saves the translation and shows its record.
            activity.getOnBackPressedDispatcher().onBackPressed();
            await(() -> answer(glasses, written) && nav.getCurrentDestination().getId() == R.id.translationRecordFragment);
        } finally {
            TranslationSessionController.INSTANCE.stop(true);
            GlassesLink.disconnect();
            // The kept translation goes, so the history test finds its own alone.
            Executors.newSingleThreadExecutor().submit(() -> ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target)
                    .getOpenHelper().getWritableDatabase().execSQL("DELETE FROM TranslationSessionRecord")).get();
            synchronized (AuthParams.lock) {
                SharedHolder.instance.authStore.reset(true);
            }
            AiRuntime.controller.config.baseUrlOverride = null;
            server.stop();
        }
    }

    /** The glasses answer each packet the app wrote (MY: 'M' 'Y' length[2] model feature payload) as read. */
    private static boolean answer(GlassesLink glasses, StringBuilder written) {
        byte[] all = glasses.writes.toByteArray();
        glasses.writes.reset();
        written.append(new String(all, StandardCharsets.UTF_8));
        try {
            for (int at = 0; at + 6 <= all.length; at += 6 + ((all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8)) {
                glasses.notifyMy(all[at + 4], all[at + 5], new byte[0]);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return true;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void historyListsASavedTranslationAndDeletesTheSelected() throws Exception {
        // A finished translation as the live page saves it (one sentence).
        TranslationChunkRecord sentence = new TranslationChunkRecord();
        sentence.setTime(System.currentTimeMillis());
        sentence.setOriginalText("where is the station");
        sentence.setTranslatedText("车站在哪里");
        sentence.setSourceLanguage("en-US");
        sentence.setTargetLanguage("zh-CN");
        TranslationSessionRecord session = new TranslationSessionRecord();
        session.setCreateTime(sentence.getTime());
        session.setEndTime(sentence.getTime());
        session.setOriginalText(sentence.getOriginalText());
        session.setTranslatedText(sentence.getTranslatedText());
        session.setSourceLanguage("en-US");
        session.setTargetLanguage("zh-CN");
        ArrayList<TranslationChunkRecord> sentences = new ArrayList<>();
        sentences.add(sentence);
        // The live page runs the save on the IO pool, as here.
        long id = (Long) Executors.newSingleThreadExecutor().submit(new SaveSessionCallable(session, new LongHolder(-1L), sentences, 0)).get();

        open();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.translation_container_view1);
        nav.navigate(R.id.action_translationStartFragment_to_translationHistoryFragment);
        ShadowLooper.idleMainLooper();
        TranslationHistoryFragment history = (TranslationHistoryFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        await(() -> !history.adapter.getItems().isEmpty());
        TranslationSessionRecordItem newest = (TranslationSessionRecordItem) history.adapter.getItems().get(0);
        assertEquals(id, newest.getData().getId());
        assertEquals("车站在哪里", newest.translatedText.mValue);

        // The session opens in its detail (its languages and sentence), whose back returns.
        RecyclerView list = ((TranslationHistoryBinding2) history.binding).historyList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        TranslationHistoryDetailFragment detail = (TranslationHistoryDetailFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        await(() -> !detail.adapter.getItems().isEmpty());
        assertEquals("车站在哪里", ((TranslationMessage) detail.adapter.getItems().get(0)).translatedText.mValue);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(detail.getView(), "English (United States)"));
        ((TranslationHistoryDetailBinding) detail.binding).backButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.waveguideSessionHistoryFragment, nav.getCurrentDestination().getId());

        // Edit, select all, delete, confirm.
        TranslationHistoryBinding2 binding = (TranslationHistoryBinding2) history.binding;
        binding.iconView.performClick();
        binding.targetText.performClick();
        binding.contentText.performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.action_ok)));
        await(() -> history.adapter.getItems().isEmpty());
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
