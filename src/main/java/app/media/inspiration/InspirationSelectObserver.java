/*
 * Observes two streams for InspirationSelectImageActivity, chosen by the type index: for type 0, a
 * false result shows a network-error toast. For any other type, the branch keeps only the media
 * items whose getType() is 1 and hands them to the image adapter, switching it to its empty state
 * when none remain.
 */
package app.media.inspiration;

import app.device.ToastUtils;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

import java.util.ArrayList;
import java.util.List;

public final class InspirationSelectObserver implements Observer {
    /**
     * 0 selects the result branch; every other value selects the list branch.
     */
    public final int type;
    public final InspirationSelectImageActivity activity;

    public InspirationSelectObserver(InspirationSelectImageActivity inspirationSelectImageActivity, int index) {
        this.type = index;
        this.activity = inspirationSelectImageActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object argument) {
        InspirationSelectImageActivity activity = this.activity;
        switch (this.type) {
            case 0:
                Boolean result = (Boolean) argument;
                int i = InspirationSelectImageActivity.DEFAULT_INDEX;
                activity.getClass();
                if (result.booleanValue()) {
                    return;
                }
                ToastUtils.show(activity, activity.getString(R.string.network_error));
                return;
            default:
                List<MediaItem> items = (List) argument;
                int i2 = InspirationSelectImageActivity.DEFAULT_INDEX;
                activity.getClass();
                ArrayList images = new ArrayList();
                // For a null list submitList is skipped, so the adapter keeps its previous items,
                // yet setUseEmpty still gets true because images stays empty.
                if (items != null) {
                    for (MediaItem m : items) {
                        // Items typed 1, 2, 1 yield two submitted images.
                        if (m.getType() == 1) {
                            images.add(m);
                        }
                    }
                    activity.imageAdapter.submitList(images, null);
                }
                activity.imageAdapter.setUseEmpty(images.isEmpty());
                return;
        }
    }
}
