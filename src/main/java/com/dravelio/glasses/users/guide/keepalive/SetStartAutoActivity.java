/*
 * Hosts a fragment that shows the auto-start step of the keep-alive guide, using a guide URL
 * looked up under the key "auto". When checkOnResume is true, each resume checks the
 * boot-completed permission. If granted, it either moves on to the lock-app step or sets the
 * first_keep_alieve_guide flag and restarts the guide flow in a fresh task. If not granted, it
 * shows a confirmation dialog whose buttons are handled by AutoStartGuideStep.
 */
package com.dravelio.glasses.users.guide.keepalive;

import androidx.core.content.ContextCompat;

import device.AppUtils;

import app.databinding.ContainerLayoutBinding;

import guide.BackPressCallback;
import app.guide.keepalive.AutoStartGuideStep;

import app.binding3.DataBindingUtil;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listeners.ViewClickHandler;

import app.keepalive.KeepAliveHelper;

import app.prefs2.PrefsHolder;

import app.util3.AlertDialogBuilder;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.keepalive.SettingKeepAliveOperatingStepFragment;
import com.dravelio.glasses.users.guide.GuideOperatingActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * @noinspection unused, deprecation
 */
public class SetStartAutoActivity extends AppCompatActivity {
    public ContainerLayoutBinding binding;

    /**
     * Defaults to false and is never set here, so while it is false onResume stops after the
     * superclass call and the permission check is skipped.
     */
    public boolean checkOnResume;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.container_layout);
        binding.setLifecycleOwner(this);
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(true, 1));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adds the step fragment to the layout's container, passing the title string resource and
        // the guide URL.
        fragmentTransaction.add(binding.container.getId(), SettingKeepAliveOperatingStepFragment.newInstance(
                R.string.guide_keep_start_auto_title, KeepAliveHelper.getInstance().getBrandGuideUrl("auto")), null);
        fragmentTransaction.commit();

        binding.titleText.setOnClickListener(new ViewClickHandler(this, 8));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!checkOnResume) {
            return;
        }
        KeepAliveHelper.getInstance();
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_BOOT_COMPLETED") == PackageManager.PERMISSION_GRANTED) {
            if (AppUtils.skipsLockStep()) {
                PrefsHolder.prefs.putBoolean("first_keep_alieve_guide", true);
                Intent intent = new Intent(this, GuideOperatingActivity.class);
                // NEW_TASK combined with CLEAR_TASK drops the current back stack, so the guide
                // screen becomes the root of a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(this, SetLockAppActivity.class));
            }
            finish();
            return;
        }
        // Reached only when the permission is not granted. The dialog is cancelable, and each
        // button gets its own AutoStartGuideStep, with 0 for OK and 1 for the negative button.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = getString(R.string.keep_alive_check_title);
        builder.cancelable = true;
        builder.setPositiveButton(R.string.v5_ok, new AutoStartGuideStep(this, 0));
        builder.setNegativeButton(R.string.local_no_str_please_check_selection, new AutoStartGuideStep(this, 1));
        builder.show();
    }
}
