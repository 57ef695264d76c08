package app.bluetooth.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.setting.PromptType;
import app.ui.items.DurationItem;

import com.dravelio.glasses.R;

import java.util.ArrayList;

/**
 * The rows of the settings screen: settingsLive the glasses' own settings, shown while they are
 * connected, connectionLive the help and about rows, always shown.
 */
public class BtConnectionViewModel extends ViewModel {
    public final MutableLiveData settingsLive = new MutableLiveData();
    public final MutableLiveData connectionLive = new MutableLiveData();

    /** Builds both lists anew; the row of the given entry shows its badge (NULL: none does). */
    public final void showPrompt(Context context, PromptType prompt) {
        ArrayList settings = new ArrayList();
        settings.add(row(context, PromptType.CAMERA, R.string.setting_camera_title, prompt));
        settings.add(row(context, PromptType.NOTIFICATION, R.string.setting_notification, prompt));
        settings.add(row(context, PromptType.OTHER, R.string.setting_other, prompt));
        settings.add(row(context, PromptType.FIRMWARE, R.string.setting_firmware, prompt));
        settings.add(row(context, PromptType.KEEP_ALIVE, R.string.setting_keep_alive, prompt));
        ArrayList connection = new ArrayList();
        connection.add(row(context, PromptType.HELP, R.string.setting_help, prompt));
        connection.add(row(context, PromptType.ABOUT, R.string.setting_about, prompt));
        settingsLive.setValue(settings);
        connectionLive.setValue(connection);
    }

    private static DurationItem row(Context context, PromptType type, int titleRes, PromptType prompt) {
        DurationItem item = new DurationItem(type, context.getString(titleRes));
        item.showFirstDivider.set(type == prompt);
        return item;
    }
}
