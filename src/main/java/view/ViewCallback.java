package view;

import android.view.View;

/**
 * 视图事件回调接口
 */
public interface ViewCallback {
    /**
     * Receives the holder and view that raised the event, plus its type code.
     */
    void onViewEvent(EditViewHolder viewHolder, View view, int eventType);
}
