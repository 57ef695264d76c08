/*
 * Runs the start screen of simultaneous interpretation. loadData registers the activity with
 * NetworkMonitor, reads the saved source and target languages, and observes glasses connection and
 * call state through StartStateObserver tags 0 and 1. onDestroy removes the registration. onResume
 * reapplies network, glasses and call state to the binding. startTranslation reads the language
 * codes again and shows a SimultaneousFragment dialog under the tag "tag", carrying both codes and
 * both display names.
 */
package com.dravelio.glasses.audio.translation.simultaneous.activity;

import app.callback.DeviceCallbacks;

import app.task.AiRuntime;

import app.network.NetworkListener;
import app.network.NetworkMonitor;

import app.binding.BleSessionHolder;

import app.databinding.BaseItemBinding;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.prompter.ui.PrompterClickListener;

import com.dravelio.glasses.R;
import dialogue.Runnable_Reload;

import java.util.concurrent.atomic.AtomicLong;

import app.interpretation.StartStateObserver;

import app.log.AppLog;

import app.simultaneous.SimultaneousFragment;

import app.base.BindingViewModelActivity;

import app.base.BaseViewModel;

import phonestate.PhoneStateReceiver;

import app.prefs2.PrefsHolder;

import language.LanguageUtils;

import app.session.CalroNexManager;

import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;

import app.bluetooth.BtConnectionRegistry;

import app.util3.AlertDialogBuilder;

import app.bridge2.BridgeAdapter;

/**
 * Start screen for simultaneous interpretation. As a NetworkListener, network callbacks drive
 * the binding's visible flag.
 */
public class StartInterpretationActivity extends BindingViewModelActivity<BaseItemBinding, BaseViewModel> implements NetworkListener {
    public static final int DEFAULT_MODE;
    /**
     * These display names are null until loadData sets them; startTranslation bundles them
     * alongside the codes.
     */
    public String sourceLanguage;
    public String targetLanguage;
    public final PhoneStateReceiver networkMonitor = new PhoneStateReceiver();
    public final PrompterClickListener clickListener = new PrompterClickListener(this, 4);

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void initView() {
        // clickListener (tag 4) becomes the binding's view model, and selected starts false.
        binding.setViewModel(clickListener);
        binding.setSelected(false);
        getLifecycle().addObserver(networkMonitor);
        // The flag is written true before HelpInterpretationActivity starts, so the guide opens at
        // most once per stored preference.
        if (!PrefsHolder.prefs.preferences.getBoolean(
                "is_show_interpretation_guide",
                false
        )) {
            PrefsHolder.prefs.putBoolean(
                    "is_show_interpretation_guide",
                    true
            );
            startActivity(new Intent(
                    this,
                    HelpInterpretationActivity.class
            ));
        }
    }

    @Override
    public final void loadData() {
        // The listener is added here and removed in onDestroy only if it is still registered.
        NetworkMonitor.register(this);
        BleSessionHolder.instance.connectionState.observe(this, new StartStateObserver(this, 0));
        networkMonitor.observeState(
                this,
                new StartStateObserver(this, 1)
        );
        PhoneStateReceiver.syncCallState();
        String defaultSourceLanguageCode = PrefsHolder.prefs.preferences.getString(
                "simultaneous_source_language",
                "en-US"
        );
        String defaultTargetLanguageCode = PrefsHolder.prefs.preferences.getString(
                "simultaneous_target_language",
                "zh-CN"
        );
        // The codes are converted to display names for the title and subtitle; the codes
        // themselves are not kept.
        sourceLanguage = LanguageUtils.getDisplayName(defaultSourceLanguageCode);
        targetLanguage = LanguageUtils.getDisplayName(defaultTargetLanguageCode);
        binding.titleText.setText(sourceLanguage);
        binding.subtitleText.setText(targetLanguage);
    }

    @Override
    public final void bindListeners() {

    }

    /**
     * The checks mirror the dialogue start: a call in progress (binding.flagSelected), glasses not
     * connected (a dialog is shown), then task conflicts. Each one stops the start.
     */
    public final void startTranslation() {
        if (Boolean.TRUE.equals(binding.flagSelected)) {
            AppLog.logMessage("StartInterpretationActivity startTranslation blocked by phone call");
            return;
        }
        if (!BleSessionHolder.instance.isConnected()) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
            dialogBuilder.message = getString(R.string.dialogue_start_failed);
            dialogBuilder.cancelable = true;
            dialogBuilder.setPositiveButton(R.string.action_ok, new BridgeAdapter(this, 24));
            dialogBuilder.show();
            return;
        }

        boolean hasBlockingTask = false;

        // As with the dialogue start, the conflict check is skipped only when Bluetooth is
        // connected and a chat is in progress; the activity serves as both the context and the
        // lifecycle owner.
        if (!(BtConnectionRegistry.instance.isConnected()
                && AiRuntime.controller.isChatInProgress())) {
            CalroNexManager conflictManager = ServiceHolder.sharedManager;
            AtomicLong idCounter = ValidationJob.nextId;
            DeviceCallbacks callbacks = new DeviceCallbacks("StartInterpretationActivity", 6);
            callbacks.pending = new Runnable_Reload(this, 1);
            hasBlockingTask = conflictManager.tryHandleLocalStatus(
                    this,
                    this,
                    new ValidationJob(callbacks)
            );
        }

        if (hasBlockingTask) {
            return;
        }

        // The codes are re-read from preferences at tap time, while the display names are the ones
        // captured in loadData.
        String defaultSourceLanguageCode = PrefsHolder.prefs.preferences.getString(
                "simultaneous_source_language",
                "en-US"
        );
        String defaultTargetLanguageCode = PrefsHolder.prefs.preferences.getString(
                "simultaneous_target_language",
                "zh-CN"
        );
        AppLog.logMessage("startTranslation, sourceCode = " + defaultSourceLanguageCode + ", targetCode = " + defaultTargetLanguageCode);
        // The same literal tag is used for lookup and for show, which ties the duplicate check to
        // the dialog shown here.
        String tag = "tag";
        SimultaneousFragment fragment = new SimultaneousFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sourceLanguageCode", defaultSourceLanguageCode);
        bundle.putString("targetLanguageCode", defaultTargetLanguageCode);
        bundle.putString("sourceLanguage", sourceLanguage);
        bundle.putString("targetLanguage", targetLanguage);
        fragment.setArguments(bundle);
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(tag);
        // The exact class must match, so a fragment of a subclass under this tag would not stop a
        // new dialog.
        if (existingFragment != null && existingFragment.getClass().equals(SimultaneousFragment.class)) {
            return;
        }
        if (!fragment.isAdded()) {
            fragment.show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (NetworkMonitor.isRegistered(this)) {
            NetworkMonitor.unregister(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // visible follows the network and locked follows the glasses connection; between resumes,
        // onConnected and onDisconnected update visible.
        binding.setVisible(NetworkMonitor.isConnected());
        binding.setLocked(BleSessionHolder.instance.isConnected());
        networkMonitor.syncCallState();
    }

    @Override
    public final void onConnected() {
        binding.setVisible(true);
    }

    @Override
    public final void onDisconnected() {
        binding.setVisible(false);
    }
}
