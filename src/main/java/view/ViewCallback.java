package view;

import android.view.View;

/**
 * 视图事件回调接口
 */
public interface ViewCallback {
    /**
     * Receives the adapter and item view that raised the event, plus the item's position.
     */
    void onViewEvent(BaseListAdapter adapter, View view, int position);
}
