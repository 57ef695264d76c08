/*
 * Each of the five change callbacks ignores the positions and counts it receives and makes one
 * full refresh of the prompter list. A one-item insert therefore costs the same as a reset.
 */
package ui;

import androidx.databinding.ObservableList;

import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;

/** Any change to the prompter scripts redraws the prompter list with its selection. */
public final class ContentListCallback extends ObservableList.OnListChangedCallback<ObservableList> {
    /**
     * The activity stays referenced for as long as this callback is registered on the list.
     */
    public final PrompterListActivity activity;

    public ContentListCallback(PrompterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ObservableList sender) {
        activity.refreshList();
    }

    @Override
    public void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {
        activity.refreshList();
    }

    @Override
    public void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {
        activity.refreshList();
    }

    @Override
    public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {
        activity.refreshList();
    }

    @Override
    public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {
        activity.refreshList();
    }
}
