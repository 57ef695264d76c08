/*
 * Shows the entry screen of the protection guide. It sets the layout, registers a back-press
 * callback, and sends taps on the label view to a shared click handler.
 */
package com.dravelio.glasses.users.guide.keepalive;

import app.databinding.ConstraintItemBinding;

import guide.BackPressCallback;

import app.binding3.DataBindingUtil;

import android.os.Bundle;

import app.listeners.ViewClickHandler;

import com.dravelio.glasses.R;

import androidx.appcompat.app.AppCompatActivity;

public class StartGuideProtectionActivity extends AppCompatActivity {
    public ConstraintItemBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.constraint_item);
        binding.setLifecycleOwner(this);
        // The callback is created enabled and carries the number 3, which the other guide screens
        // vary as 0 to 2.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(true, 3));

        // The click handler is selected by the number 10, in the same way the other guide screens
        // pass 7 to 9.
        binding.labelView.setOnClickListener(new ViewClickHandler(this, 10));
    }
}
