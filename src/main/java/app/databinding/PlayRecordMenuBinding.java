/*
 * Drives a pop-up menu for a recording on the playback screen: it wires nine clickable views to
 * listeners built with this binding and a position number, and shows or hides four menu items from
 * boolean fields of a view model. onItemClicked switches on that position, reads the dialog holder
 * set as variable 7, acts on the playback activity through the holder's dialog adapter, and then
 * dismisses the menu. setVariable, onFieldChange and invalidateAll set dirty bits under a lock,
 * and executeBindings takes and clears them, registers the four observed fields and applies only
 * the visibilities whose bits are set.
 */
package app.databinding;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import app.aihistory.ClickHandler;
import app.util3.AlertDialogBuilder;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.dialog.DialogAction;
import app.dialog.AppDialog;
import app.dialog.AppDialogHolder;
import app.dialog.BooleanStateViewModel;
import app.util4.ImageBackupUtils;
import com.dravelio.glasses.R;
import input.DialogButtonListener;
import app.log.AppLog;
import app.observable.ObservableValue;
import app.recording.playback.RecordDeleteTask;
import app.recording.playback.FileLoadCallback;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.device.ToastUtils;
import app.listeners.PopupDialog;
import app.listeners.TextChangeListener;
import app.listeners.ViewClickHandler;

import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackController;
import com.dravelio.glasses.audio.recording.ui.activity.CoverImageLoader;
import com.dravelio.glasses.audio.recording.ui.activity.CoverPathLoader;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackStateHolder;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.audio.recording.ui.activity.ActivityHolder;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class PlayRecordMenuBinding extends SettingsGridBinding implements ItemClickCallback {
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x40 before
     * any binding runs. Bits 0x1 to 0x8 mark the four observed flags, 0x10 the view model, 0x20
     * the dialog holder and 0x40 a full rebind.
     */
    public long dirtyFlags = -1L;
    /**
     * Each listener is built in the constructor with a fixed position, which is the number
     * onItemClicked switches on; executeBindings attaches them to views on a full rebind.
     */
    public final PositionClickListener dismissListener;
    public final PositionClickListener copyTranscriptionListener;
    public final PositionClickListener retryListener;
    public final PositionClickListener renameListener;
    public final PositionClickListener closeListener;
    public final PositionClickListener deleteListener;
    public final PositionClickListener copySummaryListener;
    public final PositionClickListener transcribeListener;
    public final PositionClickListener shareListener;

    public PlayRecordMenuBinding(View root) {
        // Maps ten view slots from the root with no id table; slot 0 is the scroll view at the
        // root and slots 1 to 9 are the icon and the eight item layouts.
        this(root, ViewDataBinding.mapBindings(root, 10, null, null));
    }

    private PlayRecordMenuBinding(View root, Object[] bindings) {
        // Slot 1 becomes the icon, and slots 7, 6, 9, 8, 3, 5, 4 and 2 become the first to eighth
        // layouts, in that order.
        super(null, root, (ImageView) bindings[1], (LinearLayout) bindings[7], (LinearLayout) bindings[6], (LinearLayout) bindings[9], (LinearLayout) bindings[8], (LinearLayout) bindings[3], (LinearLayout) bindings[5], (LinearLayout) bindings[4], (LinearLayout) bindings[2]);
        // Clears the tag on each mapped view and on the root scroll view before the root is tagged
        // with this binding.
        this.iconView.setTag(null);
        this.firstLayout.setTag(null);
        this.secondLayout.setTag(null);
        this.thirdLayout.setTag(null);
        this.fourthLayout.setTag(null);
        this.fifthLayout.setTag(null);
        this.sixthLayout.setTag(null);
        this.seventhLayout.setTag(null);
        this.eighthLayout.setTag(null);
        ((NestedScrollView) bindings[0]).setTag(null);
        setRootTag(root);
        this.dismissListener = new PositionClickListener(this, 8);
        this.copyTranscriptionListener = new PositionClickListener(this, 6);
        this.retryListener = new PositionClickListener(this, 4);
        this.renameListener = new PositionClickListener(this, 2);
        this.closeListener = new PositionClickListener(this, 1);
        this.deleteListener = new PositionClickListener(this, 9);
        this.copySummaryListener = new PositionClickListener(this, 7);
        this.transcribeListener = new PositionClickListener(this, 5);
        this.shareListener = new PositionClickListener(this, 3);
        // Sets only bit 0x40; every visibility mask in executeBindings includes 0x40, so the first
        // pass wires all listeners and evaluates all four flags.
        invalidateAll();
    }

    /**
     * Every case first needs the dialog holder from variable 7; when it is null the click does
     * nothing and the menu stays open. When it is set, each case reads the holder's dialog adapter
     * as a PlaybackStateHolder, acts on it, and then dismisses the menu even if the adapter is
     * null. Case 1 dismisses without reading the adapter.
     */
    @Override
    public final void onItemClicked(int position) {
        // copiedText stays empty unless case 6 builds text; index is the loop counter for cases 6
        // and 7, and only one case runs per call, so it always starts at 0.
        String copiedText = "";
        int index = 0;
        switch (position) {
            case 1: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    holder.dialog.dismiss();
                }
                break;
            }
            case 2: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    AppDialog dialog = holder.dialog;
                    PlaybackStateHolder stateHolder = (PlaybackStateHolder) dialog.adapter;
                    if (stateHolder != null) {
                        PlaybackController activityHolder = stateHolder.owner;
                        // The rename dialog opens only when isNotPlayable returns false for the
                        // activity; either way, the menu is dismissed below.
                        if (!PlayRecordActivity.isNotPlayable(activityHolder.activity)) {
                            PlayRecordActivity activity = activityHolder.activity;
                            PopupDialog renameDialog = new PopupDialog(activity, 1);
                            TitleEditBinding renameBinding = TitleEditBinding.inflate(renameDialog.getLayoutInflater());
                            renameDialog.binding = renameBinding;
                            renameDialog.setContentView(renameBinding.mRoot);
                            // The back key and taps outside do not cancel the rename dialog.
                            renameDialog.setCancelable(false);
                            ViewClickHandler cancelListener = new ViewClickHandler(renameDialog, 2);
                            renameBinding.titleView.setOnClickListener(cancelListener);
                            ClickHandler confirmListener = new ClickHandler(2, renameDialog, activity);
                            renameBinding.subtitleView.setOnClickListener(confirmListener);
                            DialogButtonListener clearListener = new DialogButtonListener(renameDialog, 1);
                            renameBinding.icon.setOnClickListener(clearListener);
                            // The text watcher is added before the current file name is set, so it
                            // also sees the prefilled name.
                            TextChangeListener nameWatcher = new TextChangeListener(renameDialog, 1);
                            TextView nameInput = renameBinding.input;
                            nameInput.addTextChangedListener(nameWatcher);
                            nameInput.setText(activity.record.getFileName());
                            renameDialog.payload = new ActivityHolder(activity);
                            Window window = renameDialog.getWindow();
                            if (window != null) {
                                // A ColorDrawable of 0 is fully transparent, so the window itself
                                // draws no background.
                                window.setBackgroundDrawable(new ColorDrawable(0));
                                WindowManager.LayoutParams attributes = window.getAttributes();
                                // The dialog is 84% of the screen width, truncated to whole
                                // pixels; on a 1080-pixel display that is 907.2, giving 907.
                                attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.84);
                                window.setAttributes(attributes);
                            }
                            renameDialog.show();
                        }
                    }
                    dialog.dismiss();
                    return;
                }
                break;
            }
            case 3: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    AppDialog dialog = holder.dialog;
                    PlaybackStateHolder stateHolder = (PlaybackStateHolder) dialog.adapter;
                    if (stateHolder != null) {
                        PlaybackController activityHolder = stateHolder.owner;
                        PlayRecordActivity activity = activityHolder.activity;
                        // Sharing happens only when the activity has a record and isPlaying
                        // returns true; otherwise the menu is just dismissed.
                        if (activity.record != null && activity.isPlaying()) {
                            PlayRecordActivity shareActivity = activityHolder.activity;
                            String filePath = shareActivity.record.getFilePath();
                            Intent intent = new Intent("android.intent.action.SEND");
                            boolean empty = TextUtils.isEmpty(filePath);
                            String mimeType = "audio/*";
                            if (!empty) {
                                String lowerPath = filePath.toLowerCase(Locale.US);
                                if (lowerPath.endsWith(".wav")) {
                                    mimeType = "audio/wav";
                                } else if (lowerPath.endsWith(".mp3")) {
                                    mimeType = "audio/mpeg";
                                }
                            }
                            intent.setType(mimeType);
                            File file = new File(filePath);
                            // Only an existing regular file is shared; a missing path or a
                            // directory shows the load-failed toast instead.
                            if (file.exists() && file.isFile()) {
                                // FileProvider turns the file into a content URI under this
                                // authority; it throws IllegalArgumentException if the file lies
                                // outside the paths the provider is set up for.
                                Uri uri = FileProvider.getUriForFile(shareActivity, "com.dravelio.glasses.fileprovider", file);
                                // It lets the
                                // receiving app read the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra("android.intent.extra.STREAM", uri);
                                // The chooser lets the user pick the receiving app, under the
                                // share_to title.
                                shareActivity.startActivity(Intent.createChooser(intent, shareActivity.getString(R.string.share_to)));
                            } else {
                                ToastUtils.show(shareActivity, R.string.record_load_failed);
                            }
                        }
                    }
                    dialog.dismiss();
                    return;
                }
                break;
            }
            case 4: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    AppDialog dialog = holder.dialog;
                    PlaybackStateHolder stateHolder = (PlaybackStateHolder) dialog.adapter;
                    if (stateHolder != null) {
                        // The loader runs on an io thread, and its result is delivered on the main
                        // thread to a FileLoadCallback created with 0. Case 5 follows the same
                        // flow with CoverPathLoader and 1.
                        CoverImageLoader loader = new CoverImageLoader(stateHolder);
                        Observable.create(loader).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FileLoadCallback(stateHolder, 0));
                    }
                    dialog.dismiss();
                    return;
                }
                break;
            }
            case 5: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    AppDialog dialog = holder.dialog;
                    PlaybackStateHolder stateHolder = (PlaybackStateHolder) dialog.adapter;
                    if (stateHolder != null) {
                        CoverPathLoader loader = new CoverPathLoader(stateHolder);
                        Observable.create(loader).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FileLoadCallback(stateHolder, 1));
                    }
                    dialog.dismiss();
                    return;
                }
                break;
            }
            case 6: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    AppDialog dialog = holder.dialog;
                    PlaybackStateHolder stateHolder = (PlaybackStateHolder) dialog.adapter;
                    if (stateHolder != null) {
                        PlaybackController activityHolder = stateHolder.owner;
                        // Builds the text from the activity's item list; an empty list leaves
                        // copiedText empty, which leads to the nothing-to-copy toast.
                        List items = activityHolder.activity.waveformDataProvider.getItems();
                        if (!items.isEmpty()) {
                            StringBuilder builder = new StringBuilder();
                            for (; index < items.size(); index++) {
                                RecordingTranscriptionItem item = (RecordingTranscriptionItem) items.get(index);
                                String text = (String) item.text.mValue;
                                String translation = (String) item.translationText.mValue;
                                // Items with neither text nor translation are skipped. Each kept
                                // item gives the speaker_prefix string, the speaker and a
                                // fullwidth colon followed by the text, then the translation on
                                // its own line if present, then a blank line. For one item with
                                // speaker 2, text hi and no translation, that is prefix, 2, colon,
                                // hi and two newlines.
                                if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(translation)) {
                                    builder.append(ImageBackupUtils.appContext.getApplicationContext().getString(R.string.speaker_prefix));
                                    builder.append(item.speaker.mValue);
                                    builder.append("\uff1a");
                                    if (!TextUtils.isEmpty(text)) {
                                        builder.append(text);
                                    }
                                    builder.append("\n");
                                    if (!TextUtils.isEmpty(translation)) {
                                        builder.append(translation);
                                        builder.append("\n");
                                    }
                                    builder.append("\n");
                                }
                            }
                            // trim drops the blank lines after the last item, so the copied text
                            // ends with that item's content.
                            copiedText = builder.toString().trim();
                        }
                        AppLog.logMessage("onCopyTranscriptionClick, text = " + copiedText);
                        boolean empty = TextUtils.isEmpty(copiedText);
                        Context context = activityHolder.activity;
                        // An empty result shows a toast and leaves the clipboard unchanged;
                        // otherwise the text becomes a plain-text clip and a copied toast is
                        // shown.
                        if (empty) {
                            ToastUtils.show(context, R.string.nothing_to_copy);
                        } else {
                            ((ClipboardManager) context.getSystemService("clipboard"))
                                    .setPrimaryClip(ClipData.newPlainText("\u590d\u5236\u5185\u5bb9", copiedText));
                            ToastUtils.show(context, R.string.copied);
                        }
                    }
                    dialog.dismiss();
                    return;
                }
                break;
            }
            case 7: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    AppDialog dialog = holder.dialog;
                    PlaybackStateHolder stateHolder = (PlaybackStateHolder) dialog.adapter;
                    if (stateHolder != null) {
                        PlaybackController activityHolder = stateHolder.owner;
                        // The summary comes from the view model's transcriptText field, and a null
                        // or empty value shows the nothing-to-copy toast.
                        String summary = (String) activityHolder.activity.viewModel.transcriptText.mValue;
                        AppLog.logMessage("onCopySummaryClick, origin text = " + summary);
                        boolean empty = TextUtils.isEmpty(summary);
                        Context context = activityHolder.activity;
                        if (empty) {
                            ToastUtils.show(context, R.string.nothing_to_copy);
                        } else {
                            if (summary != null && !summary.isEmpty()) {
                                // strip markdown markup line by line
                                String[] lines = summary.split("\\r?\\n", -1);
                                // The split above uses limit -1, so trailing empty lines are kept.
                                // The newline test below joins lines without adding one after the
                                // last, so the line count matches the input.
                                StringBuilder builder = new StringBuilder();
                                for (; index < lines.length; index++) {
                                    String line = lines[index];
                                    // A line of three or more asterisks, underscores or whitespace
                                    // characters, such as *** or a line of three spaces, becomes
                                    // empty. Other lines lose heading hashes, bullet and
                                    // numbered-list markers, a quote marker and fence lines, then
                                    // emphasis, strike and code marks, and then images and links
                                    // keep only their text. The image pattern must run before the
                                    // link pattern, or ![a](u) would become !a. Example: ##
                                    // **Plan** see [docs](x) becomes Plan see docs.
                                    builder.append(line.matches("^[\\*_\\s]{3,}$") ? ""
                                            : line.replaceAll("^#{1,6}\\s*", "").replaceAll("^\\s*[\\*\\+]\\s+", "")
                                            .replaceAll("^\\s*\\d+\\.\\s+", "").replaceAll("^>\\s*", "")
                                            .replaceAll("^```\\s*$", "").replaceAll("^~~~\\s*$", "")
                                            .replaceAll("\\*\\*(.*?)\\*\\*", "$1").replaceAll("__(.*?)__", "$1")
                                            .replaceAll("\\*(.*?)\\*", "$1").replaceAll("_(.*?)_", "$1")
                                            .replaceAll("~~(.*?)~~", "$1").replaceAll("`([^`]*)`", "$1")
                                            .replaceAll("!\\[([^\\]]*)\\]\\([^)]+\\)", "$1")
                                            .replaceAll("\\[([^\\]]+)\\]\\([^)]+\\)", "$1"));
                                    if (index < lines.length - 1) {
                                        builder.append("\n");
                                    }
                                }
                                summary = builder.toString();
                            }
                            ((ClipboardManager) context.getSystemService("clipboard"))
                                    .setPrimaryClip(ClipData.newPlainText("\u590d\u5236\u5185\u5bb9", summary));
                            ToastUtils.show(context, R.string.copied);
                        }
                    }
                    dialog.dismiss();
                    return;
                }
                break;
            }
            case 8: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    AppDialog dialog = holder.dialog;
                    // Case 8 dismisses the menu and does nothing else.
                    Object adapter = dialog.adapter;
                    dialog.dismiss();
                    return;
                }
                break;
            }
            case 9: {
                AppDialogHolder holder = this.dialogHolder;
                if (holder != null) {
                    AppDialog dialog = holder.dialog;
                    PlaybackStateHolder stateHolder = (PlaybackStateHolder) dialog.adapter;
                    if (stateHolder != null) {
                        PlaybackController activityHolder = stateHolder.owner;
                        Context context = activityHolder.activity;
                        // Deletion waits for a confirmation dialog that can be cancelled: cancel
                        // gets DialogAction(1), and OK runs RecordDeleteTask for the controller.
                        // The menu is dismissed right after the confirmation is shown.
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.message = context.getString(R.string.delete_confirm_message);
                        builder.cancelable = true;
                        builder.setNegativeButton(R.string.dialog_cancel, new DialogAction(1));
                        builder.setPositiveButton(R.string.action_ok, new RecordDeleteTask(activityHolder));
                        builder.show();
                    }
                    dialog.dismiss();
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Takes and clears the dirty bits under the lock, so a change that arrives while views are
     * being updated sets its bit again and triggers another pass. Each of the four flags is read
     * only when its own bit, the view-model bit 0x10 or the full-rebind bit 0x40 is set.
     */
    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        BooleanStateViewModel model = this.stateViewModel;
        // These defaults exist only so every variable is assigned; each visibility is applied only
        // under the same mask that computed it.
        int itemOneVisibility = View.VISIBLE;
        int itemSevenVisibility;
        int itemTwoVisibility;
        int itemSixVisibility;
        // each flag shows its menu item when true and hides it otherwise
        if ((0x5fL & dirty) != 0L) {
            // The outer test on 0x5f covers the four flag bits, 0x10 and 0x40 but not 0x20, so
            // setting only the dialog holder changes no view. firstFlag decides seventhLayout
            // through mask 0x51, which is its bit 0x1 plus 0x10 and 0x40.
            long firstDirty = dirty & 0x51L;
            if (firstDirty != 0L) {
                ObservableField firstFlag;
                if (model != null) {
                    firstFlag = model.firstFlag;
                } else {
                    firstFlag = null;
                }
                // Registers the field under slot 0, which onFieldChange maps back to bit 0x1.
                updateRegistration(0, firstFlag);
                // safeUnbox turns a null Boolean into false, so a missing model or unset flag
                // gives GONE.
                boolean visible = ViewDataBinding.safeUnbox(firstFlag != null ? (Boolean) firstFlag.mValue : null);
                if (firstDirty != 0L) {
                    dirty |= visible ? 1024L : 512L;
                }
                if (!visible) {
                    itemSevenVisibility = View.GONE;
                } else {
                    itemSevenVisibility = View.VISIBLE;
                }
            } else {
                itemSevenVisibility = View.VISIBLE;
            }
            // fourthFlag, on slot 1 and bit 0x2, decides firstLayout, which carries the
            // copy-summary listener.
            long fourthDirty = dirty & 0x52L;
            int fourthVisibility;
            if (fourthDirty != 0L) {
                ObservableField fourthFlag;
                if (model != null) {
                    fourthFlag = model.fourthFlag;
                } else {
                    fourthFlag = null;
                }
                updateRegistration(1, fourthFlag);
                boolean visible = ViewDataBinding.safeUnbox(fourthFlag != null ? (Boolean) fourthFlag.mValue : null);
                if (fourthDirty != 0L) {
                    dirty |= visible ? 4096L : 2048L;
                }
                if (!visible) {
                    fourthVisibility = View.GONE;
                } else {
                    fourthVisibility = View.VISIBLE;
                }
            } else {
                fourthVisibility = View.VISIBLE;
            }
            // thirdFlag, on slot 2 and bit 0x4, decides secondLayout, which carries the
            // copy-transcription listener.
            long thirdDirty = dirty & 0x54L;
            if (thirdDirty != 0L) {
                ObservableField thirdFlag;
                if (model != null) {
                    thirdFlag = model.thirdFlag;
                } else {
                    thirdFlag = null;
                }
                updateRegistration(2, thirdFlag);
                boolean visible = ViewDataBinding.safeUnbox(thirdFlag != null ? (Boolean) thirdFlag.mValue : null);
                if (thirdDirty != 0L) {
                    dirty |= visible ? 256L : 128L;
                }
                if (!visible) {
                    itemTwoVisibility = View.GONE;
                } else {
                    itemTwoVisibility = View.VISIBLE;
                }
            } else {
                itemTwoVisibility = View.VISIBLE;
            }
            // secondFlag, on slot 3 and bit 0x8, decides sixthLayout, which carries the listener
            // for position 5.
            long secondDirty = dirty & 0x58L;
            int secondVisibility = View.VISIBLE;
            if (secondDirty != 0L) {
                ObservableField secondFlag;
                if (model != null) {
                    secondFlag = model.secondFlag;
                } else {
                    secondFlag = null;
                }
                updateRegistration(3, secondFlag);
                boolean visible = ViewDataBinding.safeUnbox(secondFlag != null ? (Boolean) secondFlag.mValue : null);
                if (secondDirty != 0L) {
                    dirty |= visible ? 16384L : 8192L;
                }
                if (!visible) {
                    secondVisibility = View.GONE;
                }
            }
            itemSixVisibility = secondVisibility;
            // fourthFlag's result goes to itemOneVisibility because it is applied to firstLayout
            // below.
            itemOneVisibility = fourthVisibility;
        } else {
            itemSixVisibility = View.VISIBLE;
            itemSevenVisibility = View.VISIBLE;
            itemTwoVisibility = View.VISIBLE;
        }
        // Listeners are attached only on a full rebind (0x40); they are final fields, so later
        // passes skip this.
        if ((0x40L & dirty) != 0L) {
            this.iconView.setOnClickListener(this.closeListener);
            this.firstLayout.setOnClickListener(this.copySummaryListener);
            this.secondLayout.setOnClickListener(this.copyTranscriptionListener);
            this.thirdLayout.setOnClickListener(this.deleteListener);
            this.fourthLayout.setOnClickListener(this.dismissListener);
            this.fifthLayout.setOnClickListener(this.shareListener);
            this.sixthLayout.setOnClickListener(this.transcribeListener);
            this.seventhLayout.setOnClickListener(this.retryListener);
            this.eighthLayout.setOnClickListener(this.renameListener);
        }
        // Each layout's visibility is set only when a bit from its own mask is dirty. With no
        // model, all four flags unbox to false, so all four layouts are GONE.
        if ((dirty & 0x52L) != 0L) {
            this.firstLayout.setVisibility(itemOneVisibility);
        }
        if ((dirty & 0x54L) != 0L) {
            this.secondLayout.setVisibility(itemTwoVisibility);
        }
        if ((dirty & 0x58L) != 0L) {
            this.sixthLayout.setVisibility(itemSixVisibility);
        }
        if ((dirty & 0x51L) != 0L) {
            this.seventhLayout.setVisibility(itemSevenVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // True while any bit is set, including 0x20 from a new dialog holder, even though that bit
        // changes no view.
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces all bits with 0x40 instead of adding to them; this still re-evaluates
            // everything because each mask in executeBindings includes 0x40.
            this.dirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // localFieldId is the registration slot from executeBindings: 0 is firstFlag, 1
        // fourthFlag, 2 thirdFlag and 3 secondFlag. Only fieldId 0 marks the slot's bit and
        // returns true; other field ids and slots return false and leave the bits alone.
        switch (localFieldId) {
            case 0: {
                ObservableValue changed = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1L;
                        return true;
                    }
                }
                break;
            }
            case 1: {
                ObservableValue changed = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                        return true;
                    }
                }
                break;
            }
            case 2: {
                ObservableValue changed = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 4L;
                        return true;
                    }
                }
                break;
            }
            case 3: {
                ObservableValue changed = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 8L;
                        return true;
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable 36 is the state view model; its bit 0x10 makes the next pass re-read all four
        // flags.
        if (36 == variableId) {
            this.stateViewModel = (BooleanStateViewModel) variable;
            synchronized (this) {
                this.dirtyFlags |= 0x10L;
            }
            this.notifyPropertyChanged(36);
            this.requestRebind();
            return true;
        }
        // Variable 7 is the dialog holder read by onItemClicked; no mask tests its bit 0x20, so it
        // only schedules a rebind.
        if (7 == variableId) {
            this.dialogHolder = (AppDialogHolder) variable;
            synchronized (this) {
                this.dirtyFlags |= 0x20L;
            }
            this.notifyPropertyChanged(7);
            this.requestRebind();
            return true;
        }
        // Any other variable id is rejected with false.
        return false;
    }
}
