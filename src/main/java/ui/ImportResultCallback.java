package ui;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;

/** The file the user picked to import into the prompter list goes to the import draft page. */
public final class ImportResultCallback implements ActivityResultCallback<Uri> {
    public final PrompterListActivity activity;

    public ImportResultCallback(PrompterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Uri uri) {
        activity.openImportDraft(uri);
    }
}
