/*
 * View model for one summary scene row, holding observable values for its icon, title,
 * description, scene key and two selection flags. The constructor fills them from three parallel
 * six-entry resource tables indexed by position modulo 6. The row's appearance therefore depends
 * on its position in the list, not on the scene key.
 */
package summary;

import android.content.Context;

import app.util4.ImageBackupUtils;
import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;
import androidx.core.content.ContextCompat;
import com.dravelio.glasses.R;

public class SummaryItem extends ActivityViewModel {

    /**
     * defaultSelected marks the first row. The constructor sets it to true only for position 0,
     * replacing this initial TRUE.
     */
    public final ObservableValue defaultSelected = new ObservableValue(Boolean.TRUE);
    public final ObservableValue icon = new ObservableValue(null);
    public final ObservableValue title = new ObservableValue("");
    public final ObservableValue description = new ObservableValue("");
    public final ObservableValue scene = new ObservableValue("");
    public final ObservableValue selected = new ObservableValue(Boolean.FALSE);

    /**
     * The three tables line up by index. Entries 0, 1 and 5 share the default icon, and
     * description entry 0 reuses the title string.
     */
    public static final int[] iconResIds = {
            R.drawable.ic_summary_default,
            R.drawable.ic_summary_default,
            R.drawable.ic_summary_lecture,
            R.drawable.ic_summary_interview,
            R.drawable.ic_summary_call,
            R.drawable.ic_summary_default,
    };

    public static final int[] titleResIds = {
            R.string.summary_auto,
            R.string.summary_meeting,
            R.string.summary_lecture,
            R.string.summary_interview,
            R.string.summary_call,
            R.string.summary_notes
    };

    public static final int[] descriptionResIds = {
            R.string.summary_auto,
            R.string.summary_meeting_desc,
            R.string.summary_lecture_desc,
            R.string.summary_interview_desc,
            R.string.summary_call_desc,
            R.string.summary_notes_desc};

    public SummaryItem(int position, String content, boolean isSelected) {
        defaultSelected.set(position == 0);
        Context applicationContext = ImageBackupUtils.appContext.getApplicationContext();
        // position % 6 wraps longer lists: position 7 gives index 1, the meeting icon, title and
        // description. The strings are resolved once, here, from the application context.
        icon.set(ContextCompat.getDrawable(applicationContext, iconResIds[position % 6]));
        title.set(ImageBackupUtils.appContext.getApplicationContext().getString(titleResIds[position % 6]));
        description.set(ImageBackupUtils.appContext.getApplicationContext().getString(descriptionResIds[position % 6]));
        scene.set(content);
        selected.set(isSelected);
    }

}
