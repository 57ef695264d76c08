/*
 * Runs the app under Robolectric from its launch intent and lets a script of typed actions drive
 * it, printing each screen as an indented tree of views. run opens the launcher activity and then
 * feeds each line to act. After every line, settle runs due work and follows any activity that was
 * started, so current always holds the screen being driven. Lookups, prints and snapshots start
 * from root, which prefers a dialog that is showing, so actions reach whatever is on top. A
 * failing action is printed and the script goes on.
 */
package com.dravelio.glasses.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app as Android would, under Robolectric (the application from the manifest,
 * then the launcher activity from its launch intent), and does the phone's part for a person:
 * it reads typed actions, one a line, from the file named by -Dactions (README: build/start.sh
 * passes standard input), and prints what each screen shows.
 *
 * Actions: print | tap ID_OR_TEXT | type ID_OR_TEXT TEXT | back | wait MILLIS | png FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    private final PrintStream out = System.out;
    /**
     * Replaced by open each time a new activity is followed; a finished one stays here until
     * another starts.
     */
    private ActivityController<? extends Activity> current;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        out.println("== start: " + context.getClass().getName() + " -> " + launch.getComponent().getClassName());
        open(launch);
        // An empty property makes the script come from standard input.
        String file = System.getProperty("actions", "");
        try (BufferedReader in = new BufferedReader(file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and lines starting with "#" are skipped without being echoed.
                if (line.isEmpty() || line.startsWith("#")) continue;
                out.println("> " + line);
                try {
                    act(line);
                } catch (RuntimeException e) {
                    // Printed with a "!" prefix so errors stand out from screen output.
                    out.println("! " + e);
                }
                // settle runs even after a failed action, since the action may have started
                // something before it threw.
                settle();
            }
        }
    }

    private void act(String line) throws Exception {
        // Splitting into at most three words keeps the typed text whole: "type name Ann Lee" gives
        // "type", "name" and "Ann Lee".
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "print": print(); break;
            // tap takes everything after the action word, so a key with spaces works: "tap Sign
            // in" looks for "Sign in".
            case "tap": click(find(line.substring(4).trim())); break;
            case "type": {
                // With no text after the key, the field is set to empty.
                View field = find(words[1]);
                ((TextView) field).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "back": current.get().onBackPressed(); break;
            // Advances the main looper's clock by the given milliseconds and runs whatever falls
            // due.
            case "wait": ShadowLooper.idleMainLooper(Long.parseLong(words[1]), java.util.concurrent.TimeUnit.MILLISECONDS); break;
            case "png": png(words[1]); break;
            default: out.println("! unknown action: " + words[0]);
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Building with the intent gives the activity its extras, and setup takes it through to
        // resumed.
        current = Robolectric.buildActivity(type, intent).setup();
        out.println("== screen: " + type.getName());
    }

    /** Runs what is due, then follows an activity the screen started, or one that finished. */
    private void settle() throws ClassNotFoundException {
        // A 50 ms step lets short delayed posts, such as a splash timer, run before the next
        // action.
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(current.get()).getNextStartedActivity();
        // Starts made through the application context are recorded on the application, not on the
        // activity.
        if (next == null) next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents without a component are not followed, and the current screen is kept.
        if (next != null && next.getComponent() != null) {
            open(next);
        } else if (current.get().isFinishing()) {
            out.println("== finished: " + current.get().getClass().getName());
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog covers the activity, so it becomes the root for print, find and png.
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current.get().getWindow().getDecorView();
    }

    private void print() {
        out.println("== screen: " + current.get().getClass().getName());
        print(root(), 0);
    }

    private void print(View view, int depth) {
        // Views that are not visible are skipped along with all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        String text = describe(view);
        // Indentation is two spaces per level, capped at 12 levels, so depth 20 indents 24 spaces.
        if (text != null) out.println("  ".repeat(Math.min(depth, 12)) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }

    private String describe(View view) {
        String id = idName(view);
        String kind = view.getClass().getSimpleName();
        // A line reads like [Button #login] "Sign in" *, with the id part left out when the view
        // has none.
        StringBuilder s = new StringBuilder("[" + kind + (id == null ? "" : " #" + id) + "]");
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            s.append(" text=\"").append(edit.getText()).append("\" hint=\"").append(edit.getHint() == null ? "" : edit.getHint()).append('"');
        } else if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // A text view with no text and no id prints nothing.
            if ((t == null || t.length() == 0) && id == null) return null;
            s.append(" \"").append(t).append('"');
        } else if (view instanceof ImageView) {
            if (id == null && view.getContentDescription() == null) return null;
            if (view.getContentDescription() != null) s.append(" (").append(view.getContentDescription()).append(')');
        } else if (id == null && !view.isClickable()) {
            return null;
        }
        if (view instanceof Checkable) s.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
        // The "*" marks views that tap would click directly.
        if (view.isClickable()) s.append(" *");
        return s.toString();
    }

    private static String idName(View view) {
        // Ids made at run time (View.generateViewId) have no package byte and no name.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return null;
        try {
            // For a resource id this returns its entry name, the part after "R.id.".
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private View find(String key) {
        View found = find(root(), key);
        // Thrown as a runtime exception, which run catches and prints.
        if (found == null) throw new IllegalArgumentException("no view with id or text: " + key);
        return found;
    }

    private View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The id is checked before the text, and the first match in depth-first order wins.
        if (key.equals(idName(view))) return view;
        // Text must match exactly, with no trimming or case folding.
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), key);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view around it. */
    private static void click(View view) {
        // Walks up the parents until one is clickable; if none is, the view itself is clicked.
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        (target.isClickable() ? target : view).performClick();
    }

    private void png(String path) throws Exception {
        View view = root();
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out still gets a 1 by 1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // The class's native graphics mode makes this a real rendering instead of a blank bitmap.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("saved " + path);
    }
}
