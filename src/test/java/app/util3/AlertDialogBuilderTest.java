/*
 * Opens PrompterEditActivity with an import URI that names a .pdf file and waits for the notice
 * dialog to appear. It then gathers the dialog's shown text views. From those it checks the title
 * text, that exactly one view has a click listener, and that clicking that view closes the dialog
 * and finishes the activity.
 */
package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's alert dialog (AlertDialogBuilder shown through OtaDialog). */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogBuilderTest {
    /** A file of another type than text gets a notice with its title and one button, which leaves the draft page. */
    @Test
    public void importNoticeShowsItsTitleAndOneButtonThatRunsItsHandler() throws InterruptedException {
        // The extra_import_uri extra names the file the editor is asked to import.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrompterEditActivity.class)
                .putExtra("extra_import_uri", Uri.parse("content://no.such.provider/script.pdf"));
        PrompterEditActivity edit = Robolectric.buildActivity(PrompterEditActivity.class, intent).setup().get();
        // Waits up to 5 s, idling the main looper every 20 ms, until any dialog has been shown; if
        // none appears, getLatestDialog returns null and the next steps fail.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Dialog notice = ShadowDialog.getLatestDialog();
        List<TextView> shown = new ArrayList<>();
        collectShownTexts(notice.getWindow().getDecorView(), shown);
        List<String> texts = new ArrayList<>();
        for (TextView view : shown) texts.add(view.getText().toString());
        // The list of shown texts becomes the failure message, so a mismatch shows what was on
        // screen.
        assertTrue(texts.toString(), texts.contains(edit.getString(R.string.prompter_file_type)));
        List<TextView> buttons = new ArrayList<>();
        // Buttons are told apart from labels by having click listeners, whatever their view class.
        for (TextView view : shown) if (view.hasOnClickListeners()) buttons.add(view);
        assertEquals(1, buttons.size());
        assertEquals(edit.getString(R.string.prompter_got_it), buttons.get(0).getText().toString());

        buttons.get(0).performClick();
        // The single click must both dismiss the dialog and finish the editor.
        assertTrue(!notice.isShowing() && edit.isFinishing());
    }

    /**
     * Adds each shown TextView with non-empty text, parents before children; a hidden view prunes
     * its whole subtree.
     */
    private static void collectShownTexts(View view, List<TextView> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectShownTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
