/*
 * Runs the battery-optimization step of the keep-alive guide. onCreate shows the battery guide and
 * changes the title if the app is already exempt. When checkOnResume is true, onResume rechecks
 * the exemption. If the app is exempt, it advances, through goNextStep, to the auto-start step or
 * straight to the lock step. If not, it shows a confirm-or-recheck dialog.
 */
package com.dravelio.glasses.users.guide.keepalive;

import device.AppUtils;

import app.databinding.FragmentHostBinding;

import guide.BackPressCallback;

import app.binding3.DataBindingUtil;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.guide.keepalive.PowerSaveGuideStep;

import app.listeners.ViewClickHandler;

import app.keepalive.KeepAliveHelper;

import app.util3.AlertDialogBuilder;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.keepalive.SettingKeepAliveOperatingStepFragment;

import androidx.appcompat.app.AppCompatActivity;

/**
 * @noinspection unused, deprecation
 */
public class SetUnlimitedPowerSaveActivity extends AppCompatActivity {
    public FragmentHostBinding binding;

    /**
     * Stays false until set from outside this class, so onResume skips its check on the first
     * display.
     */
    public boolean checkOnResume;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.fragment_host_2);
        binding.setLifecycleOwner(this);
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(true, 2));

        // The title shows the "checked" wording only if the app is already ignoring battery
        // optimizations when the activity is created.
        if (KeepAliveHelper.getInstance().isIgnoringBatteryOptimizations(this)) {
            binding.titleText.setText(getString(R.string.guide_keep_start_power_checked_title));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(binding.fragmentContainer.getId(), SettingKeepAliveOperatingStepFragment.newInstance(
                R.string.guide_keep_start_power_title, KeepAliveHelper.getInstance().getBrandGuideUrl("battery")), null);
        fragmentTransaction.commit();

        binding.titleText.setOnClickListener(new ViewClickHandler(this, 9));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!checkOnResume) {
            return;
        }
        KeepAliveHelper aliveService = KeepAliveHelper.getInstance();
        // The exemption is checked again on each resume while the flag is set, so returning from
        // system settings can advance the flow.
        if (aliveService.isIgnoringBatteryOptimizations(this)) {
            goNextStep();
            return;
        }
        // Not yet exempt. PowerSaveGuideStep receives index 0 for the OK button and 1 for the
        // recheck button.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = getString(R.string.keep_alive_check_title);
        builder.cancelable = true;
        builder.setPositiveButton(R.string.v5_ok, new PowerSaveGuideStep(this, 0));
        builder.setNegativeButton(R.string.local_no_str_please_check_selection, new PowerSaveGuideStep(this, 1));
        builder.show();
    }

    /**
     * Picks the next screen and finishes this one in either branch. When
     * AppUtils.skipsAutoStartStep() is true, the next screen is SetLockAppActivity; otherwise it
     * is SetStartAutoActivity.
     */
    public final void goNextStep() {
        if (AppUtils.skipsAutoStartStep()) {
            startActivity(new Intent(this, SetLockAppActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, SetStartAutoActivity.class));
            finish();
        }
    }
}
