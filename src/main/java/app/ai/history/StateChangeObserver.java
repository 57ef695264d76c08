/*
 * Applies the AI history screen's LiveData updates to one AiHistoryFragment, with the type picking
 * the source: network state, the history event list, a selected result id, the listening flag or
 * the cosplay character list. The history branch keeps streaming-reply state across calls in
 * fragment fields (streamingIndex, streamingTextShown, lastHistorySize), so its result depends on
 * the previous list it saw. The result-id branch debounces the fragment's clearHighlightRunnable
 * against lastClickTime on the fragment's main handler.
 */
package app.ai.history;

import app.aihistory.AiHistoryAdapter;
import app.databinding.LottieListBinding;
import app.log.AppLog;
import app.task.TaskRunnable;
import app.binding3.MediaUtils;

import ai.assistant.AiDialogueSession;
import ai.assistant.EventHistoryLoader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.PopupWindow;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.ai.data.bean.AiNewEventStage;
import com.dravelio.glasses.home.ai.data.bean.CosplayItemBean;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class StateChangeObserver implements Observer {
    public final int type;
    public final AiHistoryFragment fragment;

    public StateChangeObserver(AiHistoryFragment aiHistoryFragment, int type) {
        this.type = type;
        this.fragment = aiHistoryFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0:
                Boolean bool = (Boolean) obj;
                AiDialogueSession session = this.fragment.cosplayViewModel;
                // Unboxing requires a non-null value; null throws NullPointerException.
                session.networkConnected = bool.booleanValue();
                AppLog.logInfoDefault("setNewEventListener, update network state is connected = " + session.networkConnected);
                // The history reload runs 1500 ms later on the main thread, and its disposable is
                // kept in the session's disposables.
                session.disposables.add(Observable.timer(1500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new EventHistoryLoader(session)));
                return;
            case 1:
                List<AiHistoryEvent> list2 = (List) obj;
                AiHistoryFragment aiHistoryFragment = this.fragment;
                aiHistoryFragment.getClass();
                if (list2 != null) {
                    AppLog.logMessage("aiHistoryResult onChanged：" + list2.size());
                    // size is the index of the last event, or -1 for an empty list, in which case
                    // there is no last event and none of the streaming checks pass.
                    int size = list2.size() - 1;
                    AiHistoryEvent aiHistoryEvent = size >= 0 ? list2.get(size) : null;
                    // A new event means the list grew since the previous call and its last item
                    // has not reached STAGE_END; an update that does not grow the list is never
                    // new.
                    boolean isNewEvent = list2.size() > aiHistoryFragment.lastHistorySize && aiHistoryEvent != null && aiHistoryEvent.getStage() != AiNewEventStage.STAGE_END;
                    if (isNewEvent) {
                        // Streaming state is reset to follow the new last item: highlight cleared,
                        // click time and pending result dropped, generation bumped and decorations
                        // invalidated.
                        aiHistoryFragment.streamingIndex = size;
                        aiHistoryFragment.streamingTextShown = false;
                        aiHistoryFragment.mainHandler.removeCallbacks(aiHistoryFragment.clearHighlightRunnable);
                        aiHistoryFragment.pendingResultId = null;
                        aiHistoryFragment.lastClickTime = 0L;
                        aiHistoryFragment.generation++;
                        aiHistoryFragment.decorationPending = false;
                        aiHistoryFragment.maxVisibleIndex = -1;
                        aiHistoryFragment.pendingIndex = -1;
                        LottieListBinding lottieListBinding = aiHistoryFragment.binding;
                        if (lottieListBinding != null) {
                            lottieListBinding.recyclerView.invalidateItemDecorations();
                        }
                    }
                    // Recorded on every non-null update, so the next call compares against this
                    // size.
                    aiHistoryFragment.lastHistorySize = list2.size();
                    // showText becomes true only once per streaming index: the first update in
                    // which the streaming item has non-empty assistant text.
                    boolean showText = size == aiHistoryFragment.streamingIndex && !aiHistoryFragment.streamingTextShown && aiHistoryEvent != null && !TextUtils.isEmpty(aiHistoryEvent.getAssistant());
                    if (showText) {
                        aiHistoryFragment.streamingTextShown = true;
                    }
                    // While the streaming item is at STAGE_START and showing the waiting
                    // indicator, auto-scrolling is suppressed.
                    boolean isStarting = size == aiHistoryFragment.streamingIndex && aiHistoryEvent != null && aiHistoryEvent.getStage() == AiNewEventStage.STAGE_START && aiHistoryEvent.isShowAssistantWaiting();
                    aiHistoryFragment.setMode(0);
                    AiHistoryAdapter aiHistoryAdapter = aiHistoryFragment.adapter;
                    PopupWindow popupWindow = aiHistoryAdapter.popupWindow;
                    if (popupWindow != null && popupWindow.isShowing()) {
                        aiHistoryAdapter.popupWindow.dismiss();
                    }
                    // An empty list turns off stack-from-end before it is submitted.
                    if (list2.isEmpty()) {
                        aiHistoryFragment.layoutManager.setStackFromEnd(false);
                    }
                    aiHistoryAdapter.submitList(list2, null);
                    boolean updated = aiHistoryFragment.cosplayViewModel.updated;
                    AiHitPointAnimator aiHitPointAnimator = aiHistoryFragment.selectionHelper;
                    // Auto-scroll needs the view model's updated flag, the list already at the
                    // bottom, a non-empty list and an item that is not still starting.
                    boolean autoScroll = updated && aiHitPointAnimator.atBottom && !list2.isEmpty() && !isStarting;
                    if (autoScroll || showText) {
                        int highlightIndex = -1;
                        // Example: four events, streamingIndex 3, first assistant text arriving
                        // and the list at bottom give offset 180 and highlight 3; the same text
                        // arrival away from the bottom gives offset -1 and highlight 3.
                        int scrollOffset = autoScroll ? size == aiHistoryFragment.streamingIndex ? 180 : 0 : -1;
                        if (showText) {
                            highlightIndex = size;
                        }
                        aiHistoryFragment.refreshDecorations(scrollOffset, highlightIndex, autoScroll);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                Integer num = (Integer) obj;
                AiHistoryFragment aiHistoryFragment2 = this.fragment;
                if (num == null) {
                    aiHistoryFragment2.getClass();
                    return;
                }
                aiHistoryFragment2.pendingResultId = num;
                // Debounce: if the last click was 50 ms ago, the clear runs after the remaining 70
                // ms; at 120 ms or more it runs immediately. Removing callbacks first keeps at
                // most one clear pending.
                long uptimeMillis = SystemClock.uptimeMillis() - aiHistoryFragment2.lastClickTime;
                Handler handler = aiHistoryFragment2.mainHandler;
                TaskRunnable taskRunnable = aiHistoryFragment2.clearHighlightRunnable;
                if (uptimeMillis >= 120) {
                    handler.removeCallbacks(taskRunnable);
                    taskRunnable.run();
                    return;
                } else {
                    handler.removeCallbacks(taskRunnable);
                    handler.postDelayed(taskRunnable, 120 - uptimeMillis);
                    return;
                }
            case 3:
                AiHistoryFragment aiHistoryFragment3 = this.fragment;
                aiHistoryFragment3.getClass();
                // Null and false both set checkedState (listening) to false.
                aiHistoryFragment3.viewModel.checkedState.set(Boolean.TRUE.equals((Boolean) obj));
                // Decorations are rebuilt after each change to the listening flag.
                aiHistoryFragment3.resetDecorations();
                return;
            default:
                List<CosplayItemBean> list3 = (List) obj;
                AiHistoryFragment aiHistoryFragment4 = this.fragment;
                aiHistoryFragment4.getClass();
                if (list3 != null) {
                    AppLog.logMessage("AICosplayResult onChanged：" + list3.size());
                    // An empty or null list changes nothing.
                    if (!list3.isEmpty()) {
                        String str = (String) aiHistoryFragment4.viewModel.selectedItemNameState.mValue;
                        boolean isEmpty = TextUtils.isEmpty(str);
                        int index = 0;
                        // With no selected name, the first item becomes the selection and is saved
                        // as the stored cosplay.
                        if (isEmpty) {
                            CosplayItemBean cosplayItemBean = list3.get(0);
                            aiHistoryFragment4.viewModel.selectedItemNameState.set(cosplayItemBean.getName());
                            MediaUtils.saveCosplayInfo(cosplayItemBean);
                            AppLog.logMessage("AICosplayResult onChanged : no local cosplay, save default cosplay = " + cosplayItemBean.getName());
                            return;
                        }
                        // Otherwise the selection follows the list item whose code matches the
                        // stored cosplay's code ("" when none is stored); if no code matches,
                        // nothing changes.
                        for (; index < list3.size(); index++) {
                            CosplayItemBean cosplayItemBean2 = list3.get(index);
                            CosplayItemBean current = MediaUtils.getCosplayInfo();
                            if ((current == null ? "" : current.getCode()).equals(cosplayItemBean2.getCode())) {
                                aiHistoryFragment4.viewModel.selectedItemNameState.set(cosplayItemBean2.getName());
                                MediaUtils.saveCosplayInfo(cosplayItemBean2);
                                AppLog.logMessage("AICosplayResult onChanged : has local cosplay = " + str + ", update cosplay = " + cosplayItemBean2.getName());
                                return;
                            }
                        }
                    }
                }
                return;
        }
    }
}
