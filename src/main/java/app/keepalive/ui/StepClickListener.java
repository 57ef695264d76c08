/*
 * Click listener whose behaviour is chosen by an integer type fixed at construction; the target is
 * cast to suit that type.
 */
package app.keepalive.ui;

import android.view.View;

import com.dravelio.glasses.home.setting.keepalive.SettingKeepAliveOperatingStepFragment;

/**
 * 按类型分派的点击监听
 */
public final class StepClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public StepClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Only type 0 is handled: the target is treated as the operating-step fragment and its
        // activity's back dispatch is triggered. Any other type makes the click do nothing.
        switch (type) {
            case 0:
                SettingKeepAliveOperatingStepFragment fragment = (SettingKeepAliveOperatingStepFragment) target;
                fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                break;

        }
    }
}
