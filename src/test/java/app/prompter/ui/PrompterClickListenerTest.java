/*
 * Drives the teleprompter screens through Robolectric. Scripts are created by filling in and
 * saving PrompterEditActivity. A PrompterListActivity is then opened, and its create, select-all
 * and delete buttons are clicked. Database writes and LiveData updates finish asynchronously, so
 * every step waits through await, which polls a condition while idling the main looper. The
 * database is emptied before each test so that counts such as two scripts start from zero.
 */
package app.prompter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;
import db.migrations.MigrationConstants;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The teleprompter list's buttons: create opens the editor, delete removes the checked scripts. */
@RunWith(RobolectricTestRunner.class)
public class PrompterClickListenerTest {
    @Before
    public void clearScripts() throws InterruptedException {
        // The app's database outlives a test in this process.
        Thread clear = new Thread(((AppDatabase) MigrationConstants.DEFAULT_SPEC.database)::clearAllTables);
        // The clear runs on its own thread.
        clear.start();
        // Joining blocks until the tables are empty, so no activity starts against rows left by an
        // earlier test.
        clear.join();
    }

    /**
     * Opens the list and drops the first started activity, so later getNextStartedActivity calls
     * see only the intents started by the test's own clicks.
     */
    private static PrompterListActivity openList() {
        PrompterListActivity list = Robolectric.buildActivity(PrompterListActivity.class).setup().get();
        shadowOf(list).getNextStartedActivity(); // the guide shown on the first visit
        return list;
    }

    @Test
    public void createOpensTheEditor() {
        PrompterListActivity list = openList();
        list.findViewById(R.id.btn_create).performClick();
        Intent editor = shadowOf(list).getNextStartedActivity();
        // The click must start the editor, checked by its class name.
        assertEquals(PrompterEditActivity.class.getName(), editor.getComponent().getClassName());
    }

    /**
     * Creates two scripts through the real editor, titled Opening and Closing, each with a body of
     * its title plus " words.", then opens a list that shows both.
     */
    private static PrompterListActivity listOfTwo() {
        for (String title : new String[] {"Opening", "Closing"}) {
            PrompterEditActivity edit = Robolectric.buildActivity(PrompterEditActivity.class).setup().get();
            edit.binding.inputTwo.setText(title);
            edit.binding.inputOne.setText(title + " words.");
            edit.findViewById(R.id.btn_save).performClick();
            // The save counts as done once the edit model's contentListLive holds a value; the
            // loop waits for it before building the next editor.
            await(() -> edit.getViewModel().contentListLive.getValue() != null);
        }
        PrompterListActivity list = openList();
        // The list loads from the database asynchronously; a count of two means both saves are
        // visible.
        await(() -> list.adapter.getItemCount() == 2);
        return list;
    }

    @Test
    public void theToggleSelectsEveryScript() {
        PrompterListActivity list = listOfTwo();
        TextView toggle = list.findViewById(R.id.btn_send);
        toggle.performClick();
        // Flushes the data binding so the toggle's text reflects the new selection before it is
        // read.
        list.binding.executePendingBindings();
        // After select-all, the selected count equals the two scripts and the button offers
        // deselect-all instead.
        assertEquals(2, ((app.binding3.ObservableInt) list.viewModel.contentState.selectedCount).get());
        assertEquals(list.getString(R.string.history_deselect_all), toggle.getText().toString());
    }

    @Test
    public void deleteRemovesTheCheckedScript() {
        PrompterListActivity list = listOfTwo();
        // Captures the first row's title before deleting, so the surviving row can be checked
        // against it.
        String checked = ((PrompterContent) list.adapter.getCurrentList().get(0)).getTitle();
        // The RecyclerView creates row holders only after layout, which happens when the looper is
        // idled.
        await(() -> list.binding.listView.findViewHolderForAdapterPosition(0) != null);
        // A long press checks the row and starts the selection.
        list.binding.listView.findViewHolderForAdapterPosition(0).itemView.performLongClick();

        list.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirms by clicking the dialog's shown text that matches btn_confirm; clickShown
        // returns false if no such view is found.
        assertTrue(clickShown(confirm.getWindow().getDecorView(), list.getString(R.string.btn_confirm)));
        await(() -> list.adapter.getItemCount() == 1);

        // A fresh list activity reloads from the database, which shows that the deletion was
        // stored and did not only change the adapter.
        PrompterListActivity again = openList();
        await(() -> again.adapter.getItemCount() > 0);
        assertEquals(1, again.adapter.getItemCount());
        String kept = ((PrompterContent) again.adapter.getCurrentList().get(0)).getTitle();
        // The kept title must be the other of the two created titles.
        assertTrue(!kept.equals(checked) && (kept.equals("Opening") || kept.equals("Closing")));
    }

    /**
     * Walks the shown views depth first and clicks the first TextView whose text equals text,
     * returning performClick's result; a hidden view is skipped together with its whole subtree.
     */
    private static boolean clickShown(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickShown(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Polls every 20 ms for up to 5 s and idles the main looper after each sleep so posted work
     * runs; missing the deadline fails the test with the message "timed out".
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
