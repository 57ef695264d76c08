/*
 * Drives the camera settings screen. The constructor casts the mapped view slots, clears their
 * tags and builds five PositionClickListener objects, each of which routes a tap back into
 * onItemClicked with a fixed code. executeBindings takes and clears the dirty word under the
 * object lock, reads only the observed model fields whose bits are set, re-registers them in slots
 * 0 to 8, and then pushes text, visibility, alpha, click and enabled state to the views.
 * onFieldChange only sets bits, while setVariable and invalidateAll set bits and also request a
 * rebind. onItemClicked either opens a selection dialog or toggles a preference through the helper
 * held in viewModel.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.binding.DeviceCache;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.debug.actions.CameraSettingSelectListener;
import app.dialog.AppDialog;
import com.dravelio.glasses.R;
import org.greenrobot.eventbus.EventBus;
import app.keepalive.AppUtils;
import app.log.AppLog;
import app.model2.NamedFlag;
import app.observable.ObservableValue;
import app.prefs2.PrefsHolder;
import app.ui.items.ItemAdapter;
import app.util4.ImageBackupUtils;
import app.util4.ImageCropUtil;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.SettingCameraActivity;
import com.dravelio.glasses.home.setting.SettingCameraHelper;
import remote.BindingAdapters;

/**
 * Binds the camera settings screen to a CameraSettingsViewModel (this.state) and a SettingCameraHelper
 * (mCallbacks). Dirty bits 1 to 256 follow the nine observed fields in registration slots 0 to 8;
 * 512 is the model, 1024 the helper and 2048 a full rebind.
 */
public class CameraSettingBinding extends SettingCameraBinding implements ItemClickCallback {

    /**
     * The five listeners differ only in the code they hand to onItemClicked, which is fixed in the
     * constructor; the row each one is attached to is decided in executeBindings.
     */
    public final PositionClickListener onOrientationClick;
    public final PositionClickListener onPhotoRatioClick;
    public final PositionClickListener onVideoRatioClick;
    public final PositionClickListener onTimeClick;
    public final PositionClickListener onStabilizeClick;

    public final LinearLayout orientationRow;
    public final TextView orientationValueView;

    public final LinearLayout timeRow;
    public final TextView timeValueView;

    public final LinearLayout ratioRow;
    public final TextView ratioValueView;

    public final LinearLayout photoRow;
    public final TextView photoValueView;

    public final LinearLayout videoRow;
    public final LinearLayout stabilizeRow;

    public final LinearLayout visibilityRow;

    public final View dividerBottom;
    public final View dividerTop;

    /**
     * Starts at -1, with all bits set, until the constructor's invalidateAll replaces it with
     * 0x800.
     */
    public long mDirtyFlags = -1;

    /**
     * Maps the layout's topSection id to slot 15 of the 16-entry array that mapBindings fills.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.topSection, 15);
    }

    public CameraSettingBinding(View rootView) {
        // Collects 16 view slots from the inflated tree, then delegates to the private
        // constructor, which casts them.
        this(rootView, mapBindings(rootView, 16, null, sViewsWithIds));
    }

    private CameraSettingBinding(View rootView, Object[] bindings) {
        // Slot 11 goes to the superclass as the switch (read back later as switchEnabled); slot 15
        // is wrapped with PanelBinding.bind only when that view exists, otherwise null is passed.
        super(null, rootView, (SwitchCompat) bindings[11],
                bindings[15] != null ? PanelBinding.bind((View) bindings[15]) : null
        );

        ((LinearLayout) bindings[0]).setTag(null);

        // Each slot is cast to its expected view type and its tag is cleared; a slot whose view is
        // missing would fail here with a null dereference.
        this.visibilityRow = (LinearLayout) bindings[1];
        this.visibilityRow.setTag(null);

        this.stabilizeRow = (LinearLayout) bindings[10];
        this.stabilizeRow.setTag(null);

        this.dividerTop = (View) bindings[12];
        this.dividerTop.setTag(null);

        this.ratioRow = (LinearLayout) bindings[13];
        this.ratioRow.setTag(null);

        this.ratioValueView = (TextView) bindings[14];
        this.ratioValueView.setTag(null);

        this.photoRow = (LinearLayout) bindings[2];
        this.photoRow.setTag(null);

        this.photoValueView = (TextView) bindings[3];
        this.photoValueView.setTag(null);

        this.videoRow = (LinearLayout) bindings[4];
        this.videoRow.setTag(null);

        this.timeRow = (LinearLayout) bindings[5];
        this.timeRow.setTag(null);

        this.timeValueView = (TextView) bindings[6];
        this.timeValueView.setTag(null);

        this.dividerBottom = (View) bindings[7];
        this.dividerBottom.setTag(null);

        this.orientationRow = (LinearLayout) bindings[8];
        this.orientationRow.setTag(null);

        this.orientationValueView = (TextView) bindings[9];
        this.orientationValueView.setTag(null);

        this.switchEnabled.setTag(null);

        // Registers this binding on the root view once all child views are in place.
        setRootTag(rootView);

        // The codes are the values onItemClicked switches on: 3 opens the duration dialog, 1 the
        // photo ratio dialog, 5 the dialog preselected from the LED level, 4 flips the
        // stabilization flag and 2 opens the video ratio dialog.
        onOrientationClick = new PositionClickListener(this, 3);
        onPhotoRatioClick = new PositionClickListener(this, 1);
        onVideoRatioClick = new PositionClickListener(this, 5);
        onTimeClick = new PositionClickListener(this, 4);
        onStabilizeClick = new PositionClickListener(this, 2);

        // Sets the dirty word to the full-rebind bit and schedules the first executeBindings.
        invalidateAll();
    }

    /**
     * Every branch reads the helper stored by setVariable(7, ...); while it is null, and for any
     * code outside 1 to 5, a click does nothing. The dialogs are built on the helper's activity,
     * given a CameraSettingSelectListener whose third argument is 0, 1, 2 or 3 depending on the
     * branch, and shown with one row preselected.
     */
    @Override
    public final void onItemClicked(int i) {
        SettingCameraHelper helper;
        AppDialog dialog;

        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                            helper = this.viewModel;
                            if (helper != null) {
                                Context context = helper.activity;
                                AppDialog dialog2 = new AppDialog(context, 1);
                                dialog2.setMessage(context.getString(R.string.setting_camera_photo_ratio));

                                // Installing the listener as the adapter's itemListener is what
                                // lets a row tap (see StabilizeItemBinding.onItemClicked) report
                                // the chosen position back through the helper.
                                CameraSettingSelectListener listener = new CameraSettingSelectListener(helper, dialog2, 1);
                                ((ItemAdapter) dialog2.adapter).itemListener = listener;

                                // An index that isValidVideoDurationIndex rejects falls back to 0,
                                // so an out-of-range stored value still opens the dialog with the
                                // first row checked.
                                int index = DeviceCache.getCameraLedLevel();
                                if (!DeviceCache.isValidVideoDurationIndex(index)) {
                                    index = 0;
                                }

                                // Exactly four labels are resolved from AppUtils.SPEED_LABEL_IDS
                                // through the application context, so that array must hold at
                                // least four ids.
                                String[] labels = new String[4];
                                for (int j = 0; j < 4; j++) {
                                    labels[j] = ImageBackupUtils.appContext.getApplicationContext().getString(AppUtils.SPEED_LABEL_IDS[j]);
                                }

                                dialog2.setOptions(labels, null, null, index);
                                dialog2.show();
                                return;
                            }
                        }
                    } else {
                        helper = this.viewModel;
                        if (helper != null) {
                            ImageCropUtil.logAnalyticsEvent(null, "set_video_stabilization");

                            // A null or false value becomes true and true becomes false; for
                            // example, null gives true.
                            boolean newValue = !Boolean.TRUE.equals(helper.activity.viewModel.videoAudio.mValue);
                            // Setting the field fires its change callback; if this is the same
                            // object bound as state, that callback arrives at onFieldChange slot
                            // 4, and the next rebind re-checks switchEnabled.
                            helper.activity.viewModel.videoAudio.set(newValue);
                            // The new value is persisted, logged and posted on the default
                            // EventBus as a NamedFlag for any subscribers.
                            PrefsHolder.prefs.putBoolean("setting_video_stabilization_enabled", newValue);

                            AppLog.logMessage("onSwitchVideoStabilizationChanged: enabled = " + newValue);
                            EventBus.getDefault().post(new NamedFlag("video_stabilization_switch", false));
                            return;
                        }
                    }
                } else {
                    helper = this.viewModel;
                    if (helper != null) {
                        ImageCropUtil.logAnalyticsEvent(null, "set_camera_time");

                        Context context = helper.activity;
                        dialog = new AppDialog(context, 1);
                        dialog.setMessage(context.getString(R.string.setting_camera_duration));

                        CameraSettingSelectListener listener = new CameraSettingSelectListener(helper, dialog, 0);
                        ((ItemAdapter) dialog.adapter).itemListener = listener;

                        // Seven labels come from DURATION_LABEL_IDS, and the preselected row is
                        // whatever getSavedVideoDurationIndex returns, with no range check here.
                        String[] durationLabels = new String[7];
                        for (int j = 0; j < 7; j++) {
                            durationLabels[j] = ImageBackupUtils.appContext.getApplicationContext().getString(AppUtils.DURATION_LABEL_IDS[j]);
                        }

                        int index2 = AppUtils.getSavedVideoDurationIndex();
                        dialog.setOptions(durationLabels, null, null, index2);
                        dialog.show();
                        return;
                    }
                }
            } else {
                helper = this.viewModel;
                if (helper != null) {
                    ImageCropUtil.logAnalyticsEvent(null, "set_camera_video_ratio");

                    Context context = helper.activity;
                    dialog = new AppDialog(context, 1);
                    dialog.setMessage(context.getString(R.string.setting_camera_resolution));

                    CameraSettingSelectListener listener = new CameraSettingSelectListener(helper, dialog, 3);
                    ((ItemAdapter) dialog.adapter).itemListener = listener;

                    // The portrait preference gives savedIndex 1, otherwise 0. That label is then
                    // searched for among the first two entries of a fresh label array, so
                    // selectedIndex equals savedIndex unless both labels are equal strings; in
                    // that case the first match, 0, wins. If nothing matches, it stays at 0.
                    String[] ratioLabels = AppUtils.getPermissionLabels();
                    int savedIndex = PrefsHolder.prefs.preferences
                            .getBoolean("setting_video_orientation_is_portrait", false) ? 1 : 0;
                    String savedLabel = AppUtils.getPermissionLabels()[savedIndex];

                    int selectedIndex = 0;
                    String[] labels = AppUtils.getPermissionLabels();
                    for (int k = 0; k < 2; k++) {
                        if (labels[k].equals(savedLabel)) {
                            selectedIndex = k;
                            break;
                        }
                    }
                    dialog.setOptions(ratioLabels, null, null, selectedIndex);
                    dialog.show();
                    return;
                }
            }
        } else {
            helper = this.viewModel;
            if (helper != null) {
                ImageCropUtil.logAnalyticsEvent(null, "set_camera_photo_ratio");

                Context context = helper.activity;
                dialog = new AppDialog(context, 1);
                dialog.setMessage(context.getString(R.string.setting_camera_video_ratio));

                CameraSettingSelectListener listener = new CameraSettingSelectListener(helper, dialog, 2);
                ((ItemAdapter) dialog.adapter).itemListener = listener;

                // Same preselection as the code 2 branch, but driven by the photo orientation
                // preference.
                String[] ratioLabels = AppUtils.getPermissionLabels();
                int savedIndex = PrefsHolder.prefs.preferences
                        .getBoolean("setting_photo_orientation_is_portrait", false) ? 1 : 0;
                String savedLabel = AppUtils.getPermissionLabels()[savedIndex];

                int selectedIndex = 0;
                String[] labels = AppUtils.getPermissionLabels();
                for (int k = 0; k < 2; k++) {
                    if (labels[k].equals(savedLabel)) {
                        selectedIndex = k;
                        break;
                    }
                }

                dialog.setOptions(ratioLabels, null, null, selectedIndex);
                dialog.show();
            }
        }
    }

    /**
     * Each field mask is the field's own bit plus 512 and 2048; for example, 0xa01 is 1 + 512 +
     * 2048. Replacing the model or doing a full rebind therefore recomputes every field. The outer
     * gate 0xbff leaves out 1024, and no view mask contains it, so swapping only the helper reads
     * no fields and writes no views.
     */
    @Override
    public final void executeBindings() {
        long flags;
        boolean settingsEnabled;
        String videoDuration;
        int videoRowVisibility;
        int photoRowVisibility;
        int stabilizeVis;

        String photoOrientation = null;
        int autoVisibility = View.VISIBLE;
        float alphaValue = 0.0F;
        String photoResolution = null;
        String videoOrientation = null;
        boolean stabilizationChecked = false;

        // Copying and zeroing under the lock means a change flagged by onFieldChange during this
        // pass stays set for the next pass.
        synchronized (this) {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        SettingCameraActivity.CameraSettingsViewModel state = this.state;
        if ((flags & 0xbffL) != 0) {
            if ((flags & 0xa01L) != 0) {
                ObservableField orientationField = state != null ? state.photoOrientation : null;
                // Re-points slot 0 at the current field object, or clears the slot when it is
                // null, so later changes to that field come back through onFieldChange case 0.
                this.updateRegistration(0, orientationField);
                if (orientationField != null) photoOrientation = (String) orientationField.mValue;
            }
            if ((flags & 0xa02L) != 0) {
                ObservableField resField = state != null ? state.photoResolution : null;
                this.updateRegistration(1, resField);
                if (resField != null) photoResolution = (String) resField.mValue;
            }
            if ((flags & 0xa04L) != 0) {
                ObservableField videoFlagField = state != null ? state.videoFlag : null;
                this.updateRegistration(2, videoFlagField);
                Boolean value = videoFlagField != null ? (Boolean) videoFlagField.mValue : null;
                // A null Boolean counts as false, so a missing model or field hides the row this
                // value controls.
                boolean videoEnable = value != null && value != false;
                if ((flags & 0xa04L) != 0) {
                    if (videoEnable) {
                        flags |= 8192;
                    } else {
                        flags |= 4096;
                    }
                }
                videoRowVisibility = videoEnable ? View.VISIBLE : View.GONE;
            } else {
                videoRowVisibility = View.VISIBLE;
            }
            if ((flags & 0xa08L) != 0) {
                ObservableField photoAudioField = state != null ? state.photoAudio : null;
                this.updateRegistration(3, photoAudioField);
                Boolean value = photoAudioField != null ? (Boolean) photoAudioField.mValue : null;
                boolean photoEnable = value != null && value != false;
                if ((flags & 0xa08L) != 0) {
                    if (photoEnable) {
                        flags |= 32768;
                    } else {
                        flags |= 16384;
                    }
                }
                photoRowVisibility = photoEnable ? View.VISIBLE : View.GONE;
            } else {
                photoRowVisibility = View.VISIBLE;
            }
            if ((flags & 0xa10L) != 0) {
                ObservableField stabilizationSwitchField = state != null ? state.videoAudio : null;
                this.updateRegistration(4, stabilizationSwitchField);
                Boolean value = stabilizationSwitchField != null ? (Boolean) stabilizationSwitchField.mValue : null;
                // Null or false leaves the switch unchecked.
                stabilizationChecked = value != null && value != false;
            }
            if ((flags & 0xa20L) != 0) {
                ObservableField videoOrientationField = state != null ? state.videoOrientation : null;
                this.updateRegistration(5, videoOrientationField);
                if (videoOrientationField != null) videoOrientation = (String) videoOrientationField.mValue;
            }
            if ((flags & 0xa40L) != 0) {
                ObservableField videoDurationField = state != null ? state.videoDuration : null;
                this.updateRegistration(6, videoDurationField);
                videoDuration = videoDurationField != null ? (String) videoDurationField.mValue : null;
            } else {
                videoDuration = null;
            }
            if ((flags & 0xa80L) != 0) {
                ObservableField autoFlagField = state != null ? state.autoFlag : null;
                this.updateRegistration(7, autoFlagField);
                // autoFlag gates the whole settings list: true hides visibilityRow, gives the rows
                // full alpha and enables their clicks, while false shows visibilityRow and dims
                // the rows to 0.5.
                settingsEnabled = ViewDataBinding.safeUnbox(autoFlagField != null ? (Boolean) autoFlagField.mValue : null);
                if ((flags & 0xa80L) != 0) {
                    if (settingsEnabled) {
                        flags |= 2621440;
                    } else {
                        flags |= 1310720;
                    }
                }
                autoVisibility = settingsEnabled ? View.GONE : View.VISIBLE;
                alphaValue = settingsEnabled ? 1.0F : 0.5F;
            } else {
                // Only read inside the 0xa80 view block, which runs under the same condition that
                // computes it, so this default is never shown.
                settingsEnabled = false;
            }
            if ((flags & 0xb00L) != 0) {
                ObservableField stabField = state != null ? state.videoStabilization : null;
                this.updateRegistration(8, stabField);
                Boolean value = stabField != null ? (Boolean) stabField.mValue : null;
                boolean visible = value != null && value != false;
                if ((flags & 0xb00L) != 0) {
                    if (visible) {
                        flags |= 131072;
                    } else {
                        flags |= 65536;
                    }
                }
                stabilizeVis = visible ? View.VISIBLE : View.GONE;
            } else {
                // With bit 256 and the model and full bits clear, the 0xb00 view block is skipped
                // too, so this default is not applied.
                stabilizeVis = View.VISIBLE;
            }
        } else {
            // Nothing in 0xbff is set, and every view mask below lies inside 0xbff, so no view is
            // written; these assignments only satisfy definite assignment.
            settingsEnabled = false;
            videoRowVisibility = View.VISIBLE;
            photoRowVisibility = View.VISIBLE;
            stabilizeVis = View.VISIBLE;
            photoOrientation = null;
            videoDuration = null;
        }

        if ((flags & 0xa80L) != 0) {
            this.visibilityRow.setVisibility(autoVisibility);
            this.dividerTop.setEnabled(settingsEnabled);
            this.ratioRow.setSaveEnabled(settingsEnabled);
            // Row listeners: ratioRow sends 5, photoRow 1, timeRow 2 and orientationRow 3, each
            // passed settingsEnabled as the enabled argument of BindingAdapters.setOnClick.
            BindingAdapters.setOnClick(this.ratioRow, onVideoRatioClick, settingsEnabled);
            this.photoRow.setSaveEnabled(settingsEnabled);
            BindingAdapters.setOnClick(this.photoRow, onPhotoRatioClick, settingsEnabled);
            this.timeRow.setSaveEnabled(settingsEnabled);
            BindingAdapters.setOnClick(this.timeRow, onStabilizeClick, settingsEnabled);
            this.orientationRow.setSaveEnabled(settingsEnabled);
            BindingAdapters.setOnClick(this.orientationRow, onOrientationClick, settingsEnabled);
            this.switchEnabled.setEnabled(settingsEnabled);
            // View.setAlpha exists only from API 11, hence the SDK_INT guard.
            if (ViewDataBinding.SDK_INT >= 11) {
                this.ratioRow.setAlpha(alphaValue);
                this.photoRow.setAlpha(alphaValue);
                this.videoRow.setAlpha(alphaValue);
            }
        }

        if ((flags & 0xb00L) != 0) {
            this.stabilizeRow.setVisibility(stabilizeVis);
        }
        // 0x800 is set only by invalidateAll or the initial -1, so this listener is attached once
        // per full rebind and never changes afterwards.
        if ((flags & 0x800L) != 0) {
            this.dividerTop.setOnClickListener(onTimeClick);
        }
        if ((flags & 0xa04L) != 0) {
            this.ratioRow.setVisibility(videoRowVisibility);
        }
        if ((flags & 0xa40L) != 0) {
            // Each text view is rewritten only when its own field bit or the model or full bit is
            // set; a null value is passed through to setText as-is.
            MediaStabilizeUtils.setText(this.ratioValueView, videoDuration);
        }
        if ((flags & 0xa01L) != 0) {
            MediaStabilizeUtils.setText(this.photoValueView, photoOrientation);
        }
        if ((flags & 0xa08L) != 0) {
            this.timeRow.setVisibility(photoRowVisibility);
            this.dividerBottom.setVisibility(photoRowVisibility);
        }
        if ((flags & 0xa20L) != 0) {
            MediaStabilizeUtils.setText(this.timeValueView, videoOrientation);
        }
        if ((flags & 0xa02L) != 0) {
            MediaStabilizeUtils.setText(this.orientationValueView, photoResolution);
        }
        if ((flags & 0xa10L) != 0) {
            // Reflects videoAudio, the same field that code 4 in onItemClicked flips.
            FileMover.setChecked(this.switchEnabled, stabilizationChecked);
        }
    }

    /**
     * True while any bit is pending, including the helper bit 1024, even though that bit alone
     * writes no views.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Overwrites rather than ORs; 0x800 on its own is enough, because every field mask and view
     * mask contains it.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x800;
        }
        this.requestRebind();
    }

    /**
     * Maps registration slot i (0 to 8) to dirty bit 1 << i only when i2 is 0; for example, slot 5
     * gives 32. It returns true when a bit was set and false otherwise, and it does not request a
     * rebind itself.
     */
    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        switch (i) {
            case 0: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 1;
                    }
                    return true;
                }
                break;
            }
            case 1: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 2;
                    }
                    return true;
                }
                break;
            }
            case 2: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 4;
                    }
                    return true;
                }
                break;
            }
            case 3: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 8;
                    }
                    return true;
                }
                break;
            }
            case 4: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 16;
                    }
                    return true;
                }
                break;
            }
            case 5: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 32;
                    }
                    return true;
                }
                break;
            }
            case 6: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 64;
                    }
                    return true;
                }
                break;
            }
            case 7: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 128;
                    }
                    return true;
                }
                break;
            }
            case 8: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 256;
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Id 36 replaces the model and sets 512, id 7 replaces the helper and sets 1024, and any other
     * id returns false. Both stores accept null: a null model makes every field fall back to its
     * default, and a null helper makes clicks do nothing.
     */
    @Override
    public final boolean setVariable(int id, Object obj) {
        if (36 == id) {
            this.state = (SettingCameraActivity.CameraSettingsViewModel) obj;
            synchronized (this) {
                mDirtyFlags |= 512;
            }
            this.notifyPropertyChanged(36);
            this.requestRebind();
            return true;
        } else if (7 == id) {
            this.viewModel = (SettingCameraHelper) obj;
            synchronized (this) {
                mDirtyFlags |= 1024;
            }
            this.notifyPropertyChanged(7);
            this.requestRebind();
            return true;
        } else {
            return false;
        }
    }
}
