/*
 * Click handler for the connection guide screen. Mode 0 and every other mode finish the activity,
 * so the mode value does not change the outcome.
 */
package app.debug.actions;

import android.view.View;

import com.dravelio.glasses.home.setting.BtConnectionGuideActivity;

// 连接指引页点击回调，两种类型均关闭页面
public final class ConnectionGuideClickListener implements View.OnClickListener {

    /**
     * Both branches of onClick do the same thing, so any value works here.
     */
    public final int mode;
    public final BtConnectionGuideActivity activity;

    public ConnectionGuideClickListener(BtConnectionGuideActivity btConnectionGuideActivity, int i) {
        this.mode = i;
        this.activity = btConnectionGuideActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BtConnectionGuideActivity btConnectionGuideActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = BtConnectionGuideActivity.INIT_MARKER;
                btConnectionGuideActivity.finish();
                return;
            default:
                int i2 = BtConnectionGuideActivity.INIT_MARKER;
                btConnectionGuideActivity.finish();
                return;
        }
    }
}
