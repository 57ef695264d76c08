package recordlist;

import android.view.View;

import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;

import view.BaseListAdapter;
import view.ViewCallback;

/**
 * The record list's row taps (kind 0). In selection mode a tap selects or deselects the record and
 * refreshes the selection bar; otherwise the tap goes to the item listener the list had before
 * (the playback screen's opener).
 */
public final class RecordItemClickListener implements ViewCallback {
    public final RecordListActivity activity;
    public final int kind;
    public final ViewCallback itemListener;

    public RecordItemClickListener(RecordListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        this.itemListener = activity.recordAdapter.clickListener;
    }

    @Override
    public void onViewEvent(BaseListAdapter adapter, View view, int position) {
        if (!activity.selectionMode) {
            if (itemListener != null) {
                itemListener.onViewEvent(adapter, view, position);
            }
            return;
        }
        Record record = (Record) adapter.getItem(position);
        if (record == null) {
            return;
        }
        record.setSelect(!record.isSelect());
        adapter.notifyItemChanged(position);
        activity.refreshSelectionUi();
    }
}
