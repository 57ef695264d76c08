/*
 * Screen showing a two-button layout whose positive and negative buttons get
 * GuideHelpClickListener variants 0 and 1; DEFAULT_GUIDE_STATE is fixed at 0 by a static
 * initializer.
 */
package com.dravelio.glasses.users.guide;

import android.os.Bundle;

import app.databinding.DialogButtonsBinding2;
import app.glasses.BaseLifecycleActivity;

public class GuideHelpActivity extends BaseLifecycleActivity {
    public static final int DEFAULT_GUIDE_STATE;

    static {
        DEFAULT_GUIDE_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DialogButtonsBinding2 inflate = DialogButtonsBinding2.inflate(getLayoutInflater());
        setContentView(inflate.rootView);
        inflate.positiveButton.setOnClickListener(new GuideHelpClickListener(this, 0));
        inflate.negativeButton.setOnClickListener(new GuideHelpClickListener(this, 1));
    }
}
