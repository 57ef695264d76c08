package click;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;

import mediadownload.OnMediaImportClickListener;

/**
 * A screen's tap on its download bar's import; kind selects the screen. Kind 9: the record list
 * checks the import's requirements (Wi-Fi, battery, storage) and starts the import.
 */
public final class ClickDispatcher implements OnMediaImportClickListener {
    public final Object target;
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onImport() {
        if (kind == 9) {
            ((RecordListActivity) target).checkDownloadRequirements();
        }
    }
}
