package com.dravelio.glasses.home.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.server.AiServer;
import translation.server.CountingSpeech;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.binding.BleSessionHolder;
import app.databinding.SettingAiBinding2;
import app.keepalive.AppUtils;
import app.keepalive.LanguageHelper;
import app.sheet.ListItem;
import app.sheet.OptionsSheet;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;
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

/** The AI settings: the voices come from the AI server, and picking one in the sheet stores it. */
@RunWith(RobolectricTestRunner.class)
public class SettingAIActivityTest {
    private AiServer server;

    @Before
    public void setUp() throws Exception {
        // The app's settings outlive a test in this process: none is stored at the start.
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().clear().commit();
        server = new AiServer().begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        // The phone is online: its active network has internet access.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The phone's id, which every phone has.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1e9c2b7d3f4e60");
    }

    @After
    public void tearDown() {
        BleSessionHolder.instance.connectionState.setValue(Boolean.FALSE);
        server.stop();
        AiRuntime.controller.config.baseUrlOverride = null;
    }

    @Test
    public void listsServerVoicesAndStoresThePickedOne() {
        String lang = LanguageHelper.getLanguageCode();
        server.addVoice(lang, 0, "anna", "Anna", "I am Anna").addVoice(lang, 1, "ben", "Ben", "I am Ben")
                .addVoice("xx-XX", 1, "carl", "Carl", "Other language");
        SettingAIActivity activity = Robolectric.buildActivity(SettingAIActivity.class).setup().get();
        await(() -> activity.items.size() == 2);
        // Nothing saved yet: the first voice is the checked one.
        assertEquals("Anna", SettingAIActivity.viewModel.voiceDescription.mValue);

        // With the glasses connected the voice row opens the sheet of the server's voices.
        BleSessionHolder.instance.connectionState.setValue(Boolean.TRUE);
        activity.binding.executePendingBindings();
        activity.binding.endRow.performClick();
        ShadowLooper.idleMainLooper();
        OptionsSheet sheet = (OptionsSheet) ShadowDialog.getLatestDialog();
        assertEquals("Ben", ((ListItem) sheet.adapter.getItems().get(1)).title.get());
        pick(sheet, 1);

        assertEquals("ben", AppUtils.getSavedAiStyle());
        assertEquals("ben", AiRuntime.controller.config.deviceModel);
        assertEquals("Ben", SettingAIActivity.viewModel.voiceDescription.mValue);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void voicesFollowTheRolesGenderAndAFailureShowsNoVoice() {
        String lang = LanguageHelper.getLanguageCode();
        server.addVoice(lang, 0, "anna", "Anna", "I am Anna").addVoice(lang, 1, "ben", "Ben", "I am Ben");
        // The AI tab's current role speaks with a voice of its gender.
        PrefsHolder.prefs.putString("ai_cosplay_info", "{\"code\":\"poet\",\"gender\":1,\"name\":\"Poet\"}");
        SettingAIActivity activity = Robolectric.buildActivity(SettingAIActivity.class).setup().get();
        await(() -> activity.items.size() == 1);
        assertEquals("Ben", SettingAIActivity.viewModel.voiceDescription.mValue);

        server.stop();
        activity.timbreViewModel.requestAiTimbreInfo();
        await(() -> Boolean.TRUE.equals(activity.timbreViewModel.error.getValue()));
        assertEquals(Boolean.FALSE, activity.timbreViewModel.loading.getValue());
        assertEquals(1, activity.items.size());
    }

    @Test
    public void draggedSpeedIsStored() {
        SettingAIActivity activity = Robolectric.buildActivity(SettingAIActivity.class).setup().get();
        assertEquals("1.2X", SettingAIActivity.viewModel.speedLabel.mValue);
        // The bar is dragged only while the glasses are connected.
        assertFalse(activity.binding.progressBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        BleSessionHolder.instance.connectionState.setValue(Boolean.TRUE);
        ShadowLooper.idleMainLooper();
        activity.binding.progressBar.setValue(1.54f);
        activity.binding.progressBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("1.5X", SettingAIActivity.viewModel.speedLabel.mValue);
        assertEquals("1.5", ((SharedPreferences) PrefsHolder.prefs.preferences).getString("ai_setting_ai_speed", null));
        assertEquals(1.5f, AiRuntime.controller.config.speedRatio, 0f);
    }

    @Test
    public void pickedLanguageIsStoredAndItsVoicesLoad() {
        String japanese = LanguageHelper.LANGUAGE_CODES[2];
        server.addVoice(LanguageHelper.getLanguageCode(), 0, "anna", "Anna", "I am Anna").addVoice(japanese, 0, "yui", "Yui", "Yui desu");
        SettingAIActivity activity = Robolectric.buildActivity(SettingAIActivity.class).setup().get();
        await(() -> activity.items.size() == 1);
        BleSessionHolder.instance.connectionState.setValue(Boolean.TRUE);
        activity.binding.executePendingBindings();
        ((SettingAiBinding2) activity.binding).languageRow.performClick();
        ShadowLooper.idleMainLooper();
        pick((OptionsSheet) ShadowDialog.getLatestDialog(), 2);

        assertEquals(japanese, LanguageHelper.getSavedLanguageCode());
        // The AI hears and speaks in it.
        assertEquals(japanese, AiRuntime.controller.config.getDeviceId());
        await(() -> "Yui".equals(SettingAIActivity.viewModel.voiceDescription.mValue));
    }

    /** Taps the option at position in the sheet's list. */
    private static void pick(OptionsSheet sheet, int position) {
        RecyclerView list = findList(sheet.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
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
