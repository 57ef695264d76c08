/*
 * Holds the views of one recording list row: icons, an action row, a download view, a nested list
 * and text fields for name, duration, size, date, status and counts. It also keeps two bound
 * values, the row's `AudioState` and the activity's `RecordStateViewModel`, which start null and
 * are given through `bindRecord` and `bindListener` in a concrete subclass. `inflate` builds the
 * row from `record_list_item` without a parent, so the caller attaches it, usually as a list item
 * view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.ui.decoration.AudioState;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

public abstract class RecordListItemBinding extends ViewDataBinding {
    public final LinearLayout actionRow;
    public final TextView countText;
    public final TextView dateText;
    public final MediaDownloadView downloadView;
    public final TextView durationText;
    public final TextView hintText;
    public final ImageView iconOne;
    public final ImageView iconThree;
    public final ImageView iconTwo;
    public final TextView labelText;
    public final TextView nameText;
    /**
     * Mutable, unlike the view fields: it is replaced whenever `bindListener` runs, so one row can
     * be bound to a different listener.
     */
    public RecordListActivity.RecordStateViewModel recordListener;
    /**
     * The data for the row. It is replaced on each `bindRecord` call, which lets a recycled row
     * show a different recording.
     */
    public AudioState recordItem;
    public final RecyclerView recordList;
    public final TextView sizeText;
    public final TextView statusText;

    public RecordListItemBinding(DataBindingComponent dataBindingComponent, View root, ImageView iconOne, ImageView iconTwo, ImageView iconThree, LinearLayout actionRow, MediaDownloadView downloadView, RecyclerView recordList, TextView durationText, TextView nameText, TextView countText, TextView hintText, TextView labelText, TextView sizeText, TextView dateText, TextView statusText) {
        super(4, root, dataBindingComponent);
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.actionRow = actionRow;
        this.downloadView = downloadView;
        this.recordList = recordList;
        this.durationText = durationText;
        this.nameText = nameText;
        this.countText = countText;
        this.hintText = hintText;
        this.labelText = labelText;
        this.sizeText = sizeText;
        this.dateText = dateText;
        this.statusText = statusText;
    }

    public static RecordListItemBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // `inflateInternal` is called with a null parent and `false` for attaching, so the
        // returned root has no parent until the caller adds it.
        return (RecordListItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.record_list_item, null, false, null);
    }

    public abstract void bindRecord(AudioState audioState);

    public abstract void bindListener(RecordListActivity.RecordStateViewModel recordStateViewModel);
}
