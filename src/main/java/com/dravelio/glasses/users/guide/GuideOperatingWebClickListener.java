/*
 * Click handler for the operating guide web fragment: mode 0 sends a back press to the host
 * activity's dispatcher, and other modes call finishGuide on it.
 */
package com.dravelio.glasses.users.guide;

import android.view.View;

public final class GuideOperatingWebClickListener implements View.OnClickListener {
    public final int mode;
    public final GuideOperatingWebFragment fragment;

    public GuideOperatingWebClickListener(GuideOperatingWebFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            default:
                ((GuideOperatingActivity) fragment.requireActivity()).finishGuide();
                return;
        }
    }
}
