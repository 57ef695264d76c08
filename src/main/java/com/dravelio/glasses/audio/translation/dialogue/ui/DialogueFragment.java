/*
 * Runs the live two-way translation page between the glasses and the phone. initView first reads
 * the two required language arguments and wires the observers and the session stream. It then
 * resets the shared DialogueRequester and builds each side's translation client, TTS and
 * microphone for that language pair, and onDestroy tears all of this down again. Starts go through
 * startTranslation, which checks canInteract, defers while a glasses chat is busy and may send a
 * first start through a status check. Back, an error and a button release all post the same
 * DelayedDialogueTask, and saveDialogueRecord stores finished messages under the controller's
 * lock.
 */
package com.dravelio.glasses.audio.translation.dialogue.ui;

import app.dialogue.DialogueAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.BackPressedCallback;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;

import bridge.StreamCallback;
import app.translation.PlaybackController;
import app.translation.TranslationConfig;
import app.translation2.DialogueGate;
import app.translation2.TranslationSession;
import app.task.TaggedHolder;

import app.callback.DeviceCallbacks;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;

import app.binding.BleSessionHolder;

import app.util3.AlertDialogBuilder;

import dialogs.DialogClickListener;

import dialogue.DialogueFragmentArgs;
import dialogue.DialogueFragmentHolder;
import dialogue.DialogueObserver;
import dialogue.DialogueRecordTask;
import dialogue.DialogueRunnable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;


import app.bluetooth.BtConnectionRegistry;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;

import app.session.CalroNexManager;
import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;

import io.reactivex.rxjava3.functions.Consumer;

import app.delegate.ResultDispatcher;

import language.LanguageUtils;

import layout.LayoutSpec;


import app.log.AppLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import translation.dialogue.DialogueRequester;
import translation.dialogue.DelayedDialogueTask;
import translation.dialogue.NetworkStateViewModel;
import translation.dialogue.StartTranslationTask;
import app.translation2.GlassesTranslationManager;
import app.translation2.TranslationController;
import app.translation2.PhoneTranslationManager;


import app.observable.ObservableValue;

import phonestate.PhoneStateReceiver;

import fallback.LutFallbackTask;

import io.reactivex.rxjava3.core.Observable;

import app.event.EventTask;

import session.SessionState;
import app.task.AiSessionReleaseGate;

import app.audio.MicrophoneManager;


import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import app.task.AiSessionController;

import app.avi.util.CommonHelpers;

import app.firmware.ota.OtaDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class DialogueFragment extends BaseFragment {
    public DialogueFragmentViewModel viewModel;
    public DialogueRequester dialogueSession;
    public NetworkStateViewModel networkState;

    /**
     * Both receivers are used here only as lifecycle observers added in initViewModel; the
     * phone-state calls in initView go through PhoneStateReceiver's static members instead.
     */
    public final PhoneStateReceiver pageObserver = new PhoneStateReceiver();
    public final PhoneStateReceiver statusMonitor = new PhoneStateReceiver();
    public RecyclerView messageList;
    /**
     * Its item list decides how back behaves, whether onPause saves, what saveDialogueRecord
     * stores and whether startTranslation runs the first-start status check.
     */
    public final DialogueAdapter messageAdapter = new DialogueAdapter();
    /**
     * Kept so a second error does not stack a new dialog on one still showing; onDestroy dismisses
     * it.
     */
    public OtaDialog errorDialog;
    /**
     * Holds a start deferred while a glasses chat is busy; cancelPendingStart is called on back,
     * an error, a button release, onDestroyView and onDestroy.
     */
    public final AiSessionReleaseGate taskQueue = new AiSessionReleaseGate(4);
    /**
     * Holds the session-stream subscription made in initView, disposed in onDestroy.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    // 已进入关闭流程，之后不再响应用户输入
    public boolean closing;
    // 收到会话级错误后停止继续对话
    public boolean dialogueError;

    @Override
    public final LayoutSpec getLayoutSpec() {
        // Each variable slot is filled only when empty, so a value already in the spec is kept.
        // Slot 7 gets the holder, slot 1 the adapter and slot 2 the animation listener.
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.dialogue_fragment), viewModel);
        DialogueFragmentHolder holder = new DialogueFragmentHolder(this);
        SparseArray variables = spec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        if (variables.get(1) == null) {
            variables.put(1, messageAdapter);
        }
        DialogueAnimationListener presenter = new DialogueAnimationListener(this);
        if (variables.get(2) == null) {
            variables.put(2, presenter);
        }
        return spec;
    }

    @Override
    public final void initViewModel() {
        viewModel = getViewModel(DialogueFragmentViewModel.class);
        dialogueSession = getViewModel(DialogueRequester.class);
        networkState = getViewModel(NetworkStateViewModel.class);
        // These three follow the fragment's own lifecycle, while most LiveData observers in
        // initView are bound to the view lifecycle owner.
        getLifecycle().addObserver(networkState);
        getLifecycle().addObserver(pageObserver);
        getLifecycle().addObserver(statusMonitor);
    }

    @Override
    public final void onBackPressed() {
        // closing makes back a one-shot: later presses return here, and canInteract refuses every
        // start from now on.
        if (closing) {
            return;
        }
        closing = true;
        // The deferred start is dropped first, as in showErrorDialog, the button release and both
        // destroy callbacks.
        taskQueue.cancelPendingStart();
        // With no messages there is nothing to save, so the page is left at once without posting
        // the session task.
        if (messageAdapter.getItems().isEmpty()) {
            getNavController().navigateUp();
            return;
        }
        DialogueRequester controller = dialogueSession;
        controller.runOnMainThread(new DelayedDialogueTask(controller, 0));
        // true marks the closing save: saveDialogueRecord sets controller.flagged, or sets
        // deviceLiveData to -2 when no message can be stored.
        saveDialogueRecord(true);
    }

    @Override
    public final void initView() {
        if (getActivity() != null) {
            // Keeps the screen on while the dialogue is open; onDestroy clears the flag again.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Registered with the view lifecycle owner, so androidx removes the callback when the view
        // is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new BackPressedCallback(this, 12));
        // Both language arguments are required and non-null: a missing key or a null value throws
        // IllegalArgumentException before any observer or session setup runs.
        Bundle startArguments = getArguments();
        DialogueFragmentArgs startRequest = new DialogueFragmentArgs();
        startArguments.setClassLoader(DialogueFragmentArgs.class.getClassLoader());
        if (!startArguments.containsKey("phoneLanguage")) {
            throw new IllegalArgumentException("Required argument \"phoneLanguage\" is missing and does not have an android:defaultValue");
        }
        String phoneLanguageArgument = startArguments.getString("phoneLanguage");
        if (phoneLanguageArgument == null) {
            throw new IllegalArgumentException("Argument \"phoneLanguage\" is marked as non-null but was passed a null value.");
        }
        // The values go into startRequest's map and are read back through its getters into the
        // view model, where the session setup below and saveDialogueRecord read them.
        HashMap argumentMap = startRequest.arguments;
        argumentMap.put("phoneLanguage", phoneLanguageArgument);
        if (!startArguments.containsKey("glassesLanguage")) {
            throw new IllegalArgumentException("Required argument \"glassesLanguage\" is missing and does not have an android:defaultValue");
        }
        String glassesLanguageArgument = startArguments.getString("glassesLanguage");
        if (glassesLanguageArgument == null) {
            throw new IllegalArgumentException("Argument \"glassesLanguage\" is marked as non-null but was passed a null value.");
        }
        argumentMap.put("glassesLanguage", glassesLanguageArgument);
        viewModel.glassesLanguage.set(startRequest.getGlassesLanguage());
        viewModel.phoneLanguage.set(startRequest.getPhoneLanguage());
        // DialogueObserver codes 0 to 5 each pick one handler; the two phone-state observers are
        // bound to the fragment, the other four to the view lifecycle so they stop with the view.
        PhoneStateReceiver.observeState(this, new DialogueObserver(this, 0));
        PhoneStateReceiver.syncCallState();
        PhoneStateReceiver.tracker.liveData.observe(this, new DialogueObserver(this, 1));
        dialogueSession.dialogueEvent.observe(getViewLifecycleOwner(), new DialogueObserver(this, 2));
        dialogueSession.deviceLiveData.observe(getViewLifecycleOwner(), new DialogueObserver(this, 3));
        BleSessionHolder.manager.connectionState.observe(getViewLifecycleOwner(), new DialogueObserver(this, 4));
        networkState.internetState.observe(getViewLifecycleOwner(), new DialogueObserver(this, 5));

        messageList = (RecyclerView) binding.getRoot().findViewById(R.id.dialogue_fragment_recycler_view);
        messageList.setItemAnimator(null);
        messageAdapter.setUseEmpty(true);
        messageAdapter.setEmptyView(requireContext(), R.layout.translation_empty_messages);
        CompositeDisposable disposableBag = disposables;
        // Events are hidden behind hide() and delivered on the main thread to ResultDispatcher
        // code 5; Functions.ON_ERROR_MISSING passes any stream error to RxJavaPlugins' error
        // handler as OnErrorNotImplementedException.
        Observable sessionStream = dialogueSession.sessionSource.hide().observeOn(AndroidSchedulers.mainThread());
        ResultDispatcher sessionConsumer = new ResultDispatcher(this, 5);
        Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
        Action onComplete = Functions.EMPTY_ACTION;
        LambdaObserver sessionObserver = new LambdaObserver(sessionConsumer, onError, onComplete, Functions.emptyConsumer());
        sessionStream.subscribe(sessionObserver);
        // Adding the observer to the bag ties its end to the dispose call in onDestroy.
        disposableBag.add(sessionObserver);

        DialogueRequester controller = dialogueSession;
        String phoneLanguage = (String) viewModel.phoneLanguage.mValue;
        String glassesLanguage = (String) viewModel.glassesLanguage.mValue;
        // The bumped generation goes to DeviceCallbacks below; onDestroy bumps it again, so each
        // setup works under its own number.
        int generation = ++controller.generation;
        // The controller is reset to IDLE with zero counts, no session id and sentence id -1
        // before the new pair is installed; onDestroy does the same reset with CLOSED.
        controller.setState(SessionState.IDLE);
        controller.pendingCount = 0;
        controller.sentCount = 0;
        controller.currentSessionId = null;
        controller.currentSentenceId = -1;
        controller.clearCaches();
        // From here on only the converted codes are used, by both clients' configs, the TTS and
        // DeviceCallbacks.
        String phoneLanguageCode = LanguageUtils.toCode(phoneLanguage);
        String glassesLanguageCode = LanguageUtils.toCode(glassesLanguage);
        AppLog.logMessage("DialogueRequester, phoneLanguageCode = " + phoneLanguageCode + ", glassesLanguageCode = " + glassesLanguageCode);
        controller.stopAudio();
        TranslationController requester = controller.translationHelper;
        // 眼镜端：眼镜语言 -> 手机语言
        // Each side's client (TaggedHolder side 1 glasses, 2 phone) reports to the dialogue's
        // listener while the gate's generation is current.
        TaggedHolder glassesCallback = new TaggedHolder(requester.dialogueGate.generation, 1, requester);
        GlassesTranslationManager glassesManager = requester.state;
        glassesManager.client = glassesCallback;
        // The glasses side reuses its existing audioFrames config, set to glasses to phone, while
        // the phone side below gets a fresh TranslationConfig as its ttsQueue.
        TranslationConfig glassesPair = glassesManager.audioFrames;
        glassesPair.sourceLanguage = glassesLanguageCode;
        glassesPair.targetLanguage = phoneLanguageCode;
        // 手机端：手机语言 -> 眼镜语言
        TaggedHolder phoneCallback = new TaggedHolder(requester.dialogueGate.generation, 2, requester);
        PhoneTranslationManager phoneManager = requester.phoneManager;
        phoneManager.enabled = true;
        phoneManager.client = phoneCallback;
        // The phone side speaks the translation in the glasses' language.
        PlaybackController speechConfig = phoneManager.playbackPipeline;
        speechConfig.ttsSession.language = glassesLanguageCode;
        speechConfig.language = glassesLanguageCode;
        TranslationConfig phonePair = new TranslationConfig();
        phoneManager.ttsQueue = phonePair;
        phonePair.sourceLanguage = phoneLanguageCode;
        phonePair.targetLanguage = glassesLanguageCode;
        // The phone microphone feeds the phone side's frames; its start needs this recognizer.
        MicrophoneManager microphone = new MicrophoneManager(requireContext());
        microphone.callback = new StreamCallback(phoneManager);
        phoneManager.recognizer = microphone;
        // DeviceCallbacks gets this setup's generation and both codes; onDestroy sets the callback
        // back to null.
        controller.translationHelper.callback = new DeviceCallbacks(controller, generation, phoneLanguageCode, glassesLanguageCode);
        // false sets the toggle text to show languages and listCollapsed to true, so a start right
        // after setup uses mode 1.
        updateLanguageToggle(false);
    }

    public final boolean canInteract() {
        // All five must hold; inputEnabled must be exactly Boolean.TRUE, so a null value blocks
        // input as false does.
        return isAdded() && getView() != null && !closing && !dialogueError && Boolean.TRUE.equals(viewModel.inputEnabled.mValue);
    }

    /**
     * Persists the current messages unless deviceLiveData already holds an id of 0 or more. Only one
     * save runs at a time.
     */
    public final void saveDialogueRecord(boolean shouldCloseDialogue) {
        DialogueRequester controller = this.dialogueSession;
        List messages = messageAdapter.getItems();
        String phoneLanguage = (String) viewModel.phoneLanguage.mValue;
        String glassesLanguage = (String) viewModel.glassesLanguage.mValue;

        Long savedId = controller.deviceLiveData.getValue();
        // E.g. null, -1 or -2 let the save go ahead, while a stored id such as 0 or 5 skips the
        // whole method, closing or not.
        if (savedId == null || savedId <= -1L) {
            ArrayList persistableRecords = new ArrayList<>();
            if (messages != null) {
                for (DialogueMessage message : (List<DialogueMessage>) messages) {
                    // Null and blank messages are never stored.
                    if (message != null && !message.isBlank()) {
                        // 服务端句子尚未完成转写或翻译时暂不落库
                        String translationSessionId = message.translationSessionId;
                        // E.g. a message with session id "s1", sentenceId 3, transcriptionEnd true
                        // and translationEnd false is skipped; with sentenceId -1 or an empty
                        // session id it is kept whatever its end flags are.
                        if (translationSessionId != null && !translationSessionId.isEmpty()
                                && (message.sentenceId >= 0 && (!message.transcriptionEnd || !message.translationEnd))) {
                            continue;
                        }
                        persistableRecords.add(message);
                    }
                }
            }
            AppLog.logMessage("saveDialogueRecord list size = "
                    + (messages == null ? 0 : messages.size())
                    + ", persistable size = " + persistableRecords.size());
            if (!persistableRecords.isEmpty()) {
                String phone = LanguageUtils.toCode(phoneLanguage);
                String glasses = LanguageUtils.toCode(glassesLanguage);

                EventTask request = new EventTask(persistableRecords, phone, glasses);
                // paused (saving), pendingResult and flagged (closing) are read and written only under lock. Once a
                // closing save is accepted, every later call returns here.
                synchronized (controller.lock) {
                    if (controller.flagged) {
                        return;
                    }
                    // E.g. while a pause save runs (paused true), back arrives: flagged turns true
                    // and the closing request replaces pendingResult; a later onPause save then
                    // returns at the flagged check.
                    if (shouldCloseDialogue) {
                        controller.flagged = true;
                    }
                    // 正在保存时只记下最新一次请求
                    if (controller.paused) {
                        controller.pendingResult = request;
                        return;
                    }
                    controller.paused = true;
                }
                // saveSession is called after the lock is released, so the lock is not held during
                // the save.
                controller.saveSession(request);
                return;
            }
            // Reached only when no message can be stored; -2 still counts as no saved id, so a
            // later call is not blocked by the id check.
            if (shouldCloseDialogue) {
                controller.deviceLiveData.setValue(-2L);
            }
        }
    }

    public final void showErrorDialog(String message) {
        // dialogueError is set before the isAdded check, so canInteract refuses starts even when
        // the fragment is no longer added.
        dialogueError = true;
        taskQueue.cancelPendingStart();
        if (!isAdded()) {
            return;
        }
        DialogueRequester controller = dialogueSession;
        // The same task back and the button release post.
        controller.runOnMainThread(new DelayedDialogueTask(controller, 0));
        Dialog dialog = errorDialog;
        // A new dialog is built only when none is showing, so a burst of errors keeps the first
        // message on screen.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
            builder.message = message;
            builder.singleButton = true;
            builder.setPositiveButton(R.string.action_ok, new DialogClickListener(this, 21));
            errorDialog = new OtaDialog(builder);
            // Not cancelable, so the OK button (DialogClickListener code 21) or onDestroy's
            // dismiss close it.
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    public final void startTranslation(boolean enableVoiceTranslation) {
        // Every start, from a button press or a deferred retry, passes this gate first.
        if (!canInteract()) {
            return;
        }

        boolean busy;
        // The busy check runs only while the glasses are connected. While busy, the start is queued
        // on taskQueue and retried through the callback.
        if (!BtConnectionRegistry.instance.isConnected()) {
            busy = false;
        } else {
            busy = AiSessionController.isChatInProgress();
        }
        if (busy) {
            // The retry task is handed the same enableVoiceTranslation flag, so a deferred start
            // resumes with it.
            taskQueue.scheduleRelease(new LutFallbackTask(this, 5), new DialogueRecordTask(this, enableVoiceTranslation, 1));
            return;
        }

        // 只有空会话且控制器空闲时才做前置检查
        boolean freshActionWhileInactive;
        // E.g. a button press (false) with no messages while the state is neither IDLE nor CLOSED
        // logs same_local_session_ignored, skips the status check and still falls through to the
        // start task.
        if (!enableVoiceTranslation && messageAdapter.getItems().isEmpty()) {
            DialogueRequester controller = dialogueSession;
            if (controller.state == SessionState.IDLE || controller.state == SessionState.CLOSED) {
                freshActionWhileInactive = true;
            } else {
                AppLog.logMessage("DialogueCalroNex event=same_local_session_ignored");
                freshActionWhileInactive = false;
            }
        } else {
            freshActionWhileInactive = false;
        }
        if (freshActionWhileInactive) {
            CalroNexManager guardChecker = ServiceHolder.sharedManager;
            FragmentActivity activity = requireActivity();
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            AtomicLong counter = ValidationJob.nextId;
            DeviceCallbacks guardOptions = new DeviceCallbacks("DialogueFragment", 7);
            // The job's resume action (pending) and its waiting callback (source).
            guardOptions.pending = new DialogueRunnable(this, 3);
            guardOptions.source = new DialogueRunnable(this, 0);
            // true means the status job took over the start, so nothing is posted here; false goes
            // on to the normal start.
            if (guardChecker.tryHandleLocalStatus(activity, viewLifecycleOwner, new ValidationJob(guardOptions))) {
                return;
            }
        }

        DialogueRequester controller = dialogueSession;
        boolean collapsed = Boolean.TRUE.equals(viewModel.listCollapsed.mValue);
        // collapsed (the default) gives mode 1 and expanded gives 2; a null listCollapsed counts
        // as not collapsed and gives 2.
        int mode = !collapsed ? 2 : 1;
        controller.runOnMainThread(new StartTranslationTask(controller, mode, enableVoiceTranslation));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelled again here, since onDestroyView may not have run before a retry was queued.
        taskQueue.cancelPendingStart();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        DialogueRequester controller = dialogueSession;
        // Bumping the generation and clearing every pending handler callback and message come
        // before the reset, so nothing queued for this session runs after it.
        controller.generation++;
        controller.handler.removeCallbacksAndMessages(null);
        // CLOSED counts as inactive in startTranslation, just as IDLE does.
        controller.setState(SessionState.CLOSED);
        controller.pendingCount = 0;
        controller.sentCount = 0;
        controller.currentSessionId = null;
        controller.currentSentenceId = -1;
        controller.clearCaches();
        controller.stopAudio();
        TranslationController requester = controller.translationHelper;
        DialogueGate turnState = requester.dialogueGate;
        // The gate is marked stopped and its generation is bumped under its own lock, with the
        // pending switch dropped, so no client of this dialogue reports any more.
        synchronized (turnState.lock) {
            turnState.stopped = true;
            turnState.pending = false;
            turnState.pendingState = 0;
            turnState.generation += 1;
        }
        // 依次释放眼镜端与手机端的翻译资源
        GlassesTranslationManager glassesManager = requester.state;
        if (glassesManager != null) {
            // The client is cleared under the manager's monitor before stop, so the glasses side
            // no longer has the dialogue's listener when it stops.
            synchronized (glassesManager) {
                glassesManager.client = null;
            }
            glassesManager.stop();
            glassesManager.running = false;
            glassesManager.cancelDrainTimeout();
            glassesManager.frames.clear();
            // The glasses side's decode and playback listeners are unregistered.
            glassesManager.release();
            CommonHelpers.logVerboseTagged("GlassesTranslationManager",
                    "\u8bed\u97f3\u7ffb\u8bd1\u7ba1\u7406\u5668\u8d44\u6e90\u5df2\u91ca\u653e");
        }
        PhoneTranslationManager phoneManager = requester.phoneManager;
        if (phoneManager != null) {
            synchronized (phoneManager) {
                // TTS is stopped under the manager's monitor before its drain timeout and frames
                // are cleared.
                phoneManager.stopTts(null, 1, true, "PHONE translation stopped");
            }
            phoneManager.cancelDrainTimeout();
            phoneManager.frames.clear();
            MicrophoneManager recognizer = phoneManager.recognizer;
            if (recognizer != null) {
                recognizer.release();
                // Nulling the released recognizer stops a second teardown from releasing it again.
                phoneManager.recognizer = null;
            }
            // The running flag and the result's sentence ids go back to -1 with state 1 in one
            // locked block.
            synchronized (phoneManager) {
                phoneManager.running = false;
                TranslationSession sentenceState = phoneManager.resultState;
                sentenceState.expectedIndex = -1;
                sentenceState.maxChunk = -1;
                sentenceState.state = 1;
                sentenceState.pendingChunk = -1;
                sentenceState.pendingText = null;
            }
            CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                    "\u8bed\u97f3\u7ffb\u8bd1\u7ba1\u7406\u5668\u8d44\u6e90\u5df2\u91ca\u653e");
        }
        // Only logs when a callback was set; it is cleared to null in both cases, dropping the
        // DeviceCallbacks built in initView.
        if (requester.callback != null) {
            AppLog.logDebug("DialogueRequester", "onDialogueClosed: ");
        }
        requester.callback = null;
        Dialog dialog = errorDialog;
        // Dismissed and cleared only when still showing; a dialog already closed keeps its
        // reference.
        if (dialog != null && dialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        // A disposed CompositeDisposable also disposes anything added to it afterwards.
        disposables.dispose();
    }

    @Override
    public final void onDestroyView() {
        // Dropped before super runs, while the view still exists.
        taskQueue.cancelPendingStart();
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // false saves without closing, so flagged stays unset and a later back press can still run
        // its closing save; an empty list saves nothing.
        if (!messageAdapter.getItems().isEmpty()) {
            saveDialogueRecord(false);
        }
    }

    /**
     * The header's show/hide languages toggle (DialogueBinding2): it flips the list, and with it the
     * mode startTranslation picks.
     */
    public final void onHeaderClick() {
        // E.g. with listCollapsed true the call passes true: the text becomes hide languages and
        // listCollapsed false, so starts use mode 2; the next click reverses both.
        updateLanguageToggle(Boolean.TRUE.equals(viewModel.listCollapsed.mValue));
    }

    /**
     * The hold-to-talk button (DialogueBinding2's press and release): a press starts the
     * translation as a user's start does; a release drops a start still queued and stops the
     * translation on the user's request.
     */
    public final void setPressing(boolean pressing) {
        if (pressing) {
            startTranslation(false);
            return;
        }
        // Dropped on release so a start deferred during the press does not begin after the button
        // is let go.
        taskQueue.cancelPendingStart();
        DialogueRequester controller = dialogueSession;
        controller.runOnMainThread(new DelayedDialogueTask(controller, 0));
    }

    public final void updateLanguageToggle(boolean expanded) {
        viewModel.toggleText.set(getString(expanded
                ? R.string.dialogue_hide_languages : R.string.dialogue_show_languages));
        // expanded is always the opposite of listCollapsed, and startTranslation reads the latter.
        viewModel.listCollapsed.set(!expanded);
    }

    public static class DialogueFragmentViewModel extends ActivityViewModel {
        /**
         * Both languages start empty and are set from the required arguments in initView.
         */
        public final ObservableValue phoneLanguage = new ObservableValue("");
        public final ObservableValue glassesLanguage = new ObservableValue("");
        public final ObservableValue toggleText = new ObservableValue("");
        /**
         * listCollapsed starts true and initView sets it true again; inputEnabled starts true and
         * in this file is read only by canInteract.
         */
        public final ObservableValue listCollapsed = new ObservableValue(true);
        public final ObservableValue inputEnabled = new ObservableValue(true);
    }

}
