/*
 * Binds the record playback screen: it copies observable fields of a
 * PlayRecordActivity.PlaybackViewModel onto text, visibility, drawable and listener properties of
 * the layout's views, and sends view clicks back to a PlaybackController. Changes reach the views
 * in two steps. First, setVariable or onFieldChange sets a bit in mDirtyFlags. Then
 * executeBindings takes and clears those bits, reads only the fields whose bits are set, and
 * updates only the views that depend on them. Each click callback carries a fixed id that selects
 * a branch in onItemClick or onItemClicked, and every branch does nothing while playerCallback is
 * null. The dirty words are the state shared across threads, and both are read and written only
 * under synchronized(this).
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.hjq.bar.TitleBar;
import com.dravelio.base.widget.DropChooseLayout;
import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackController;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackControllerHolder;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackStateHolder;
import com.dravelio.glasses.audio.recording.ui.widget.AudioWaveformView;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.recording.ui.TranscriptionAdapter;
import remote.BindingAdapters;
import app.binding3.ViewDataBinding;
import app.binding3.ObservableField;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.click.ItemClickHandler;
import app.util4.ImageBackupUtils;
import app.util4.ImageCropUtil;
import app.audio.convert.SceneObserver;
import app.audio.convert.TranscriptionRequester;
import app.dialog.AppDialog;
import app.dialog.BooleanStateViewModel;
import app.dialog.ChoiceDialog;
import app.dialog.TextStateViewModel;
import app.format.LogFormatter;
import app.avi.util.CommonHelpers;
import language.LanguageCodes;
import listeners.ActionClickListener;
import app.log.AppLog;
import app.media.util.MediaUtils;
import app.recording.playback.MorePopupWindow;
import app.recording.playback.PlayRecordCallbacks;
import app.background.MediaBatchProcessor;
import app.ui.decoration.PlaybackSpeedListener;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.task.CallbackRunnable;
import app.tasks.ActionEvent;
import io.reactivex.rxjava3.core.Observable;
import app.tasks.TaskRunnable;
import app.device.ToastUtils;
import app.listeners.ViewTouchListener;
import listener.PlayRecordListener;
import player.PlaybackCallback;

import java.util.Locale;

/**
 * Implements both click interfaces so that the numbered callbacks built in the constructor can
 * call back into this object. The CallbackRunnable ids 1 and 2 are handled by onItemClick, and the
 * PositionClickListener ids 3 to 13 by onItemClicked.
 */
public class PlayRecordBinding2 extends PlayRecordBinding implements ItemClickCallback, ItemClickHandler {
    /**
     * Maps view resource ids to binding slots 32 to 41, for views that mapBindings locates by id.
     * The static block fills it once, before any instance is constructed.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Each bit marks a pending rebind. Bits 0 to 15 stand for the observed field ids handled in
     * onFieldChange, bits 16 to 18 for the three variables in setVariable, and bit 19 for a full
     * rebind after invalidateAll. During executeBindings the local copy also gains higher bits
     * that it derives from values it has read. The initial -1 never takes effect, because the
     * constructor ends with invalidateAll, which overwrites it.
     */
    public long mDirtyFlags = -1L;
    /**
     * A second dirty word that executeBindings copies and clears together with mDirtyFlags.
     * hasPendingBindings reports pending work when either word is non-zero, and invalidateAll sets
     * this one to zero.
     */
    public long mDirtyFlags_1 = -1L;
    /**
     * These two buttons act as tabs. A click on mboundView14 runs onItemClicked case 8, which
     * selects currentIndex 1, and a click on mboundView15 runs case 9, which selects 2.
     * executeBindings gives the selected tab the selected background and text colour.
     */
    public final Button mboundView14;
    public final Button mboundView15;
    public final LinearLayout mboundView16;
    public final LinearLayout mboundView17;
    public final LinearLayout mboundView20;
    public final LinearLayout mboundView24;
    public final LinearLayout mboundView25;
    /**
     * Shows the transcript text, which executeBindings passes through
     * CommonHelpers.setMarkdownText.
     */
    public final TextView mboundView26;
    public final LinearLayout mboundView27;
    public final LinearLayout mboundView28;
    public final TextView mboundView3;
    /**
     * Hint that executeBindings hides whenever isPlayingState is false.
     */
    public final TextView mboundView30;
    /**
     * Opens the language dialog of onItemClicked case 13. It is hidden whenever selectedIndex is
     * non-zero, and it is greyed and unclickable while the record is playing or loading.
     */
    public final TextView mboundView31;
    /**
     * Visible only while isSeeking is true. waveformView takes the opposite visibility.
     */
    public final RelativeLayout mboundView5;
    public final TextView mboundView6;
    /**
     * Runs onItemClicked case 3, which seeks 15 seconds back. mboundView9 runs case 5, which seeks
     * 15 seconds forward.
     */
    public final ImageView mboundView7;
    public final ImageView mboundView9;
    /**
     * Each callback holds this binding and one fixed id, and a click calls back with that id. All
     * of them are built once in the constructor and attached to views in executeBindings the first
     * time bit 19 is set. Because they look up playerCallback only when clicked, a new controller
     * needs no new listeners.
     */
    public final PositionClickListener mCallback9;
    public final CallbackRunnable mCallback1;
    public final PositionClickListener mCallback13;
    public final PositionClickListener mCallback10;
    public final CallbackRunnable mCallback2;
    public final PositionClickListener mCallback7;
    public final PositionClickListener mCallback11;
    public final PositionClickListener mCallback8;
    public final PositionClickListener mCallback12;
    public final PositionClickListener mCallback5;
    public final PositionClickListener mCallback6;
    public final PositionClickListener mCallback3;
    public final PositionClickListener mCallback4;

    static {
        // Of these ten slots, only slot 41 reaches a field: the private constructor passes it to
        // the base class as the divider view. mapBindings fills slots 32 to 40, but no field here
        // keeps them.
        sViewsWithIds.put(R.id.play_record_view32, 32);
        sViewsWithIds.put(R.id.play_record_view33, 33);
        sViewsWithIds.put(R.id.play_record_view34, 34);
        sViewsWithIds.put(R.id.play_record_view35, 35);
        sViewsWithIds.put(R.id.play_record_view36, 36);
        sViewsWithIds.put(R.id.play_record_view37, 37);
        sViewsWithIds.put(R.id.play_record_view38, 38);
        sViewsWithIds.put(R.id.play_record_view39, 39);
        sViewsWithIds.put(R.id.play_record_view40, 40);
        sViewsWithIds.put(R.id.play_record_divider, 41);
    }

    /**
     * Asks mapBindings for 42 slots, which is the highest slot index, 41, plus one. That covers
     * the tagged views in slots 0 to 31 and the id-mapped views in slots 32 to 41.
     */
    public PlayRecordBinding2(View view) {
        this(view, ViewDataBinding.mapBindings(view, 42, null, sViewsWithIds));
    }

    /**
     * Each bindings slot must hold a view of the type it is cast to, or construction fails with a
     * ClassCastException. Slot 0 is the root FrameLayout.
     */
    private PlayRecordBinding2(View view, Object[] bindings) {
        // The base constructor receives the views that have named fields there, in the order of
        // its parameters. Slots 14 to 17, 20, 24 to 28, 3, 5 to 7, 9, 30 and 31 stay in this class
        // as mboundView fields.
        super(null, view, (Button) bindings[29], (Button) bindings[21], (Button) bindings[23], (LinearLayout) bindings[22],
                (LinearLayout) bindings[18], (ImageView) bindings[11], (ImageView) bindings[8], (DropChooseLayout) bindings[10],
                (RecyclerView) bindings[19], (View) bindings[41], (LinearLayout) bindings[13], (TitleBar) bindings[1],
                (TextView) bindings[12], (TextView) bindings[2], (AudioWaveformView) bindings[4]);
        // Clears the tag on every bound view, the root FrameLayout in slot 0 included, before
        // setRootTag tags the root view.
        startSummaryButton.setTag(null);
        transcribeButton.setTag(null);
        summaryButton.setTag(null);
        summaryStatusLayout.setTag(null);
        transcriptStatusLayout.setTag(null);
        playImage.setTag(null);
        controlPlayImage.setTag(null);
        speedChooseLayout.setTag(null);
        ((FrameLayout) bindings[0]).setTag(null);
        this.mboundView14 = (Button) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (Button) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (LinearLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (LinearLayout) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView20 = (LinearLayout) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView24 = (LinearLayout) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (LinearLayout) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (TextView) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (LinearLayout) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (LinearLayout) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView30 = (TextView) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView31 = (TextView) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView5 = (RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (ImageView) bindings[9];
        this.mboundView9.setTag(null);
        recordList.setTag(null);
        tabLayout.setTag(null);
        titleBar.setTag(null);
        summaryTextView.setTag(null);
        titleTextView.setTag(null);
        waveformView.setTag(null);
        setRootTag(view);
        // The ids given here are the values that onItemClick and onItemClicked switch on. Changing
        // an id moves the click to another branch.
        this.mCallback9 = new PositionClickListener(this, 9);
        this.mCallback1 = new CallbackRunnable(this, 1);
        this.mCallback13 = new PositionClickListener(this, 13);
        this.mCallback10 = new PositionClickListener(this, 10);
        this.mCallback2 = new CallbackRunnable(this, 2);
        this.mCallback7 = new PositionClickListener(this, 7);
        this.mCallback11 = new PositionClickListener(this, 11);
        this.mCallback8 = new PositionClickListener(this, 8);
        this.mCallback12 = new PositionClickListener(this, 12);
        this.mCallback5 = new PositionClickListener(this, 5);
        this.mCallback6 = new PositionClickListener(this, 6);
        this.mCallback3 = new PositionClickListener(this, 3);
        this.mCallback4 = new PositionClickListener(this, 4);
        // Comes last, so the first executeBindings pass sees bit 19 with every field already
        // assigned. It then applies every binding and attaches every click listener.
        invalidateAll();
    }

    @Override
    public final void onItemClick(int i) {
        if (i == 1) {
            PlaybackController controller = this.playerCallback;
            if (controller != null) {
                controller.activity.finish();
            }
        } else if (i == 2) {
            PlaybackController playbackControlHandler = this.playerCallback;
            if (playbackControlHandler != null) {
                PlayRecordActivity activity = playbackControlHandler.activity;
                if (PlayRecordActivity.isNotPlayable(activity)) {
                    ToastUtils.showToast(activity, R.string.record_not_playable);
                    return;
                }
                // The holder wraps the controller, which gives the dialog's adapter access to the
                // same player as this screen.
                PlaybackStateHolder confirmListener = new PlaybackStateHolder(playbackControlHandler);
                AppDialog appDialog = new AppDialog(activity, 0);
                // The menu's items read the player through the dialog's adapter.
                appDialog.adapter = confirmListener;
                // viewModel must be a BooleanStateViewModel, or this cast throws. The four flags
                // are set to TRUE before show, so the dialog appears with all of them on.
                BooleanStateViewModel dialogState = (BooleanStateViewModel) appDialog.viewModel;
                Boolean checked = Boolean.TRUE;
                dialogState.firstFlag.set(checked);
                dialogState.secondFlag.set(checked);
                dialogState.thirdFlag.set(checked);
                dialogState.fourthFlag.set(checked);
                appDialog.setCancelable(true);
                appDialog.setCanceledOnTouchOutside(true);
                appDialog.show();
            }
        }
    }

    @Override
    public final void onItemClicked(int i) {
        int translateIndex = 0;
        switch (i) {
            case 3: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)) {
                        break;
                    }
                    MediaBatchProcessor audioController = playRecordActivity.audioController;
                    // owner holds the activity's MediaPlayer. While it is null there is nothing to
                    // seek, so the click is ignored.
                    MediaPlayer mediaPlayer = (MediaPlayer) audioController.owner;
                    if (mediaPlayer != null) {
                        // Seeks back 15000 ms and clamps at 0. From position 9000 the result is
                        // max(-6000, 0) = 0, and from 40000 it is 25000.
                        audioController.seekPlayer(Math.max(mediaPlayer.getCurrentPosition() - 15000, 0));
                    }
                }
                break;
            }
            case 4: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    // Cases 4 and 7 both toggle playback, one from controlPlayImage and one from
                    // playImage. executeBindings picks both icons with the same precedence, so the
                    // two icons stay in step.
                    playbackControlHandler.togglePlayback();
                    return;
                }
                break;
            }
            case 5: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)) {
                        break;
                    }
                    MediaBatchProcessor audioController = playRecordActivity.audioController;
                    MediaPlayer mediaPlayer = (MediaPlayer) audioController.owner;
                    if (mediaPlayer != null) {
                        // Seeks forward 15000 ms and clamps at the duration. At position 50000 in
                        // a 60000 ms record the result is min(65000, 60000) = 60000.
                        audioController.seekPlayer(Math.min(mediaPlayer.getCurrentPosition() + 15000,
                                ((MediaPlayer) audioController.owner).getDuration()));
                        return;
                    }
                }
                break;
            }
            case 6: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)) {
                        break;
                    }
                    // playIconRes is the field that executeBindings passes to
                    // speedChooseLayout.setIcon. Setting it here, while this view model is the one
                    // bound, changes the chooser's icon as the popup opens.
                    playRecordActivity.viewModel.playIconRes.set(R.drawable.ic_record_play);
                    MorePopupWindow morePopupWindow = new MorePopupWindow(playbackControlHandler);
                    morePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    morePopupWindow.setFocusable(true);
                    morePopupWindow.setOutsideTouchable(true);
                    // The anchor must be a DropChooseLayout inside a LinearLayout, since its
                    // layout params are later cast to LinearLayout.LayoutParams to size the
                    // popup's width.
                    View anchorView = (DropChooseLayout) playRecordActivity.loaderManager.getRoot().findViewById(R.id.anchorView);
                    int heightPixels = playRecordActivity.getResources().getDisplayMetrics().heightPixels;
                    LayoutInflater inflater = LayoutInflater.from(playRecordActivity);
                    View contentView = inflater.inflate(R.layout.play_speed_popup, null);
                    morePopupWindow.setContentView(contentView);
                    // Inflates one throwaway speed item only to read the height declared in its
                    // layout params. The value is used later to estimate the list's height before
                    // the popup is measured.
                    int itemHeight = ((LinearLayout.LayoutParams) ((TextView) inflater.inflate(R.layout.play_speed_item, null)
                            .findViewById(R.id.play_record_title_view)).getLayoutParams()).height;
                    ListView listView = (ListView) contentView.findViewById(R.id.listView);
                    listView.setAdapter(new ArrayAdapter(playRecordActivity, R.layout.play_speed_item, R.id.play_record_title_view, playRecordActivity.speedLabels));
                    listView.setOnItemClickListener(new PlaybackSpeedListener(morePopupWindow));
                    // The popup's state must be an int array with room for at least two entries.
                    // getLocationOnScreen writes the anchor's x into it at index 0 and its y at
                    // index 1.
                    int[] location = (int[]) morePopupWindow.state;
                    anchorView.getLocationOnScreen(location);
                    morePopupWindow.setWidth(((LinearLayout.LayoutParams) anchorView.getLayoutParams()).width);
                    int labelCount = playRecordActivity.speedLabels.size();
                    int maxVisibleItems = 8;
                    // With fewer than 8 labels the popup uses -2, which is WRAP_CONTENT, and grows
                    // with the list. With 8 or more it uses the fixed more_popup_height dimension,
                    // so 5 labels wrap and 12 labels get the fixed height.
                    if (labelCount < 8) {
                        morePopupWindow.setHeight(-2);
                    } else {
                        morePopupWindow.setHeight(anchorView.getContext().getResources().getDimensionPixelOffset(R.dimen.more_popup_height));
                    }
                    morePopupWindow.setFocusable(true);
                    morePopupWindow.setOutsideTouchable(true);
                    morePopupWindow.update();
                    morePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    if (!morePopupWindow.isShowing()) {
                        int visibleCount = playRecordActivity.speedLabels.size();
                        // The height estimate counts at most 8 rows. On a screen 2000 px high the
                        // limit is 1800. With 100 px items and 5 labels the list is 500 px. An
                        // anchor at y 1200 gives 1700, which is under the limit, so the popup
                        // drops down. An anchor at y 1400 gives 1900, so the popup is placed above
                        // at 1400 - 500 - 10 = 890.
                        int listHeight = itemHeight * (visibleCount <= 8 ? visibleCount : maxVisibleItems);
                        int anchorY = location[1];
                        // Drop down below the anchor when the list fits, otherwise show it above
                        if (anchorY + listHeight < heightPixels * 9 / 10) {
                            morePopupWindow.showAsDropDown(anchorView, 0, 10);
                        } else {
                            // Gravity 0 is Gravity.NO_GRAVITY. The popup is placed at the anchor's
                            // screen x, and its estimated height plus a 10 px gap above the
                            // anchor's top.
                            morePopupWindow.showAtLocation(anchorView, 0, location[0], anchorY - listHeight - 10);
                        }
                    } else {
                        morePopupWindow.dismiss();
                    }
                    morePopupWindow.anchor = new PlaybackControllerHolder(playbackControlHandler);
                    morePopupWindow.setTouchInterceptor(new ViewTouchListener(morePopupWindow, 10));
                    return;
                }
                break;
            }
            case 7: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    playbackControlHandler.togglePlayback();
                    return;
                }
                break;
            }
            case 8: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    // The tab is changed only when it differs from the current one, so a click on
                    // the tab already shown does nothing. After the switch, selectedIndex takes
                    // the transcription state, and executeBindings shows that state's views.
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)
                            || ((Integer) playRecordActivity.viewModel.currentIndex.mValue).intValue() == 1) {
                        break;
                    }
                    playRecordActivity.viewModel.currentIndex.set(1);
                    playRecordActivity.viewModel.selectedIndex.set(playRecordActivity.transcriptionState);
                    return;
                }
                break;
            }
            case 9: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    // Same guard as case 8, for tab 2. Before selectedIndex shows the summary
                    // state, that state may be replaced, depending on the transcription outcome.
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)
                            || ((Integer) playRecordActivity.viewModel.currentIndex.mValue).intValue() == 2) {
                        break;
                    }
                    playRecordActivity.viewModel.currentIndex.set(2);
                    // Logs the transcription state and result length that the decision below is
                    // based on.
                    StringBuilder builder = new StringBuilder("lastTranscriptionState = ")
                            .append(playRecordActivity.transcriptionState).append("; transcriptionResultLength = ");
                    LogFormatter.appendAndLog(playRecordActivity.transcriptionLength, builder);
                    int lastTranscriptionState = playRecordActivity.transcriptionState;
                    // Since && binds tighter than ||, summaryState becomes 12 when the
                    // transcription state is 2, or when it is 4 and the result is shorter than 80.
                    // State 4 with length 50 gives 12. State 4 with length 120, or state 3, keeps
                    // the previous summaryState. State 12 then makes mboundView27 visible in
                    // executeBindings.
                    if (lastTranscriptionState == 2
                            || lastTranscriptionState == 4 && playRecordActivity.transcriptionLength < 80) {
                        playRecordActivity.summaryState = 12;
                    }
                    playRecordActivity.viewModel.selectedIndex.set(playRecordActivity.summaryState);
                    return;
                }
                break;
            }
            case 10: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)) {
                        break;
                    }
                    // recordPath and transcriptionPath are the same fields that case 13 treats as
                    // the source and translation language codes. A transcription therefore starts
                    // with whatever the language dialog last stored.
                    playRecordActivity.transcriptionViewModel.startTranscription(playRecordActivity.record.getFilePath(),
                            playRecordActivity.recordPath, playRecordActivity.transcriptionPath);
                    return;
                }
                break;
            }
            case 11: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)) {
                        break;
                    }
                    // Records an audio_summary event before the scenes are loaded or posted again.
                    ImageCropUtil.logAnalyticsEvent(null, "audio_summary");
                    TranscriptionRequester transcriptionRequester = playRecordActivity.transcriptionViewModel;
                    androidx.lifecycle.MutableLiveData sceneResult = transcriptionRequester.sceneResult;
                    // If sceneResult already holds a value, it is posted again
                    // and no load starts. Otherwise the scenes load with subscribeOn on the IO
                    // scheduler, and SceneObserver receives the result.
                    if (sceneResult.getValue() != null) {
                        sceneResult.postValue((SummaryScenesInfo) sceneResult.getValue());
                        return;
                    }
                    ActionEvent loadScenes = new ActionEvent(transcriptionRequester, 2);
                    Observable.create(loadScenes).subscribeOn(Schedulers.io()).subscribe(new SceneObserver(transcriptionRequester, 0));
                    return;
                }
                break;
            }
            case 12: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)) {
                        break;
                    }
                    // Starts the summary for the scene held in selectedScene.
                    playRecordActivity.transcriptionViewModel.startSummary(playRecordActivity.selectedScene);
                    return;
                }
                break;
            }
            case 13: {
                PlaybackController playbackControlHandler = this.playerCallback;
                if (playbackControlHandler != null) {
                    PlayRecordActivity playRecordActivity = playbackControlHandler.activity;
                    if (PlayRecordActivity.isNotPlayable(playRecordActivity)) {
                        break;
                    }
                    ImageCropUtil.logAnalyticsEvent(null, "audio_transcript");
                    // Before the dialog is shown, it gets a source language index, a translation
                    // index, the two labels for those indexes, and a listener.
                    ChoiceDialog choiceDialog = new ChoiceDialog(playRecordActivity);
                    // recordPath is taken from the device only when it is empty. A stored value
                    // is kept.
                    if (TextUtils.isEmpty(playRecordActivity.recordPath)) {
                        String language = Locale.getDefault().getLanguage();
                        if (LanguageCodes.codes == null) {
                            LanguageCodes.codes = LanguageCodes.loadCodes();
                        }
                        // The match uses contains, not equals. The first code whose text contains
                        // the device language wins, and when none does, codes[0] is used. The list
                        // must therefore be non-empty.
                        String[] codes = LanguageCodes.loadCodes();
                        int length = codes.length;
                        int index = 0;
                        // Pick the first code matching the device language, else the first code
                        while (true) {
                            String code;
                            if (index < length) {
                                code = codes[index];
                                if (!code.contains(language)) {
                                    index++;
                                    continue;
                                }
                                AppLog.logMessage("queryLocalLanguageCode, localLanguageCode = " + language
                                        + ", languageCode = " + code);
                            } else {
                                code = codes[0];
                            }
                            playRecordActivity.recordPath = code;
                            break;
                        }
                    }
                    String[] allCodes = LanguageCodes.loadCodes();
                    String languageCode = playRecordActivity.recordPath;
                    int languageIndex;
                    search: {
                        // languageIndex is the position of recordPath in a fresh loadCodes list.
                        // An empty recordPath or a code that is not in the list leaves it at 0. If
                        // recordPath equals allCodes[3], the index is 3 and the source label shown
                        // is buildLabels[3].
                        if (!TextUtils.isEmpty(languageCode)) {
                            for (languageIndex = 0; languageIndex < allCodes.length; languageIndex++) {
                                if (languageCode.equals(allCodes[languageIndex])) {
                                    break search;
                                }
                            }
                        }
                        languageIndex = 0;
                    }
                    // The dialog keeps the source language as its second selection and the
                    // translation as its first, as its pickers and its confirm read them.
                    choiceDialog.secondSelection = languageIndex;
                    // Before each buildLabels call, LanguageCodes.cache is replaced with an empty
                    // array as long as the label list. The false and true arguments tell the
                    // source list apart from the translation list.
                    int[] languageLabels = ImageBackupUtils.appContext.getApplicationContext().getResources().getIntArray(R.array.record_source_languages);
                    LanguageCodes.cache = new String[languageLabels.length];
                    String[] buildLabels = LanguageCodes.buildLabels(languageLabels, false);
                    TextStateViewModel textStateViewModel = choiceDialog.presenter;
                    textStateViewModel.primaryText.set(buildLabels[languageIndex]);
                    int[] translateCodeValues = ImageBackupUtils.appContext.getApplicationContext().getResources().getIntArray(R.array.record_translate_languages);
                    // This replacement does not affect the device-language lookup above, which
                    // reads its own list from loadCodes.
                    LanguageCodes.codes = new String[translateCodeValues.length];
                    // Translation codes and labels both come from record_translate_languages, so
                    // an index found in translateCodes names the same entry in buildLabels2. An
                    // empty or unmatched transcriptionPath keeps translateIndex at 0.
                    String[] translateCodes = LanguageCodes.buildCodes(translateCodeValues);
                    String translateLanguageCode = playRecordActivity.transcriptionPath;
                    if (!TextUtils.isEmpty(translateLanguageCode)) {
                        for (int index = 0; index < translateCodes.length; index++) {
                            if (translateLanguageCode.equals(translateCodes[index])) {
                                translateIndex = index;
                                break;
                            }
                        }
                    }
                    choiceDialog.firstSelection = translateIndex;
                    int[] translateLabels = ImageBackupUtils.appContext.getApplicationContext().getResources().getIntArray(R.array.record_translate_languages);
                    LanguageCodes.cache = new String[translateLabels.length];
                    String[] buildLabels2 = LanguageCodes.buildLabels(translateLabels, true);
                    textStateViewModel.secondaryText.set(buildLabels2[translateIndex]);
                    // The listener gets the activity, so the dialog's confirm goes back to the
                    // same screen.
                    choiceDialog.listener = new PlayRecordCallbacks(playRecordActivity);
                    choiceDialog.show();
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        long dirtyFlags1;
        // Flags are copied and zeroed under the lock. A change that arrives while this pass runs
        // therefore sets a fresh bit and is picked up by the next pass, instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
            dirtyFlags1 = this.mDirtyFlags_1;
            this.mDirtyFlags_1 = 0L;
        }
        // Both variables are read once into locals, so a setVariable during the pass does not mix
        // two objects in one update.
        PlayRecordActivity.PlaybackViewModel playbackViewModel = this.playbackState;
        TranscriptionAdapter sceneAdapter = this.recordViewModel;
        PlaybackCallback waveformSeekListener;
        int waveformVisibility;
        int headerVisibility;
        long positionMillis;
        String subtitle;
        String transcript;
        int firstTabTextColor;
        Drawable secondTabBackground;
        String title;
        int state10Visibility;
        boolean loading;
        int state11Visibility;
        Boolean seekingValue;
        String audioPath;
        boolean playingState;
        int state4Visibility;
        int secondTabTextColor;
        int state13Visibility;
        boolean tabsClickable;
        Boolean loadingValue;
        int state1Visibility;
        int state12Visibility;
        PlayRecordListener waveformFileLoadListener;
        int tabLayoutVisibility;
        int state3Visibility;
        boolean seeking;
        int playingHintVisibility;
        int state2Visibility;
        int state14Visibility;
        Drawable firstTabBackground;
        ObservableField loadingField;
        String speed;
        ObservableField seekingField;
        ObservableField playIconField;
        int languageButtonVisibility;
        String summary;
        // 0x9ffff covers bits 0 to 16 and bit 19: any field change, a new playbackState, or
        // invalidateAll. A change of only playerCallback, bit 17, or only recordViewModel, bit 18,
        // skips all field reads.
        if ((dirtyFlags & 0x9ffffL) != 0L) {
            // Each field block tests bit 19, bit 16 and its own field bit. For example, 0x90001 is
            // bits 19, 16 and 0, so the title is re-read after invalidateAll, after a new view
            // model, or when titleText changes.
            if ((dirtyFlags & 0x90001L) != 0L) {
                ObservableField titleField = playbackViewModel != null ? playbackViewModel.titleText : null;
                // Registers titleField under id 0, the id that onFieldChange case 0 turns into bit
                // 0. With no view model, null is registered.
                updateRegistration(0, titleField);
                title = titleField != null ? (String) titleField.mValue : null;
            } else {
                title = null;
            }
            if ((dirtyFlags & 0x90002L) != 0L) {
                playIconField = playbackViewModel != null ? playbackViewModel.playIconRes : null;
                updateRegistration(1, playIconField);
            } else {
                playIconField = null;
            }
            // The audio path and the file-load listener are read together under registrations 2
            // and 4. A change to either one reruns the waveform step at the end of this method.
            if ((dirtyFlags & 0x90014L) != 0L) {
                ObservableField audioPathField;
                ObservableField fileLoadField;
                if (playbackViewModel != null) {
                    audioPathField = playbackViewModel.searchText;
                    fileLoadField = playbackViewModel.playerState;
                } else {
                    fileLoadField = null;
                    audioPathField = null;
                }
                updateRegistration(2, audioPathField);
                updateRegistration(4, fileLoadField);
                audioPath = audioPathField != null ? (String) audioPathField.mValue : null;
                waveformFileLoadListener = fileLoadField != null ? (PlayRecordListener) fileLoadField.mValue : null;
            } else {
                waveformFileLoadListener = null;
                audioPath = null;
            }
            if ((dirtyFlags & 0x90020L) != 0L) {
                ObservableField speedField = playbackViewModel != null ? playbackViewModel.speedText : null;
                updateRegistration(5, speedField);
                speed = speedField != null ? (String) speedField.mValue : null;
            } else {
                speed = null;
            }
            // Mask 0x91048 adds bits 3, 6 and 12, so a change to isPlayingState under id 3, to
            // isLoading or to isSeeking re-reads loading. All three feed the play icons. Loading
            // marks 0x800000200000, and not loading marks 0x400000100000. Those are bits 46 and
            // 20, and they later let the seeking checks run for playImage and controlPlayImage.
            long loadingFlags = dirtyFlags & 0x91048L;
            if (loadingFlags != 0L) {
                loadingField = playbackViewModel != null ? playbackViewModel.isLoading : null;
                updateRegistration(6, loadingField);
                loadingValue = loadingField != null ? (Boolean) loadingField.mValue : null;
                loading = ViewDataBinding.safeUnbox(loadingValue);
                if (loadingFlags != 0L) {
                    if (loading) {
                        dirtyFlags |= 0x800000200000L;
                    } else {
                        dirtyFlags |= 0x400000100000L;
                    }
                }
            } else {
                loadingField = null;
                loadingValue = null;
                loading = false;
            }
            // When the record is not playing, bit 0x40 of the second word is set. This makes the
            // second loading read at 854 happen even when isLoading itself did not change, because
            // the language button needs loading in that case.
            if ((dirtyFlags & 0x900c0L) != 0L) {
                ObservableField playingField = playbackViewModel != null ? playbackViewModel.isPlayingState : null;
                updateRegistration(7, playingField);
                playingState = ViewDataBinding.safeUnbox(playingField != null ? (Boolean) playingField.mValue : null);
                if ((dirtyFlags & 0x90080L) != 0L) {
                    dirtyFlags |= playingState ? 2251799813685248L : 1125899906842624L;
                }
                if ((dirtyFlags & 0x900c0L) != 0L) {
                    if (playingState) {
                        dirtyFlags1 |= 0x80L;
                    } else {
                        dirtyFlags1 |= 0x40L;
                    }
                }
                // The hint is gone only when the record is not playing.
                if ((dirtyFlags & 0x90080L) != 0L && !playingState) {
                    playingHintVisibility = View.GONE;
                } else {
                    playingHintVisibility = View.VISIBLE;
                }
            } else {
                playingState = false;
                playingHintVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x90100L) != 0L) {
                ObservableField subtitleField = playbackViewModel != null ? playbackViewModel.subtitleText : null;
                updateRegistration(8, subtitleField);
                subtitle = subtitleField != null ? (String) subtitleField.mValue : null;
            } else {
                subtitle = null;
            }
            if ((dirtyFlags & 0x90200L) != 0L) {
                ObservableField transcriptField = playbackViewModel != null ? playbackViewModel.transcriptText : null;
                updateRegistration(9, transcriptField);
                transcript = transcriptField != null ? (String) transcriptField.mValue : null;
            } else {
                transcript = null;
            }
            // currentIndex 1 selects the first tab, 2 the second, and 0 hides the tab layout.
            long tabFlags = dirtyFlags & 0x90400L;
            if (tabFlags != 0L) {
                ObservableField tabField = playbackViewModel != null ? playbackViewModel.currentIndex : null;
                updateRegistration(10, tabField);
                int currentTab = ViewDataBinding.safeUnbox(tabField != null ? (Integer) tabField.mValue : null);
                boolean firstTab = currentTab == 1;
                boolean anyTab = currentTab != 0;
                boolean secondTab = currentTab == 2;
                if (tabFlags != 0L) {
                    if (firstTab) {
                        dirtyFlags |= 0x20000000000L;
                        dirtyFlags1 |= 2L;
                    } else {
                        dirtyFlags |= 0x10000000000L;
                        dirtyFlags1 |= 1L;
                    }
                }
                if ((dirtyFlags & 0x90400L) != 0L) {
                    dirtyFlags |= anyTab ? 34359738368L : 17179869184L;
                }
                if ((dirtyFlags & 0x90400L) != 0L) {
                    if (secondTab) {
                        dirtyFlags |= 0x2000000000L;
                        dirtyFlags1 |= 32L;
                    } else {
                        dirtyFlags |= 0x1000000000L;
                        dirtyFlags1 |= 16L;
                    }
                }
                // With currentIndex 1, mboundView14 gets bg_tab_selected and tab_text_selected,
                // mboundView15 gets the normal pair, and tabLayout is visible. With 0, both tabs
                // get the normal pair and tabLayout is GONE.
                firstTabBackground = MediaUtils.getDrawable(mboundView14.getContext(), firstTab ? R.drawable.bg_tab_selected : R.drawable.bg_tab_normal);
                firstTabTextColor = ViewDataBinding.getColorFromResource(mboundView14, firstTab ? R.color.tab_text_selected : R.color.tab_text_normal);
                tabLayoutVisibility = anyTab ? View.VISIBLE : View.GONE;
                secondTabBackground = MediaUtils.getDrawable(mboundView15.getContext(), secondTab ? R.drawable.bg_tab_selected : R.drawable.bg_tab_normal);
                secondTabTextColor = ViewDataBinding.getColorFromResource(mboundView15, secondTab ? R.color.tab_text_selected : R.color.tab_text_normal);
            } else {
                secondTabBackground = null;
                secondTabTextColor = 0;
                firstTabTextColor = 0;
                firstTabBackground = null;
                tabLayoutVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x90800L) != 0L) {
                // The errorText field holds the waveform's seek listener, which is read here as a
                // PlaybackCallback.
                ObservableField seekListenerField = playbackViewModel != null ? playbackViewModel.errorText : null;
                updateRegistration(11, seekListenerField);
                waveformSeekListener = seekListenerField != null ? (PlaybackCallback) seekListenerField.mValue : null;
            } else {
                waveformSeekListener = null;
            }
            if ((dirtyFlags & 0x91000L) != 0L) {
                seekingField = playbackViewModel != null ? playbackViewModel.isSeeking : null;
                updateRegistration(12, seekingField);
                seekingValue = seekingField != null ? (Boolean) seekingField.mValue : null;
                seeking = ViewDataBinding.safeUnbox(seekingValue);
                // Bit 46 is set only by the loading block above, when loading is false. That block
                // must run before this one, or the playImage check would never be enabled in the
                // same pass.
                if ((dirtyFlags & 0x400000000000L) != 0L) {
                    if (seeking) {
                        dirtyFlags |= 0x200000000L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                    }
                }
                if ((dirtyFlags & 0x91000L) != 0L) {
                    if (seeking) {
                        dirtyFlags |= 0x80008000000000L;
                    } else {
                        dirtyFlags |= 0x40004000000000L;
                    }
                }
                if ((dirtyFlags & 0x100000L) != 0L) {
                    if (seeking) {
                        dirtyFlags |= 0x80000000000L;
                    } else {
                        dirtyFlags |= 0x40000000000L;
                    }
                }
                // While seeking, mboundView5 shows and the waveform hides. When not seeking, the
                // reverse applies.
                waveformVisibility = seeking ? View.GONE : View.VISIBLE;
                headerVisibility = !seeking ? View.GONE : View.VISIBLE;
            } else {
                seekingValue = null;
                seekingField = null;
                seeking = false;
                waveformVisibility = View.VISIBLE;
                headerVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x92000L) != 0L) {
                ObservableField positionField = playbackViewModel != null ? playbackViewModel.positionMillis : null;
                updateRegistration(13, positionField);
                Long position = positionField != null ? (Long) positionField.mValue : null;
                positionMillis = position != null ? position : 0L;
            } else {
                positionMillis = 0L;
            }
            // Each of the states 1 to 4 and 10 to 14 shows one view and hides the others. State 4
            // shows transcriptStatusLayout, hides mboundView31 because the state is non-zero, and
            // keeps the tabs clickable. State 0 hides every state view and shows the language
            // button. State 1 alone makes the tabs unclickable.
            long stateFlags = dirtyFlags & 0x94000L;
            if (stateFlags != 0L) {
                ObservableField stateField = playbackViewModel != null ? playbackViewModel.selectedIndex : null;
                updateRegistration(14, stateField);
                int state = ViewDataBinding.safeUnbox(stateField != null ? (Integer) stateField.mValue : null);
                boolean isState14 = state == 14;
                boolean isState12 = state == 12;
                boolean isState13 = state == 13;
                boolean anyState = state != 0;
                tabsClickable = state != 1;
                boolean isState3 = state == 3;
                boolean isState1 = state == 1;
                boolean isState11 = state == 11;
                boolean isState10 = state == 10;
                boolean isState4 = state == 4;
                boolean isState2 = state == 2;
                if (stateFlags != 0L) {
                    dirtyFlags |= isState14 ? 9007199254740992L : 4503599627370496L;
                }
                long stateFlags2 = dirtyFlags & 0x94000L;
                if (stateFlags2 != 0L) {
                    dirtyFlags1 |= isState12 ? 8L : 4L;
                }
                if (stateFlags2 != 0L) {
                    dirtyFlags |= isState13 ? 536870912L : 268435456L;
                }
                if ((dirtyFlags & 0x94000L) != 0L) {
                    dirtyFlags |= anyState ? 576460752303423488L : 288230376151711744L;
                }
                if ((dirtyFlags & 0x94000L) != 0L) {
                    dirtyFlags |= isState3 ? 562949953421312L : 281474976710656L;
                }
                long stateFlags3 = dirtyFlags & 0x94000L;
                if (stateFlags3 != 0L) {
                    dirtyFlags1 |= isState1 ? 512L : 256L;
                }
                if (stateFlags3 != 0L) {
                    dirtyFlags |= isState11 ? 2305843009213693952L : 1152921504606846976L;
                }
                if ((dirtyFlags & 0x94000L) != 0L) {
                    dirtyFlags |= isState10 ? 144115188075855872L : 72057594037927936L;
                }
                if ((dirtyFlags & 0x94000L) != 0L) {
                    dirtyFlags |= isState4 ? 8388608L : 4194304L;
                }
                if ((dirtyFlags & 0x94000L) != 0L) {
                    dirtyFlags |= isState2 ? 35184372088832L : 17592186044416L;
                }
                state14Visibility = isState14 ? View.VISIBLE : View.GONE;
                state12Visibility = isState12 ? View.VISIBLE : View.GONE;
                state13Visibility = isState13 ? View.VISIBLE : View.GONE;
                languageButtonVisibility = anyState ? View.GONE : View.VISIBLE;
                state3Visibility = isState3 ? View.VISIBLE : View.GONE;
                state1Visibility = isState1 ? View.VISIBLE : View.GONE;
                state11Visibility = isState11 ? View.VISIBLE : View.GONE;
                state10Visibility = isState10 ? View.VISIBLE : View.GONE;
                state4Visibility = isState4 ? View.VISIBLE : View.GONE;
                state2Visibility = isState2 ? View.VISIBLE : View.GONE;
            } else {
                state14Visibility = View.VISIBLE;
                state10Visibility = View.VISIBLE;
                state4Visibility = View.VISIBLE;
                state2Visibility = View.VISIBLE;
                state11Visibility = View.VISIBLE;
                state1Visibility = View.VISIBLE;
                state12Visibility = View.VISIBLE;
                state13Visibility = View.VISIBLE;
                languageButtonVisibility = View.VISIBLE;
                state3Visibility = View.VISIBLE;
                tabsClickable = false;
            }
            if ((dirtyFlags & 0x98000L) != 0L) {
                ObservableField summaryField = playbackViewModel != null ? playbackViewModel.summaryText : null;
                updateRegistration(15, summaryField);
                summary = summaryField != null ? (String) summaryField.mValue : null;
            } else {
                summary = null;
            }
        } else {
            // These defaults stay local. Every view write below tests a mask inside 0x9ffff,
            // except the adapter write, which uses only sceneAdapter.
            positionMillis = 0L;
            firstTabBackground = null;
            speed = null;
            state3Visibility = View.VISIBLE;
            state12Visibility = View.VISIBLE;
            state13Visibility = View.VISIBLE;
            tabsClickable = false;
            state2Visibility = View.VISIBLE;
            state14Visibility = View.VISIBLE;
            languageButtonVisibility = View.VISIBLE;
            state4Visibility = View.VISIBLE;
            playIconField = null;
            state10Visibility = View.VISIBLE;
            state1Visibility = View.VISIBLE;
            state11Visibility = View.VISIBLE;
            seekingValue = null;
            loadingValue = null;
            playingState = false;
            loadingField = null;
            audioPath = null;
            waveformFileLoadListener = null;
            loading = false;
            waveformSeekListener = null;
            title = null;
            summary = null;
            playingHintVisibility = View.VISIBLE;
            seeking = false;
            subtitle = null;
            transcript = null;
            tabLayoutVisibility = View.VISIBLE;
            secondTabTextColor = 0;
            seekingField = null;
            secondTabBackground = null;
            firstTabTextColor = 0;
            waveformVisibility = View.VISIBLE;
            headerVisibility = View.VISIBLE;
        }
        // This second read covers a pass in which isPlayingState changed and isLoading did not.
        // The 0x91048 mask leaves out bit 7, so loading was not read above, yet the language
        // button needs it when the record is not playing. loadingValue is the fallback when the
        // field is null.
        if ((dirtyFlags1 & 0x40L) != 0L) {
            if (playbackViewModel != null) {
                loadingField = playbackViewModel.isLoading;
            }
            updateRegistration(6, loadingField);
            loading = ViewDataBinding.safeUnbox(loadingField != null ? (Boolean) loadingField.mValue : loadingValue);
            if ((dirtyFlags & 0x91048L) != 0L) {
                if (loading) {
                    dirtyFlags |= 0x800000200000L;
                } else {
                    dirtyFlags |= 0x400000100000L;
                }
            }
        }
        // The button is busy while the record is playing or loading. Playing gives text_main on
        // bg_rounded_disabled, not clickable. Neither playing nor loading gives text_clickable on
        // bg_rounded_active, clickable.
        long languageFlags = dirtyFlags & 0x900c0L;
        boolean languageButtonClickable;
        int languageButtonTextColor;
        Drawable languageButtonBackground;
        if (languageFlags != 0L) {
            boolean busy = playingState ? true : loading;
            if (languageFlags != 0L) {
                dirtyFlags |= busy ? -9223372036720558080L : 4611686018494496768L;
            }
            languageButtonTextColor = ViewDataBinding.getColorFromResource(mboundView31, busy ? R.color.text_main : R.color.text_clickable);
            if (busy) {
                languageButtonBackground = MediaUtils.getDrawable(mboundView31.getContext(), R.drawable.bg_rounded_disabled);
            } else {
                languageButtonBackground = MediaUtils.getDrawable(mboundView31.getContext(), R.drawable.bg_rounded_active);
            }
            languageButtonClickable = !busy;
        } else {
            languageButtonBackground = null;
            languageButtonTextColor = 0;
            languageButtonClickable = false;
        }
        // This read covers a pass in which loading was read but isSeeking was not. For example,
        // when only isLoading changes to false, mDirtyFlags is 0x40, the 0x91000 block is skipped,
        // and seeking is read here before the icons are chosen.
        if ((dirtyFlags & 0x400000100000L) != 0L) {
            if (playbackViewModel != null) {
                seekingField = playbackViewModel.isSeeking;
            }
            updateRegistration(12, seekingField);
            seeking = ViewDataBinding.safeUnbox(seekingField != null ? (Boolean) seekingField.mValue : seekingValue);
            if ((dirtyFlags & 0x400000000000L) != 0L) {
                if (seeking) {
                    dirtyFlags |= 0x200000000L;
                } else {
                    dirtyFlags |= 0x100000000L;
                }
            }
            if ((dirtyFlags & 0x91000L) != 0L) {
                dirtyFlags = seeking ? dirtyFlags | 0x80008000000000L : dirtyFlags | 0x40004000000000L;
            }
            if ((dirtyFlags & 0x100000L) != 0L) {
                if (seeking) {
                    dirtyFlags |= 0x80000000000L;
                } else {
                    dirtyFlags |= 0x40000000000L;
                }
            }
        }
        Drawable controlPlayDrawable;
        Drawable playDrawable;
        // The playImage and controlPlayImage icons follow a fixed precedence: loading first, then
        // seeking, then isPlayingState, read only when the record is neither loading nor
        // seeking. Bit 0x100000000 selects that case for playImage, and bit 0x40000000000 selects
        // it for controlPlayImage.
        if ((dirtyFlags & 0x40100000000L) != 0L) {
            // isPlayingState is registered here under id 3 and above under id 7, so this one field
            // has two registrations. Id 3 feeds the icon mask 0x91048, and id 7 feeds the hint and
            // language-button masks.
            ObservableField editingField = playbackViewModel != null ? playbackViewModel.isPlayingState : null;
            updateRegistration(3, editingField);
            boolean editing = ViewDataBinding.safeUnbox(editingField != null ? (Boolean) editingField.mValue : null);
            if ((dirtyFlags & 0x100000000L) != 0L) {
                dirtyFlags |= editing ? 33554432L : 16777216L;
            }
            if ((dirtyFlags & 0x40000000000L) != 0L) {
                dirtyFlags |= editing ? 2147483648L : 1073741824L;
            }
            // If the record is neither loading nor seeking, a true isPlayingState gives
            // ic_record_ctrl_edit and a false one gives ic_record_ctrl_play. controlPlayImage
            // follows the same rule under bit 0x40000000000.
            playDrawable = (dirtyFlags & 0x100000000L) != 0L
                    ? editing ? MediaUtils.getDrawable(playImage.getContext(), R.drawable.ic_record_ctrl_edit)
                            : MediaUtils.getDrawable(playImage.getContext(), R.drawable.ic_record_ctrl_play)
                    : null;
            if ((dirtyFlags & 0x40000000000L) != 0L) {
                if (editing) {
                    controlPlayDrawable = MediaUtils.getDrawable(controlPlayImage.getContext(), R.drawable.ic_record_ctrl_edit);
                } else {
                    controlPlayDrawable = MediaUtils.getDrawable(controlPlayImage.getContext(), R.drawable.ic_record_ctrl_play);
                }
            } else {
                controlPlayDrawable = null;
            }
        } else {
            controlPlayDrawable = null;
            playDrawable = null;
        }
        // When bit 46 is clear, loading was true or was not read, so the choice above is dropped.
        // The loading step below then decides the icon.
        if ((dirtyFlags & 0x400000000000L) != 0L) {
            if (seeking) {
                playDrawable = MediaUtils.getDrawable(playImage.getContext(), R.drawable.ic_record_ctrl_play);
            }
        } else {
            playDrawable = null;
        }
        if ((dirtyFlags & 0x100000L) != 0L) {
            if (seeking) {
                controlPlayDrawable = MediaUtils.getDrawable(controlPlayImage.getContext(), R.drawable.ic_record_ctrl_play);
            }
        } else {
            controlPlayDrawable = null;
        }
        // Loading has the last word: while it is true, both images get ic_record_ctrl_pause,
        // whatever the seeking and playing state.
        long imageFlags = dirtyFlags & 0x91048L;
        if (imageFlags != 0L) {
            if (loading) {
                controlPlayDrawable = MediaUtils.getDrawable(controlPlayImage.getContext(), R.drawable.ic_record_ctrl_pause);
            }
            if (loading) {
                playDrawable = MediaUtils.getDrawable(playImage.getContext(), R.drawable.ic_record_ctrl_pause);
            }
        } else {
            controlPlayDrawable = null;
            playDrawable = null;
        }
        // Bit 19 is set only by invalidateAll, so these listeners are attached once per full
        // rebind and not on every field change.
        if ((dirtyFlags & 0x80000L) != 0L) {
            startSummaryButton.setOnClickListener(mCallback12);
            transcribeButton.setOnClickListener(mCallback10);
            summaryButton.setOnClickListener(mCallback11);
            playImage.setOnClickListener(mCallback7);
            controlPlayImage.setOnClickListener(mCallback4);
            speedChooseLayout.setOnClickListener(mCallback6);
            mboundView7.setOnClickListener(mCallback3);
            mboundView9.setOnClickListener(mCallback5);
            TitleBar bar = titleBar;
            // mCallback1 and mCallback2 carry ids 1 and 2, which are the values onItemClick
            // handles.
            CallbackRunnable backCallback = this.mCallback1;
            CallbackRunnable deleteCallback = this.mCallback2;
            // The left view of the title bar closes the screen through id 1, and the right view
            // opens the id 2 dialog.
            bar.getLeftView().setOnClickListener(new ActionClickListener(backCallback, 0));
            bar.getRightView().setOnClickListener(new ActionClickListener(deleteCallback, 1));
        }
        // BindingAdapters.setOnClick receives the tabs' callbacks together with tabsClickable,
        // which is false only in state 1.
        if ((dirtyFlags & 0x94000L) != 0L) {
            summaryStatusLayout.setVisibility(state10Visibility);
            transcriptStatusLayout.setVisibility(state4Visibility);
            BindingAdapters.setOnClick(mboundView14, mCallback8, tabsClickable);
            BindingAdapters.setOnClick(mboundView15, mCallback9, tabsClickable);
            mboundView16.setVisibility(state1Visibility);
            mboundView17.setVisibility(state2Visibility);
            mboundView20.setVisibility(state3Visibility);
            mboundView24.setVisibility(state11Visibility);
            mboundView25.setVisibility(state14Visibility);
            mboundView27.setVisibility(state12Visibility);
            mboundView28.setVisibility(state13Visibility);
            mboundView31.setVisibility(languageButtonVisibility);
        }
        // Both images are written together, with the icons chosen above, whenever any input to the
        // icon precedence changed.
        if (imageFlags != 0L) {
            playImage.setImageDrawable(playDrawable);
            controlPlayImage.setImageDrawable(controlPlayDrawable);
        }
        if ((dirtyFlags & 0x90002L) != 0L) {
            DropChooseLayout chooseLayout = speedChooseLayout;
            // A null icon leaves the chooser's current icon in place.
            if (playIconField != null) {
                Object iconRes = playIconField.mValue;
                if (iconRes != null) {
                    chooseLayout.setIcon((Integer) iconRes);
                }
            }
        }
        if ((dirtyFlags & 0x90020L) != 0L) {
            speedChooseLayout.setText(speed);
        }
        if ((dirtyFlags & 0x90400L) != 0L) {
            mboundView14.setBackground(firstTabBackground);
            mboundView14.setTextColor(firstTabTextColor);
            mboundView15.setBackground(secondTabBackground);
            mboundView15.setTextColor(secondTabTextColor);
            tabLayout.setVisibility(tabLayoutVisibility);
        }
        if ((dirtyFlags & 0x90200L) != 0L) {
            CommonHelpers.setMarkdownText(mboundView26, transcript);
        }
        if ((dirtyFlags & 0x90100L) != 0L) {
            MediaStabilizeUtils.setText(mboundView3, subtitle);
        }
        if ((dirtyFlags & 0x90080L) != 0L) {
            mboundView30.setVisibility(playingHintVisibility);
        }
        if ((dirtyFlags & 0x900c0L) != 0L) {
            mboundView31.setBackground(languageButtonBackground);
            mboundView31.setTextColor(languageButtonTextColor);
            BindingAdapters.setOnClick(mboundView31, mCallback13, languageButtonClickable);
        }
        if ((dirtyFlags & 0x91000L) != 0L) {
            mboundView5.setVisibility(headerVisibility);
            waveformView.setVisibility(waveformVisibility);
        }
        // The same summary text goes to two views, mboundView6 and summaryTextView.
        if ((dirtyFlags & 0x98000L) != 0L) {
            MediaStabilizeUtils.setText(mboundView6, summary);
            MediaStabilizeUtils.setText(summaryTextView, summary);
        }
        // 0xc0000 is bits 18 and 19. The list adapter is replaced only after setVariable id 1 or
        // invalidateAll.
        if ((dirtyFlags & 0xc0000L) != 0L) {
            recordList.setAdapter(sceneAdapter);
        }
        if ((dirtyFlags & 0x90001L) != 0L) {
            MediaStabilizeUtils.setText(titleTextView, title);
        }
        // A missing position is treated as 0, so the waveform's position returns to the start.
        if ((dirtyFlags & 0x92000L) != 0L) {
            AudioWaveformView audioWaveformView = waveformView;
            audioWaveformView.setCurrentPosition(positionMillis);
        }
        if ((dirtyFlags & 0x90800L) != 0L) {
            AudioWaveformView audioWaveformView = waveformView;
            // A null listener leaves the waveform's current seek listener attached.
            if (waveformSeekListener != null) {
                audioWaveformView.setOnSeekListener(waveformSeekListener);
            }
        }
        if ((dirtyFlags & 0x90014L) != 0L) {
            AudioWaveformView audioWaveformView = waveformView;
            if (waveformFileLoadListener != null) {
                audioWaveformView.setOnFileLoadListener(waveformFileLoadListener);
            }
            // Each pass that sets bit 2 or 4 starts a new thread when the path is non-empty. A
            // change to only the playerState listener therefore loads the same path again, and an
            // empty path starts no load.
            if (!TextUtils.isEmpty(audioPath)) {
                // Load the waveform of the audio file off the main thread
                new Thread(new TaskRunnable(21, audioWaveformView, audioPath)).start();
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L || this.mDirtyFlags_1 != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 524288L;
            this.mDirtyFlags_1 = 0L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int id, int field, Object obj) {
        switch (id) {
            case 0:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 1L;
                        return true;
                    }
                }
                break;
            case 1:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 2L;
                        return true;
                    }
                }
                break;
            case 2:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 4L;
                        return true;
                    }
                }
                break;
            case 3:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 8L;
                        return true;
                    }
                }
                break;
            case 4:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x10L;
                        return true;
                    }
                }
                break;
            case 5:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x20L;
                        return true;
                    }
                }
                break;
            case 6:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x40L;
                        return true;
                    }
                }
                break;
            case 7:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x80L;
                        return true;
                    }
                }
                break;
            case 8:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x100L;
                        return true;
                    }
                }
                break;
            case 9:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x200L;
                        return true;
                    }
                }
                break;
            case 10:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x400L;
                        return true;
                    }
                }
                break;
            case 11:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x800L;
                        return true;
                    }
                }
                break;
            case 12:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x1000L;
                        return true;
                    }
                }
                break;
            case 13:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x2000L;
                        return true;
                    }
                }
                break;
            case 14:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x4000L;
                        return true;
                    }
                }
                break;
            case 15:
                if (field == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 0x8000L;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        if (36 == i) {
            this.playbackState = (PlayRecordActivity.PlaybackViewModel) obj;
            synchronized (this) {
                this.mDirtyFlags |= 0x10000L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == i) {
            // playerCallback is read at click time in onItemClicked and onItemClick. No mask in
            // executeBindings tests 0x20000.
            this.playerCallback = (PlaybackController) obj;
            synchronized (this) {
                this.mDirtyFlags |= 0x20000L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        if (1 == i) {
            this.recordViewModel = (TranscriptionAdapter) obj;
            synchronized (this) {
                this.mDirtyFlags |= 0x40000L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        return false;
    }
}
