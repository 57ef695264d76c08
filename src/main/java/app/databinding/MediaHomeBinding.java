/*
 * Keeps the media home screen's views in step with a HomeFragment.HomeUiState, whose
 * ObservableFields it watches, and with four more bound objects: two list delegates, a media
 * adapter and a ModeSwitchListener. setVariable and onFieldChange only record changes, as bits in
 * dirtyFlags1 and dirtyFlags2 under this object's lock. executeBindings takes and clears those
 * bits, re-reads just the affected fields, re-registers for their next change and writes the
 * derived visibilities, alphas, texts and adapters to the views. invalidateAll sets the one bit
 * that every mask shares, which forces a full pass. Clicks come back through PositionClickListener
 * ids into onItemClicked, which calls into the listener's fragment.
 */
package app.databinding;

import androidx.core.view.ViewCompat;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapter.MediaAdapter;
import app.ui.adapter.PhotoItemDelegate;
import app.ui.adapter.ToggleItemDelegate;
import app.util4.ImageCropUtil;
import com.dravelio.glasses.R;
import remote.BindingAdapters;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.ui.RtlItemDecoration;
import app.home.HomeFragment;
import app.home.ModeSwitchListener;
import callback.PaddingInsetsListener;
import app.status.StatusHolder;
import app.ui.MediaSpanSizeLookup;
import app.ui.decor.SpacingDecoration;
import widget.WidgetAdapters;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.home.HomeBatteryProgressBar;
import com.dravelio.glasses.home.media.home.HomeDeviceFloatingImageView;
import com.dravelio.glasses.home.media.home.HomeRecordingIndicatorView;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;
import com.dravelio.glasses.users.guide.GuideScanningActivity;

import java.util.WeakHashMap;

/**
 * Binds a layout whose other views come from HomeMediaBinding, as do the bound variables uiState,
 * photoItemDelegate, toggleItemDelegate, modeSwitchListener and mediaAdapter. The fields declared
 * here are the remaining views, the included ExpandableSettingBinding and seven click listeners.
 * As the ItemClickCallback it receives the clicks those listeners report.
 */
public class MediaHomeBinding extends HomeMediaBinding implements ItemClickCallback {
    /**
     * Include information for the 34 binding slots; the static block fills in its only entry.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(34);

    /**
     * Extra view ids that mapBindings places at fixed slots of the bindings array; filled in the
     * static block.
     */
    @Nullable
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    /**
     * Dirty bits, guarded by this object's lock. Bit n for n from 0 to 31 means the
     * ObservableField registered under local id n changed. Bit 32 means a new uiState, and bits 33
     * to 36 mean a new photo delegate, toggle delegate, ModeSwitchListener or media adapter. Bit
     * 37 comes from invalidateAll. Higher bits are set only inside executeBindings, to record
     * which way a boolean went.
     */
    public long dirtyFlags1;

    /**
     * Second word of dirty bits. invalidateAll clears it and no setter marks it. During
     * executeBindings it carries only branch bits, such as 0x80 when arActionEnabled is false and
     * 0x8000 when bonded is true, and these decide whether dependent fields are read at all.
     */
    public long dirtyFlags2;

    /**
     * Callback id 4. It is passed with audioEnabled to BindingAdapters.setOnClick for
     * audioContainer and makes onItemClicked start audio recording.
     */
    @NonNull
    public final PositionClickListener audioClickListener;

    @NonNull
    public final LinearLayout audioContainer;

    /**
     * Shown and set active only while uiState.audioRecording is true; its counter pulse is
     * switched off on each bit-37 pass.
     */
    @NonNull
    public final HomeRecordingIndicatorView audioIndicator;

    /**
     * Shows the btStatusText string resource, the btStatusColor colour resource and the
     * btStatusIcon start drawable of uiState.
     */
    @NonNull
    public final TextView audioTimeText;

    /**
     * VISIBLE while uiState.batteryVisible is true, GONE otherwise.
     */
    @NonNull
    public final LinearLayout batteryContainer;

    @NonNull
    public final ImageView batteryIcon;

    /**
     * executeBindings drives this bar through its public fields savedProgress, hasSavedProgress,
     * resumePending, animating, animator and progressRunnable as well as through setProgress.
     * Those fields are therefore state shared between the bar and this binding.
     */
    @NonNull
    public final HomeBatteryProgressBar batteryProgress;

    /**
     * Shown only while uiState.bonded is false, the reverse of controlsLayout, thirdRecyclerView
     * and titleText. Its click goes through scanClickListener.
     */
    @NonNull
    public final Button connectButton;

    /**
     * Callback id 7. It is set on bottomLayout and opens MediaActivity.
     */
    @NonNull
    public final PositionClickListener connectClickListener;

    @NonNull
    public final LinearLayout deviceActionsContainer;

    /**
     * Hidden while uiState.captureBusy is true, which is when loadingAnimation is shown and
     * playing.
     */
    @NonNull
    public final ImageView deviceIcon;

    /**
     * Binding of the included layout held in slot 30. It receives promptVisible as its enabled
     * state, promptActive as its checked state and modeSwitchListener as its click handler. This
     * binding forwards invalidateAll and the lifecycle owner to it and runs its pending work at
     * the end of every executeBindings pass.
     */
    @NonNull
    public final ExpandableSettingBinding includedLayout;

    /**
     * Receives a window-insets listener a single time, built from its own top padding.
     */
    @NonNull
    public final View divider;

    /**
     * Callback id 3. It is set on videoContainer together with videoEnabled and starts video
     * recording.
     */
    @NonNull
    public final PositionClickListener galleryClickListener;

    /**
     * VISIBLE only while uiState.bondStateLoaded is true, GONE otherwise.
     */
    @NonNull
    public final HorizontalScrollView horizontalScroll;

    /**
     * Shown and played while captureBusy is true; cancelled and hidden otherwise.
     */
    @NonNull
    public final LottieAnimationView loadingAnimation;

    @NonNull
    public final LinearLayout photoContainer;

    /**
     * Callback id 5. It is set on deviceActionsContainer together with deviceActionsVisible and
     * takes a photo without logging an event.
     */
    @NonNull
    public final PositionClickListener photoClickListener;

    /**
     * Callback id 1. It is set on connectButton and opens GuideScanningActivity.
     */
    @NonNull
    public final PositionClickListener scanClickListener;

    /**
     * Shows uiState.batteryText. Its activated state follows batteryCharging and its selected
     * state follows batteryFull.
     */
    @NonNull
    public final TextView statusText;

    /**
     * Callback id 2. It is set on photoContainer together with photoEnabled, logs home_photo and
     * takes a photo.
     */
    @NonNull
    public final PositionClickListener stopClickListener;

    /**
     * Shows uiState.deviceName through MediaStabilizeUtils.setText.
     */
    @NonNull
    public final TextView titleText3;

    @NonNull
    public final LinearLayout videoContainer;

    @NonNull
    public final HomeRecordingIndicatorView videoIndicator;

    /**
     * Callback id 6. It is set on emptyLayout and opens MediaActivity.
     */
    @NonNull
    public final PositionClickListener videoClickListener;

    /**
     * Shows uiState.statusText as a string resource, statusColor as its colour and statusIconRes
     * as a start drawable.
     */
    @NonNull
    public final TextView videoTimeText;

    /**
     * Applies pending changes in three phases. First it reads each dirty ObservableField and
     * computes its direct view value. Next it reads the fields that only matter once bonded or
     * arActionEnabled is known. Last it writes each view only when that view's mask hits the taken
     * bits. Every mask ORs the field's own bit with bit 32 (new uiState) and bit 37
     * (invalidateAll). For example, 0x2100000010 is bit 4 for bonded plus those two, so a bonded
     * change, a new uiState or invalidateAll each refresh the bonded-driven views.
     */
    @Override
    public final void executeBindings() {
        long flags;
        long flags2;
        // Takes both dirty words and clears them under the same lock that setVariable and
        // onFieldChange hold. A change that arrives while views are being written therefore sets
        // fresh bits for the next pass instead of being wiped.
        synchronized (this) {
            flags = this.dirtyFlags1;
            this.dirtyFlags1 = 0L;
            flags2 = this.dirtyFlags2;
            this.dirtyFlags2 = 0L;
        }
        // Copies the bound variables once, so the whole pass works on one set even if setVariable
        // replaces them during it.
        HomeFragment.HomeUiState homeUiState = this.uiState;
        PhotoItemDelegate photoItemDelegate = this.photoItemDelegate;
        ToggleItemDelegate toggleItemDelegate = this.toggleItemDelegate;
        ModeSwitchListener modeSwitchListener = this.modeSwitchListener;
        MediaAdapter mediaAdapter = this.mediaAdapter;
        // Alpha of a dimmed card. Only the shortcut alpha reads this variable; the per-card
        // branches below use the same 0.45 literal.
        float dimmedAlpha = 0.45F;
        boolean captureBusy;
        Boolean captureBusyValue;
        boolean shortcutDisabled;
        Boolean videoLoadingValue;
        float playerAlpha;
        int deviceIconVisibility;
        boolean audioRecording;
        int audioIndicatorVisibility;
        int statusTextId;
        int connectButtonVisibility;
        int bottomVisibility;
        boolean promptShown;
        int statusColorId;
        int statusTextResId;
        int batteryIconId;
        int deviceActionsVisibility;
        String batteryText;
        int statusTextColorId;
        int statusIconResId;
        int statusIconId;
        boolean deviceTypeFlag;
        boolean videoRecording;
        int videoIndicatorVisibility;
        String batteryLevelText;
        float audioAlpha;
        boolean videoLoading;
        boolean notBonded;
        boolean batteryFull;
        String previewCaption;
        boolean bonded;
        int batteryContainerVisibility;
        boolean batteryCharging;
        int bondedVisibility;
        Boolean deviceActionsValue;
        int batteryLevel;
        float videoAlpha;
        ObservableField videoLoadingField;
        ObservableField deviceActionsField;
        float photoAlpha;
        ObservableField captureBusyField;
        int actionsVisibility;
        boolean promptActive;
        boolean photoEnabled;
        boolean videoEnabled;
        boolean audioEnabled;
        boolean deviceActionsVisible;
        // 0x21ffffffff is bits 0 to 32 plus bit 37: any uiState field change, a new uiState or
        // invalidateAll. When only bits 33 to 36 changed (delegates, adapter, listener), the code
        // goes straight to the fallbacks in the else branch.
        if ((flags & 0x21ffffffffL) != 0L) {
            // videoLoading fades the player: alpha 0 while it is true, 1 otherwise. Its field and
            // boxed value are kept in outer variables because the cover logic may read them again
            // in the second phase.
            long videoLoadingMask = flags & 0x2100000001L;
            if (videoLoadingMask != 0L) {
                if (homeUiState != null) {
                    videoLoadingField = homeUiState.videoLoading;
                } else {
                    videoLoadingField = null;
                }
                // Registers on the current field under local id 0, or on null when uiState is
                // null. A later change of that field then reaches onFieldChange with local id 0,
                // which sets bit 0. Every field below does the same with its own id.
                updateRegistration(0, videoLoadingField);
                if (videoLoadingField != null) {
                    videoLoadingValue = (Boolean) videoLoadingField.mValue;
                } else {
                    videoLoadingValue = null;
                }
                videoLoading = ViewDataBinding.safeUnbox(videoLoadingValue);
                if (videoLoadingMask != 0L) {
                    if (videoLoading) {
                        flags |= 0x20000000000L;
                    } else {
                        flags |= 0x10000000000L;
                    }
                }
                if (videoLoading) {
                    playerAlpha = 0.0F;
                } else {
                    playerAlpha = 1.0F;
                }
            } else {
                // Fallbacks for a clean field. They never reach a view, because the write that
                // uses them is guarded by the same mask.
                playerAlpha = 0.0F;
                videoLoadingField = null;
                videoLoadingValue = null;
                videoLoading = false;
            }
            // statusText holds a string resource id for videoTimeText. safeUnbox is also handed
            // null when the field or uiState is missing.
            if ((flags & 0x2100000004L) != 0L) {
                ObservableField statusTextField;
                if (homeUiState != null) {
                    statusTextField = homeUiState.statusText;
                } else {
                    statusTextField = null;
                }
                updateRegistration(2, statusTextField);
                statusTextId = ViewDataBinding.safeUnbox(statusTextField != null ? (Integer) statusTextField.mValue : null);
            } else {
                statusTextId = 0;
            }
            // audioRecording both shows and activates audioIndicator; false makes it GONE.
            long audioRecordingMask = flags & 0x2100000008L;
            if (audioRecordingMask != 0L) {
                ObservableField audioRecordingField;
                if (homeUiState != null) {
                    audioRecordingField = homeUiState.audioRecording;
                } else {
                    audioRecordingField = null;
                }
                updateRegistration(3, audioRecordingField);
                audioRecording = ViewDataBinding.safeUnbox(audioRecordingField != null ? (Boolean) audioRecordingField.mValue : null);
                if (audioRecordingMask != 0L) {
                    flags |= audioRecording ? 8796093022208L : 4398046511104L;
                }
                if (!audioRecording) {
                    audioIndicatorVisibility = View.GONE;
                } else {
                    audioIndicatorVisibility = View.VISIBLE;
                }
            } else {
                audioRecording = false;
                audioIndicatorVisibility = View.VISIBLE;
            }
            // bonded is read when it changed itself, or when videoLoading (bit 0), controlsEnabled
            // (bit 1) or playerVisible (bit 29) changed. The cover, floating image and player each
            // combine one of those with bonded. 0x2120000013 is bits 0, 1, 4 and 29 plus bits 32
            // and 37.
            if ((flags & 0x2120000013L) != 0L) {
                ObservableField bondedField;
                if (homeUiState != null) {
                    bondedField = homeUiState.bonded;
                } else {
                    bondedField = null;
                }
                updateRegistration(4, bondedField);
                bonded = ViewDataBinding.safeUnbox(bondedField != null ? (Boolean) bondedField.mValue : null);
                if ((flags & 0x2100000010L) != 0L) {
                    long bondedFlag;
                    if (bonded) {
                        flags |= 0x8000000000000L;
                        bondedFlag = 32L;
                    } else {
                        flags |= 0x4000000000000L;
                        bondedFlag = 16L;
                    }
                    flags2 |= bondedFlag;
                }
                // Bit 63 marks bonded as true for the cover. Only then is videoLoading re-read in
                // the second phase, since an unbonded device always hides the cover.
                if ((flags & 0x2100000011L) != 0L) {
                    if (bonded) {
                        flags |= 0x8000000000000000L;
                    } else {
                        flags |= 0x4000000000000000L;
                    }
                }
                // flags2 bit 0x8000 marks bonded as true for the player, which is the condition
                // for reading playerVisible later. An unbonded device always has the player GONE.
                if ((flags & 0x2120000010L) != 0L) {
                    if (bonded) {
                        flags2 |= 0x8000L;
                    } else {
                        flags2 |= 0x4000L;
                    }
                }
                // bonded shows controlsLayout, thirdRecyclerView and titleText and hides
                // connectButton; unbonded does the reverse.
                if ((flags & 0x2100000010L) != 0L) {
                    if (bonded) {
                        bondedVisibility = View.VISIBLE;
                    } else {
                        bondedVisibility = View.GONE;
                    }
                    if (bonded) {
                        connectButtonVisibility = View.GONE;
                    } else {
                        connectButtonVisibility = View.VISIBLE;
                    }
                } else {
                    bondedVisibility = View.VISIBLE;
                    connectButtonVisibility = View.VISIBLE;
                }
                // For the floating image, bit 56 marks bonded as true, so controlsEnabled must
                // then be read. Bit 57 marks it false, and the image is then shown without reading
                // controlsEnabled.
                long floatingMask = flags & 0x2100000012L;
                if (floatingMask != 0L) {
                    notBonded = !bonded;
                    if (floatingMask != 0L) {
                        if (!bonded) {
                            flags |= 0x200000000000000L;
                        } else {
                            flags |= 0x100000000000000L;
                        }
                    }
                } else {
                    notBonded = false;
                }
            } else {
                bonded = false;
                bondedVisibility = View.VISIBLE;
                connectButtonVisibility = View.VISIBLE;
                notBonded = false;
            }
            // batteryFull goes only to statusText's selected state.
            if ((flags & 0x2100000020L) != 0L) {
                ObservableField batteryFullField;
                if (homeUiState != null) {
                    batteryFullField = homeUiState.batteryFull;
                } else {
                    batteryFullField = null;
                }
                updateRegistration(5, batteryFullField);
                batteryFull = ViewDataBinding.safeUnbox(batteryFullField != null ? (Boolean) batteryFullField.mValue : null);
            } else {
                batteryFull = false;
            }
            long galleryButtonMask = flags & 0x2100000040L;
            if (galleryButtonMask != 0L) {
                ObservableField galleryButtonField;
                if (homeUiState != null) {
                    galleryButtonField = homeUiState.galleryButtonVisible;
                } else {
                    galleryButtonField = null;
                }
                updateRegistration(6, galleryButtonField);
                boolean galleryButtonVisible = ViewDataBinding.safeUnbox(galleryButtonField != null ? (Boolean) galleryButtonField.mValue : null);
                if (galleryButtonMask != 0L) {
                    flags2 |= galleryButtonVisible ? 2048L : 1024L;
                }
                // The bottom layout becomes INVISIBLE, not GONE, so it keeps its space when
                // the gallery button is hidden.
                if (!galleryButtonVisible) {
                    bottomVisibility = View.INVISIBLE;
                } else {
                    bottomVisibility = View.VISIBLE;
                }
            } else {
                bottomVisibility = View.VISIBLE;
            }
            // promptVisible feeds includedLayout.setEnabled; promptActive, read further down,
            // feeds setChecked.
            if ((flags & 0x2100000080L) != 0L) {
                ObservableField promptShownField;
                if (homeUiState != null) {
                    promptShownField = homeUiState.promptVisible;
                } else {
                    promptShownField = null;
                }
                updateRegistration(7, promptShownField);
                promptShown = ViewDataBinding.safeUnbox(promptShownField != null ? (Boolean) promptShownField.mValue : null);
            } else {
                promptShown = false;
            }
            // previewCaption stays a String that may be null or empty. When floatingImage is
            // updated, that value chooses between the placeholder drawable and loadImage.
            if ((flags & 0x2100000100L) != 0L) {
                ObservableField previewCaptionField;
                if (homeUiState != null) {
                    previewCaptionField = homeUiState.previewCaption;
                } else {
                    previewCaptionField = null;
                }
                updateRegistration(8, previewCaptionField);
                if (previewCaptionField != null) {
                    previewCaption = (String) previewCaptionField.mValue;
                } else {
                    previewCaption = null;
                }
            } else {
                previewCaption = null;
            }
            // statusColor, like btStatusColor below, is a colour resource id resolved with
            // ContextCompat.getColor when it is written; 0 is only the fallback for a clean field.
            if ((flags & 0x2100000200L) != 0L) {
                ObservableField statusColorField;
                if (homeUiState != null) {
                    statusColorField = homeUiState.statusColor;
                } else {
                    statusColorField = null;
                }
                updateRegistration(9, statusColorField);
                statusColorId = ViewDataBinding.safeUnbox(statusColorField != null ? (Integer) statusColorField.mValue : null);
            } else {
                statusColorId = 0;
            }
            if ((flags & 0x2100000400L) != 0L) {
                ObservableField statusTextResField;
                if (homeUiState != null) {
                    statusTextResField = homeUiState.btStatusText;
                } else {
                    statusTextResField = null;
                }
                updateRegistration(10, statusTextResField);
                statusTextResId = ViewDataBinding.safeUnbox(statusTextResField != null ? (Integer) statusTextResField.mValue : null);
            } else {
                statusTextResId = 0;
            }
            // batteryVisible switches batteryContainer between VISIBLE and GONE.
            long batteryVisibleMask = flags & 0x2100000800L;
            if (batteryVisibleMask != 0L) {
                ObservableField batteryVisibleField;
                if (homeUiState != null) {
                    batteryVisibleField = homeUiState.batteryVisible;
                } else {
                    batteryVisibleField = null;
                }
                updateRegistration(11, batteryVisibleField);
                boolean batteryVisible = ViewDataBinding.safeUnbox(batteryVisibleField != null ? (Boolean) batteryVisibleField.mValue : null);
                if (batteryVisibleMask != 0L) {
                    flags |= batteryVisible ? 36028797018963968L : 18014398509481984L;
                }
                if (!batteryVisible) {
                    batteryContainerVisibility = View.GONE;
                } else {
                    batteryContainerVisibility = View.VISIBLE;
                }
            } else {
                batteryContainerVisibility = View.VISIBLE;
            }
            if ((flags & 0x2100001000L) != 0L) {
                ObservableField promptActiveField;
                if (homeUiState != null) {
                    promptActiveField = homeUiState.promptActive;
                } else {
                    promptActiveField = null;
                }
                updateRegistration(12, promptActiveField);
                promptActive = ViewDataBinding.safeUnbox(promptActiveField != null ? (Boolean) promptActiveField.mValue : null);
            } else {
                promptActive = false;
            }
            // videoContainer's enabled state and alpha come from uiState.audioActionEnabled: true
            // gives alpha 1.0, false gives 0.45.
            long videoEnabledMask = flags & 0x2100002000L;
            if (videoEnabledMask != 0L) {
                ObservableField videoEnabledField;
                if (homeUiState != null) {
                    videoEnabledField = homeUiState.audioActionEnabled;
                } else {
                    videoEnabledField = null;
                }
                updateRegistration(13, videoEnabledField);
                videoEnabled = ViewDataBinding.safeUnbox(videoEnabledField != null ? (Boolean) videoEnabledField.mValue : null);
                if (videoEnabledMask != 0L) {
                    flags |= videoEnabled ? 576460752303423488L : 288230376151711744L;
                }
                if (videoEnabled) {
                    videoAlpha = 1.0F;
                } else {
                    videoAlpha = 0.45F;
                }
            } else {
                videoAlpha = 0.0F;
                videoEnabled = false;
            }
            if ((flags & 0x2100004000L) != 0L) {
                ObservableField batteryIconField;
                if (homeUiState != null) {
                    batteryIconField = homeUiState.batteryIcon;
                } else {
                    batteryIconField = null;
                }
                updateRegistration(14, batteryIconField);
                batteryIconId = ViewDataBinding.safeUnbox(batteryIconField != null ? (Integer) batteryIconField.mValue : null);
            } else {
                batteryIconId = 0;
            }
            // recordingAvailable shows deviceActionsContainer, or removes it with GONE.
            long recordingAvailableMask = flags & 0x2100008000L;
            if (recordingAvailableMask != 0L) {
                ObservableField recordingAvailableField;
                if (homeUiState != null) {
                    recordingAvailableField = homeUiState.recordingAvailable;
                } else {
                    recordingAvailableField = null;
                }
                updateRegistration(15, recordingAvailableField);
                boolean recordingAvailable = ViewDataBinding.safeUnbox(recordingAvailableField != null ? (Boolean) recordingAvailableField.mValue : null);
                if (recordingAvailableMask != 0L) {
                    flags2 |= recordingAvailable ? 131072L : 65536L;
                }
                if (!recordingAvailable) {
                    deviceActionsVisibility = View.GONE;
                } else {
                    deviceActionsVisibility = View.VISIBLE;
                }
            } else {
                deviceActionsVisibility = View.VISIBLE;
            }
            // uiState.deviceName, which goes to titleText3; kept as a String that may be null.
            if ((flags & 0x2100010000L) != 0L) {
                ObservableField batteryTextField;
                if (homeUiState != null) {
                    batteryTextField = homeUiState.deviceName;
                } else {
                    batteryTextField = null;
                }
                updateRegistration(16, batteryTextField);
                if (batteryTextField != null) {
                    batteryText = (String) batteryTextField.mValue;
                } else {
                    batteryText = null;
                }
            } else {
                batteryText = null;
            }
            if ((flags & 0x2100020000L) != 0L) {
                ObservableField statusTextColorField;
                if (homeUiState != null) {
                    statusTextColorField = homeUiState.btStatusColor;
                } else {
                    statusTextColorField = null;
                }
                updateRegistration(17, statusTextColorField);
                statusTextColorId = ViewDataBinding.safeUnbox(statusTextColorField != null ? (Integer) statusTextColorField.mValue : null);
            } else {
                statusTextColorId = 0;
            }
            if ((flags & 0x2100040000L) != 0L) {
                ObservableField statusIconResField;
                if (homeUiState != null) {
                    statusIconResField = homeUiState.btStatusIcon;
                } else {
                    statusIconResField = null;
                }
                updateRegistration(18, statusIconResField);
                statusIconResId = ViewDataBinding.safeUnbox(statusIconResField != null ? (Integer) statusIconResField.mValue : null);
            } else {
                statusIconResId = 0;
            }
            // batteryCharging (id 19) and batteryLevel (id 23) are read together because the
            // progress bar needs both. A change to either one sets a bit in 0x2100880000 and
            // reruns the whole battery block.
            if ((flags & 0x2100880000L) != 0L) {
                ObservableField batteryChargingField;
                ObservableField batteryLevelField;
                if (homeUiState != null) {
                    batteryChargingField = homeUiState.batteryCharging;
                    batteryLevelField = homeUiState.batteryLevel;
                } else {
                    batteryLevelField = null;
                    batteryChargingField = null;
                }
                updateRegistration(19, batteryChargingField);
                updateRegistration(23, batteryLevelField);
                Boolean chargingValue = batteryChargingField != null ? (Boolean) batteryChargingField.mValue : null;
                Integer levelValue = batteryLevelField != null ? (Integer) batteryLevelField.mValue : null;
                batteryCharging = ViewDataBinding.safeUnbox(chargingValue);
                batteryLevel = ViewDataBinding.safeUnbox(levelValue);
            } else {
                batteryLevel = 0;
                batteryCharging = false;
            }
            // promptShown (id 20) and statusIconRes (id 26) feed one start-drawable call on
            // videoTimeText, so both are re-read when either one changes. promptShown is passed as
            // that call's last argument.
            if ((flags & 0x2104100000L) != 0L) {
                ObservableField deviceTypeField;
                ObservableField statusIconField;
                if (homeUiState != null) {
                    deviceTypeField = homeUiState.promptShown;
                    statusIconField = homeUiState.statusIconRes;
                } else {
                    statusIconField = null;
                    deviceTypeField = null;
                }
                updateRegistration(20, deviceTypeField);
                updateRegistration(26, statusIconField);
                Boolean deviceTypeValue = deviceTypeField != null ? (Boolean) deviceTypeField.mValue : null;
                Integer statusIconValue = statusIconField != null ? (Integer) statusIconField.mValue : null;
                deviceTypeFlag = ViewDataBinding.safeUnbox(deviceTypeValue);
                statusIconId = ViewDataBinding.safeUnbox(statusIconValue);
            } else {
                statusIconId = 0;
                deviceTypeFlag = false;
            }
            // captureBusy swaps deviceIcon for the loading animation. Its field and boxed value
            // are kept in outer variables because the shortcut alpha may need them again in the
            // second phase.
            long captureBusyMask = flags & 0x2100200000L;
            if (captureBusyMask != 0L) {
                if (homeUiState != null) {
                    captureBusyField = homeUiState.captureBusy;
                } else {
                    captureBusyField = null;
                }
                updateRegistration(21, captureBusyField);
                if (captureBusyField != null) {
                    captureBusyValue = (Boolean) captureBusyField.mValue;
                } else {
                    captureBusyValue = null;
                }
                captureBusy = ViewDataBinding.safeUnbox(captureBusyValue);
                if (captureBusyMask != 0L) {
                    if (captureBusy) {
                        flags2 |= 8L;
                    } else {
                        flags2 |= 4L;
                    }
                }
                if (captureBusy) {
                    deviceIconVisibility = View.GONE;
                } else {
                    deviceIconVisibility = View.VISIBLE;
                }
            } else {
                captureBusyField = null;
                captureBusyValue = null;
                deviceIconVisibility = View.VISIBLE;
                captureBusy = false;
            }
            // videoRecording both shows and activates videoIndicator; false makes it GONE.
            long videoRecordingMask = flags & 0x2100400000L;
            if (videoRecordingMask != 0L) {
                ObservableField videoRecordingField;
                if (homeUiState != null) {
                    videoRecordingField = homeUiState.videoRecording;
                } else {
                    videoRecordingField = null;
                }
                updateRegistration(22, videoRecordingField);
                videoRecording = ViewDataBinding.safeUnbox(videoRecordingField != null ? (Boolean) videoRecordingField.mValue : null);
                if (videoRecordingMask != 0L) {
                    flags2 |= videoRecording ? 2L : 1L;
                }
                if (!videoRecording) {
                    videoIndicatorVisibility = View.GONE;
                } else {
                    videoIndicatorVisibility = View.VISIBLE;
                }
            } else {
                videoRecording = false;
                videoIndicatorVisibility = View.VISIBLE;
            }
            // uiState.batteryText, which goes to statusText.
            if ((flags & 0x2101000000L) != 0L) {
                ObservableField batteryLevelTextField;
                if (homeUiState != null) {
                    batteryLevelTextField = homeUiState.batteryText;
                } else {
                    batteryLevelTextField = null;
                }
                updateRegistration(24, batteryLevelTextField);
                if (batteryLevelTextField != null) {
                    batteryLevelText = (String) batteryLevelTextField.mValue;
                } else {
                    batteryLevelText = null;
                }
            } else {
                batteryLevelText = null;
            }
            // arActionEnabled matters only through the alpha of deviceActionsContainer. Its mask
            // 0x2182200000 also holds bit 21 (captureBusy) and bit 31 (deviceActionsVisible), the
            // other inputs of that alpha. When it is false, flags2 bit 0x80 is set, and
            // deviceActionsVisible, and then possibly captureBusy, must be consulted.
            long shortcutMask = flags & 0x2182200000L;
            if (shortcutMask != 0L) {
                ObservableField shortcutField;
                if (homeUiState != null) {
                    shortcutField = homeUiState.arActionEnabled;
                } else {
                    shortcutField = null;
                }
                updateRegistration(25, shortcutField);
                boolean shortcutEnabled = ViewDataBinding.safeUnbox(shortcutField != null ? (Boolean) shortcutField.mValue : null);
                shortcutDisabled = !shortcutEnabled;
                if (shortcutMask != 0L) {
                    if (!shortcutEnabled) {
                        flags2 |= 0x80L;
                    } else {
                        flags2 |= 0x40L;
                    }
                }
            } else {
                shortcutDisabled = false;
            }
            // bondStateLoaded switches horizontalScroll between VISIBLE and GONE.
            long actionsVisibleMask = flags & 0x2108000000L;
            if (actionsVisibleMask != 0L) {
                ObservableField actionsVisibleField;
                if (homeUiState != null) {
                    actionsVisibleField = homeUiState.bondStateLoaded;
                } else {
                    actionsVisibleField = null;
                }
                updateRegistration(27, actionsVisibleField);
                boolean actionsVisible = ViewDataBinding.safeUnbox(actionsVisibleField != null ? (Boolean) actionsVisibleField.mValue : null);
                if (actionsVisibleMask != 0L) {
                    flags |= actionsVisible ? 549755813888L : 274877906944L;
                }
                if (!actionsVisible) {
                    actionsVisibility = View.GONE;
                } else {
                    actionsVisibility = View.VISIBLE;
                }
            } else {
                actionsVisibility = View.VISIBLE;
            }
            // audioContainer's enabled state and alpha come from uiState.photoActionVisible: true
            // gives alpha 1.0, false gives 0.45.
            long audioEnabledMask = flags & 0x2110000000L;
            if (audioEnabledMask != 0L) {
                ObservableField audioEnabledField;
                if (homeUiState != null) {
                    audioEnabledField = homeUiState.photoActionVisible;
                } else {
                    audioEnabledField = null;
                }
                updateRegistration(28, audioEnabledField);
                audioEnabled = ViewDataBinding.safeUnbox(audioEnabledField != null ? (Boolean) audioEnabledField.mValue : null);
                if (audioEnabledMask != 0L) {
                    flags |= audioEnabled ? 140737488355328L : 70368744177664L;
                }
                if (audioEnabled) {
                    audioAlpha = 1.0F;
                } else {
                    audioAlpha = 0.45F;
                }
            } else {
                audioAlpha = 0.0F;
                audioEnabled = false;
            }
            // photoContainer's enabled state and alpha come from uiState.videoActionEnabled: true
            // gives alpha 1.0, false gives 0.45.
            long photoEnabledMask = flags & 0x2140000000L;
            if (photoEnabledMask != 0L) {
                ObservableField photoEnabledField;
                if (homeUiState != null) {
                    photoEnabledField = homeUiState.videoActionEnabled;
                } else {
                    photoEnabledField = null;
                }
                updateRegistration(30, photoEnabledField);
                photoEnabled = ViewDataBinding.safeUnbox(photoEnabledField != null ? (Boolean) photoEnabledField.mValue : null);
                if (photoEnabledMask != 0L) {
                    flags |= photoEnabled ? 562949953421312L : 281474976710656L;
                }
                if (photoEnabled) {
                    photoAlpha = 1.0F;
                } else {
                    photoAlpha = 0.45F;
                }
            } else {
                photoAlpha = 0.0F;
                photoEnabled = false;
            }
            // deviceActionsVisible enables deviceActionsContainer and its click. When
            // arActionEnabled was false (flags2 0x80), it also sets flags2 0x2000 for true or
            // 0x1000 for false. 0x1000 means captureBusy must be checked for the alpha.
            if ((flags & 0x2180000000L) != 0L) {
                if (homeUiState != null) {
                    deviceActionsField = homeUiState.deviceActionsVisible;
                } else {
                    deviceActionsField = null;
                }
                updateRegistration(31, deviceActionsField);
                if (deviceActionsField != null) {
                    deviceActionsValue = (Boolean) deviceActionsField.mValue;
                } else {
                    deviceActionsValue = null;
                }
                deviceActionsVisible = ViewDataBinding.safeUnbox(deviceActionsValue);
                if ((flags2 & 0x80L) != 0L) {
                    if (deviceActionsVisible) {
                        flags2 |= 0x2000L;
                    } else {
                        flags2 |= 0x1000L;
                    }
                }
            } else {
                deviceActionsVisible = false;
                deviceActionsField = null;
                deviceActionsValue = null;
            }
        } else {
            // No uiState bit and no invalidateAll are set, so every computed value falls back.
            // None of these values reaches a view: each write that reads them uses a mask made
            // only of bits 0 to 32 and 37, so that write is skipped as well.
            playerAlpha = 0.0F;
            photoAlpha = 0.0F;
            videoAlpha = 0.0F;
            audioAlpha = 0.0F;
            actionsVisibility = View.VISIBLE;
            promptActive = false;
            promptShown = false;
            bottomVisibility = View.VISIBLE;
            connectButtonVisibility = View.VISIBLE;
            photoEnabled = false;
            bondedVisibility = View.VISIBLE;
            videoLoadingValue = null;
            deviceActionsField = null;
            deviceActionsValue = null;
            previewCaption = null;
            batteryLevelText = null;
            videoLoading = false;
            bonded = false;
            notBonded = false;
            batteryFull = false;
            batteryCharging = false;
            batteryLevel = 0;
            batteryIconId = 0;
            batteryContainerVisibility = View.VISIBLE;
            batteryText = null;
            videoLoadingField = null;
            captureBusy = false;
            captureBusyField = null;
            captureBusyValue = null;
            shortcutDisabled = false;
            deviceActionsVisible = false;
            videoRecording = false;
            videoIndicatorVisibility = View.VISIBLE;
            videoEnabled = false;
            audioIndicatorVisibility = View.VISIBLE;
            audioRecording = false;
            audioEnabled = false;
            deviceActionsVisibility = View.VISIBLE;
            deviceIconVisibility = View.VISIBLE;
            statusTextId = 0;
            statusColorId = 0;
            statusIconId = 0;
            deviceTypeFlag = false;
            statusTextResId = 0;
            statusTextColorId = 0;
            statusIconResId = 0;
        }
        // Second phase: values that matter only once bonded or arActionEnabled is known.
        boolean controlsEnabled;
        boolean playerVisible;
        // Skipped unless one of these holds: bonded is true for the cover (bit 63) or the floating
        // image (bit 56), bonded is true for the player (flags2 0x8000), or arActionEnabled is
        // false (flags2 0x80). When skipped, both outputs stay false.
        if ((flags & 0x8100000000000000L) == 0L && (flags2 & 0x8080L) == 0L) {
            controlsEnabled = false;
            playerVisible = false;
        } else {
            // Re-reads videoLoading for the cover. When the field is null, it falls back to the
            // boxed value from the first phase.
            if ((flags & 0x8000000000000000L) != 0L) {
                if (homeUiState != null) {
                    videoLoadingField = homeUiState.videoLoading;
                }
                updateRegistration(0, videoLoadingField);
                videoLoading = ViewDataBinding.safeUnbox(videoLoadingField != null ? (Boolean) videoLoadingField.mValue : videoLoadingValue);
                if ((flags & 0x2100000001L) != 0L) {
                    if (videoLoading) {
                        flags |= 0x20000000000L;
                    } else {
                        flags |= 0x10000000000L;
                    }
                }
            }
            // controlsEnabled is needed only when bonded is true; an unbonded device shows the
            // floating image regardless.
            if ((flags & 0x100000000000000L) != 0L) {
                ObservableField controlsEnabledField;
                if (homeUiState != null) {
                    controlsEnabledField = homeUiState.controlsEnabled;
                } else {
                    controlsEnabledField = null;
                }
                updateRegistration(1, controlsEnabledField);
                controlsEnabled = ViewDataBinding.safeUnbox(controlsEnabledField != null ? (Boolean) controlsEnabledField.mValue : null);
            } else {
                controlsEnabled = false;
            }
            // playerVisible is read under id 29, and only when bonded is true.
            if ((flags2 & 0x8000L) != 0L) {
                ObservableField playerVisibleField;
                if (homeUiState != null) {
                    playerVisibleField = homeUiState.playerVisible;
                } else {
                    playerVisibleField = null;
                }
                updateRegistration(29, playerVisibleField);
                playerVisible = ViewDataBinding.safeUnbox(playerVisibleField != null ? (Boolean) playerVisibleField.mValue : null);
            } else {
                playerVisible = false;
            }
            // When arActionEnabled is false, deviceActionsVisible decides the alpha, so it is read
            // here even if its own bit was clean in the first phase. A false value then sets
            // flags2 0x1000, which sends the code on to captureBusy.
            long deviceActionsMask = flags2 & 0x80L;
            if (deviceActionsMask != 0L) {
                if (homeUiState != null) {
                    deviceActionsField = homeUiState.deviceActionsVisible;
                }
                updateRegistration(31, deviceActionsField);
                deviceActionsVisible = ViewDataBinding.safeUnbox(deviceActionsField != null ? (Boolean) deviceActionsField.mValue : deviceActionsValue);
                if (deviceActionsMask != 0L) {
                    if (deviceActionsVisible) {
                        flags2 |= 0x2000L;
                    } else {
                        flags2 |= 0x1000L;
                    }
                }
            }
        }
        // Floating image: visible when the device is unbonded or when controlsEnabled is true.
        // Example: bonded false forces controlsEnabled to true, giving VISIBLE; bonded true with
        // controlsEnabled false gives GONE.
        long floatingImageMask = flags & 0x2100000012L;
        int floatingImageVisibility;
        if (floatingImageMask != 0L) {
            if (notBonded) {
                controlsEnabled = true;
            }
            if (floatingImageMask != 0L) {
                flags |= controlsEnabled ? 9007199254740992L : 4503599627370496L;
            }
            if (!controlsEnabled) {
                floatingImageVisibility = View.GONE;
            } else {
                floatingImageVisibility = View.VISIBLE;
            }
        } else {
            floatingImageVisibility = View.VISIBLE;
        }
        // Cover image: VISIBLE only when bonded and videoLoading are both true. An unbonded device
        // forces the local videoLoading to false, giving GONE.
        long coverMask = flags & 0x2100000011L;
        int coverVisibility;
        if (coverMask != 0L) {
            if (!bonded) {
                videoLoading = false;
            }
            if (coverMask != 0L) {
                flags |= videoLoading ? 2305843009213693952L : 1152921504606846976L;
            }
            coverVisibility = videoLoading ? View.VISIBLE : View.GONE;
        } else {
            coverVisibility = View.VISIBLE;
        }
        // Player: VISIBLE only when bonded and playerVisible are both true, else GONE.
        long playerMask = flags & 0x2120000010L;
        int playerVisibility;
        if (playerMask != 0L) {
            if (!bonded) {
                playerVisible = false;
            }
            if (playerMask != 0L) {
                flags |= playerVisible ? 35184372088832L : 17592186044416L;
            }
            playerVisibility = playerVisible ? View.VISIBLE : View.GONE;
        } else {
            playerVisibility = View.VISIBLE;
        }
        // captureBusy counts for the alpha only when arActionEnabled is false and
        // deviceActionsVisible is false, so it is read here in case the first phase skipped it.
        if ((flags2 & 0x1000L) != 0L) {
            if (homeUiState != null) {
                captureBusyField = homeUiState.captureBusy;
            }
            updateRegistration(21, captureBusyField);
            captureBusy = ViewDataBinding.safeUnbox(captureBusyField != null ? (Boolean) captureBusyField.mValue : captureBusyValue);
            if ((flags & 0x2100200000L) != 0L) {
                if (captureBusy) {
                    flags2 |= 8L;
                } else {
                    flags2 |= 4L;
                }
            }
        }
        // True only when arActionEnabled is false and either deviceActionsVisible or captureBusy
        // is true.
        boolean shortcutActive = (flags2 & 0x80L) != 0L ? deviceActionsVisible ? true : captureBusy : false;
        long shortcutAlphaMask = flags & 0x2182200000L;
        float shortcutAlpha;
        // Alpha of deviceActionsContainer: 1.0 when shortcutActive holds, else 0.45. Example:
        // arActionEnabled false, deviceActionsVisible false and captureBusy true give 1.0;
        // arActionEnabled true always gives 0.45.
        if (shortcutAlphaMask != 0L) {
            shortcutAlpha = (!shortcutDisabled ? false : shortcutActive) ? 1.0F : dimmedAlpha;
        } else {
            shortcutAlpha = 0.0F;
        }
        // Bit 37 alone, set by invalidateAll and so also on the first pass after construction:
        // setup that no field drives. It applies window insets to the root and wires the clicks of
        // emptyLayout, bottomLayout and connectButton. It also draws each card's border with the
        // shared radius and stroke dimensions and turns off both indicators' counter pulse.
        if ((flags & 0x2000000000L) != 0L) {
            WidgetAdapters.applyWindowInsets(this.root);
            emptyLayout.setOnClickListener(videoClickListener);
            View emptyView = emptyLayout;
            app.media.MediaUtils.applyBorderOverlay(emptyView, emptyView.getResources().getDimension(R.dimen.media_card_radius), emptyLayout.getResources().getDimension(R.dimen.media_card_stroke));
            bottomLayout.setOnClickListener(connectClickListener);
            connectButton.setOnClickListener(scanClickListener);
            View photoView = photoContainer;
            app.media.MediaUtils.applyBorderOverlay(photoView, photoView.getResources().getDimension(R.dimen.media_card_radius), photoContainer.getResources().getDimension(R.dimen.media_card_stroke));
            View videoView = videoContainer;
            app.media.MediaUtils.applyBorderOverlay(videoView, videoView.getResources().getDimension(R.dimen.media_card_radius), videoContainer.getResources().getDimension(R.dimen.media_card_stroke));
            videoIndicator.setCounterPulse(false);
            View audioView = audioContainer;
            app.media.MediaUtils.applyBorderOverlay(audioView, audioView.getResources().getDimension(R.dimen.media_card_radius), audioContainer.getResources().getDimension(R.dimen.media_card_stroke));
            audioIndicator.setCounterPulse(false);
            View deviceActionsView = deviceActionsContainer;
            app.media.MediaUtils.applyBorderOverlay(deviceActionsView, deviceActionsView.getResources().getDimension(R.dimen.media_card_radius), deviceActionsContainer.getResources().getDimension(R.dimen.media_card_stroke));
            View dividerView = divider;
            // Installs the insets listener only once per view.
            if (dividerView.getTag(R.id.tag_divider_styled) == null) {
                dividerView.setTag(R.id.tag_divider_styled, Boolean.TRUE);
                // Built with the divider's top padding as read on the first pass. The tag stays on
                // the view, so later invalidateAll passes skip this block. requestApplyInsets then
                // asks for an insets dispatch at once.
                PaddingInsetsListener insetsListener = new PaddingInsetsListener(dividerView.getPaddingTop(), 26);
                ViewCompat.setOnApplyWindowInsetsListener(dividerView, insetsListener);
                ViewCompat.requestApplyInsets(dividerView);
            }
        }
        if ((flags & 0x2100000010L) != 0L) {
            this.controlsLayout.setVisibility(bondedVisibility);
            thirdRecyclerView.setVisibility(bondedVisibility);
            titleText.setVisibility(bondedVisibility);
            connectButton.setVisibility(connectButtonVisibility);
        }
        if ((flags & 0x2100000012L) != 0L) {
            floatingImage.setVisibility(floatingImageVisibility);
        }
        if ((flags & 0x2100000100L) != 0L) {
            HomeDeviceFloatingImageView imageView = floatingImage;
            // A null or empty caption loads the fixed placeholder drawable through Glide. Any
            // other caption goes through MediaUtils.loadImage.
            if (TextUtils.isEmpty(previewCaption)) {
                Context context = imageView.getContext();
                Integer placeholder = R.drawable.placeholder_media;
                com.bumptech.glide.Glide.with(context).load(placeholder).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(imageView);
            } else {
                app.media3.MediaUtils.loadImage(imageView, previewCaption);
            }
        }
        // playerAlpha changes only with videoLoading. This write and the card alpha writes below
        // happen only when ViewDataBinding.SDK_INT is at least 11.
        if ((flags & 0x2100000001L) != 0L && ViewDataBinding.SDK_INT >= 11) {
            playerView.setAlpha(playerAlpha);
        }
        if ((flags & 0x2120000010L) != 0L) {
            playerView.setVisibility(playerVisibility);
        }
        if ((flags & 0x2100000011L) != 0L) {
            this.coverImage.setVisibility(coverVisibility);
        }
        // Runs when the toggle delegate changes or on invalidateAll. The layout manager is
        // replaced only when it is not already a 3-span grid, and the adapter only when it
        // differs, so a rebind with the same objects does not reset the list.
        if ((flags & 0x2400000000L) != 0L) {
            WrapContentRecyclerView toggleList = this.recyclerView;
            if (!(toggleList.getLayoutManager() instanceof GridLayoutManager)
                    || ((GridLayoutManager) toggleList.getLayoutManager()).getSpanCount() != 3) {
                toggleList.getContext();
                toggleList.setLayoutManager(new GridLayoutManager(toggleList.getContext(), 3));
            }
            toggleList.setItemAnimator(null);
            if (toggleList.getAdapter() != toggleItemDelegate) {
                toggleList.setAdapter(toggleItemDelegate);
            }
        }
        // Runs when mediaAdapter changes or on invalidateAll. A 4-span grid with a
        // MediaSpanSizeLookup is installed only when no GridLayoutManager is present. The
        // RtlItemDecoration with 12 is added only when the list has no decoration, so repeated
        // passes do not stack spacing.
        if ((flags & 0x3000000000L) != 0L) {
            WrapContentRecyclerView mediaList = this.secondRecyclerView;
            if (!(mediaList.getLayoutManager() instanceof GridLayoutManager)) {
                mediaList.getContext();
                GridLayoutManager manager = new GridLayoutManager(mediaList.getContext(), 4);
                manager.setSpanSizeLookup(new MediaSpanSizeLookup(mediaAdapter, 0));
                mediaList.setLayoutManager(manager);
            }
            if (mediaList.getItemDecorationCount() == 0) {
                Context context = mediaList.getContext();
                mediaList.addItemDecoration(new RtlItemDecoration(context, 12));
            }
            mediaList.setItemAnimator(null);
            if (mediaList.getAdapter() != mediaAdapter) {
                mediaList.setAdapter(mediaAdapter);
            }
        }
        // Runs when the photo delegate changes or on invalidateAll. A vertical, non-reversed
        // LinearLayoutManager (orientation 1) and one SpacingDecoration are added only if missing.
        if ((flags & 0x2200000000L) != 0L) {
            WrapContentRecyclerView photoList = thirdRecyclerView;
            if (!(photoList.getLayoutManager() instanceof LinearLayoutManager)) {
                photoList.getContext();
                photoList.setLayoutManager(new LinearLayoutManager(photoList.getContext(), 1, false));
            }
            if (photoList.getItemDecorationCount() == 0) {
                Context context = photoList.getContext();
                photoList.addItemDecoration(new SpacingDecoration(context));
            }
            if (photoList.getAdapter() != photoItemDelegate) {
                photoList.setAdapter(photoItemDelegate);
            }
        }
        if ((flags & 0x2100000040L) != 0L) {
            bottomLayout.setVisibility(bottomVisibility);
        }
        // Hands prompt state and the click handler to the included binding, whose pending work is
        // run at the end of this method.
        if ((flags & 0x2100000080L) != 0L) {
            includedLayout.setEnabled(promptShown);
        }
        if ((flags & 0x2800000000L) != 0L) {
            includedLayout.setClickHandler(modeSwitchListener);
        }
        if ((flags & 0x2100001000L) != 0L) {
            includedLayout.setChecked(promptActive);
        }
        if ((flags & 0x2108000000L) != 0L) {
            horizontalScroll.setVisibility(actionsVisibility);
        }
        // Each card takes its alpha, its enabled state and the boolean given to
        // BindingAdapters.setOnClick from a single value.
        if ((flags & 0x2140000000L) != 0L) {
            if (ViewDataBinding.SDK_INT >= 11) {
                photoContainer.setAlpha(photoAlpha);
            }
            photoContainer.setEnabled(photoEnabled);
            BindingAdapters.setOnClick(photoContainer, stopClickListener, photoEnabled);
        }
        if ((flags & 0x2100002000L) != 0L) {
            if (ViewDataBinding.SDK_INT >= 11) {
                videoContainer.setAlpha(videoAlpha);
            }
            videoContainer.setEnabled(videoEnabled);
            BindingAdapters.setOnClick(videoContainer, galleryClickListener, videoEnabled);
        }
        if ((flags & 0x2100400000L) != 0L) {
            videoIndicator.setVisibility(videoIndicatorVisibility);
            videoIndicator.setActive(videoRecording);
        }
        if ((flags & 0x2110000000L) != 0L) {
            if (ViewDataBinding.SDK_INT >= 11) {
                audioContainer.setAlpha(audioAlpha);
            }
            audioContainer.setEnabled(audioEnabled);
            BindingAdapters.setOnClick(audioContainer, audioClickListener, audioEnabled);
        }
        if ((flags & 0x2100000008L) != 0L) {
            audioIndicator.setVisibility(audioIndicatorVisibility);
            audioIndicator.setActive(audioRecording);
        }
        // Written whenever arActionEnabled, captureBusy or deviceActionsVisible is dirty, and on a
        // new uiState or invalidateAll.
        if (shortcutAlphaMask != 0L && ViewDataBinding.SDK_INT >= 11) {
            deviceActionsContainer.setAlpha(shortcutAlpha);
        }
        // The enabled state and click of deviceActionsContainer follow deviceActionsVisible. Its
        // alpha follows the shortcut rule above and its visibility follows recordingAvailable,
        // each under its own mask.
        if ((flags & 0x2180000000L) != 0L) {
            deviceActionsContainer.setEnabled(deviceActionsVisible);
            BindingAdapters.setOnClick(deviceActionsContainer, photoClickListener, deviceActionsVisible);
        }
        if ((flags & 0x2100008000L) != 0L) {
            deviceActionsContainer.setVisibility(deviceActionsVisibility);
        }
        // deviceIcon and loadingAnimation trade places on captureBusy.
        if ((flags & 0x2100200000L) != 0L) {
            deviceIcon.setVisibility(deviceIconVisibility);
            LottieAnimationView animationView = loadingAnimation;
            if (captureBusy) {
                animationView.setVisibility(View.VISIBLE);
                // Started only when not already running, so a repeated busy pass does not call
                // playAnimation again while it runs.
                if (!animationView.isAnimating()) {
                    animationView.playAnimation();
                }
            } else {
                animationView.cancelAnimation();
                animationView.setVisibility(View.GONE);
            }
        }
        // MediaStabilizeUtils.setText receives the String as it is, including null.
        if ((flags & 0x2100010000L) != 0L) {
            MediaStabilizeUtils.setText(titleText3, batteryText);
        }
        // setText(int) resolves statusTextId as a string resource. The colour and the start
        // drawable of videoTimeText follow in separate blocks, each with its own mask.
        if ((flags & 0x2100000004L) != 0L) {
            videoTimeText.setText(statusTextId);
        }
        if ((flags & 0x2100000200L) != 0L) {
            TextView textView = videoTimeText;
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(textView.getContext(), statusColorId));
        }
        // Passes the card radius dimension and promptShown along with the icon resource.
        if ((flags & 0x2104100000L) != 0L) {
            TextView textView = videoTimeText;
            WidgetAdapters.setDrawableStart(textView, statusIconId, textView.getResources().getDimension(R.dimen.media_card_radius), deviceTypeFlag);
        }
        // audioTimeText mirrors videoTimeText using the fields prefixed with bt, and always passes
        // false as the last drawable argument.
        if ((flags & 0x2100000400L) != 0L) {
            audioTimeText.setText(statusTextResId);
        }
        if ((flags & 0x2100020000L) != 0L) {
            TextView textView = audioTimeText;
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(textView.getContext(), statusTextColorId));
        }
        if ((flags & 0x2100040000L) != 0L) {
            TextView textView = audioTimeText;
            WidgetAdapters.setDrawableStart(textView, statusIconResId, textView.getResources().getDimension(R.dimen.media_card_radius), false);
        }
        if ((flags & 0x2100000800L) != 0L) {
            batteryContainer.setVisibility(batteryContainerVisibility);
        }
        if ((flags & 0x2100004000L) != 0L) {
            batteryIcon.setImageResource(batteryIconId);
        }
        // Battery progress: runs when batteryCharging or batteryLevel changed.
        if ((flags & 0x2100880000L) != 0L) {
            HomeBatteryProgressBar progressBar = this.batteryProgress;
            // Clamps the level to the range 0 to getMax() and stores it as savedProgress on every
            // pass. With a max of 100, a level of 130 stores 100 and a level of -4 stores 0.
            int progress = progressBar.savedProgress = Math.max(0, Math.min(batteryLevel, progressBar.getMax()));
            // Not charging: clears the saved-progress and resume markers, stops any animation and
            // shows 0 without animating.
            if (!batteryCharging) {
                progressBar.hasSavedProgress = false;
                progressBar.resumePending = false;
                progressBar.stopAnimation();
                progressBar.setProgress(0, false);
            } else if (!progressBar.hasSavedProgress) {
                // Charging just started: reset and run the intro animation after a short delay.
                progressBar.hasSavedProgress = true;
                // Sets animating before posting progressRunnable 600 ms later, so later passes
                // skip the last branch while animating stays true.
                progressBar.resumePending = false;
                progressBar.stopAnimation();
                progressBar.setProgress(0, false);
                progressBar.animating = true;
                progressBar.postDelayed(progressBar.progressRunnable, 600L);
            } else if (!progressBar.animating && progressBar.animator == null && progressBar.resumePending) {
                // Charging already seen: animates to the stored level only when nothing is
                // animating, no animator exists and resumePending is set. Otherwise the pass only
                // updates savedProgress.
                progressBar.setProgress(progress, true);
            }
        }
        // The activated state of statusText follows batteryCharging alone (bit 19); its selected
        // state follows batteryFull (bit 5).
        if ((flags & 0x2100080000L) != 0L && ViewDataBinding.SDK_INT >= 11) {
            statusText.setActivated(batteryCharging);
        }
        if ((flags & 0x2100000020L) != 0L) {
            statusText.setSelected(batteryFull);
        }
        if ((flags & 0x2101000000L) != 0L) {
            MediaStabilizeUtils.setText(statusText, batteryLevelText);
        }
        // Runs the included binding's work on every pass, after its inputs were set above.
        includedLayout.executeBindingsInternal();
    }

    /**
     * Reports pending work when either dirty word is non-zero or the included binding has pending
     * work. The lock is released before the included binding is asked.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags1 != 0 || this.dirtyFlags2 != 0) {
                return true;
            }
        }
        if (this.includedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Sets only bit 37. Every mask in executeBindings contains that bit, so the next pass
     * recomputes and writes everything, including the bit-37 setup. flags2 needs no bit because it
     * only carries branch results.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags1 = 137438953472L;
            this.dirtyFlags2 = 0L;
        }
        this.includedLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Called with the local id given to updateRegistration. Only property id 0 marks anything:
     * local id n sets bit 1 << n in dirtyFlags1 and returns true. Any other property id, or a
     * local id above 31, returns false. Example: a batteryCharging change (id 19) sets 524288,
     * which both battery masks, 0x2100880000 and 0x2100080000, contain.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 1;
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 2;
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 4;
                    }
                    return true;
                }
                return false;
            }
            case 3: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 8;
                    }
                    return true;
                }
                return false;
            }
            case 4: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 16;
                    }
                    return true;
                }
                return false;
            }
            case 5: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 32;
                    }
                    return true;
                }
                return false;
            }
            case 6: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 64;
                    }
                    return true;
                }
                return false;
            }
            case 7: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 128;
                    }
                    return true;
                }
                return false;
            }
            case 8: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 256;
                    }
                    return true;
                }
                return false;
            }
            case 9: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 512;
                    }
                    return true;
                }
                return false;
            }
            case 10: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 1024;
                    }
                    return true;
                }
                return false;
            }
            case 11: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 2048;
                    }
                    return true;
                }
                return false;
            }
            case 12: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 4096;
                    }
                    return true;
                }
                return false;
            }
            case 13: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 8192;
                    }
                    return true;
                }
                return false;
            }
            case 14: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 16384;
                    }
                    return true;
                }
                return false;
            }
            case 15: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 32768;
                    }
                    return true;
                }
                return false;
            }
            case 16: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 65536;
                    }
                    return true;
                }
                return false;
            }
            case 17: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 131072;
                    }
                    return true;
                }
                return false;
            }
            case 18: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 262144;
                    }
                    return true;
                }
                return false;
            }
            case 19: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 524288;
                    }
                    return true;
                }
                return false;
            }
            case 20: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 1048576;
                    }
                    return true;
                }
                return false;
            }
            case 21: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 2097152;
                    }
                    return true;
                }
                return false;
            }
            case 22: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 4194304;
                    }
                    return true;
                }
                return false;
            }
            case 23: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 8388608;
                    }
                    return true;
                }
                return false;
            }
            case 24: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 16777216;
                    }
                    return true;
                }
                return false;
            }
            case 25: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 33554432;
                    }
                    return true;
                }
                return false;
            }
            case 26: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 67108864;
                    }
                    return true;
                }
                return false;
            }
            case 27: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 134217728;
                    }
                    return true;
                }
                return false;
            }
            case 28: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 268435456;
                    }
                    return true;
                }
                return false;
            }
            case 29: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 536870912;
                    }
                    return true;
                }
                return false;
            }
            case 30: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 1073741824;
                    }
                    return true;
                }
                return false;
            }
            case 31: {
                ObservableField observable = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags1 |= 2147483648L;
                    }
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Forwards the owner to the included binding so that both follow the same lifecycle.
     */
    @Override
    public final void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.includedLayout.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Variable ids 36, 3, 10, 7 and 26 store uiState, photoItemDelegate, toggleItemDelegate,
     * modeSwitchListener and mediaAdapter, setting bits 32 to 36 in that order. Each then notifies
     * the property change and requests a rebind. A value of the wrong type fails the cast with
     * ClassCastException; an unknown id returns false and changes nothing.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object obj) {
        // A new uiState sets bit 32, which is present in every field mask, so on the next pass
        // every field is re-read and re-registered against the new object's fields.
        if (36 == variableId) {
            this.uiState = (HomeFragment.HomeUiState) obj;
            synchronized (this) {
                this.dirtyFlags1 |= 4294967296L;
            }
            notifyPropertyChanged(36);
            requestRebind();
        } else if (3 == variableId) {
            this.photoItemDelegate = (PhotoItemDelegate) obj;
            synchronized (this) {
                this.dirtyFlags1 |= 8589934592L;
            }
            notifyPropertyChanged(3);
            requestRebind();
        } else if (10 == variableId) {
            this.toggleItemDelegate = (ToggleItemDelegate) obj;
            synchronized (this) {
                this.dirtyFlags1 |= 17179869184L;
            }
            notifyPropertyChanged(10);
            requestRebind();
        } else if (7 == variableId) {
            this.modeSwitchListener = (ModeSwitchListener) obj;
            synchronized (this) {
                this.dirtyFlags1 |= 34359738368L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        } else {
            if (26 != variableId) {
                return false;
            }
            this.mediaAdapter = (MediaAdapter) obj;
            synchronized (this) {
                this.dirtyFlags1 |= 68719476736L;
            }
            notifyPropertyChanged(26);
            requestRebind();
        }
        return true;
    }

    /**
     * Maps listener ids to actions on modeSwitchListener's fragment; with no listener set, a click
     * does nothing. Ids 6 and 7 act alike: each logs gallery_all and opens MediaActivity.
     */
    @Override
    public final void onItemClicked(int callbackId) {
        switch (callbackId) {
            // Id 1, from connectButton: opens GuideScanningActivity without logging.
            case 1: {
                ModeSwitchListener listener = this.modeSwitchListener;
                if (listener != null) {
                    androidx.fragment.app.Fragment fragment = listener.fragment;
                    Context context = fragment.requireContext();
                    fragment.startActivity(new Intent(context, GuideScanningActivity.class));
                }
                break;
            }
            // Id 2, from photoContainer: logs home_photo, then asks the fragment to take a photo.
            case 2: {
                ModeSwitchListener listener = this.modeSwitchListener;
                if (listener != null) {
                    ImageCropUtil.logAnalyticsEvent(null, "home_photo");
                    listener.fragment.takePhoto();
                    return;
                }
                break;
            }
            // Id 3, from videoContainer. The start event is logged only when StatusHolder holds no
            // RunningStatus or that status reports no video recording, but startVideoRecording is
            // called in either case.
            case 3: {
                ModeSwitchListener listener = this.modeSwitchListener;
                if (listener != null) {
                    RunningStatus runningStatus = (RunningStatus) StatusHolder.instance.notifier.getValue();
                    if (runningStatus == null || !runningStatus.getVideoRecording()) {
                        ImageCropUtil.logAnalyticsEvent(null, "home_video_start");
                    }
                    listener.fragment.startVideoRecording();
                    return;
                }
                break;
            }
            // Id 4, from audioContainer, follows the same rule using the audio recording flag and
            // home_audio_start.
            case 4: {
                ModeSwitchListener listener = this.modeSwitchListener;
                if (listener != null) {
                    RunningStatus runningStatus = (RunningStatus) StatusHolder.instance.notifier.getValue();
                    if (runningStatus == null || !runningStatus.getAudioRecording()) {
                        ImageCropUtil.logAnalyticsEvent(null, "home_audio_start");
                    }
                    listener.fragment.startAudioRecording();
                    return;
                }
                break;
            }
            // Id 5, from deviceActionsContainer: takes a photo like id 2 but logs nothing.
            case 5: {
                ModeSwitchListener listener = this.modeSwitchListener;
                if (listener != null) {
                    listener.fragment.takePhoto();
                    return;
                }
                break;
            }
            case 6: {
                ModeSwitchListener listener = this.modeSwitchListener;
                if (listener != null) {
                    ImageCropUtil.logAnalyticsEvent(null, "gallery_all");
                    androidx.fragment.app.Fragment fragment = listener.fragment;
                    Context context = fragment.requireContext();
                    fragment.startActivity(new Intent(context, MediaActivity.class));
                    return;
                }
                break;
            }
            case 7: {
                ModeSwitchListener listener = this.modeSwitchListener;
                if (listener != null) {
                    ImageCropUtil.logAnalyticsEvent(null, "gallery_all");
                    androidx.fragment.app.Fragment fragment = listener.fragment;
                    Context context = fragment.requireContext();
                    fragment.startActivity(new Intent(context, MediaActivity.class));
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    static {
        // Fills entry 1 of INCLUDES: the view at binding index 1 includes
        // layout_disconnect_bt_info, and that layout's binding is stored at index 30.
        String[] layoutNames = {"layout_disconnect_bt_info"};
        int[] layoutIndexes = {30};
        int[] layoutIds = {R.layout.layout_disconnect_bt_info};
        INCLUDES.layouts[1] = layoutNames;
        INCLUDES.indexes[1] = layoutIndexes;
        INCLUDES.layoutIds[1] = layoutIds;
        // scrollView, mediaDownloadView and media_home_text_view go to slots 31, 32 and 33.
        VIEW_IDS.put(R.id.scrollView, 31);
        VIEW_IDS.put(R.id.mediaDownloadView, 32);
        VIEW_IDS.put(R.id.media_home_text_view, 33);
    }

    /**
     * Builds the 34-slot array of views and included bindings from the inflated hierarchy, then
     * passes it to the private constructor.
     */
    public MediaHomeBinding(@Nullable android.view.View view) {
        this(view, ViewDataBinding.mapBindings(view, 34, INCLUDES, VIEW_IDS));
    }

    private MediaHomeBinding(android.view.View view, Object[] bindings) {
        // Hands eleven of the slots to HomeMediaBinding. A cast throws if the layout puts a
        // different view type at a slot.
        super(null, view, (LinearLayout) bindings[1], (LinearLayout) bindings[2], (HomeDeviceFloatingImageView) bindings[12], (PlayerView) bindings[10], (AppCompatImageView) bindings[11], (WrapContentRecyclerView) bindings[26], (WrapContentRecyclerView) bindings[25], (LinearLayout) bindings[23], (WrapContentRecyclerView) bindings[28], (TextView) bindings[27], (LinearLayout) bindings[24]);
        // All bits are set until invalidateAll, called below, replaces dirtyFlags1 with bit 37 and
        // clears dirtyFlags2.
        this.dirtyFlags1 = -1L;
        this.dirtyFlags2 = -1L;
        TextView textView = (TextView) bindings[33];
        ScrollView scrollView = (ScrollView) bindings[31];
        MediaDownloadView mediaDownloadView = (MediaDownloadView) bindings[32];
        // Clears the tag on each bound view, including the root FrameLayout in slot 0, before
        // setRootTag is called on the view.
        this.root.setTag(null);
        this.controlsLayout.setTag(null);
        this.floatingImage.setTag(null);
        this.playerView.setTag(null);
        this.coverImage.setTag(null);
        this.recyclerView.setTag(null);
        this.secondRecyclerView.setTag(null);
        this.emptyLayout.setTag(null);
        this.thirdRecyclerView.setTag(null);
        this.titleText.setTag(null);
        this.bottomLayout.setTag(null);
        ((FrameLayout) bindings[0]).setTag(null);
        // When the included binding exists, it is linked back to this binding through
        // mContainingBinding.
        this.includedLayout = (ExpandableSettingBinding) bindings[30];
        if (this.includedLayout != null) {
            this.includedLayout.mContainingBinding = this;
        }
        this.connectButton = (Button) bindings[13];
        this.connectButton.setTag(null);
        this.horizontalScroll = (HorizontalScrollView) bindings[14];
        this.horizontalScroll.setTag(null);
        this.photoContainer = (LinearLayout) bindings[15];
        this.photoContainer.setTag(null);
        this.videoContainer = (LinearLayout) bindings[16];
        this.videoContainer.setTag(null);
        this.videoIndicator = (HomeRecordingIndicatorView) bindings[17];
        this.videoIndicator.setTag(null);
        this.audioContainer = (LinearLayout) bindings[18];
        this.audioContainer.setTag(null);
        this.audioIndicator = (HomeRecordingIndicatorView) bindings[19];
        this.audioIndicator.setTag(null);
        this.deviceActionsContainer = (LinearLayout) bindings[20];
        this.deviceActionsContainer.setTag(null);
        this.deviceIcon = (ImageView) bindings[21];
        this.deviceIcon.setTag(null);
        this.loadingAnimation = (LottieAnimationView) bindings[22];
        this.loadingAnimation.setTag(null);
        this.divider = (android.view.View) bindings[29];
        this.divider.setTag(null);
        this.titleText3 = (TextView) bindings[3];
        this.titleText3.setTag(null);
        this.videoTimeText = (TextView) bindings[4];
        this.videoTimeText.setTag(null);
        this.audioTimeText = (TextView) bindings[5];
        this.audioTimeText.setTag(null);
        this.batteryContainer = (LinearLayout) bindings[6];
        this.batteryContainer.setTag(null);
        this.batteryIcon = (ImageView) bindings[7];
        this.batteryIcon.setTag(null);
        this.batteryProgress = (HomeBatteryProgressBar) bindings[8];
        this.batteryProgress.setTag(null);
        this.statusText = (TextView) bindings[9];
        this.statusText.setTag(null);
        setRootTag(view);
        // The second argument is the callback id that onItemClicked switches on.
        this.photoClickListener = new PositionClickListener(this, 5);
        this.galleryClickListener = new PositionClickListener(this, 3);
        this.videoClickListener = new PositionClickListener(this, 6);
        this.audioClickListener = new PositionClickListener(this, 4);
        this.connectClickListener = new PositionClickListener(this, 7);
        this.scanClickListener = new PositionClickListener(this, 1);
        this.stopClickListener = new PositionClickListener(this, 2);
        // Called last, after the listeners exist, because the bit-37 block of the first pass
        // attaches them to views.
        invalidateAll();
    }
}
