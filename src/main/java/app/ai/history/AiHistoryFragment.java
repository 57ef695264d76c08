/*
 * Shows the AI conversation history in a RecyclerView with a normal mode (0) and a selection mode
 * (1), and keeps its title, cosplay list and listening state in sync with several view models and
 * the glasses SDK. initView wires window insets, the adapter, spacing decoration, layout manager
 * and LiveData observers bound to the view lifecycle, then reloads history on an IO thread and
 * delivers it on the main thread. refreshDecorations merges bursts of updates into one pre-draw
 * pass, using decorationPending and a generation counter that onDestroyView bumps while it resets
 * all pass state. EventBus registration lasts from initView to onDestroyView, and the screen is
 * kept on only while the fragment is resumed.
 */
package app.ai.history;

import androidx.core.view.ViewCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.callback.AudioDispatcher;
import app.task.TaskRunnable;


import app.databinding.LottieListBinding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.aihistory.AiHistoryAdapter;
import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;
import app.binding.BleSessionHolder;
import app.binding3.MediaUtils;
import app.delegate.DelegateHolder;
import app.event.AiLanguageChangedEvent;
import app.firmware.ota.TranslationCallbacks;
import app.keepalive.LanguageHelper;
import layout.LayoutSpec;
import app.listeners.ViewTouchListener;
import app.log.AppLog;
import app.observable.ObservableValue;
import app.recording.playback.MorePopupWindow;
import com.dravelio.glasses.ai.AIManager;
import app.memory.DaoHolder;
import storage.StorageDirs;
import app.ui.decor.SpacingDecoration;
import ui.bottom.BottomDialog;
import translation.dialogue.NetworkStateViewModel;
import ai.assistant.AiDialogueSession;
import ai.assistant.AiEventSubscriber;
import ai.assistant.AiViewModel;
import ai.assistant.EventHistoryLoader;
import ai.assistant.ListenerProxyHandler;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.listener.CRPAIListeningStateListener;
import com.dravelio.glasses.home.ai.data.bean.CosplayItemBean;
import com.dravelio.glasses.widget.StickyCheckboxLayoutManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.WeakHashMap;

public class AiHistoryFragment extends BaseFragment {

    /**
     * Main-looper handler; clearHighlightRunnable is removed from it in onDestroyView so nothing
     * queued runs after the view is gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LottieListBinding binding;
    /** The navigation bar inset last applied, which the primary layout keeps clear of. */
    public int bottomInset;
    public AiHistoryViewModel viewModel;
    public final AiHistoryAdapter adapter = new AiHistoryAdapter();
    public StickyCheckboxLayoutManager layoutManager;
    public AiHitPointAnimator selectionHelper;
    public AiDialogueSession cosplayViewModel;
    public NetworkStateViewModel aiStateViewModel;
    public AiViewModel historyViewModel;

    /**
     * True while a pre-draw pass is scheduled, so further refreshDecorations calls only update the
     * indices instead of adding more listeners.
     */
    public boolean decorationPending;
    public boolean selectionActive;
    public int scrollState;
    /**
     * Grows only through Math.max in refreshDecorations until onDestroyView sets it back to -1; -1
     * in these index fields means no value.
     */
    public int maxVisibleIndex = -1;
    public int pendingIndex = -1;
    public int highlightIndex = -1;
    // The history size at the last update, and the streaming item's index and whether its text has
    // shown (StateChangeObserver).
    public int lastHistorySize;
    public int streamingIndex = -1;
    public boolean streamingTextShown;
    public int initialMode = 0;
    /**
     * Incremented for each scheduled pass and in onDestroyView; DelayedTask receives the value
     * current when it was scheduled.
     */
    public long generation;
    public long lastClickTime = 0;

    public Integer pendingResultId = null;
    public BottomDialog popupMenu;

    public SpacingDecoration spacingDecoration;
    public final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public final TaskRunnable clearHighlightRunnable = new TaskRunnable(this, 4);

    public AiHistoryFragment() {
        // Starts outside selection mode, which matches the initial modeState value of 0.
        adapter.selectMode = false;
    }

    /**
     * Screen state shared through observables; modeState holds 0 or 1, and selectedCountState is
     * refreshed from the adapter on each setMode.
     */
    public static class AiHistoryViewModel extends ActivityViewModel {
        public final ObservableValue modeState = new ObservableValue(0);
        public final ObservableValue editingState = new ObservableValue(false);
        public final ObservableValue selectedCountState = new ObservableValue(0);
        public final ObservableValue checkedState = new ObservableValue(false);
        public final ObservableValue enabledState = new ObservableValue(false);
        public final ObservableValue selectedItemNameState;
        public final ObservableValue searchQueryState = new ObservableValue("");

        public AiHistoryViewModel() {
            CosplayItemBean bean = MediaUtils.getCosplayInfo();
            // With no cosplay info, the selected name starts as an empty string instead of null.
            selectedItemNameState = new ObservableValue(bean == null ? "" : bean.getName());
        }
    }

    @Override // app.base.activity.BaseFragment
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec layoutSpec = new LayoutSpec(R.layout.lottie_list, viewModel);
        FragmentRef fragmentRef = new FragmentRef(this);
        SparseArray bindingParams = layoutSpec.bindingParams;
        // Slots 7 and 1 are filled only when empty, so values already placed by LayoutSpec take
        // priority.
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, fragmentRef);
        }
        if (bindingParams.get(1) == null) {
            bindingParams.put(1, adapter);
        }
        return layoutSpec;
    }

    @Override // app.base.activity.BaseFragment
    public final void initViewModel() {
        viewModel = getViewModel(AiHistoryViewModel.class);
        cosplayViewModel = getViewModel(AiDialogueSession.class);
        getLifecycle().addObserver(cosplayViewModel);
        aiStateViewModel = getViewModel(NetworkStateViewModel.class);
        getLifecycle().addObserver(aiStateViewModel);
        historyViewModel = getViewModel(AiViewModel.class);
        getLifecycle().addObserver(cosplayViewModel);
    }

    @Override // app.base.activity.BaseFragment
    public final void onBackPressed() {
        // In selection mode Back only leaves selection; navigation happens only from mode 0.
        if ((Integer) viewModel.modeState.get() == 1) {
            setMode(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override // app.base.activity.BaseFragment
    public final void initView() {
        binding = (LottieListBinding) super.binding;
        // Paired with the unregister at the end of onDestroyView, so language events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);
        // The paddings and margin are read before any insets are applied and handed to
        // WindowInsetsPadder as base values, so each insets pass starts from the unpadded layout.
        int cl = binding.containerLayout.getPaddingLeft();
        int ct = binding.containerLayout.getPaddingTop();
        int cr = binding.containerLayout.getPaddingRight();
        int cb = binding.containerLayout.getPaddingBottom();
        int rl = binding.footerLayout.getPaddingLeft();
        int rt = binding.footerLayout.getPaddingTop();
        int rr = binding.footerLayout.getPaddingRight();
        int rb = binding.footerLayout.getPaddingBottom();
        int bottomMargin = ((RelativeLayout.LayoutParams) binding.primaryLayout.getLayoutParams()).bottomMargin;
        View rootView = binding.getRoot();
        WindowInsetsPadder windowInsetsListener = new WindowInsetsPadder(this, cl, ct, cr, cb, rl, rt, rr, rb, bottomMargin);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, windowInsetsListener);
        // Forces an insets dispatch so the listener runs even if insets were already delivered to
        // this window.
        ViewCompat.requestApplyInsets(binding.getRoot());

        AiHistoryAdapter historyAdapter = adapter;
        historyAdapter.setStableIds(true);
        historyAdapter.setEmptyView(requireContext(), R.layout.updbox);
        // With no item animator, items change without animation.
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setHasFixedSize(true);

        // Bottom spacing of 120dp; resetDecorations recomputes the same value and invalidates only
        // when it differs.
        int spacing = StorageDirs.dpToPx(requireContext(), 120);
        SpacingDecoration spacingDeco = new SpacingDecoration();
        spacingDeco.spacing = spacing;
        this.spacingDecoration = spacingDeco;
        binding.recyclerView.addItemDecoration(spacingDeco);

        // Fails fast when the fragment is not attached
        requireContext();
        this.layoutManager = new StickyCheckboxLayoutManager(1);
        // Sticky behaviour stays off in normal mode; setMode turns it on only for selection mode.
        this.layoutManager.stickyEnabled = false;
        binding.recyclerView.setLayoutManager(layoutManager);

        this.selectionHelper = new AiHitPointAnimator();
        binding.recyclerView.addOnScrollListener(selectionHelper);

        Context ctx = requireContext();
        StateSyncer callback = new StateSyncer(this);
        historyAdapter.context = ctx;
        historyAdapter.selectionListener = callback;
        // The popup window is created only once per adapter, but its anchor and the event task are
        // replaced on every initView.
        if (historyAdapter.popupWindow == null) {
            historyAdapter.popupWindow = new MorePopupWindow(historyAdapter.context);
        }
        historyAdapter.popupWindow.anchor = new TranslationCallbacks(historyAdapter, 2);
        historyAdapter.aiEventTask = new AudioDispatcher(4);

        // The four StateChangeObserver instances differ only by index; they are tied to the view
        // lifecycle owner, so they stop when the view is destroyed.
        aiStateViewModel.internetState.observe(getViewLifecycleOwner(), new StateChangeObserver(this, 0));
        cosplayViewModel.historyLiveData.observe(getViewLifecycleOwner(), new StateChangeObserver(this, 1));
        cosplayViewModel.scrollIndex.observe(getViewLifecycleOwner(), new StateChangeObserver(this, 2));
        cosplayViewModel.listeningState.observe(getViewLifecycleOwner(), new StateChangeObserver(this, 3));

        AiDialogueSession dialogueSession = cosplayViewModel;
        // Both event lists are cleared before the reload so loaded history is not appended to
        // events from an earlier view.
        dialogueSession.historyEvents.clear();
        dialogueSession.rawEvents.clear();
        Observable.create(new EventHistoryLoader(dialogueSession))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AiEventSubscriber(dialogueSession, 0));

        AiDialogueSession dialogueSession2 = cosplayViewModel;
        AIManager glassesSdk = dialogueSession2.glassesSdk;
        // The flag is set only after invoke succeeds, so a failed registration is tried again on
        // the next initView and a successful one is never repeated.
        if (!dialogueSession2.sdkListenerRegistered) {
            // Registered through reflection because not every SDK version offers this listener
            try {
                Method addMethod = glassesSdk.getClass().getMethod("addAIListeningStateListener", CRPAIListeningStateListener.class);
                Object proxy = Proxy.newProxyInstance(CRPAIListeningStateListener.class.getClassLoader(),
                        new Class[]{CRPAIListeningStateListener.class}, new ListenerProxyHandler(dialogueSession2, 1));
                // The proxy is kept on the session, so the registered listener object stays
                // reachable from there.
                dialogueSession2.listener = proxy;
                addMethod.invoke(glassesSdk, proxy);
                dialogueSession2.sdkListenerRegistered = true;
            } catch (ReflectiveOperationException e) {
                AppLog.logMessage("AI listening state listener unsupported by current SDK");
            }
        }
        // Seeds listeningState with the current value so observer 3 has a state before any SDK
        // callback arrives.
        dialogueSession2.listeningState.setValue(dialogueSession2.isUserListening());

        AiDialogueSession dialogueSession3 = cosplayViewModel;
        DelegateHolder delegateHolder = new DelegateHolder(dialogueSession3, 3);
        // The listener is replaced while the dao's monitor is held.
        synchronized (DaoHolder.dao) {
            DaoHolder.dao.listener = delegateHolder;
        }

        BleSessionHolder.manager.state.observe(getViewLifecycleOwner(), new MultiChangeObserver(this, 0));
        historyViewModel.cosplayResult.observe(getViewLifecycleOwner(), new StateChangeObserver(this, 4));
        // The request is sent after the cosplayResult observer is attached, so its result reaches
        // observer 4.
        historyViewModel.requestCosplayList();
        historyViewModel.timbreResult.observe(getViewLifecycleOwner(), new MultiEventObserver(0));

        updateTitle();
    }

    /**
     * Restarts a short entrance animation on the item's container: from 0.72 alpha and 6dp lower
     * back to its place over 160ms, and only when the container is visible.
     */
    public final void animateHighlight(View v) {
        View textView = v.findViewById(R.id.container);
        if (textView != null && textView.getVisibility() == View.VISIBLE) {
            textView.animate().cancel();
            textView.setAlpha(0.72f);
            textView.setTranslationY(StorageDirs.dpToPx(requireContext(), 6));
            textView.animate().alpha(1f).translationY(0f).setDuration(160)
                    .setInterpolator(decelerateInterpolator).start();
        }
    }

    /**
     * Example: calls with (3, -1, false) and then (5, 7, true) before the next draw leave
     * maxVisibleIndex at 5 and pendingIndex at 7, but generation rises once and only one pre-draw
     * listener is added.
     */
    public final void refreshDecorations(int maxPlayedIndex, int updateThumbIndex, boolean invalidate) {
        LottieListBinding bd = binding;
        // After onDestroyView binding is null, so late calls do nothing.
        if (bd == null) return;
        RecyclerView rv = bd.recyclerView;
        if (invalidate) {
            rv.invalidateItemDecorations();
        }
        maxVisibleIndex = Math.max(maxVisibleIndex, maxPlayedIndex);
        if (updateThumbIndex != -1) {
            pendingIndex = updateThumbIndex;
        }
        if (!decorationPending) {
            decorationPending = true;
            long curGen = ++generation;
            // The listener runs once before the next draw; requestLayout makes sure a layout and
            // draw pass happens.
            androidx.core.view.OneShotPreDrawListener.add(rv, new DelayedTask(this, curGen, rv, 0));
            rv.requestLayout();
        }
    }

    public final void updateTitle() {
        viewModel.searchQueryState.set(getString(R.string.ai_history_language) + " : " + LanguageHelper.getCurrentLanguageName());
    }

    public final void resetDecorations() {
        LottieListBinding bd = binding;
        // Returns early before initView has run or after the view is destroyed.
        if (bd == null || spacingDecoration == null) return;
        bd.animationView.cancelAnimation();
        // The animation view is set back to progress 0 after cancelAnimation().
        bd.animationView.setProgress(0.0f);
        int spacing = StorageDirs.dpToPx(requireContext(), 120);
        SpacingDecoration deco = spacingDecoration;
        // Decorations are invalidated only when the pixel value actually changed, for example
        // after a density change.
        if (deco.spacing != spacing) {
            deco.spacing = spacing;
            RecyclerView rv = bd.recyclerView;
            rv.invalidateItemDecorations();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAILanguageChangedEvent(AiLanguageChangedEvent event) {
        if (event != null) {
            AppLog.logInfoDefault("AIHistoryFragment, onAILanguageChangedEvent requestAICosplayList");
            updateTitle();
            historyViewModel.requestCosplayList();
        }
    }

    @Override // app.base.activity.BaseFragment, androidx.fragment.app.Fragment
    public final void onDestroyView() {
        BottomDialog dialog = popupMenu;
        if (dialog != null) {
            // The dialog's holder is cleared and a new touch interceptor is set before it is
            // dismissed, so it keeps no link to the old view.
            dialog.holder = null;
            dialog.setTouchInterceptor(new ViewTouchListener(dialog, 8));
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            popupMenu = null;
        }
        LottieListBinding bd = binding;
        if (bd != null) {
            bd.animationView.cancelAnimation();
            bd.recyclerView.invalidateItemDecorations();
        }
        // Bumping generation makes the counter differ from any value held by a pending
        // DelayedTask; the fields below go back to their initial values for the next view.
        generation++;
        decorationPending = false;
        maxVisibleIndex = -1;
        pendingIndex = -1;
        scrollState = 0;
        highlightIndex = -1;
        selectionActive = false;
        super.onDestroyView();
        mainHandler.removeCallbacks(clearHighlightRunnable);
        pendingResultId = null;
        // Clearing binding turns refreshDecorations and resetDecorations into no-ops until the
        // next initView.
        this.binding = null;
        EventBus.getDefault().unregister(this);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Switches between normal (0) and selection (1) mode; in selection mode the activity's
     * enabledState is set to false.
     */
    public final void setMode(int newMode) {
        viewModel.modeState.set(newMode);
        boolean isSel = newMode == 1;
        ((MainActivity) requireActivity()).viewModel.enabledState.set(!isSel);
        AiHistoryAdapter historyAdapter = adapter;
        historyAdapter.selectMode = isSel;
        if (isSel) {
            // Entering selection mode redraws every row so checkboxes appear; leaving it unchecks
            // all rows and syncs the selection listener.
            historyAdapter.notifyDataSetChanged();
        } else {
            historyAdapter.setAllChecked(false);
            StateSyncer listener = historyAdapter.selectionListener;
            if (listener != null) listener.syncFromEngine();
        }
        // The selected count is refreshed in both directions so the shown count matches the
        // adapter.
        viewModel.selectedCountState.set(historyAdapter.countCheckedFields());
        layoutManager.stickyEnabled = isSel;
        Boolean.TRUE.equals(viewModel.enabledState.get());
        resetDecorations();
    }
}
