/*
 * Runs the start screen for waveguide translation. It binds a view model holding an offline flag,
 * a ready flag and two language display names to the layout. It opens a guide when its preference
 * flag is unset and no session is running, and it keeps the flags current through network and BLE
 * observers plus a re-check on resume. getLayoutSpec and initView both read viewModelState, so
 * initViewModel must have run first. startTranslation resumes an active session, stops with a
 * dialog when the device is disconnected, lets the shared manager claim local-status conflicts,
 * and otherwise navigates with both language names as arguments.
 */
package com.dravelio.glasses.audio.translation.waveguide.ui;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;
import app.binding.BleSessionHolder;
import app.callback.DeviceCallbacks;
import app.log.AppLog;
import app.media2.TaggedDelegate;
import app.observable.ObservableValue;
import app.prefs2.PrefsHolder;
import app.session.CalroNexManager;
import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;
import app.util3.AlertDialogBuilder;

import com.dravelio.glasses.R;

import app.network.NetworkMonitor;

import layout.LayoutSpec;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import dialogue.Runnable_Reload;

import storage.KeyValueStore;

import language.LanguageUtils;

import translation.dialogue.NetworkStateViewModel;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import translation2.TranslationSessionController;

import selbetix.TranslationStartObserver;

import androidx.navigation.NavController;

public class TranslationStartFragment extends BaseFragment {
    /**
     * Observable state read by the layout binding; it is null until initViewModel assigns it.
     */
    public TranslationStartViewModel viewModelState;
    public NetworkStateViewModel networkViewModel;

    public static class TranslationStartViewModel extends ActivityViewModel {
        public final ObservableValue offline = new ObservableValue(Boolean.FALSE);
        /**
         * The initial value is sampled once, when the view model is constructed; onResume
         * overwrites it with a fresh reading.
         */
        public final ObservableValue translationReady = new ObservableValue(BleSessionHolder.manager.isConnected());
        /**
         * Both language fields start empty and are set by initView to display names, not language
         * codes.
         */
        public final ObservableValue sourceLanguage = new ObservableValue("");
        public final ObservableValue targetLanguage = new ObservableValue("");
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec view = new LayoutSpec(Integer.valueOf(R.layout.translation_start), viewModelState);
        TranslationStartHolder holder = new TranslationStartHolder(this);
        SparseArray bindingParams = view.bindingParams;
        // Binding variable 7 is only set if not already present
        if (bindingParams.get(7) == null) {
            // When an entry already exists it is kept, and the holder built above goes unused.
            bindingParams.put(7, holder);
        }
        return view;
    }

    @Override
    public final void initViewModel() {
        viewModelState = getViewModel(TranslationStartViewModel.class);
        networkViewModel = getViewModel(NetworkStateViewModel.class);
        // Registering the network view model as an observer ties its work to this fragment's
        // lifecycle.
        getLifecycle().addObserver(networkViewModel);
    }

    @Override
    public final void initView() {
        KeyValueStore store = PrefsHolder.prefs;
        // A missing key reads as false, so a fresh install sees the guide unless a translation is
        // already running; nothing here sets the flag.
        if (!store.preferences.getBoolean("waveguide_translation_guide", false) && !TranslationSessionController.INSTANCE.isTranslating()) {
            getNavController().navigate(R.id.action_startFragment_to_waveguideTranslationGuideFragment, null, null);
        }

        // Load preferences
        var pref = store.preferences;
        pref.contains("translation_source_language");
        // Unset preferences fall back to en-US and zh-CN, which are turned into display names
        // before being stored in the view model.
        String sourceLanguage = pref.getString("translation_source_language", "en-US");
        String targetLanguage = pref.getString("translation_target_language", "zh-CN");
        viewModelState.sourceLanguage.set(LanguageUtils.getDisplayName(sourceLanguage));
        viewModelState.targetLanguage.set(LanguageUtils.getDisplayName(targetLanguage));

        // Setup network observer
        networkViewModel.internetState.observe(getViewLifecycleOwner(), new TranslationStartObserver(this, 0));

        // Setup BLE observer
        BleSessionHolder.manager.connectionState.observe(getViewLifecycleOwner(), new TranslationStartObserver(this, 1));
    }

    public final void onNetworkChanged(Boolean networkConnected) {
        AppLog.logMessage("networkConnected: " + networkConnected);
        // The flag is inverted: a connected network (true) sets offline to false.
        viewModelState.offline.set(!networkConnected);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both states are re-sampled on every resume, so the screen is correct even without a
        // fresh observer event.
        viewModelState.translationReady.set(BleSessionHolder.manager.isConnected());
        onNetworkChanged(NetworkMonitor.isConnected());
    }

    public final void startTranslation() {
        // With a session already running, control goes back to the activity and none of the checks
        // below apply.
        if (TranslationSessionController.INSTANCE.isTranslating()) {
            ((TranslationActivity) requireActivity()).autoStartTranslation();
            return;
        }

        if (!BleSessionHolder.manager.isConnected()) {
            // A cancelable dialog is shown and the method returns without navigating.
            AlertDialogBuilder dialog = new AlertDialogBuilder(requireContext());
            dialog.message = getString(R.string.dialogue_start_failed);
            dialog.cancelable = true;
            dialog.setPositiveButton(R.string.action_ok, new TaggedDelegate(this, 1));
            dialog.show();
            return;
        }

        // Try to handle local status conflict first
        CalroNexManager conflictManager = ServiceHolder.sharedManager;
        FragmentActivity activity = requireActivity();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        AtomicLong idCounter = ValidationJob.nextId;
        DeviceCallbacks callbacks = new DeviceCallbacks("TranslationStartFragment", 10);
        callbacks.pending = new Runnable_Reload(this, 16);
        // A true result means the manager has taken over, so navigation is skipped; the job's
        // pending runnable stays bound to this fragment.
        if (conflictManager.tryHandleLocalStatus(activity, viewLifecycleOwner, new ValidationJob(callbacks))) {
            return;
        }

        // Navigate to translation screen
        TranslationStartViewModel state = viewModelState;
        // These are the display names set in initView, read straight from the observable values.
        String sourceLanguage = (String) state.sourceLanguage.mValue;
        String targetLanguage = (String) state.targetLanguage.mValue;
        HashMap map = new HashMap<>();
        // Only null aborts, with an IllegalArgumentException; empty strings still pass through to
        // navigation.
        if (sourceLanguage == null) {
            throw new IllegalArgumentException("Argument \"sourceLanguage\" is marked as non-null but was passed a null value.");
        }
        map.put("sourceLanguage", sourceLanguage);
        if (targetLanguage == null) {
            throw new IllegalArgumentException("Argument \"targetLanguage\" is marked as non-null but was passed a null value.");
        }
        map.put("targetLanguage", targetLanguage);
        NavController navController = getNavController();
        Bundle fragmentArgs = new Bundle();
        // Both keys were just put, so both arguments always reach the bundle.
        if (map.containsKey("sourceLanguage")) {
            fragmentArgs.putString("sourceLanguage", (String) map.get("sourceLanguage"));
        }
        if (map.containsKey("targetLanguage")) {
            fragmentArgs.putString("targetLanguage", (String) map.get("targetLanguage"));
        }
        navController.navigate(R.id.action_startFragment_to_translationFragment, fragmentArgs, null);
    }
}
