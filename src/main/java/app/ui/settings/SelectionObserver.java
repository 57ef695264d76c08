/*
 * Responds to a selection flag change for one list row, in one of two modes chosen at
 * construction. Mode 0 serves timbre rows. It refreshes the row and, when the item is checked,
 * records it on the listener's SettingAiTimbreActivity, stops any playing audio, saves the choice
 * and speaks the item's description. Any other mode serves duration options: it refreshes the row
 * and, when enabledFlag is true, forwards the setting and position to the DurationAdapter
 * listener.
 */
package app.ui.settings;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.Observable;
import app.delegate.ResultDispatcher;
import app.keepalive.AppUtils;
import audio.AudioQueuePlayer;
import com.dravelio.glasses.home.setting.SettingCameraDurationActivity;
import com.dravelio.glasses.home.setting.timbre.SettingAiTimbreActivity;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;
import library.ActionCallback;
import tts.TtsSession;

public final class SelectionObserver extends Observable.OnPropertyChangedCallback {
    public final RecyclerView.ViewHolder holder;
    public final int position;
    public final ViewModel item;
    /**
     * 0 selects the timbre branch and any other value the duration branch, so holder and item must
     * have the matching types or the casts fail.
     */
    public final int mode;

    public SelectionObserver(RecyclerView.ViewHolder holder, int position, ViewModel item, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        switch (mode) {
            case 0:
                AiTimbreViewHolder vh = (AiTimbreViewHolder) this.holder;
                vh.adapter.notifyItemChanged(this.position);
                AiTimbreItem timbre = (AiTimbreItem) this.item;
                // An item being unchecked only gets the row refresh, so a deselected row is
                // redrawn without saving or speaking anything.
                if ((Boolean) timbre.isChecked.mValue) {
                    ResultDispatcher callback = vh.adapter.listener;
                    if (callback != null) {
                        SettingAiTimbreActivity activity = (SettingAiTimbreActivity) callback.target;
                        activity.selectedTimbre = timbre;
                        AudioQueuePlayer player = activity.player;
                        if (player != null) {
                            // Playback is stopped before the new description is spoken.
                            player.stop("timbre changed");
                        }
                        AppUtils.saveSelectedTimbre(activity.selectedTimbre);
                        // Speaks the description of the newly selected timbre.
                        TtsSession session = new TtsSession();
                        // The session is started before any text is sent to it.
                        session.start(new ActionCallback(activity, 28));
                        session.sendText((String) timbre.desc.mValue);
                    }
                }
                break;
            default:
                DurationOptionViewHolder vh2 = (DurationOptionViewHolder) this.holder;
                vh2.adapter.notifyItemChanged(this.position);
                SettingViewModel setting = (SettingViewModel) this.item;
                // A null or false flag leaves only the row refresh.
                if (Boolean.TRUE.equals(setting.enabledFlag.mValue)) {
                    DurationAdapter.OptionListener callback = vh2.adapter.listener;
                    if (callback != null) {
                        callback.onSelected(setting, this.position);
                    }
                }
                break;
        }
    }
}
