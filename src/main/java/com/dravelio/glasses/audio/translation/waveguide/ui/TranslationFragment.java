/*
 * Live translation page. `initView` reads the source and target languages from navigation
 * arguments, attaches observers for phone state, the requester's history and saved id, BLE
 * connection, network state and the controller's start and end counters, and then asks the shared
 * controller to start with those languages. Messages held by the adapter are persisted by
 * `saveRecords`. It builds one session record plus one chunk record per non-empty message and
 * saves them on the io scheduler, reporting through `SaveResultConsumer` with the request id
 * captured at call time. Saving happens on pause with `showToastOnSuccess` false, and on back with
 * it true. `showErrorDialog` stops the controller and shows one OK dialog at a time.
 */
package com.dravelio.glasses.audio.translation.waveguide.ui;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Single;

import app.binding.BleSessionHolder;

import layout.LayoutSpec;

import holder.LongHolder;

import app.firmware.ota.OtaDialog;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;


import com.google.protobuf.MiscHelpers;
import com.dravelio.base.db.bean.TranslationChunkRecord;
import com.dravelio.base.db.bean.TranslationSessionRecord;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;

import translation.dialogue.NetworkStateViewModel;

import java.util.ArrayList;
import java.util.List;

import translation2.TranslationSessionController;
import translation2.TranslationRequester;
import translation2.SaveSessionCallable;
import translation2.SaveResultConsumer;

import selbetix.TranslationFragmentArgs;
import selbetix.TranslationFragmentHolder;
import selbetix.TranslationStateObserver;

import app.base.activity.BaseFragment;
import app.base.activity.ActivityViewModel;

import view.BaseListAdapter;


import io.reactivex.rxjava3.schedulers.Schedulers;

import app.log.AppLog;

import language.LanguageUtils;

import app.util3.AlertDialogBuilder;

import app.dialogue.ItemBinder;

import app.translation.adapter.TranslationItemTypeProvider;

import app.bridge3.CallbackHub;

import app.rx.CallbackObserver;

import app.live.VersionedLiveData;

import app.observable.ObservableValue;

import phonestate.PhoneStateReceiver;

public class TranslationFragment extends BaseFragment {
    public final PhoneStateReceiver audioHelper;
    public final PhoneStateReceiver statusObserver;
    public TranslationRequester dialogueManager;
    public TranslationFragmentViewModel viewModel;

    @Override
    public final LayoutSpec getLayoutSpec() {
        // The holder goes into binding slot 7 and the adapter into slot 1, each only when the slot
        // is still empty, so an entry already present is not overwritten.
        LayoutSpec layoutSpec = new LayoutSpec(Integer.valueOf(R.layout.translation_live), this.viewModel);
        TranslationFragmentHolder holder = new TranslationFragmentHolder(this);
        SparseArray variables = layoutSpec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        if (variables.get(1) == null) {
            variables.put(1, this.adapter);
        }
        return layoutSpec;
    }

    public RecyclerView recyclerView;
    public final TranslationItemTypeProvider adapter;

    public OtaDialog loadingDialog;
    public NetworkStateViewModel speechObserver;
    public int startCount;
    /**
     * `languageMode` is seeded in `initView` from the end counter's current value.
     */
    public int languageMode;
    /**
     * `hasStarted` guards `onBackPressed`, so the stop-and-save close runs at most once per
     * fragment instance.
     */
    public boolean hasStarted;

    public TranslationFragment() {
        this.audioHelper = new PhoneStateReceiver();
        this.statusObserver = new PhoneStateReceiver();
        // Item binders for time rows and glasses rows are registered in the constructor, before
        // any view or data exists.
        TranslationItemTypeProvider adapter = new TranslationItemTypeProvider();
        adapter.register(TranslationMessage.TYPE_TIME, new ItemBinder(3));
        adapter.register(TranslationMessage.TYPE_GLASSES, new ItemBinder(4));
        this.adapter = adapter;
    }

    @Override
    public final void initViewModel() {
        this.viewModel = this.getViewModel(TranslationFragmentViewModel.class);
        // `dialogueManager` is the controller's current session requester, captured once.
        // `saveRecords` reads its `currentRequestId` and `sessionHolder`, and `initView` observes
        // its live data.
        this.dialogueManager = TranslationSessionController.INSTANCE.session;
        this.speechObserver = this.getViewModel(NetworkStateViewModel.class);
        // The network view model and both phone state receivers follow the fragment's own
        // lifecycle, not the view lifecycle.
        this.getLifecycle().addObserver(this.speechObserver);
        this.getLifecycle().addObserver(this.audioHelper);
        this.getLifecycle().addObserver(this.statusObserver);
    }

    /**
     * The screen's close (back, or the translation's end as the end counter reports it), as the
     * dialogue screen's: runs once per fragment instance; later calls do nothing.
     */
    @Override
    public final void onBackPressed() {
        if (this.hasStarted) {
            return;
        }
        this.hasStarted = true;
        // The requester is stopped first; with no messages there is nothing to save, so the
        // screen just navigates up, otherwise the current list is saved with a toast.
        TranslationSessionController.INSTANCE.stop(false);
        if (this.adapter.getItems().isEmpty()) {
            this.getNavController().navigateUp();
            return;
        }
        this.saveRecords(true);
    }

    @Override
    public final void initView() {
        // `FLAG_KEEP_SCREEN_ON` is set on the activity window, so it stays set while this page is
        // shown.
        if (this.getActivity() != null) {
            // Keeps the screen on
            // while translating; onDestroy clears it.
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Both `sourceLanguage` and `targetLanguage` are required and must be non-null. A missing
        // or null value throws `IllegalArgumentException` before any observer is attached or the
        // controller is started.
        Bundle arguments = this.getArguments();
        TranslationFragmentArgs args = new TranslationFragmentArgs();
        arguments.setClassLoader(TranslationFragmentArgs.class.getClassLoader());
        if (arguments.containsKey("sourceLanguage")) {
            String src = arguments.getString("sourceLanguage");
            if (src == null) {
                throw new IllegalArgumentException("Argument \"sourceLanguage\" is marked as non-null but was passed a null value.");
            } else {
                args.arguments.put("sourceLanguage", src);
                if (arguments.containsKey("targetLanguage")) {
                    String tgt = arguments.getString("targetLanguage");
                    if (tgt == null) {
                        throw new IllegalArgumentException("Argument \"targetLanguage\" is marked as non-null but was passed a null value.");
                    } else {
                        args.arguments.put("targetLanguage", tgt);
                        // The view model holds the languages because `startWithLanguages` and
                        // `saveRecords` later read them back from its `mValue`.
                        this.viewModel.sourceLanguage.set(args.getSourceLanguage());
                        this.viewModel.targetLanguage.set(args.getTargetLanguage());
                        // Observer indexes 0 to 7 each select a different handler in
                        // `TranslationStateObserver`. All of them use the view lifecycle owner, so
                        // they detach when the view is destroyed.
                        PhoneStateReceiver.observeState(this.getViewLifecycleOwner(), new TranslationStateObserver(this, 0));
                        PhoneStateReceiver.syncCallState();
                        VersionedLiveData state = PhoneStateReceiver.tracker.liveData;
                        TranslationStateObserver stateObserver = new TranslationStateObserver(this, 1);
                        state.observe(this.getViewLifecycleOwner(), stateObserver);
                        this.dialogueManager.historyLive.observe(this.getViewLifecycleOwner(), new TranslationStateObserver(this, 2));
                        this.dialogueManager.savedIdLive.observe(this.getViewLifecycleOwner(), new TranslationStateObserver(this, 3));
                        BleSessionHolder.manager.connectionState.observe(this.getViewLifecycleOwner(), new TranslationStateObserver(this, 4));
                        this.speechObserver.internetState.observe(this.getViewLifecycleOwner(), new TranslationStateObserver(this, 5));
                        this.recyclerView = (RecyclerView) this.binding.getRoot().findViewById(R.id.dialogue_fragment_recycler_view);
                        // With no item animator, list updates redraw without change animations.
                        this.recyclerView.setItemAnimator(null);
                        BaseListAdapter listAdapter = this.adapter;
                        // While the adapter has no items, the `translation_empty_messages` layout
                        // is shown.
                        listAdapter.setUseEmpty(true);
                        listAdapter.setEmptyView(this.requireContext(), R.layout.translation_empty_messages);
                        TranslationSessionController requester = TranslationSessionController.INSTANCE;
                        // The end counter's value is read once here, before both counters are
                        // observed.
                        this.languageMode = (Integer) requester.endCounter.getValue();
                        requester.startCounter.observe(this.getViewLifecycleOwner(), new TranslationStateObserver(this, 6));
                        requester.endCounter.observe(this.getViewLifecycleOwner(), new TranslationStateObserver(this, 7));
                        TranslationFragmentViewModel vm = this.viewModel;
                        // The session is started last, after every observer is in place, with the
                        // language strings set just above.
                        requester.startWithLanguages((String) vm.sourceLanguage.mValue, (String) vm.targetLanguage.mValue);
                    }
                } else {
                    throw new IllegalArgumentException("Required argument \"targetLanguage\" is missing and does not have an android:defaultValue");
                }
            }
        } else {
            throw new IllegalArgumentException("Required argument \"sourceLanguage\" is missing and does not have an android:defaultValue");
        }
    }

    public final void saveRecords(boolean showToastOnSuccess) {
        TranslationRequester manager = this.dialogueManager;
        List items = this.adapter.getItems();
        TranslationFragmentViewModel vm = this.viewModel;
        String sourceLanguage = (String) vm.sourceLanguage.mValue;
        String targetLanguage = (String) vm.targetLanguage.mValue;
        // With no messages there is nothing to save, and no request id or session holder is read.
        if (items.isEmpty()) {
            return;
        }
        // The request id and session holder are captured now, so the asynchronous save reports
        // against the request that was current when saving began.
        int requestId = manager.currentRequestId;
        LongHolder sessionHolder = manager.sessionHolder;

        AppLog.logMessage("saveDialogueRecord list size = " + items.size());
        ArrayList records = new ArrayList();
        // Display names are converted to language codes once and shared by every chunk and the
        // session record.
        String sourceCode = LanguageUtils.toCode(sourceLanguage);
        String targetCode = LanguageUtils.toCode(targetLanguage);

        for (TranslationMessage message : (List<TranslationMessage>) items) {
            // Empty messages are skipped. If every message is empty, the `records.isEmpty` check
            // below returns without saving.
            if (!message.isEmpty()) {
                TranslationChunkRecord record = new TranslationChunkRecord();
                record.setTime(message.time);
                record.setOriginalText((String) message.originalText.mValue);
                record.setTranslatedText((String) message.translatedText.mValue);
                record.setSourceLanguage(sourceCode);
                record.setTargetLanguage(targetCode);
                records.add(record);
            }
        }

        if (records.isEmpty()) {
            return;
        }

        // The session takes its create time and texts from the first chunk, and its end time from
        // the chunk `nthFromEndOfArrayList(1, records)` returns. For example, with messages at
        // times 10, 20 and 30 where the one at 20 is empty, two chunks are built, and the session
        // starts at 10 with the first message's texts.
        TranslationChunkRecord first = (TranslationChunkRecord) records.get(0);
        TranslationChunkRecord last = (TranslationChunkRecord) MiscHelpers.nthFromEndOfArrayList(1, records);
        TranslationSessionRecord session = new TranslationSessionRecord();
        session.setCreateTime(first.getTime());
        session.setEndTime(last.getTime());
        session.setOriginalText(first.getOriginalText());
        session.setTranslatedText(first.getTranslatedText());
        session.setSourceLanguage(sourceCode);
        session.setTargetLanguage(targetCode);
        // The callable receives the session, the holder and all chunk records, and runs on the io
        // scheduler because it writes to the database.
        SaveSessionCallable task = new SaveSessionCallable(session, sessionHolder, records, 0);
        Single callableTask = Single.fromCallable(task)
                .subscribeOn(Schedulers.io());
        // Both consumers get the same manager, toast flag and request id; the last argument
        // selects the success or error role.
        SaveResultConsumer onSuccess = new SaveResultConsumer(manager, showToastOnSuccess, requestId, 0);
        SaveResultConsumer onError = new SaveResultConsumer(manager, showToastOnSuccess, requestId, 1);
        callableTask.subscribe(new CallbackObserver(onSuccess, onError, 1));

    }

    public final void showErrorDialog(String message) {
        // The controller is stopped even when an error dialog is already showing.
        TranslationSessionController.INSTANCE.stop(false);
        // Only one dialog is shown at a time. A message arriving while one is visible is dropped.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(this.requireContext());
        builder.message = message;
        builder.cancelable = true;
        builder.setPositiveButton(R.string.action_ok,
                new CallbackHub(this, 29));
        OtaDialog dlg = new OtaDialog(builder);
        this.loadingDialog = dlg;
        // `setCancelable(false)` on the dialog overrides the builder's `cancelable` flag, so only
        // the OK button, handled by `CallbackHub`, closes it.
        dlg.setCancelable(false);
        this.loadingDialog.show();

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.getActivity() != null) {
            // This clears the keep-screen-on flag that `initView` set on the activity window.
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The dialog is dismissed and the field nulled, so nothing keeps a reference to a
        // destroyed fragment's dialog.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

    }

    public static class TranslationFragmentViewModel extends ActivityViewModel {
        public final ObservableValue sourceLanguage;
        public final ObservableValue targetLanguage;
        public final ObservableValue isRecording;

        {
            // Languages start empty until `initView` fills them from the arguments, and
            // `isRecording` starts as true.
            this.sourceLanguage = new ObservableValue("");
            this.targetLanguage = new ObservableValue("");
            this.isRecording = new ObservableValue(Boolean.TRUE);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saves without the toast flag whenever messages exist. On back, `onBackPressed` also
        // calls `saveRecords` with the flag set.
        if (!this.adapter.getItems().isEmpty()) {
            saveRecords(false);
        }
    }
}
