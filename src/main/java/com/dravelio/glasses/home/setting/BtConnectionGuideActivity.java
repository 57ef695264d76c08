/*
 * Shows the Bluetooth connection guide screen. It titles the toolbar and sends clicks on the
 * confirm button and the title view to ConnectionGuideClickListener, which tells them apart by
 * tags 0 and 1.
 */
package com.dravelio.glasses.home.setting;

import app.debug.actions.ConnectionGuideClickListener;
import app.databinding.ToolbarBinding;
import app.glasses.BaseLifecycleActivity;

import android.os.Bundle;
import com.dravelio.glasses.R;

public class BtConnectionGuideActivity extends BaseLifecycleActivity {
    public static final int INIT_MARKER;
    public ToolbarBinding binding;

    static {
        INIT_MARKER = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is kept in a field rather than a local, so it stays reachable after
        // onCreate.
        binding = ToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        ConnectionGuideClickListener listener = new ConnectionGuideClickListener(this, 0);
        binding.toolbar.titleText.setText(R.string.bt_connection_guide_title);
        binding.toolbar.confirmButton.setOnClickListener(listener);
        ConnectionGuideClickListener listener2 = new ConnectionGuideClickListener(this, 1);
        binding.title.setOnClickListener(listener2);
    }
}
