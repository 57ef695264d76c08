/*
 * Drives the AI voice settings screen: it binds a shared SettingViewModel into the setting_ai
 * layout and mirrors Bluetooth connection and internet state through SettingAIObserver callbacks.
 * It also loads timbre info and lets the user drag a speed bar whose start value comes from the
 * ai_setting_ai_speed preference. onPreCreate must run before getLoaderConfig and onSetupContent,
 * because both read the static viewModel it assigns. Property callbacks added in onSetupContent
 * are removed in onDestroy through a saved reference to the same model.
 */
package com.dravelio.glasses.home.ai.ui;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import audio.AudioQueuePlayer;

import app.listeners.ViewClickHandler;

import app.binding.BleSessionHolder;

import ai.settings.binding.SettingAIBindingListener;
import ai.settings.binding.SettingAIHolder;
import ai.settings.binding.SettingAIObserver;

import layout.LayoutSpec;

import app.databinding.SettingAiBinding;

import app.binding3.ObservableField;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

import app.keepalive.AppUtils;
import app.keepalive.LanguageHelper;

import app.log.AppLog;

import app.prefs2.PrefsHolder;

import app.base.activity.LoaderBaseActivity;

import ai.assistant.AiViewModel;

import gyroconfig.ConfigSyncHelper;

import library.ActionCallback;

import tts.TtsSession;

import translation.dialogue.NetworkStateViewModel;

import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreBean;
import com.dravelio.glasses.widget.DragProgressBar;

import java.util.ArrayList;

public class SettingAIActivity extends LoaderBaseActivity {

    /**
     * Static, so a later instance's onPreCreate replaces the model that every instance sees;
     * callbackViewModel keeps the one this instance registered its callbacks on.
     */
    public static SettingViewModel viewModel;
    public final ArrayList items = new ArrayList();

    public SettingAiBinding binding;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public NetworkStateViewModel lifecycleObserver;
    public AudioQueuePlayer progressDialog;
    public AiViewModel timbreViewModel;
    private SettingViewModel callbackViewModel;
    private SpeedTextListener voiceDescriptionCallback;
    private SettingAIBindingListener voiceDurationCallback;

    /**
     * Holds the values the layout binds to; each field starts from the saved or live value at the
     * moment the model is created.
     */
    public static class SettingViewModel extends ViewModel {
        /**
         * Captured once from the current BLE connection; together with speedAdjustable it decides
         * whether the speed bar can be dragged.
         */
        public final ObservableField aiAvailable = new ObservableField(Boolean.valueOf(BleSessionHolder.instance.isConnected()));
        public final ObservableField speedAdjustable = new ObservableField(Boolean.TRUE);
        public final ObservableField voiceLabel = new ObservableField(LanguageHelper.getVoiceLabel());
        public final ObservableField voiceDuration = new ObservableField(LanguageHelper.getVoiceDuration());
        public final ObservableField voiceDescription = new ObservableField(AppUtils.getSavedAiStyle());
        /**
         * Matches the 1.2 default used when no speed preference is stored.
         */
        public final ObservableField speedLabel = new ObservableField("1.2X");
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec bVar = new LayoutSpec(Integer.valueOf(R.layout.setting_ai), viewModel);
        SettingAIHolder holder = new SettingAIHolder(this);
        SparseArray params = bVar.bindingParams;
        // Slot 7 is filled only when empty, so a holder already placed there is kept.
        if (params.get(7) == null) {
            params.put(7, holder);
        }
        return bVar;
    }

    @Override
    public final void onPreCreate() {
        ConfigSyncHelper taskQueue = this.taskQueue;
        viewModel = taskQueue.getViewModel(this, SettingViewModel.class);
        this.timbreViewModel = taskQueue.getViewModel(this, AiViewModel.class);
        this.lifecycleObserver = taskQueue.getViewModel(this, NetworkStateViewModel.class);
        getLifecycle().addObserver(this.lifecycleObserver);
    }

    @Override
    public final void onSetupContent() {
        // The inherited loaderManager holds the inflated binding for setting_ai; it must be cast
        // before updateDragState runs, since that method reads binding.progressBar.
        this.binding = (SettingAiBinding) loaderManager;
        this.binding.switchRow.titleText.setText(getString(R.string.setting_ai_title));
        this.binding.switchRow.confirmButton.setOnClickListener(new ViewClickHandler(this, 1));
        updateDragState();
        BleSessionHolder.instance.connectionState.observe(this, new SettingAIObserver(this, 0));
        this.lifecycleObserver.internetState.observe(this, new SettingAIObserver(this, 1));
        // Kept separately because the static viewModel may be replaced by another instance before
        // onDestroy, and removal must target the model the callbacks were added to.
        this.callbackViewModel = viewModel;
        this.voiceDescriptionCallback = new SpeedTextListener(this);
        this.voiceDurationCallback = new SettingAIBindingListener(this, 0);
        viewModel.voiceDescription.addOnPropertyChangedCallback(this.voiceDescriptionCallback);
        viewModel.voiceDuration.addOnPropertyChangedCallback(this.voiceDurationCallback);
        this.timbreViewModel.timbreResult.observe(this, new SettingAIObserver(this, 2));
        // Results arrive through the timbreResult observer registered just above, so the observer
        // is in place before the request goes out.
        this.timbreViewModel.requestAiTimbreInfo();
        // Stored as a string; the same text feeds both the bar (for example 1.2f) and the label
        // (1.2X). A stored value that is not a number makes Float.parseFloat throw.
        String b10 = PrefsHolder.prefs.preferences.getString("ai_setting_ai_speed", "1.2");
        this.binding.progressBar.setValue(Float.parseFloat(b10));
        viewModel.speedLabel.set(b10 + "X");
        this.binding.progressBar.setOnProgressChangeListener(new SpeedProgressListener(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.disposables != null) {
            this.disposables.clear();
        }
        // Null when onSetupContent never ran or cleanup already happened, so the callbacks are
        // removed at most once.
        if (this.callbackViewModel != null) {
            this.callbackViewModel.voiceDescription.removeOnPropertyChangedCallback(this.voiceDescriptionCallback);
            this.callbackViewModel.voiceDuration.removeOnPropertyChangedCallback(this.voiceDurationCallback);
            this.callbackViewModel = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Passes true to the held player's completion handler when the screen pauses; showAiSpeed
        // does the same before it speaks again.
        if (this.progressDialog != null) {
            this.progressDialog.onPlayCompleted(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reads saved values on every resume so changes made elsewhere appear; a missing saved
        // voice shows as an empty name. The description field starts as the saved AI style but is
        // replaced here by the voice name.
        ObservableField voiceDescription = viewModel.voiceDescription;
        AiTimbreBean savedAiVoice = AppUtils.getSavedAiVoice();
        voiceDescription.set(savedAiVoice == null ? "" : savedAiVoice.getName());
        viewModel.voiceLabel.set(LanguageHelper.getVoiceLabel());
        viewModel.voiceDuration.set(LanguageHelper.getVoiceDuration());
    }

    /**
     * Reads the saved voice description aloud through a new TtsSession; nothing plays when there
     * is no saved voice or its description is empty.
     */
    public final void showAiSpeed() {
        AiTimbreBean savedAiVoice = AppUtils.getSavedAiVoice();
        String description = savedAiVoice == null ? "" : savedAiVoice.getDescription();
        if (TextUtils.isEmpty(description)) {
            AppLog.logTrace("showAISpeed break, voiceDesc is empty");
            return;
        }
        AudioQueuePlayer audioQueuePlayer = this.progressDialog;
        if (audioQueuePlayer != null) {
            audioQueuePlayer.onPlayCompleted(true);
        }
        TtsSession ttsSession = new TtsSession();
        ttsSession.start(new ActionCallback(this, 6));
        ttsSession.sendText(description);
    }

    public final void updateDragState() {
        DragProgressBar progressBar = this.binding.progressBar;
        // Draggable only when both flags hold exactly Boolean.TRUE: for example, aiAvailable true
        // with speedAdjustable null gives false. The bar changes only when this method runs again.
        progressBar.setDraggable(Boolean.TRUE.equals(viewModel.aiAvailable.mValue) && Boolean.TRUE.equals(viewModel.speedAdjustable.mValue));
    }
}
