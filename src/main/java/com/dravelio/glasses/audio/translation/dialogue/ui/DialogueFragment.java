package com.dravelio.glasses.audio.translation.dialogue.ui;

import access.GuardChecker;

import app.dialogue.DialogueAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import backpress.BackPressedHandler;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;

import bridge.StreamCallback;

import callback.SharedHandler;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;

import device.DeviceState;

import dialog.DialogBuilder;

import dialogs.DialogClickListener;

import dialogue.DialogueFragmentAction;
import dialogue.DialogueFragmentArgs;
import dialogue.DialogueFragmentHolder;
import dialogue.DialogueFragmentObserver;
import dialogue.DialogueStartCallback;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import engine.SpeechEngine;

import feature.FeatureSwitch;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;

import guard.GuardRequest;
import guard.Guards;

import io.reactivex.rxjava3.functions.Consumer;

import app.delegate.ResultDispatcher;

import language.LanguageCodes;

import layout.LayoutSpec;

import live.LiveEvent;

import app.log.AppLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import translation.dialogue.DialogueRequester;
import app.translation2.GlassesTranslationManager;
import app.translation2.PhoneTranslationManager;
import manager.SentenceState;
import manager.TurnState;

import monitor.StatusMonitor;

import app.observable.ObservableValue;

import page.DialoguePageObserver;

import pending.PendingAction;

import io.reactivex.rxjava3.core.Observable;

import record.SaveRequest;

import session.ControllerAction;
import session.DialogueController;
import session.EventManager;
import session.StartDialogueAction;

import speech.LanguagePair;
import speech.Recognizer;
import speech.SpeechConfig;

import state.DialogueState;

import stream.AudioStream;

import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import task.CheckerHolder;
import task.RequesterCallback;
import task.StatusChecker;
import task.TaskGuard;

import util.LogUtil;

import widget.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Live two-way dialogue screen. The glasses side translates glasses language to phone language,
 * and the phone side translates phone language to glasses language. Records are saved on pause and
 * on close.
 */
public class DialogueFragment extends BaseFragment {
    public DialogueFragmentViewModel mViewModel;
    public DialogueController mDialogue;
    public EventManager mEventManager;

    public final DialoguePageObserver pageObserver = new DialoguePageObserver();
    public final StatusMonitor statusMonitor = new StatusMonitor();
    public RecyclerView recyclerView;
    public final DialogueAdapter adapter = new DialogueAdapter();
    public MessageDialog errorDialog;
    public final TaskGuard taskGuard = new TaskGuard(4);
    public final CompositeDisposable disposables = new CompositeDisposable();
    // 已进入关闭流程，之后不再响应用户输入
    public boolean closing;
    // 收到会话级错误后停止继续对话
    public boolean dialogueError;

    @Override
    public final LayoutSpec getLayoutSpec() {
        // Each variable slot is filled only when empty, so a value already in the spec is kept.
        // Slot 7 gets the holder, slot 1 the adapter and slot 2 the presenter.
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(2131624159), mViewModel);
        DialogueFragmentHolder holder = new DialogueFragmentHolder(this);
        SparseArray variables = (SparseArray) spec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        if (variables.get(1) == null) {
            variables.put(1, adapter);
        }
        DialogueFragmentPresenter presenter = new DialogueFragmentPresenter(this);
        if (variables.get(2) == null) {
            variables.put(2, presenter);
        }
        return spec;
    }

    @Override
    public final void initViewModel() {
        mViewModel = (DialogueFragmentViewModel) getViewModel(DialogueFragmentViewModel.class);
        mDialogue = (DialogueController) getViewModel(DialogueController.class);
        mEventManager = (EventManager) getViewModel(EventManager.class);
        getLifecycle().addObserver(mEventManager);
        getLifecycle().addObserver(pageObserver);
        getLifecycle().addObserver(statusMonitor);
    }

    /**
     * Runs only once: closing is set before anything else, so a repeat call returns at once.
     * Pending guarded tasks are cancelled first.
     */
    @Override
    public final void loadData() {
        if (closing) {
            return;
        }
        closing = true;
        taskGuard.cancel();
        // With no messages there is nothing to save, so the screen just navigates up.
        if (adapter.getData().isEmpty()) {
            getNavigator().navigateUp();
            return;
        }
        DialogueController controller = mDialogue;
        controller.execute(new ControllerAction(controller, 0));
        // The close-save runs after the controller action. It passes true, so saveDialogueRecord
        // marks the controller as closing and later saves are dropped.
        saveDialogueRecord(true);
    }

    @Override
    public final void initView() {
        // The keep-screen-on flag is cleared again in onDestroy.
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new BackPressedHandler(this, 12));
        Bundle startArguments = getArguments();
        DialogueFragmentArgs startRequest = new DialogueFragmentArgs();
        // Setting the class loader before reading the bundle lets the argument classes be
        // resolved. Both language arguments are required and non-null, or this throws
        // IllegalArgumentException.
        startArguments.setClassLoader(DialogueFragmentArgs.class.getClassLoader());
        if (!startArguments.containsKey("phoneLanguage")) {
            throw new IllegalArgumentException("Required argument \"phoneLanguage\" is missing and does not have an android:defaultValue");
        }
        String phoneLanguageArgument = startArguments.getString("phoneLanguage");
        if (phoneLanguageArgument == null) {
            throw new IllegalArgumentException("Argument \"phoneLanguage\" is marked as non-null but was passed a null value.");
        }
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
        mViewModel.glassesLanguage.set(startRequest.getGlassesLanguage());
        mViewModel.phoneLanguage.set(startRequest.getPhoneLanguage());
        DialoguePageObserver.bind(this, new DialogueFragmentObserver(this, 0));
        DialoguePageObserver.check();
        ((LiveEvent) statusMonitor.status.observable).observe(this, new DialogueFragmentObserver(this, 1));
        mDialogue.dialogueEvent.observe(getViewLifecycleOwner(), new DialogueFragmentObserver(this, 2));
        mDialogue.dialogueId.observe(getViewLifecycleOwner(), new DialogueFragmentObserver(this, 3));
        DeviceState.INSTANCE.status.observe(getViewLifecycleOwner(), new DialogueFragmentObserver(this, 4));
        mEventManager.events.observe(getViewLifecycleOwner(), new DialogueFragmentObserver(this, 5));

        recyclerView = (RecyclerView) binding.getRoot().findViewById(2131428695);
        recyclerView.setItemAnimator(null);
        adapter.setEmptyEnabled(true);
        adapter.setEmptyView(requireContext(), 2131624201);
        CompositeDisposable disposableBag = disposables;
        // Session updates are handled on the main thread. The observer goes into disposables,
        // which onDestroy disposes.
        Observable sessionStream = mDialogue.sessionSource.hide().observeOn(AndroidSchedulers.mainThread());
        ResultDispatcher sessionConsumer = new ResultDispatcher(this, 5);
        Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
        Action onComplete = Functions.EMPTY_ACTION;
        LambdaObserver sessionObserver = new LambdaObserver(sessionConsumer, onError, onComplete, Functions.emptyConsumer());
        sessionStream.subscribe(sessionObserver);
        disposableBag.add(sessionObserver);

        DialogueController controller = mDialogue;
        DialogueFragmentViewModel viewModel = mViewModel;
        String phoneLanguage = (String) viewModel.phoneLanguage.mValue;
        String glassesLanguage = (String) viewModel.glassesLanguage.mValue;
        // This reset gives the session a new generation number and clears the counters, buffers
        // and audio before new callbacks are wired. The listener below is built with this number,
        // and onDestroy bumps it again.
        int generation = ++controller.generation;
        controller.setState(DialogueState.IDLE);
        controller.pendingCount = 0;
        controller.sentCount = 0;
        controller.currentSessionId = null;
        controller.currentSentence = -1;
        controller.clearBuffers();
        String phoneLanguageCode = LanguageCodes.toCode(phoneLanguage);
        String glassesLanguageCode = LanguageCodes.toCode(glassesLanguage);
        AppLog.logMessage("DialogueRequester, phoneLanguageCode = " + phoneLanguageCode + ", glassesLanguageCode = " + glassesLanguageCode);
        controller.stopAudio();
        DialogueRequester requester = controller.requester;
        // 眼镜端：眼镜语言 -> 手机语言
        RequesterCallback glassesCallback = new RequesterCallback(1, 6, requester);
        GlassesTranslationManager glassesManager = requester.glassesManager;
        glassesManager.resultCallback = glassesCallback;
        LanguagePair glassesPair = glassesManager.languagePair;
        // The glasses side reuses its existing language pair object. The phone side below gets a
        // fresh one.
        glassesPair.sourceLanguage = glassesLanguageCode;
        glassesPair.targetLanguage = phoneLanguageCode;
        // 手机端：手机语言 -> 眼镜语言
        RequesterCallback phoneCallback = new RequesterCallback(2, 6, requester);
        PhoneTranslationManager phoneManager = requester.phoneManager;
        phoneManager.enabled = true;
        phoneManager.resultCallback = phoneCallback;
        SpeechConfig speechConfig = phoneManager.speechConfig;
        ((SpeechEngine) speechConfig.engine).language = glassesLanguageCode;
        speechConfig.language = glassesLanguageCode;
        LanguagePair phonePair = new LanguagePair();
        phoneManager.languagePair = phonePair;
        phonePair.sourceLanguage = phoneLanguageCode;
        phonePair.targetLanguage = glassesLanguageCode;
        (phoneManager.audioStream = new AudioStream(phoneManager.audioConfig)).callback = new StreamCallback(11, phoneManager, phoneCallback, false);
        controller.requester.listener = new SharedHandler(controller, generation, phoneLanguageCode, glassesLanguageCode);
        // false sets listCollapsed to true, so startDialogue starts with mode 1 until the toggle
        // is expanded.
        updateLanguageToggle(false);
    }

    public final boolean canInteract() {
        // Input is accepted only while attached with a view, not closing, with no dialogue error,
        // and with inputEnabled exactly TRUE. A null value counts as false.
        return isAdded() && getView() != null && !closing && !dialogueError && Boolean.TRUE.equals(mViewModel.inputEnabled.mValue);
    }

    /**
     * Persists the current messages unless dialogueId already holds an id of 0 or more. Only one
     * save runs at a time.
     */
    public final void saveDialogueRecord(boolean shouldCloseDialogue) {
        DialogueController controller = this.mDialogue;
        List messages = adapter.getData();
        DialogueFragmentViewModel viewModel = mViewModel;
        String phoneLanguage = (String) viewModel.phoneLanguage.mValue;
        String glassesLanguage = (String) viewModel.glassesLanguage.mValue;

        Long savedId = (Long) controller.dialogueId.getValue();
        if (savedId == null || savedId <= -1L) {
            ArrayList persistableRecords = new ArrayList<>();
            if (messages != null) {
                for (DialogueMessage message : (List<DialogueMessage>) messages) {
                    if (message != null && !message.isPlaceholder()) {
                        // 服务端句子尚未完成转写或翻译时暂不落库
                        String translationSessionId = message.translationSessionId;
                        // A message counts as a server sentence when it has a non-empty session id
                        // and sentenceId >= 0. Such a message is skipped until both transcription
                        // and translation have ended. Placeholders are always skipped.
                        if (translationSessionId != null && !translationSessionId.isEmpty()
                                && (message.sentenceId >= 0 && (!message.transcriptionEnd || !message.translationEnd))) {
                            continue;
                        }
                        persistableRecords.add(message.toRecord());
                    }
                }
            }
            AppLog.logMessage("saveDialogueRecord list size = "
                    + (messages == null ? 0 : messages.size())
                    + ", persistable size = " + persistableRecords.size());
            if (!persistableRecords.isEmpty()) {
                String phone = LanguageCodes.toCode(phoneLanguage);
                String glasses = LanguageCodes.toCode(glassesLanguage);

                SaveRequest request = new SaveRequest(persistableRecords, phone, glasses, shouldCloseDialogue);
                // saving, pendingSave and closing are read and written only under saveLock. Once a
                // closing save is accepted, every later call returns here.
                synchronized (controller.saveLock) {
                    if (controller.closing) {
                        return;
                    }
                    if (shouldCloseDialogue) {
                        controller.closing = true;
                    }
                    // 正在保存时只记下最新一次请求
                    if (controller.saving) {
                        // This overwrites any earlier pending request, so only the newest one
                        // waits.
                        controller.pendingSave = request;
                        return;
                    }
                    controller.saving = true;
                }
                // The save runs outside the lock, so the lock is held only for the flag checks.
                controller.save(request);
                return;
            }
            if (shouldCloseDialogue) {
                // -2 still satisfies savedId <= -1, so later calls still reach this branch and
                // find nothing to persist.
                controller.dialogueId.i(-2L);
            }
        }
    }

    public final void showDialogueError(String message) {
        // The flag is set before the isAdded check, so canInteract refuses input even when the
        // fragment is detached.
        dialogueError = true;
        taskGuard.cancel();
        if (!isAdded()) {
            return;
        }
        DialogueController controller = mDialogue;
        controller.execute(new ControllerAction(controller, 0));
        Dialog dialog = errorDialog;
        // Only one error dialog shows at a time. It is not cancelable, so it closes only through
        // its single button.
        if (dialog == null || !dialog.isShowing()) {
            DialogBuilder builder = new DialogBuilder(requireContext());
            builder.message = message;
            builder.singleButton = true;
            builder.setPositiveButton(2132083969, new DialogClickListener(this, 21));
            errorDialog = new MessageDialog(builder);
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * enableVoiceTranslation is carried through the deferred path and the start action unchanged.
     */
    public final void startDialogue(boolean enableVoiceTranslation) {
        if (!canInteract()) {
            return;
        }

        boolean busy;
        // The busy check runs only while the feature switch is on. While busy, the start is queued
        // on taskGuard and retried through the callback.
        if (!FeatureSwitch.INSTANCE.isEnabled()) {
            busy = false;
        } else {
            StatusChecker checker = CheckerHolder.checker;
            busy = StatusChecker.isBusy();
        }
        if (busy) {
            taskGuard.run(new PendingAction(this, 5), new DialogueStartCallback(this, enableVoiceTranslation, 1));
            return;
        }

        // 只有空会话且控制器空闲时才做前置检查
        boolean freshActionWhileInactive;
        // A start without voice translation on an empty list while the controller is not IDLE or
        // CLOSED is logged and goes ahead without the guard check.
        if (!enableVoiceTranslation && adapter.getData().isEmpty()) {
            DialogueController controller = mDialogue;
            if (controller.state == DialogueState.IDLE || controller.state == DialogueState.CLOSED) {
                freshActionWhileInactive = true;
            } else {
                AppLog.logMessage("DialogueCalroNex event=same_local_session_ignored");
                freshActionWhileInactive = false;
            }
        } else {
            freshActionWhileInactive = false;
        }
        if (freshActionWhileInactive) {
            GuardChecker guardChecker = Guards.checker;
            FragmentActivity activity = requireActivity();
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            AtomicLong counter = GuardRequest.counter;
            SharedHandler guardOptions = new SharedHandler("DialogueFragment", 7);
            guardOptions.onConfirm = new DialogueFragmentAction(this, 3);
            guardOptions.onCancel = new DialogueFragmentAction(this, 0);
            // If the guard intercepts, the start stops here. Its confirm and cancel actions call
            // back into this fragment.
            if (guardChecker.intercept(activity, viewLifecycleOwner, new GuardRequest(guardOptions))) {
                return;
            }
        }

        DialogueController controller = mDialogue;
        boolean collapsed = Boolean.TRUE.equals(mViewModel.listCollapsed.mValue);
        // A collapsed list gives mode 1 and an expanded list gives mode 2.
        int mode = !collapsed ? 2 : 1;
        controller.execute(new StartDialogueAction(controller, mode, enableVoiceTranslation));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        taskGuard.cancel();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        DialogueController controller = mDialogue;
        // Bumping generation and dropping every queued handler callback come before the state
        // reset, so nothing already posted runs against the cleared controller.
        controller.generation++;
        controller.handler.removeCallbacksAndMessages(null);
        controller.setState(DialogueState.CLOSED);
        controller.pendingCount = 0;
        controller.sentCount = 0;
        controller.currentSessionId = null;
        controller.currentSentence = -1;
        controller.clearBuffers();
        controller.stopAudio();
        DialogueRequester requester = controller.requester;
        TurnState turnState = requester.turnState;
        // The turn state is marked closed and its version is bumped under its own lock, together
        // with the zeroed counters.
        synchronized (turnState.lock) {
            turnState.closed = true;
            turnState.sentCount = 0;
            turnState.receivedCount = 0;
            turnState.active = false;
            turnState.version += 1L;
        }
        // 依次释放眼镜端与手机端的翻译资源
        GlassesTranslationManager glassesManager = requester.glassesManager;
        if (glassesManager != null) {
            synchronized (glassesManager) {
                // Clearing the session goes through the manager's monitor, like the phone side
                // below.
                glassesManager.updateSession(null);
            }
            glassesManager.audioSource.stop();
            glassesManager.running = false;
            glassesManager.cancelPending();
            glassesManager.pendingResults.clear();
            Recognizer recognizer = glassesManager.recognizer;
            if (recognizer != null) {
                recognizer.release();
                // Nulling a released recognizer or stream stops a second teardown from releasing
                // it again.
                glassesManager.recognizer = null;
            }
            LogUtil.info("GlassesTranslationManager",
                    "\u8bed\u97f3\u7ffb\u8bd1\u7ba1\u7406\u5668\u8d44\u6e90\u5df2\u91ca\u653e");
        }
        PhoneTranslationManager phoneManager = requester.phoneManager;
        if (phoneManager != null) {
            synchronized (phoneManager) {
                phoneManager.finishSession(null, 1, true, "PHONE translation stopped");
            }
            phoneManager.cancelPending();
            phoneManager.pendingResults.clear();
            AudioStream audioStream = phoneManager.audioStream;
            if (audioStream != null) {
                audioStream.release();
                phoneManager.audioStream = null;
            }
            Recognizer recognizer = phoneManager.recognizer;
            if (recognizer != null) {
                recognizer.release();
                phoneManager.recognizer = null;
            }
            // The running flag and the sentence ids go back to -1 with mode 1 in one locked block.
            synchronized (phoneManager) {
                phoneManager.running = false;
                phoneManager.sentenceCount = 0;
                SentenceState sentenceState = phoneManager.sentenceState;
                sentenceState.currentId = -1;
                sentenceState.lastId = -1;
                sentenceState.mode = 1;
                sentenceState.pendingId = -1;
                sentenceState.text = null;
            }
            LogUtil.info("PhoneTranslationManager",
                    "\u8bed\u97f3\u7ffb\u8bd1\u7ba1\u7406\u5668\u8d44\u6e90\u5df2\u91ca\u653e");
        }
        if (requester.listener != null) {
            AppLog.logDebug("DialogueRequester", "onDialogueClosed: ");
        }
        // The close log fires only if a listener was set; it is cleared either way.
        requester.listener = null;
        Dialog dialog = errorDialog;
        if (dialog != null && dialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        // Disposed last, after every manager is stopped, so the session stream observer stays live
        // through teardown.
        disposables.dispose();
    }

    @Override
    public final void onDestroyView() {
        // Guarded tasks are cancelled before the view is torn down, since deferred starts use the
        // view.
        taskGuard.cancel();
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // An empty list is not saved. Passing false keeps the dialogue open for later saves.
        if (!adapter.getData().isEmpty()) {
            saveDialogueRecord(false);
        }
    }

    public final void updateLanguageToggle(boolean expanded) {
        mViewModel.toggleText.set(getString(expanded
                ? 2132084385 : 2132083810));
        // listCollapsed is always the inverse of expanded.
        mViewModel.listCollapsed.set(!expanded);
    }

    public static class DialogueFragmentViewModel extends ActivityViewModel {
        /**
         * The language values stay "" until initView copies in the arguments. The list starts
         * collapsed and input starts enabled.
         */
        public final ObservableValue phoneLanguage = new ObservableValue("");
        public final ObservableValue glassesLanguage = new ObservableValue("");
        public final ObservableValue toggleText = new ObservableValue("");
        public final ObservableValue listCollapsed = new ObservableValue(true);
        public final ObservableValue inputEnabled = new ObservableValue(true);
    }

}
