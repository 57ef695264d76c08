/*
 * Tests importing a picked file into the teleprompter editor. A test content provider under the
 * authority "test.documents" answers name and size queries from the cache folder. The shadow
 * resolver supplies the file's bytes. importFile() feeds the URI to the list's
 * ImportResultCallback, opens the editor from the intent that follows, and waits for either a
 * loaded draft or an error hint.
 */
package com.dravelio.glasses.audio.zalvalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import app.galroza.FileImportError;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import ui.ImportResultCallback;

/** The teleprompter list imports a picked text file as a draft script in the editor. */
@RunWith(RobolectricTestRunner.class)
public class PrompterListActivityTest {
    /** The document picker's provider: names and sizes of the cache folder's files (their bytes are registered with the resolver). */
    public static final class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row with one value: the file length when the first requested column is
         * "_size", else the file name; any other requested columns are ignored.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            File file = file(uri);
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {"_size".equals(columns[0]) ? (Object) file.length() : file.getName()});
            return cursor;
        }
        /**
         * Maps the URI's last segment to a file in the cache folder, so the name in the URI must
         * match the written file.
         */
        private File file(Uri uri) { return new File(getContext().getCacheDir(), uri.getLastPathSegment()); }
        /**
         * The remaining operations are not used by the import and return empty results.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static PrompterEditActivity importFile(String name, String text) throws Exception {
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        // The file is written so that name and size queries can find it; its bytes are also
        // registered with the resolver.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.parse("content://test.documents/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        PrompterListActivity list = Robolectric.buildActivity(PrompterListActivity.class).setup().get();
        // The first visit starts a guide; taking that intent here leaves the editor intent next.
        shadowOf(list).getNextStartedActivity(); // the guide shown on the first visit
        // The file the picker hands back.
        new ImportResultCallback(list).onActivityResult(uri);
        Intent editor = shadowOf(list).getNextStartedActivity();
        PrompterEditActivity edit = Robolectric.buildActivity(PrompterEditActivity.class, editor).setup().get();
        // Import ends with either a stamp (loaded) or a hint (refused), so the wait stops on
        // whichever comes first.
        await(() -> edit.getViewModel().stampLive.getValue() != null || edit.getViewModel().hintLive.getValue() != null);
        // Pushes pending binding values into the views before the asserts read them.
        edit.binding.executePendingBindings();
        return edit;
    }

    @Test
    public void importedFileOpensAsADraft() throws Exception {
        PrompterEditActivity edit = importFile("Keynote.txt", "Welcome to the launch.\nToday we show the new glasses.");
        assertEquals("Welcome to the launch.\nToday we show the new glasses.", edit.binding.inputOne.getText().toString());
        // The title is the file name without its extension: "Keynote.txt" gives "Keynote".
        assertEquals("Keynote", edit.getViewModel().session.title.get());
    }

    @Test
    public void onlyTextFilesAreImported() throws Exception {
        PrompterEditActivity edit = importFile("Keynote.pdf", "%PDF-1.4");
        // A .pdf name is refused with INVALID_TYPE, and the body stays empty.
        assertEquals(FileImportError.INVALID_TYPE, edit.getViewModel().hintLive.getValue());
        assertEquals("", edit.binding.inputOne.getText().toString());
    }

    /**
     * The same polling helper as the editor test: a 5 s deadline, with 20 ms sleeps between
     * main-looper idles.
     */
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
