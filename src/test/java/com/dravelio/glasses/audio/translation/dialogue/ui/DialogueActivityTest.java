package com.dravelio.glasses.audio.translation.dialogue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.AuthClock;
import app.databinding.DialogueGuideBinding;
import app.databinding.DialogueHistoryBinding2;
import app.databinding.DialogueStartBinding2;
import app.dialog.AppDialog;
import app.event.EventTask;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;
import app.task.TtsCallback;
import app.ui.items.ItemAdapter;
import auth.AuthParams;
import auth.SharedHolder;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import language.LanguageUtils;

import translation.dialogue.DialogueRequester;
import translation.server.TranslationServer;
import translation.server.CountingSpeech;

/**
 * The face-to-face dialogue: its start page (languages, start), the live page where the phone's
 * microphone is recognised and translated by the translation server (here the stand-in), the saved
 * record and the session history.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogueActivityTest {
    private TranslationServer server;
    private DialogueActivity activity;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        server = new TranslationServer(0).begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        // The app's server credentials with a fetched token, as the AI start leaves them.
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.update(Collections.singletonMap("device_id", "test"), server.baseUrl(), null);
            SharedHolder.instance.authStore.token = new TtsCallback("token", SystemClock.elapsedRealtime() + 3_600_000L, 360_000L);
        }
        PrefsHolder.prefs.putBoolean("translation_dialogue_guide", true);
        PrefsHolder.prefs.putString("dialogue_phone_language", "en-US");
        PrefsHolder.prefs.putString("dialogue_glasses_language", "zh-CN");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
    }

    @After
    public void tearDown() {
        glassesConnected(false);
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.reset(true);
        }
        AiRuntime.controller.config.baseUrlOverride = null;
        server.stop();
    }

    /** The glasses' link as the BLE session reports it once bound and ready. */
    private static void glassesConnected(boolean connected) {
        synchronized (AuthClock.INSTANCE) {
            AuthClock.INSTANCE.connected = connected;
        }
        AuthClock.INSTANCE.connectionState.setValue(connected);
    }

    private DialogueStartFragment open() {
        activity = Robolectric.buildActivity(DialogueActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        nav = host().getNavController();
        assertEquals(R.id.dialogueStartFragment, nav.getCurrentDestination().getId());
        return (DialogueStartFragment) page();
    }

    private NavHostFragment host() {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rv_dialogue_list);
    }

    private Fragment page() {
        return host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String pref(String key) {
        return ((SharedPreferences) PrefsHolder.prefs.preferences).getString(key, null);
    }

    @Test
    public void theFirstVisitShowsTheGuideUntilItIsSkipped() {
        PrefsHolder.prefs.putBoolean("translation_dialogue_guide", false);
        activity = Robolectric.buildActivity(DialogueActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        nav = host().getNavController();
        assertEquals(R.id.dialogueGuideFragment, nav.getCurrentDestination().getId());
        assertFalse(activity.isFinishing());

        ((DialogueGuideBinding) ((DialogueGuideFragment) page()).binding).skipText.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.dialogueStartFragment, nav.getCurrentDestination().getId());
        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("translation_dialogue_guide", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startingFromTheGuideKeepsTheDialogueOpen() {
        PrefsHolder.prefs.putBoolean("translation_dialogue_guide", false);
        activity = Robolectric.buildActivity(DialogueActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        nav = host().getNavController();
        assertEquals(R.id.dialogueGuideFragment, nav.getCurrentDestination().getId());

        ((DialogueGuideBinding) ((DialogueGuideFragment) page()).binding).startButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(R.id.dialogueStartFragment, nav.getCurrentDestination().getId());
        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("translation_dialogue_guide", false));
    }

    @Test
    public void swapKeepsBothLanguagesExchanged() {
        DialogueStartFragment start = open();
        DialogueStartBinding2 binding = (DialogueStartBinding2) start.binding;
        assertEquals("English (United States)", start.state.phoneLanguage.mValue);
        assertEquals("Chinese (China)", binding.titleText.getText().toString());

        binding.swapLayout.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Chinese (China)", start.state.phoneLanguage.mValue);
        assertEquals("English (United States)", start.state.glassesLanguage.mValue);
        assertEquals("English (United States)", binding.titleText.getText().toString());
        assertEquals("zh-CN", pref("dialogue_phone_language"));
        assertEquals("en-US", pref("dialogue_glasses_language"));
    }

    @Test
    public void pickingTheOtherSidesLanguageMovesTheOtherSide() {
        DialogueStartFragment start = open();
        ((DialogueStartBinding2) start.binding).glassesLayout.performClick();
        AppDialog picker = (AppDialog) ShadowDialog.getLatestDialog();
        // The phone's language picked as the glasses' one: the glasses move to English.
        ((ItemAdapter) picker.adapter).itemListener.onPositionSelected(LanguageUtils.indexOf("Chinese (China)"));
        assertEquals("Chinese (China)", start.state.phoneLanguage.mValue);
        assertEquals("English (United States)", start.state.glassesLanguage.mValue);
        assertEquals("zh-CN", pref("dialogue_phone_language"));
        assertEquals("en-US", pref("dialogue_glasses_language"));
        assertFalse(picker.isShowing());
    }

    @Test
    public void withoutGlassesTheStartAsksToConnectThem() {
        glassesConnected(false);
        DialogueStartFragment start = open();
        ((DialogueStartBinding2) start.binding).startButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.dialogueStartFragment, nav.getCurrentDestination().getId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void spokenSentencesAreTranslatedListedAndSaved() throws Exception {
        glassesConnected(true);
        DialogueStartFragment start = open();
        ((DialogueStartBinding2) start.binding).startButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.dialogueFragment, nav.getCurrentDestination().getId());
        DialogueFragment dialogue = (DialogueFragment) page();

        // The phone side: the languages list shown, hold to talk into the phone's microphone.
        dialogue.onHeaderClick();
        dialogue.setPressing(true);
        await(() -> dialogue.messageAdapter.getItems().size() >= 2);
        DialogueMessage first = (DialogueMessage) dialogue.messageAdapter.getItems().get(0);
        assertEquals("2048 bytes of audio in en-US", first.originalText.mValue);
        assertEquals("[zh-CN] 2048 bytes of audio in en-US", first.translatedText.mValue);
        dialogue.setPressing(false);

        // Leaving saves the conversation and shows its record.
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(() -> nav.getCurrentDestination().getId() == R.id.dialogueRecordFragment);
        DialogueHistoryDetailFragment record = (DialogueHistoryDetailFragment) page();
        await(() -> !record.detailAdapter.getItems().isEmpty());
        assertTrue(record.detailAdapter.getItems().stream().anyMatch(
                item -> "[zh-CN] 2048 bytes of audio in en-US".equals(((DialogueMessage) item).translatedText.mValue)));
    }

    @Test
    public void aHistorySessionOpensItsConversation() throws Exception {
        DialogueRequester requester = new DialogueRequester();
        ArrayList<DialogueMessage> messages = new ArrayList<>();
        messages.add(new DialogueMessage(1, "thank you", "谢谢"));
        requester.saveSession(new EventTask(messages, "en-US", "zh-CN"));
        await(() -> requester.sessionTimestamp > 0);

        open();
        nav.navigate(R.id.action_dialogueStartFragment_to_dialogueSessionHistoryFragment);
        ShadowLooper.idleMainLooper();
        DialogueHistoryFragment history = (DialogueHistoryFragment) page();
        await(() -> !history.historyAdapter.getItems().isEmpty());
        RecyclerView list = ((DialogueHistoryBinding2) history.binding).historyList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(R.id.dialogueSessionDetailFragment, nav.getCurrentDestination().getId());
        DialogueHistoryDetailFragment detail = (DialogueHistoryDetailFragment) page();
        await(() -> !detail.detailAdapter.getItems().isEmpty());
        assertTrue(detail.detailAdapter.getItems().stream().anyMatch(
                item -> "谢谢".equals(((DialogueMessage) item).translatedText.mValue)));
    }

    @Test
    public void historyListsSavedSessionsAndDeletesTheSelected() throws Exception {
        DialogueRequester requester = new DialogueRequester();
        ArrayList<DialogueMessage> messages = new ArrayList<>();
        messages.add(new DialogueMessage(1, "good morning", "早上好"));
        requester.saveSession(new EventTask(messages, "en-US", "zh-CN"));
        await(() -> requester.sessionTimestamp > 0);

        open();
        nav.navigate(R.id.action_dialogueStartFragment_to_dialogueSessionHistoryFragment);
        ShadowLooper.idleMainLooper();
        DialogueHistoryFragment history = (DialogueHistoryFragment) page();
        await(() -> !history.historyAdapter.getItems().isEmpty());
        DialogueSessionRecordItem newest = (DialogueSessionRecordItem) history.historyAdapter.getItems().get(0);
        assertEquals(requester.sessionTimestamp, newest.getData().getId());
        assertEquals("早上好", newest.translatedText.mValue);

        DialogueHistoryBinding2 binding = (DialogueHistoryBinding2) history.binding;
        binding.secondButton.performClick();
        binding.fourthText.performClick();
        binding.secondText.performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.action_ok)));
        await(() -> history.historyAdapter.getItems().isEmpty());

        // Opened again, the history reads nothing back from the database.
        nav.popBackStack();
        nav.navigate(R.id.action_dialogueStartFragment_to_dialogueSessionHistoryFragment);
        ShadowLooper.idleMainLooper();
        DialogueHistoryFragment reopened = (DialogueHistoryFragment) page();
        await(() -> reopened.history.stateLiveData.getValue() != null);
        assertTrue(reopened.history.stateLiveData.getValue().isEmpty());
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
