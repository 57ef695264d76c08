package remote;

import android.view.View;

import app.feature.FeatureFlags;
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
}
