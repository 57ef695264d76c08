/*
 * Hosts the firmware screens in a navigation host layout and, when started or re-delivered with
 * the auto-update or resume extras, steers navigation to the firmware update page. onSetupContent
 * and onNewIntent both call resumeFromIntent. resumeFromIntent takes the binding held in
 * loaderManager, finds the NavHost fragment in its container and branches on the current
 * destination. From the firmware page it navigates forward; on the update page it makes the
 * fragment re-read the extras. Failure paths clear the resume extras through clearResumeExtras,
 * while the successful paths leave them on the intent.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

import layout.LayoutSpec;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import app.databinding.FragmentHostBinding3;
import app.log.AppLog;

import com.dravelio.glasses.R;

public class DeviceFirmwareActivity extends LoaderBaseActivity {
    public DeviceFirmwareViewModel viewModel;

    @Override
    public final void onSetupContent() {
        resumeFromIntent("initView");
    }

    @Override
    public final void onPreCreate() {
        // getLoaderConfig passes this field into its LayoutSpec, so it has to be assigned before
        // the layout is configured or the layout gets a null view model.
        viewModel = this.taskQueue.getViewModel(this, DeviceFirmwareViewModel.class);
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec loaderConfig = new LayoutSpec(Integer.valueOf(R.layout.fragment_host), viewModel);
        return loaderConfig;
    }

    /**
     * Has no members of its own; it only gives the activity a concrete view model type to request
     * and bind.
     */
    public static class DeviceFirmwareViewModel extends ActivityViewModel {

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets resumeFromIntent, which reads getIntent, see
        // the new extras instead of the ones from the first launch.
        setIntent(intent);
        resumeFromIntent("onNewIntent");
    }

    // Brings an automatic or resumed BK OTA update to the firmware update page.
    public final void resumeFromIntent(String from) {
        Intent intent = getIntent();
        if (intent == null) return;

        boolean isAutoUpdateFirmware = intent.getBooleanExtra(
                "is_auto_update_firmware",
                false
        );
        boolean isResumeElveVo = intent.getBooleanExtra(
                "resume_bk_ota",
                false
        );
        // With neither flag set, the method returns without logging or touching the extras.
        if (!isAutoUpdateFirmware && !isResumeElveVo) return;

        // The binding object is kept in the loaderManager field, and its fragmentContainer id is
        // used to locate the NavHost.
        FragmentHostBinding3 binding = (FragmentHostBinding3) this.loaderManager;
        if (binding == null) {
            AppLog.logTrace("DeviceFirmwareActivity: " + from
                    + " resume nav failed, binding null");
            clearResumeExtras(intent, "binding_null");
            return;
        }

        Fragment navHost = getSupportFragmentManager().findFragmentById(
                binding.fragmentContainer.getId()
        );
        if (navHost == null) {
            AppLog.logTrace("DeviceFirmwareActivity: " + from
                    + " resume nav failed, NavHost missing");
            clearResumeExtras(intent, "nav_host_missing");
            return;
        }

        NavController navController = NavHostFragment.findNavController(navHost);
        NavDestination currentDestination = navController.getCurrentDestination();
        if (currentDestination == null) {
            AppLog.logTrace("DeviceFirmwareActivity: " + from
                    + " resume nav failed, current destination null");
            clearResumeExtras(intent, "destination_null");
            return;
        }

        int currentId = currentDestination.getId();
        // From the firmware page the update page is reached through its action; the extras stay on
        // the intent for the update page to read.
        if (currentId == R.id.firmwareFragment) {
            navController.navigate(R.id.action_firmwareFragment_to_firmwareUpdateFragment, null, null);
            AppLog.logMessage("DeviceFirmwareActivity: " + from
                    + " navigated to firmwareUpdateFragment");
            return;
        }

        if (currentId == R.id.firmwareUpdateFragment) {
            FragmentManager fm = navHost.getChildFragmentManager();
            Fragment primary = fm.getPrimaryNavigationFragment();
            // The primary navigation fragment is tried first, and the recursive search is the
            // fallback when it is something else or null.
            FirmwareUpdateFragment updateFragment = (primary instanceof FirmwareUpdateFragment)
                    ? (FirmwareUpdateFragment) primary
                    : findFirmwareUpdateFragment(fm);
            if (updateFragment == null) {
                AppLog.logTrace("DeviceFirmwareActivity: " + from
                        + " already on update destination but fragment missing");
                clearResumeExtras(intent, "update_fragment_missing");
                return;
            }
            AppLog.logMessage("DeviceFirmwareActivity: " + from
                    + " already on update page, re-apply resume intent");
            // A fragment that is no longer added returns early, and unlike the other exits it
            // keeps the extras.
            if (!updateFragment.isAdded()) return;
            // Re-reads the extras from the current intent. The BK page is restored only if
            // resumeElveVo is set after that read.
            updateFragment.readOtaIntentExtras();
            if (updateFragment.resumeElveVo) {
                updateFragment.restoreElveVoPage();
            }
            return;
        }

        // Any other destination is logged with its label and id, and the extras are dropped so the
        // same intent is not acted on again.
        AppLog.logTrace("DeviceFirmwareActivity: " + from
                + " resume nav failed, unexpected destination="
                + currentDestination.getLabel() + "(" + currentId + ")");
        clearResumeExtras(intent, "unexpected_destination");
    }

    /**
     * Depth-first search: it tests each fragment, then descends into that fragment's child manager
     * before trying the next sibling. It returns the first match, or null for an empty tree.
     */
    public static FirmwareUpdateFragment findFirmwareUpdateFragment(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FirmwareUpdateFragment) {
                return (FirmwareUpdateFragment) f;
            }
            FirmwareUpdateFragment nested = findFirmwareUpdateFragment(f.getChildFragmentManager());
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /**
     * Removes three keys, including bk_ota_generation, which resumeFromIntent never reads itself;
     * a null intent returns before anything is logged.
     */
    public static void clearResumeExtras(Intent intent, String reason) {
        if (intent == null) return;
        intent.removeExtra("resume_bk_ota");
        intent.removeExtra("bk_ota_generation");
        intent.removeExtra("is_auto_update_firmware");
        AppLog.logMessage("DeviceFirmwareActivity: cleared resume extras, reason=".concat(reason));
    }
}
