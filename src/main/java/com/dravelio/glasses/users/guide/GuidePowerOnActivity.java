/*
 * Inflates a two-button layout and gives each button its own GuidePowerOnClickListener, told apart
 * by the index 0 or 1, with no other state or lifecycle handling.
 */
package com.dravelio.glasses.users.guide;

import android.os.Bundle;

import app.databinding.ButtonPairBinding;

import app.glasses.BaseLifecycleActivity;

public class GuidePowerOnActivity extends BaseLifecycleActivity {

    public static final int FIRST_PAGE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButtonPairBinding binding = ButtonPairBinding.inflate(getLayoutInflater());
        setContentView(binding.root);

        binding.primaryButton.setOnClickListener(new GuidePowerOnClickListener(this, 0));
        binding.secondaryButton.setOnClickListener(new GuidePowerOnClickListener(this, 1));
    }
}
