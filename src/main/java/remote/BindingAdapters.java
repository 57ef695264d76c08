package remote;

import android.view.View;

import app.feature.FeatureFlags;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.media.stabilize.FfmpegStabilizeVideoTask;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;

/**
 * Binding adapters that the generated bindings call.
 */
public class BindingAdapters {

    /** Sets the view's click listener and whether it takes clicks at all. */
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }

    /**
     * Runs a stabilize task on the named engine: "ffmpeg" the ffmpeg vidstab stages, "gyro" the
     * Allwinner worker with the task's gyro data, "img" the Allwinner worker on the frames alone.
     */
    public static void dispatchStabilize(StabilizeTask task, String engine) {
        if ("ffmpeg".equals(engine)) {
            new FfmpegStabilizeVideoTask(1).onResult(task, false);
        } else {
            new FeatureFlags(1).onResult(task, "gyro".equals(engine));
        }
    }

    /**
     * After an edit of a saved memory: when its content or reminder changed, the glasses' copy is
     * stale, so their reminder state starts over (status 0, no attempt, no failure) and the record
     * is pending since now. An unchanged record, or one with no snapshot, keeps its state.
     */
    public static void syncRecord(MemoryRecord oldRecord, MemoryRecord record, long now) {
        if (oldRecord == null) return;
        String oldContent = oldRecord.getContent() != null ? oldRecord.getContent().trim() : "";
        String newContent = record.getContent() != null ? record.getContent().trim() : "";
        if (oldContent.equals(newContent) && oldRecord.isHasReminder() == record.isHasReminder()
                && oldRecord.getReminderTime() == record.getReminderTime()) {
            return;
        }
        record.setGlassTtsStatus(0);
        record.setGlassTtsAttemptedTime(0L);
        record.setGlassTtsFailReason(null);
        record.setGlassSyncedTimestamp(0L);
        record.setGlassPendingStartTime(now);
    }
}
