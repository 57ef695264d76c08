/*
 * Routes a system back press to screen-specific handling, picking the branch by the integer kind
 * and casting the stored target to the screen type that branch expects. Most branches either
 * consume the press themselves (leaving a selection mode, stepping back in a web view, showing a
 * confirmation, saving state) or disable this callback and re-dispatch through the activity's
 * OnBackPressedDispatcher, so the next enabled callback or the default back action runs. A kind
 * with no case leaves the press consumed with no effect. The notification branch also starts a
 * background save before it finishes its activity.
 */
package app.listeners;

import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.internal.functions.Functions;

import io.reactivex.rxjava3.functions.Action;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.binding3.ObservableBoolean;
import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.NavDestination;

import app.background.BackgroundTask;
import app.base.activity.BaseActivity;
import app.log.AppLog;
import app.navigation.callback.DispatchingHandler;
import app.galroza.PrompterSessionState;
import app.transport2.ContentSelection;
import com.dravelio.base.db.bean.Notification;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.device.notification.data.bean.NotificationItem;
import com.dravelio.glasses.device.notification.ui.NotificationActivity;
import com.dravelio.glasses.home.ai.memory.detail.MemoryDetailActivity;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.media.imageeditor.ImageEditActivity;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImagePreviewActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderTemplateActivity;
import com.dravelio.glasses.home.setting.HelpActivity;
import com.dravelio.glasses.users.guide.DeviceRecoveryActivity;
import com.dravelio.glasses.users.guide.GuideOperatingActivity;
import com.dravelio.glasses.users.welcome.PrivacyActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class BackPressedCallback extends OnBackPressedCallback {
    /**
     * Selects the branch of handleOnBackPressed; target must be an instance of the type that
     * branch casts to, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public BackPressedCallback(Object target, int kind, boolean isEnabled) {
        super(false);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Starts enabled, so once added to a dispatcher it receives back presses right away.
     */
    public BackPressedCallback(Object target, int kind) {
        super(true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        NavDestination destination;
        // Loop index for the notification branch's copy loop.
        int i = 0;
        final Object subject = this.target;
        switch (this.kind) {
            case 0:
                final MemoryDetailActivity memoryDetailActivity = (MemoryDetailActivity) subject;
                MemoryDetailFragment memoryDetailFragment = (MemoryDetailFragment) memoryDetailActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_memory_detail);
                if (memoryDetailFragment != null) {
                    memoryDetailFragment.setResultAndReturn();
                }
                // Disable this callback before handing it off
                this.setEnabled(false);
                // With this callback disabled, the dispatcher skips it and reaches the next
                // enabled callback or the activity's default back handling; left enabled, this
                // call would re-enter this method. The callback stays disabled afterwards.
                memoryDetailActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                InspirationSelectImagePreviewActivity inspirationSelectImagePreviewActivity = (InspirationSelectImagePreviewActivity) subject;
                MediaItem mediaItem = inspirationSelectImagePreviewActivity.mediaItem;
                if (mediaItem != null) {
                    // is_changed is true only when the item's stored selection differs from the
                    // view model's; e.g. item selected and view model false gives true, and the
                    // item is then updated to false.
                    final boolean equals = mediaItem.isSelected() != Boolean.TRUE
                            .equals(inspirationSelectImagePreviewActivity.viewModel.isSelected.mValue);
                    inspirationSelectImagePreviewActivity.mediaItem
                            .setSelected(Boolean.TRUE.equals(
                                    inspirationSelectImagePreviewActivity.viewModel.isSelected.mValue));
                    final Intent intent = new Intent();
                    intent.putExtra("is_changed", equals);
                    intent.putExtra("media_item", inspirationSelectImagePreviewActivity.mediaItem);
                    intent.putExtra("select_position", inspirationSelectImagePreviewActivity.selectPosition);
                    // No result is set when mediaItem is null.
                    inspirationSelectImagePreviewActivity.setResult(Activity.RESULT_OK, intent);
                }
                // Disabled only for the forwarded press and re-enabled right after, unlike most
                // branches, so the callback is active again if the activity stays up.
                setEnabled(false);
                inspirationSelectImagePreviewActivity.getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
                return;
            case 2:
                final PrivacyActivity privacyActivity = (PrivacyActivity) subject;
                if (privacyActivity.webController == null || !privacyActivity.webController.handleBack()) {
                    // Disable this callback before handing it off;
                    setEnabled(false);
                    // manually call onBackPressed() to trigger the system back press
                    privacyActivity.getOnBackPressedDispatcher().onBackPressed();
                }
                return;
            case 4:
                PrompterActivity prompterActivity = (PrompterActivity) subject;
                // When neither the view model session nor the shared PrompterSessionState is
                // active or paused, this path ends the session; otherwise the view model detaches
                // to the controller and exitPending marks the activity as leaving with a session
                // still live.
                if (!prompterActivity.viewModel.session.sessionActive.get()
                        && !prompterActivity.viewModel.session.paused.get()
                        && !PrompterSessionState.INSTANCE.isActive()) {
                    if (prompterActivity.elapsedSeconds > 0) {
                        if (prompterActivity.viewModel.session.sessionActive.get()
                                || prompterActivity.viewModel.session.paused.get()) {
                            prompterActivity.viewModel.persistSession();
                        } else {
                            PrompterActivity.finishSession();
                        }
                    } else PrompterActivity.finishSession();
                } else {
                    prompterActivity.viewModel.detachToController();
                    prompterActivity.exitPending = true;
                }
                // Controls are refreshed before the forwarded back press so they show the state
                // just set.
                prompterActivity.updateControls();
                setEnabled(false);
                prompterActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 5:
                PrompterEditActivity.confirmExit((PrompterEditActivity) subject);
                return;
            case 6:
                PrompterListActivity prompterListActivity = (PrompterListActivity) subject;
                ContentSelection contentSelection = prompterListActivity.viewModel.contentState;
                // The first press in selection mode only leaves it: the flag is cleared, selected
                // ids emptied, and list and adapter refreshed; the next press, with selection mode
                // off, is forwarded.
                if (((ObservableBoolean) contentSelection.selectionMode).mValue) {
                    ((ObservableBoolean) contentSelection.selectionMode).set(false);
                    ((HashSet) contentSelection.selectedIds).clear();
                    contentSelection.refresh();
                    prompterListActivity.adapter.setSelectionMode(false);
                } else {
                    setEnabled(false);
                    prompterListActivity.getOnBackPressedDispatcher().onBackPressed();
                }
                return;
            case 7:
                ImageEditActivity imageEditActivity = (ImageEditActivity) subject;
                imageEditActivity.onClickCancel();
                return;
            case 8:
                VideoBuilderSelectActivity videoBuilderSelectActivity = (VideoBuilderSelectActivity) subject;
                // Disposes the preprocess subscription only if it is still live, then nulls the
                // field so later code sees no task in flight; the activity finishes without going
                // through the dispatcher.
                if (videoBuilderSelectActivity.preprocessTask != null
                        && !videoBuilderSelectActivity.preprocessTask.isDisposed()) {
                    io.reactivex.rxjava3.internal.disposables.DisposableHelper.dispose(videoBuilderSelectActivity.preprocessTask);
                    videoBuilderSelectActivity.preprocessTask = null;
                }
                videoBuilderSelectActivity.processing = false;
                videoBuilderSelectActivity.setPreviewMode(false);
                videoBuilderSelectActivity.finish();
                return;
            case 9:
                VideoBuilderTemplateActivity videoBuilderTemplateActivity =
                        (VideoBuilderTemplateActivity) subject;
                videoBuilderTemplateActivity.showConfirmDialog();
                return;
            case 10:
                DeviceRecoveryActivity deviceRecoveryActivity = (DeviceRecoveryActivity) subject;
                // Only sets the store's finished flag; the press is consumed and the activity is
                // not finished here.
                deviceRecoveryActivity.deviceStore.finished = true;
                return;
            case 11:
                GuideOperatingActivity guideOperatingActivity = (GuideOperatingActivity) subject;
                // When the current navigation destination's label matches the guide title string,
                // the whole guide closes instead of popping one step; a null controller or
                // destination falls through to the forwarded press.
                if (guideOperatingActivity.finishRequested) guideOperatingActivity.finishGuide();
                else {
                    // acquire current destination
                    if (guideOperatingActivity.navController == null) destination = null;
                    else destination = guideOperatingActivity.navController.getCurrentDestination();
                    if (destination != null && guideOperatingActivity.getString(R.string.guide_operating_title)
                            .contentEquals(destination.getLabel()))
                        guideOperatingActivity.finishGuide();
                    else {
                        // Disable this callback before handing it off
                        setEnabled(false);
                        // manually call onBackPressed() to trigger the system back press
                        guideOperatingActivity.getOnBackPressedDispatcher().onBackPressed();
                        // Re-enabled so later presses on inner guide pages are intercepted again.
                        setEnabled(true);
                    }
                }
                return;
            case 12:
                DialogueFragment dialogueFragment = (DialogueFragment) subject;
                dialogueFragment.onBackPressed();
                return;
            case 13:
                NavigationMainActivity navigationMainActivity = (NavigationMainActivity) subject;
                // While navigation is active the press is consumed and ignored, and the callback
                // stays enabled.
                if (!navigationMainActivity.isNavigationActive()) {
                    // Disable this callback before handing it off
                    setEnabled(false);
                    // manually call onBackPressed() to trigger the system back press
                    navigationMainActivity.getOnBackPressedDispatcher().onBackPressed();
                }
                return;
            case 14:
                HelpActivity helpActivity = (HelpActivity) subject;
                // Steps back through the web view's history first; only when it has none is the
                // press forwarded.
                if (helpActivity.binding.webView.canGoBack()) {
                    helpActivity.binding.webView.goBack();
                } else {
                    // Disable this callback before handing it off
                    setEnabled(false);
                    // manually call onBackPressed() to trigger the system back press
                    helpActivity.getOnBackPressedDispatcher().onBackPressed();
                }
                return;
            case 15:
                BaseActivity baseActivity = (BaseActivity) subject;
                baseActivity.onBackRequested();
                return;
            case 16:
                NotificationActivity notificationActivity = (NotificationActivity) subject;
                List<NotificationItem> notificationList = notificationActivity.adapter.getItems();
                // Logs "null" or the item count, e.g. "saveNotificationList: size = 3".
                AppLog.logMessage(new StringBuilder("saveNotificationList: size = ")
                        .append(notificationList == null ? "null" : (Object) Integer.valueOf(notificationList.size()))
                        .toString());
                // A null or empty list skips saving, but the activity still finishes.
                if (notificationList != null && !notificationList.isEmpty()) {
                    ArrayList<Notification> notifications = new ArrayList<>();
                    // types and enabledFlags run parallel to notifications, one byte per item;
                    // each enabled byte is 1 or 0.
                    byte[] types = new byte[notificationList.size()];
                    byte[] enabledFlags = new byte[notificationList.size()];
                    for (; i < notificationList.size(); i++) {
                        NotificationItem item = notificationList.get(i);
                        int enabled = Boolean.TRUE.equals(item.enable.mValue) ? 1 : 0;
                        // 128 stands in for a missing type
                        int type = 128;
                        Object typeValue = item.type.mValue;
                        notifications.add(new Notification(
                                typeValue != null ? ((Integer) typeValue).intValue() : 128, enabled != 0));
                        if (typeValue != null) {
                            type = (Integer) typeValue;
                        }
                        // The narrowing cast keeps the low 8 bits, so the 128 fallback is stored
                        // as -128, and any type above 127 also wraps.
                        types[i] = (byte) type;
                        enabledFlags[i] = (byte) enabled;
                    }
                    BackgroundTask saveTask = new BackgroundTask(notifications, 8);
                    // The save runs on the io scheduler through fromCallable; onSaved receives the
                    // result together with the byte arrays, and onError takes any failure.
                    Observable saveSource = Observable.fromCallable(saveTask).subscribeOn(Schedulers.io());
                    MediaActionHandler onSaved = new MediaActionHandler(16, types, enabledFlags);
                    DispatchingHandler onError = new DispatchingHandler(15);
                    Action onComplete = Functions.EMPTY_ACTION;
                    saveSource.subscribe(new LambdaObserver(onSaved, onError, onComplete, Functions.emptyConsumer()));
                }
                // Finishes at once without waiting for the asynchronous save, whose subscription
                // is not tied to the activity.
                notificationActivity.finish();
                return;
        }
    }
}
