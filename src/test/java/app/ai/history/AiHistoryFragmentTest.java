package app.ai.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.server.AiServer;
import translation.server.CountingSpeech;
import android.content.SharedPreferences;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.database.DatabaseUtils;
import app.databinding.AiSettingBinding;
import app.dialog2.AppDatabaseHolder;
import com.dravelio.glasses.R;
import org.robolectric.shadows.ShadowDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.ble.GlassesLink;
import app.binding3.MediaUtils;
import app.keepalive.LanguageHelper;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.media.utils.MediaFileHelper;
import com.dravelio.glasses.model.db.bean.AIEvent;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The AI tab: the assistant's roles come from the AI server and one of them is the current role. */
@RunWith(RobolectricTestRunner.class)
public class AiHistoryFragmentTest {
    private AiServer server;

    @Before
    public void setUp() throws Exception {
        // The app's settings outlive a test in this process: none is stored at the start.
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().clear().commit();
        AppDatabaseHolder.database.delete("ai_event", null, null);
        server = new AiServer().begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        String lang = LanguageHelper.getDefaultLanguageCode();
        server.addRole(lang, "guide", 0, "Guide", "A helpful guide").addRole(lang, "poet", 1, "Poet", "Speaks in verse")
                .addRole("xx-XX", "other", 0, "Other", "Another language");
    }

    @After
    public void tearDown() {
        server.stop();
        AiRuntime.controller.config.baseUrlOverride = null;
    }

    private static AiHistoryFragment openAiTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(1);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AiHistoryFragment) {
                AiHistoryFragment ai = (AiHistoryFragment) fragment;
                await(() -> ai.historyViewModel.cosplayResult.getValue() != null);
                return ai;
            }
        }
        throw new AssertionError("no AI tab");
    }

    @Test
    public void firstServerRoleBecomesTheCurrentRole() {
        AiHistoryFragment ai = openAiTab();
        assertEquals(2, ((java.util.List<?>) ai.historyViewModel.cosplayResult.getValue()).size());
        assertEquals("Guide", ai.viewModel.selectedItemNameState.get());
        assertEquals("guide", MediaUtils.getCosplayInfo().getCode());
        assertEquals("guide", AiRuntime.controller.config.sessionToken);
    }

    @Test
    public void storedRoleIsKeptByItsCode() {
        PrefsHolder.prefs.putString("ai_cosplay_info", "{\"code\":\"poet\",\"gender\":1,\"name\":\"Old name\"}");
        AiHistoryFragment ai = openAiTab();
        assertEquals("Poet", ai.viewModel.selectedItemNameState.get());
        assertEquals("Speaks in verse", MediaUtils.getCosplayInfo().getDesc());
    }

    @Test
    public void pickedRoleBecomesTheCurrentRole() throws Exception {
        // With the glasses connected and the phone online, the role title opens the role menu.
        GlassesLink.connectReady();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        AiHistoryFragment ai = openAiTab();
        ai.binding.titleText.performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = ai.popupMenu.binding.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Poet", ai.viewModel.selectedItemNameState.get());
        assertEquals("poet", MediaUtils.getCosplayInfo().getCode());
        assertEquals("poet", AiRuntime.controller.config.sessionToken);
    }

    /** The AI history: the stored turns (MediaFileHelper's ai_event rows) are listed on the tab. */
    @Test
    public void storedConversationsAreListed() {
        AIEvent event = new AIEvent();
        event.setDate(System.currentTimeMillis());
        event.setType(AIEvent.TYPE_CHAT);
        event.setUser("What is the tallest mountain?");
        event.setAssistant("Mount Everest.");
        event.setCompleted(true);
        MediaFileHelper.insertAiEvent(event);
        AiHistoryFragment ai = openAiTab();
        await(() -> !ai.cosplayViewModel.historyEvents.isEmpty());
        AiHistoryEvent shown = (AiHistoryEvent) ai.adapter.getItems().get(0);
        assertEquals("What is the tallest mountain?", shown.getUser());
        assertEquals("Mount Everest.", shown.getAssistant());
    }

    @Test
    public void checkedTurnsAreDeleted() {
        AIEvent event = new AIEvent();
        event.setDate(System.currentTimeMillis());
        event.setType(AIEvent.TYPE_CHAT);
        event.setUser("Hello");
        event.setAssistant("Hi there.");
        event.setCompleted(true);
        MediaFileHelper.insertAiEvent(event);
        AiHistoryFragment ai = openAiTab();
        await(() -> ai.adapter.getItems().size() == 1);
        // Selection mode: every part checked, then deleted after the confirmation.
        ai.setMode(1);
        ((AiSettingBinding) ai.binding).toggleText.performClick();
        ai.binding.secondaryLayout.performClick();
        ShadowLooper.idleMainLooper();
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ai.getString(R.string.action_ok));
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ai.adapter.getItems().size());
        await(() -> DatabaseUtils.queryNumEntries(AppDatabaseHolder.database, "ai_event") == 0);
    }

    /** The shown button with this text. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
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
