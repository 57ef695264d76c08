/*
 * Per-row view model for the scene picker: six ObservableValue fields that a row binding can
 * observe, filled once in the constructor. The row's position picks icon, title and description
 * resources from three parallel six-entry tables. The scene key and the selected flag come from
 * the caller.
 */
package summary;

import android.content.Context;

import app.util4.ImageBackupUtils;
import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;
import androidx.core.content.ContextCompat;

public class SummaryItem extends ActivityViewModel {

    public final ObservableValue defaultSelected = new ObservableValue(Boolean.TRUE);
    public final ObservableValue icon = new ObservableValue(null);
    public final ObservableValue title = new ObservableValue("");
    public final ObservableValue description = new ObservableValue("");
    public final ObservableValue scene = new ObservableValue("");
    public final ObservableValue selected = new ObservableValue(Boolean.FALSE);

    /**
     * The three tables are indexed by position % 6, so rows wrap: position 7 uses entry 1. A
     * negative position would give a negative index and throw.
     */
    public static final int[] iconResIds = {
            2131232948,
            2131232948,
            2131232942,
            2131232949,
            2131232940,
            2131232948,
    };

    public static final int[] titleResIds = {
            2132084602,
            2132084610,
            2132084608,
            2132084611,
            2132084604,
            2132084606
    };

    public static final int[] descriptionResIds = {
            2132084602,
            2132084603,
            2132084609,
            2132084612,
            2132084605,
            2132084607};

    public SummaryItem(int position, String content, boolean isSelected) {
        // Only the first row is the default choice.
        defaultSelected.set(position == 0);
        // Drawables and strings are resolved once here from the application context; the stored
        // values are not refreshed afterwards.
        Context applicationContext = ImageBackupUtils.appContext.getApplicationContext();
        icon.set(ContextCompat.getDrawable(applicationContext, iconResIds[position % 6]));
        title.set(ImageBackupUtils.appContext.getApplicationContext().getString(titleResIds[position % 6]));
        description.set(ImageBackupUtils.appContext.getApplicationContext().getString(descriptionResIds[position % 6]));
        scene.set(content);
        selected.set(isSelected);
    }

}
