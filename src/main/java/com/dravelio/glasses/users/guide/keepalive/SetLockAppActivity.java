/*
 * Shows one keep-alive setup step: a host layout with a fragment that shows the title and
 * brand-specific guide for keeping the app locked in recent apps.
 */
package com.dravelio.glasses.users.guide.keepalive;

import app.databinding.InspirationContainerBinding;

import guide.BackPressCallback;

import app.binding3.DataBindingUtil;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listeners.ViewClickHandler;

import app.keepalive.KeepAliveHelper;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.keepalive.SettingKeepAliveOperatingStepFragment;

import androidx.appcompat.app.AppCompatActivity;

/**
 * @noinspection unused, deprecation
 */
public class SetLockAppActivity extends AppCompatActivity {
    public InspirationContainerBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be set before its views are used below to host the fragment and attach
        // the click listener.
        binding = DataBindingUtil.setContentView(this, R.layout.inspiration_container);
        binding.setLifecycleOwner(this);
        // Registered with this activity as lifecycle owner, so the callback stops when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(true, 0));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The guide URL is looked up under the key "lock", which picks the brand page for this
        // step.
        fragmentTransaction.add(binding.fragmentContainer.getId(), SettingKeepAliveOperatingStepFragment.newInstance(
                R.string.guide_keep_lock_title, KeepAliveHelper.getInstance().getBrandGuideUrl("lock")), null);
        fragmentTransaction.commit();

        // Tapping the title is delegated to a shared handler selected by the number 7.
        binding.titleView.setOnClickListener(new ViewClickHandler(this, 7));
    }
}
