/*
 * Reacts to observed values for a TranslationFragment, and kind picks both the expected type of
 * the value and the reaction, so a value of the wrong type for its kind fails at the cast. Kinds
 * 0, 1, 4 and 5 turn call state and success flags into recording state and error dialogs. Kind 2
 * hands two TranslationActionTask instances (start session, navigate up) to the shared manager,
 * and kind 3 opens the saved record. Kind 6 copies new messages from TranslationSessionController
 * into the fragment's adapter, and any other kind closes the screen when the language mode rises.
 * Kind 6 and the fragment share startCount, the number of controller messages already consumed.
 */
package selbetix;

import app.binding3.ObservableField;

import app.callback.DeviceCallbacks;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.session.CalroNexManager;

import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;

import app.log.AppLog;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationFragment;

import java.util.ArrayList;
import java.util.List;

import androidx.navigation.NavOptions;

import translation2.TranslationSessionController;

import view.BaseListAdapter;

public final class TranslationStateObserver implements Observer {
    public final int kind;
    public final TranslationFragment fragment;
    public TranslationStateObserver(TranslationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                {
                    Boolean inCall = (Boolean) obj;
                    TranslationFragment fragment = this.fragment;
                    AppLog.logMessage("onCallStateChanged inCall: " + inCall);
                    // Recording is on exactly when no call is active; a call also raises the
                    // stopped dialog.
                    fragment.viewModel.isRecording.set(!inCall);

                    if (inCall) {
                        fragment.showErrorDialog(fragment.getString(R.string.dialogue_stopped));
                    }
                    return;
                }
            case 1:
                {
                    Boolean inCall = (Boolean) obj;
                    TranslationFragment fragment = this.fragment;
                    // Unlike kind 0, this kind leaves the recording flag untouched and only shows
                    // the stopped dialog.
                    if (inCall) {
                        fragment.showErrorDialog(fragment.getString(R.string.dialogue_stopped));
                        return;
                    }
                    return;
                }
            case 2:
                {
                    TranslationFragment fragment = this.fragment;
                    CalroNexManager manager = ServiceHolder.sharedManager;
                    FragmentActivity activity = fragment.requireActivity();
                    LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
                    // The callbacks carry both outcomes: pending holds the start-session action
                    // and source holds the navigate-up action. The manager and the job decide
                    // which one runs, and when.
                    DeviceCallbacks callbacks = new DeviceCallbacks("TranslationFragment", 10);
                    callbacks.pending = new TranslationActionTask(fragment, 0);
                    callbacks.source = new TranslationActionTask(fragment, 1);
                    manager.deferOnDeviceBusy(activity, viewLifecycleOwner, new ValidationJob(callbacks));
                    return;
                }
            case 3:
                {
                    Long sessionId = (Long) obj;
                    TranslationFragment fragment = this.fragment;
                    // A null id, any id at or below -1, or a destroyed activity leaves the screen
                    // by popping the back stack instead of opening the record.
                    if (sessionId == null || sessionId.longValue() <= -1 || fragment.requireActivity().isDestroyed()) {
                        fragment.getNavController().popBackStack();
                        return;
                    }
                    AppLog.logInfoDefault("saveDialogueRecord success, sessionId = " + sessionId);
                    // Pops back to the translation screen, inclusive, before navigating, so going
                    // back from the record screen skips the translation screen; the four -1 values
                    // mean no custom animations.
                    NavOptions navOptions = new NavOptions(false, false, R.id.translationFragment, true, false, -1, -1, -1, -1);
                    Bundle bundle = new Bundle();
                    bundle.putLong("sessionId", sessionId);
                    fragment.getNavController().navigate(R.id.action_translationFragment_to_translationRecordFragment, bundle, navOptions);
                    return;
                }
            case 4:
                {
                    Boolean success = (Boolean) obj;
                    TranslationFragment fragment = this.fragment;
                    if (!success) {
                        fragment.showErrorDialog(fragment.getString(R.string.dialogue_start_failed));
                        return;
                    }
                    return;
                }
            case 5:
                {
                    Boolean success = (Boolean) obj;
                    TranslationFragment fragment = this.fragment;
                    if (!success) {
                        fragment.showErrorDialog(fragment.getString(R.string.network_error));
                        return;
                    }
                    return;
                }
            case 6:
                {
                    TranslationFragment fragment = this.fragment;
                    TranslationSessionController requester = TranslationSessionController.INSTANCE;
                    // Works on a snapshot of the controller's list, so messages added meanwhile
                    // wait for the next change.
                    List messages = new ArrayList(requester.pendingMessages);

                    // A list shorter than what was already consumed means the controller started
                    // over, so the adapter is emptied and the replay begins at 0. Example: with
                    // startCount 5 and a snapshot of 3 messages, the adapter is cleared, messages
                    // 0 to 2 are added and startCount becomes 3.
                    if (messages.size() < fragment.startCount) {
                        fragment.adapter.submitList(new ArrayList<>(), null);
                        fragment.startCount = 0;
                    }
                    for (int index = fragment.startCount; index < messages.size(); index++) {
                        BaseListAdapter adapter = fragment.adapter;
                        TranslationMessage message = (TranslationMessage) messages.get(index);
                        // Each message is merged under the adapter's monitor, one at a time.
                        synchronized (adapter) {
                            AppLog.logMessage("-------------------onTranslationResult addMessage-------------------");
                            AppLog.logMessage("onTranslationResult message: " + message);
                            List items = adapter.getItems();
                            if (items.isEmpty()) {
                                adapter.add(message);
                            } else {
                                TranslationMessage lastMessage = (TranslationMessage) items.get(items.size() - 1);
                                TranslationMessage placeholderCopy;
                                // An empty last item is a placeholder: it is removed and a copy is
                                // kept, so it can be put back after the new message and stay at
                                // the end.
                                if (lastMessage.isEmpty()) {
                                    placeholderCopy = new TranslationMessage(lastMessage.itemType, lastMessage.time,
                                            (String) lastMessage.originalText.mValue, (String) lastMessage.translatedText.mValue,
                                            lastMessage.sentenceEnd);
                                    adapter.remove(lastMessage);
                                    lastMessage = null;
                                } else {
                                    placeholderCopy = null;
                                }
                                if (!message.isEmpty()) {
                                    // Find the latest message of the same type to continue
                                    lastMessage = null;
                                    // Searches from the end for the newest item of the same
                                    // itemType, passing over items of the other type.
                                    for (int position = items.size() - 1; position >= 0; position--) {
                                        if (((TranslationMessage) items.get(position)).itemType == message.itemType) {
                                            lastMessage = (TranslationMessage) items.get(position);
                                            break;
                                        }
                                    }
                                    AppLog.logMessage("onTranslationResult lastMessage: " + lastMessage);
                                    // An unfinished sentence of the same type is updated in place
                                    // with the new texts, with null fields becoming empty strings.
                                    // It also takes over the sentence-end flag, so partial results
                                    // grow one item instead of adding rows.
                                    if (lastMessage != null && !lastMessage.sentenceEnd) {
                                        ObservableField originalText = message.originalText;
                                        String original = originalText != null ? (String) originalText.mValue : "";
                                        ObservableField translatedText = message.translatedText;
                                        String translated = translatedText != null ? (String) translatedText.mValue : "";
                                        lastMessage.originalText.set(original);
                                        lastMessage.translatedText.set(translated);
                                        lastMessage.sentenceEnd = message.sentenceEnd;
                                    } else {
                                        // A finished message whose original text equals that of
                                        // the newest same-type item is a repeat and is skipped;
                                        // continue also skips re-adding the removed placeholder.
                                        if (lastMessage != null && message.sentenceEnd
                                                && TextUtils.equals((CharSequence) lastMessage.originalText.mValue,
                                                (CharSequence) message.originalText.mValue)) {
                                            AppLog.logMessage("onTranslationResult same message");
                                            continue;
                                        }
                                        adapter.add(message);
                                    }
                                    // The placeholder copy is appended after the message only when
                                    // itemType is not 1. Example: with items [A, P], where A is
                                    // type 1 with its sentence ended and P is empty, a new type 2
                                    // message B gives [A, B, P'], while a new type 1 message B
                                    // gives [A, B].
                                    boolean sameSpeaker = message.itemType == 1;
                                    AppLog.logMessage("onTranslationResult isSameSpeaker: " + sameSpeaker);
                                    if (!sameSpeaker && placeholderCopy != null) {
                                        adapter.add(placeholderCopy);
                                    }
                                    continue;
                                }
                                // An empty message is appended as is and takes the place of any
                                // removed placeholder, whose copy is dropped.
                                adapter.add(message);
                            }
                        }
                    }
                    // Counts the whole snapshot as consumed, skipped repeats included, so they are
                    // not looked at again.
                    fragment.startCount = messages.size();
                    if (fragment.startCount > 0) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            // The large negative offset asks for the last item's top far above the
                            // start edge. The layout manager keeps the list from scrolling past
                            // its end, so the view rests at the bottom.
                            layoutManager.scrollToPositionWithOffset(fragment.adapter.getItemCount() - 1, -100000);
                            return;
                        }
                        return;
                    }
                    return;
                }
            default:
                {
                    Integer mode = (Integer) obj;
                    TranslationFragment fragment = this.fragment;
                    // Only a mode above the current languageMode counts (the translation ended
                    // once more); null, equal and lower values are ignored. The new mode is stored
                    // even while the error dialog blocks the close, so the same value will not
                    // close the screen later.
                    if (mode != null && mode.intValue() > fragment.languageMode) {
                        fragment.languageMode = mode;
                        Dialog loadingDialog = fragment.loadingDialog;
                        // The screen closes through the fragment's back handling only when no
                        // loading dialog is showing.
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            fragment.onBackPressed();
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }
}
