/*
 * Runs the start screen of dialogue translation: it binds the dialogue_start layout to a
 * DialogueStartViewModel, shows the saved phone and glasses languages, and watches internet,
 * glasses-connection and call state through DialogueStartObserver instances that call back into
 * this fragment. getLayoutSpec, initView and onResume all read `state`, so they rely on
 * initViewModel having assigned it first. startDialogue runs a chain of checks and stops at the
 * first one that fails: phone call, glasses connection, current navigation destination, then task
 * conflicts. If all pass, it navigates to the dialogue screen with both language display names in
 * a Bundle.
 */
package com.dravelio.glasses.audio.translation.dialogue.ui;

import app.callback.DeviceCallbacks;

import app.network.NetworkMonitor;

import app.binding.BleSessionHolder;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import app.bluetooth.BtConnectionRegistry;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import translation.dialogue.NetworkStateViewModel;

import dialogue.DialogueStartObserver;
import dialogue.Runnable_Reload;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import app.base.activity.BaseFragment;

import app.util3.AlertDialogBuilder;

import app.media2.TaggedDelegate;

import phonestate.PhoneStateReceiver;

import app.prefs2.PrefsHolder;

import language.LanguageUtils;

import app.task.AiRuntime;

import app.session.CalroNexManager;

import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;

import app.base.activity.ActivityViewModel;

import app.observable.ObservableValue;

import app.log.AppLog;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DialogueStartFragment extends BaseFragment {

    /**
     * Despite its name, this is a PhoneStateReceiver; initViewModel adds it as a lifecycle
     * observer, and its observeState feeds the observer tagged 2.
     */
    public final PhoneStateReceiver networkMonitor = new PhoneStateReceiver();
    /**
     * Stays null until initViewModel runs; it holds the observables the layout and the observers
     * read and write.
     */
    public DialogueStartViewModel state;
    public NetworkStateViewModel dialogueViewModel;

    @Override
    public final LayoutSpec getLayoutSpec() {
        // The spec captures whatever `state` holds at this moment, so a null here reaches the
        // binding as null.
        LayoutSpec config = new LayoutSpec(R.layout.dialogue_start, state);
        DialogueStartHolder holder = new DialogueStartHolder(this);
        // Register the holder as binding variable 7 unless one is already set
        SparseArray bindingParams = config.bindingParams;
        // The holder is placed only when slot 7 is empty, so a value already in that slot is kept.
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, holder);
        }
        return config;
    }

    @Override
    public final void initViewModel() {
        state = getViewModel(DialogueStartViewModel.class);
        dialogueViewModel = getViewModel(NetworkStateViewModel.class);
        // Both objects are added to the fragment's own lifecycle, not the view lifecycle, so they
        // follow the fragment from creation to destruction.
        getLifecycle().addObserver(dialogueViewModel);
        getLifecycle().addObserver(networkMonitor);
    }

    @Override
    public final void initView() {
        // The guide opens whenever the flag is false or absent; this code never stores true, so
        // the guide opens on every initView until other code sets the flag.
        if (!PrefsHolder.prefs.preferences.getBoolean("translation_dialogue_guide", false)) {
            getNavController().navigate(R.id.action_dialogueStartFragment_to_dialogueGuideFragment, null, null);
        }

        // If nothing is saved, the defaults are "en-US" and "zh-CN"; both codes are turned into
        // display names, so `state` holds names, not codes.
        String phoneLanguage = PrefsHolder.prefs.preferences.getString(
                "dialogue_phone_language",
                "en-US"
        );
        String glassesLanguage = PrefsHolder.prefs.preferences.getString(
                "dialogue_glasses_language",
                "zh-CN"
        );

        state.phoneLanguage.set(LanguageUtils.getDisplayName(phoneLanguage));
        state.glassesLanguage.set(LanguageUtils.getDisplayName(glassesLanguage));

        // The tags 0, 1 and 2 tell the shared observer class which source fired; binding to the
        // view lifecycle detaches these observers when the view is destroyed.
        dialogueViewModel.internetState.observe(getViewLifecycleOwner(), new DialogueStartObserver(this, 0));
        BleSessionHolder.instance.connectionState.observe(getViewLifecycleOwner(), new DialogueStartObserver(this, 1));

        networkMonitor.observeState(
                getViewLifecycleOwner(),
                new DialogueStartObserver(this, 2)
        );
        PhoneStateReceiver.syncCallState();
    }

    /**
     * The text is always set to the network error string, and the offline view shows only when
     * `connected` is false; a null argument throws NullPointerException on unboxing.
     */
    public final void onNetworkChanged(Boolean connected) {
        AppLog.logMessage("networkConnected: " + connected);
        state.networkStatusText.set(getString(R.string.network_error));
        state.offlineVisible.set(!connected);
    }

    public final void startDialogue() {
        // Only an explicit TRUE blocks the start; null and false both let it go on.
        if (Boolean.TRUE.equals(state.phoneCallState.mValue)) {
            AppLog.logMessage("DialogueStartFragment startDialogue blocked by phone call");
            return;
        }
        if (!BleSessionHolder.instance.isConnected()) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireContext());
            dialogBuilder.message = getString(R.string.dialogue_start_failed);
            dialogBuilder.cancelable = true;
            dialogBuilder.setPositiveButton(R.string.action_ok, new TaggedDelegate(this, 22));
            dialogBuilder.show();
            return;
        }
        NavController navController = getNavController();
        if (navController == null) {
            return;
        }
        // Only start from the expected destination
        NavBackStackEntry currentEntry = navController.getCurrentBackStackEntry();
        // Navigation resolves action ids from the current destination, so this check stops a
        // repeated tap from firing the action after another screen is already on top.
        if (currentEntry == null || currentEntry.getDestination().getId() != R.id.dialogueStartFragment) {
            AppLog.logMessage(
                    "DialogueStartFragment ignore startDialogue, currentDestination="
                            + (currentEntry == null ? "null" : currentEntry.getDestination().getId())
            );
            return;
        }
        boolean hasBlockingTask = false;

        // The conflict check runs unless the Bluetooth registry is connected and a chat is in
        // progress at once; in that case hasBlockingTask stays false and the start goes ahead.
        if (!(BtConnectionRegistry.instance.isConnected()
                && AiRuntime.controller.isChatInProgress())) {
            CalroNexManager conflictManager = ServiceHolder.sharedManager;
            FragmentActivity activity = requireActivity();
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            AtomicLong idCounter = ValidationJob.nextId;
            DeviceCallbacks callbacks = new DeviceCallbacks("DialogueStartFragment", 7);
            callbacks.pending = new Runnable_Reload(this, 0);
            // A true result means the manager has taken over, and the start stops here; the
            // Runnable_Reload is stored in callbacks.pending for the manager's use.
            hasBlockingTask = conflictManager.tryHandleLocalStatus(
                    activity,
                    viewLifecycleOwner,
                    new ValidationJob(callbacks)
            );
        }

        if (hasBlockingTask) {
            return;
        }

        // These are display names, not codes; for example, if `state` holds "English", the Bundle
        // gets phoneLanguage="English"; a null value throws IllegalArgumentException before any
        // navigation.
        String phoneLanguage = (String) state.phoneLanguage.mValue;
        String glassesLanguage = (String) state.glassesLanguage.mValue;
        HashMap<String, Object> arguments = new HashMap<>();
        if (phoneLanguage == null) {
            throw new IllegalArgumentException("Argument \"phoneLanguage\" is marked as non-null but was passed a null value.");
        }
        arguments.put("phoneLanguage", phoneLanguage);
        if (glassesLanguage == null) {
            throw new IllegalArgumentException("Argument \"glassesLanguage\" is marked as non-null but was passed a null value.");
        }
        arguments.put("glassesLanguage", glassesLanguage);
        Bundle bundle = new Bundle();
        if (arguments.containsKey("phoneLanguage")) {
            bundle.putString("phoneLanguage", (String) arguments.get("phoneLanguage"));
        }
        if (arguments.containsKey("glassesLanguage")) {
            bundle.putString("glassesLanguage", (String) arguments.get("glassesLanguage"));
        }

        navController.navigate(
                R.id.action_dialogueStartFragment_to_dialogueFragment,
                bundle,
                null
        );
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Connection, network and call state are reapplied on every resume, because they can
        // change while the fragment is paused.
        state.connectionReady.set(BleSessionHolder.instance.isConnected());
        onNetworkChanged(NetworkMonitor.isConnected());
        networkMonitor.syncCallState();
    }

    /**
     * offlineVisible starts false and phoneCallState starts FALSE, so the start is not blocked
     * until an observer changes them; connectionReady takes the glasses state once, when the model
     * is constructed.
     */
    public static class DialogueStartViewModel extends ActivityViewModel {
        public final ObservableValue offlineVisible = new ObservableValue(false);
        public final ObservableValue networkStatusText = new ObservableValue("");
        public final ObservableValue phoneLanguage = new ObservableValue("");
        public final ObservableValue glassesLanguage = new ObservableValue("");
        public final ObservableValue connectionReady =
                new ObservableValue(BleSessionHolder.instance.isConnected());
        public final ObservableValue phoneCallState = new ObservableValue(Boolean.FALSE);
    }
}
