/*
 * Applies a speed picked from a popup list to the recording screen's player. The clicked row's
 * position indexes both the activity's label list and its parallel list of speed values. The label
 * is written to the view model first, then the MediaPlayer's PlaybackParams are updated, and
 * finally the popup is dismissed. If the popup's anchor holder is null, nothing happens, not even
 * dismissal.
 */
package app.ui.decoration;

import app.background.MediaBatchProcessor;

import app.recording.playback.MorePopupWindow;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackControllerHolder;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackController;

public final class PlaybackSpeedListener implements AdapterView.OnItemClickListener {

    public final MorePopupWindow holder;

    public PlaybackSpeedListener(MorePopupWindow holder) {
        this.holder = holder;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MorePopupWindow holder = this.holder;
        PlaybackControllerHolder popupHolder = (PlaybackControllerHolder) holder.anchor;
        if (popupHolder != null) {
            PlaybackController controller = popupHolder.controller;
            // The label list and the value list must be in the same order, because one position
            // indexes both.
            controller.activity.viewModel.speedText.set((String) controller.activity.speedLabels.get(position));
            PlayRecordActivity recordActivity = controller.activity;
            MediaBatchProcessor audioController = recordActivity.audioController;
            // With no audio controller or no player, the label still changes and the popup still
            // closes, but the playback speed stays as it was.
            if (audioController != null) {
                float selectedSpeed = (Float) recordActivity.speedValues.get(position);
                MediaPlayer mediaPlayer = (MediaPlayer) audioController.owner;
                if (mediaPlayer != null) {
                    try {
                        // The current params are read and only the speed is changed, so the
                        // player's other playback settings carry over unchanged.
                        PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                        playbackParams.setSpeed(selectedSpeed);
                        ((MediaPlayer) audioController.owner).setPlaybackParams(playbackParams);
                    } catch (Exception e) {
                        // Any exception from reading or setting the params is logged, and the
                        // popup is still dismissed afterward.
                        Log.e("AudioController", "Error setting playback speed", e);
                    }
                }
            }
            holder.dismiss();
        }
    }
}
