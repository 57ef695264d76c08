/*
 * Applies updates from the recording view models to the playback activity, with one observer
 * instance per kind. The loading flag hides the content. State numbers are split into
 * transcription and summary states and mirrored to the selected tab. A transcription result
 * rebuilds the activity's item list and transcript length. Scene info opens a scene picker whose
 * choice comes back through PlayRecordCallbacks, and any other kind sets the summary text.
 */
package app.recording.playback;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionEntity;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.log.AppLog;

import summary.SummaryDialog;

public final class PlayRecordObserver implements Observer {
    public final int kind; // 0: loading flag, 1: transcription state, 2: transcription result, 3: summary scenes, other: summary markdown
    public final PlayRecordActivity activity;

    public PlayRecordObserver(PlayRecordActivity playRecordActivity, int kind) {
        this.kind = kind;
        this.activity = playRecordActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        PlayRecordActivity playRecordActivity = activity;
        switch (kind) {
            case 0:
                // Content is visible exactly when loading is false; the value is unboxed, so it
                // must not be null.
                playRecordActivity.viewModel.contentVisible.set(!((Boolean) obj).booleanValue());
                return;
            case 1: {
                Integer num = (Integer) obj;
                int initialIndex = PlayRecordActivity.INITIAL_INDEX;
                AppLog.logMessage("transcriptionStateResult: " + num);
                // Values below 10 are transcription states and 10 and up are summary states.
                if (num.intValue() < 10) {
                    playRecordActivity.transcriptionState = num;
                } else {
                    playRecordActivity.summaryState = num;
                }
                // Tab 0 switches to tab 1 on the first state. Tab 1 then shows transcription and
                // tab 2 shows the summary.
                if (((Integer) playRecordActivity.viewModel.currentIndex.mValue).intValue() == 0) {
                    playRecordActivity.viewModel.currentIndex.set(1);
                }
                // currentIndex is read again after the switch from 0, so the new state shows at
                // once: with index 0 and state 2, the index becomes 1 and selectedIndex 2; on tab
                // 2 a state of 12 sets selectedIndex 12.
                if (((Integer) playRecordActivity.viewModel.currentIndex.mValue).intValue() == 1) {
                    playRecordActivity.viewModel.selectedIndex.set(playRecordActivity.transcriptionState);
                    return;
                } else {
                    if (((Integer) playRecordActivity.viewModel.currentIndex.mValue).intValue() == 2) {
                        playRecordActivity.viewModel.selectedIndex.set(playRecordActivity.summaryState);
                        return;
                    }
                    return;
                }
            }
            case 2: {
                int initialIndex = PlayRecordActivity.INITIAL_INDEX;
                RecordingTranscriptionEntity entity = (RecordingTranscriptionEntity) obj;
                if (entity == null) {
                    return;
                }
                // Length and list are cleared first, so each result replaces the last; only
                // trimmed non-empty texts count, so " hi " and "ok" give 4.
                playRecordActivity.transcriptionLength = 0;
                Iterator iterator = entity.getItems().iterator();
                ArrayList items = playRecordActivity.transcriptionItems;
                items.clear();
                while (iterator.hasNext()) {
                    RecordingTranscriptionEntity.ItemBean itemBean = (RecordingTranscriptionEntity.ItemBean) iterator.next();
                    // Math.toIntExact throws ArithmeticException when a start or duration exceeds
                    // the int range.
                    int start = Math.toIntExact(itemBean.getStart());
                    int duration = Math.toIntExact(itemBean.getDuration());
                    int speaker = itemBean.getSpeaker();
                    String text = itemBean.getText();
                    String translationText = itemBean.getTranslationText();
                    if (!TextUtils.isEmpty(text)) {
                        playRecordActivity.transcriptionLength += text.trim().length();
                    }
                    items.add(new RecordingTranscriptionItem(speaker, start, duration, text, translationText, false));
                }
                // The rebuilt list goes to the waveform provider, which
                // PlayRecordCallbacks.onViewEvent later indexes by position.
                playRecordActivity.waveformDataProvider.submitList(items, null);
                return;
            }
            case 3: {
                SummaryScenesInfo summaryScenesInfo = (SummaryScenesInfo) obj;
                int initialIndex = PlayRecordActivity.INITIAL_INDEX;
                if (summaryScenesInfo != null) {
                    List<SummaryScenesInfo.DataBean> data = summaryScenesInfo.getData();
                    SummaryDialog summaryDialog = new SummaryDialog(playRecordActivity);
                    // The first scene's key is the initial selection, and the listener is set
                    // before show so a choice reaches PlayRecordCallbacks.onSceneSelected.
                    summaryDialog.showScenes(data.get(0).getSceneKey(), data);
                    summaryDialog.listener = new PlayRecordCallbacks(playRecordActivity);
                    summaryDialog.show();
                    return;
                }
                return;
            }
            default:
                // The summary is the markdown the summary tab shows and exports (transcriptText);
                // summaryText is the player's position label.
                String str = (String) obj;
                playRecordActivity.viewModel.transcriptText.set(str);
                return;
        }
    }
}
