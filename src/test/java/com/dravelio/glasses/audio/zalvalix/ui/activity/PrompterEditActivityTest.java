package com.dravelio.glasses.audio.zalvalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import db.migrations.MigrationConstants;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The teleprompter editor saves an edited script, and the teleprompter list shows it. */
@RunWith(RobolectricTestRunner.class)
public class PrompterEditActivityTest {
    @Before
    public void clearScripts() throws InterruptedException {
        // The app's database outlives a test in this process.
        Thread clear = new Thread(((AppDatabase) MigrationConstants.DEFAULT_SPEC.database)::clearAllTables);
        clear.start();
        clear.join();
    }

    private static PrompterEditActivity edit(String title, String text) {
        PrompterEditActivity edit = Robolectric.buildActivity(PrompterEditActivity.class).setup().get();
        edit.binding.inputTwo.setText(title);
        edit.binding.inputOne.setText(text);
        edit.findViewById(R.id.btn_save).performClick();
        return edit;
    }

    @Test
    public void savesTheEditedScriptAndListsIt() {
        PrompterEditActivity edit = edit("Opening speech", "Good morning everyone. Thank you for coming today.");
        await(() -> edit.getViewModel().contentListLive.getValue() != null);
        PrompterContent saved = (PrompterContent) edit.getViewModel().contentListLive.getValue().get(0);
        assertEquals("Opening speech", saved.getTitle());
        assertEquals("Good morning everyone. Thank you for coming today.", saved.getContent());

        PrompterListActivity list = Robolectric.buildActivity(PrompterListActivity.class).setup().get();
        await(() -> list.adapter.getItemCount() == 1);
        assertEquals("Opening speech", ((PrompterContent) list.adapter.getCurrentList().get(0)).getTitle());
    }

    @Test
    public void refusesAnEmptyScriptAndATakenTitle() {
        PrompterEditActivity first = edit("Opening speech", "First text.");
        await(() -> first.getViewModel().contentListLive.getValue() != null);
        // Another script under a taken title is not saved: the editor says so.
        PrompterEditActivity second = edit("Opening speech", "Second text.");
        await(() -> second.getString(R.string.prompter_saved).equals(popupText()));
        edit("Closing", "");
        ShadowLooper.idleMainLooper();
        assertEquals(second.getString(R.string.prompter_text_empty), popupText());

        PrompterListActivity list = Robolectric.buildActivity(PrompterListActivity.class).setup().get();
        await(() -> list.adapter.getItemCount() > 0);
        List<?> rows = list.adapter.getCurrentList();
        assertEquals(1, rows.size());
        assertEquals("First text.", ((PrompterContent) rows.get(0)).getContent());
    }

    @Test
    public void startingWithoutTheGlassesAsksToConnectThem() {
        PrompterEditActivity edit = Robolectric.buildActivity(PrompterEditActivity.class).setup().get();
        edit.binding.inputOne.setText("Good morning everyone.");
        edit.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.dialogue_start_failed)));
        assertFalse(edit.savePending);
    }

    @Test
    public void backAfterAChangeAsksAndCancelKeepsTheText() {
        PrompterEditActivity edit = Robolectric.buildActivity(PrompterEditActivity.class).setup().get();
        edit.binding.inputOne.setText("Changed text.");
        edit.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view5).performClick();
        assertFalse(edit.isFinishing());
        edit.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view6).performClick();
        assertTrue(edit.isFinishing());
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

    private static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.popup_text_view)).getText().toString();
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
