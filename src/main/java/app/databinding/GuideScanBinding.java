/*
 * Binds a settings screen for scanning and pairing a device. It maps the inflated view tree,
 * including a nested expandable-setting binding, and pushes values from a setting-state object, a
 * click listener and two adapters into the views. Each input owns one bit in dirtyFlags: setters
 * and observable-field callbacks set bits and request a rebind, and executeBindings takes and
 * clears the bits, then updates only the views whose masks match. Clicks on the scan row and the
 * retry button return through onItemClicked as ids 1 and 2, and act through the fragment held by
 * the action listener. Lifecycle owner, invalidation and pending checks are forwarded to the
 * nested binding.
 */
package app.databinding;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.MediaFeatureState;
import com.dravelio.glasses.home.media.MediaImportSessionState;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.users.guide.GuideScanningActivity;

import app.aihistory.ClickHandler;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.debug.actions.ActivityTask;
import app.debug.actions.FragmentActionListener;
import app.debug.actions.SettingFragment;
import app.debug.actions.SettingItemClickListener;
import app.debug.actions.SimpleDialog;
import app.dialog.DialogAction;
import app.firmware.ota.ImageFileChecker;
import app.listeners.ViewClickHandler;
import app.observable.ObservableValue;
import app.ui.settings.CameraDurationAdapter;
import app.util3.AlertDialogBuilder;

public class GuideScanBinding extends SettingsBinding2 implements ItemClickCallback {

    /**
     * Describes the one included layout; mapBindings uses it so the include is created as its own
     * binding rather than as plain views.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public final RecyclerView devicesList;
    public final LinearLayout disconnectBtInfo;
    public final ExpandableSettingBinding includedLayout;
    public final LinearLayout hintLayout;
    public final RecyclerView recentList;
    public final Button retryButton;
    public final LinearLayout scanLayout;
    public final TextView subtitleText;
    public final TextView titleText;
    public final PositionClickListener scanListener;
    public final PositionClickListener retryListener;
    /**
     * Bits 1, 2, 4, 8 and 16 are the five observed setting-state fields in registration order; 32
     * is the recent adapter, 64 the setting state, 128 the action listener, 256 the devices
     * adapter, and 512 the full refresh set by invalidateAll. The constructor's invalidateAll
     * replaces the initial value.
     */
    public long dirtyFlags = -1;

    static {
        // Sized for the 10 bound views; only the slot for view 1 holds an include.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);

        // The disconnect info layout is included at binding index 9.
        sIncludes.layouts[1] = new String[]{"layout_disconnect_bt_info"};
        sIncludes.indexes[1] = new int[]{9};
        sIncludes.layoutIds[1] = new int[]{R.layout.layout_disconnect_bt_info};
    }

    public GuideScanBinding(@NonNull View rootView) {
        // 5 is the count of observable fields registered in executeBindings, slots 0 to 4.
        super(5, rootView, null);

        // Returns the views by binding index 0 to 9; each tag is cleared afterwards to remove the
        // binding markers left in the layout.
        Object[] rawObject = mapBindings(rootView, 10, sIncludes, null);

        ((NestedScrollView) rawObject[0]).setTag(null);

        disconnectBtInfo = (LinearLayout) rawObject[1];
        disconnectBtInfo.setTag(null);

        includedLayout = (ExpandableSettingBinding) rawObject[9];
        // Linking the include back lets its rebind requests be routed through this binding.
        if (includedLayout != null) {
            includedLayout.mContainingBinding = this;
        }
        scanLayout = (LinearLayout) rawObject[2];
        scanLayout.setTag(null);

        hintLayout = (LinearLayout) rawObject[3];
        hintLayout.setTag(null);

        titleText = (TextView) rawObject[4];
        titleText.setTag(null);

        subtitleText = (TextView) rawObject[5];
        subtitleText.setTag(null);

        devicesList = (RecyclerView) rawObject[6];
        devicesList.setTag(null);

        recentList = (RecyclerView) rawObject[7];
        recentList.setTag(null);

        retryButton = (Button) rawObject[8];
        retryButton.setTag(null);
        setRootTag(rootView);
        // Ids 1 and 2 are what onItemClicked receives for the scan row and the retry button.
        scanListener = new PositionClickListener(this, 1);

        retryListener = new PositionClickListener(this, 2);

        // Sets the full-refresh bit, so the first executeBindings writes every view and attaches
        // the click listeners.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int msgWhat) {

        // Both cases act through the action listener's fragment, so nothing happens until a
        // listener has been set.
        switch (msgWhat) {
            case 1:
                FragmentActionListener actionListener = this.secondaryOption;

                if (actionListener != null) {

                    Context context = actionListener.fragment.requireContext();
                    Intent intent = new Intent(context, GuideScanningActivity.class);

                    actionListener.fragment.startActivity(intent);
                }
                break;
            case 2:
                FragmentActionListener listener = this.secondaryOption;

                if (listener != null) {
                    SettingFragment fragment = listener.fragment;

                    MediaFeatureState featureState =
                            (MediaFeatureState) MediaImportSessionState.instance.publisher.getValue();
                    // The busy dialog is shown only when scope 2 is active, at least one item is
                    // counted and the stage is 2, 3, 4 or 7. Any other state, or a null state,
                    // falls through to the remove-device confirmation below.
                    if (featureState != null && featureState.isScopeActive(2) && featureState.totalCount > 0) {
                        int status = featureState.stage;
                        if (status == 2 || status == 7 || status == 3 || status == 4) {
                            Context context = fragment.requireContext();
                            Dialog dialog = new SimpleDialog(context);
                            ThreeTextBinding2 v5 = ThreeTextBinding2.inflate(dialog.getLayoutInflater());

                            dialog.setContentView(v5.getRoot());
                            Window window = dialog.getWindow();

                            if (window != null) {
                                window.setBackgroundDrawable(new ColorDrawable(0));
                                WindowManager.LayoutParams attributes = window.getAttributes();
                                // The dialog width is 84 percent of the screen width, for example
                                // 1080 px gives 907 after truncation. The transparent background
                                // lets the content's own shape show.
                                attributes.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.84);
                                window.setAttributes(attributes);
                            }
                            ActivityTask v1 = new ActivityTask(fragment, 0);
                            ActivityTask v2 = new ActivityTask(fragment, 1);

                            // The second and third texts each get the dialog plus one of the two
                            // tasks; the first text gets a handler with the dialog alone.
                            v5.secondText.setOnClickListener(new ClickHandler(14, dialog, v1));
                            v5.thirdText.setOnClickListener(new ClickHandler(15, dialog, v2));
                            v5.firstText.setOnClickListener(new ViewClickHandler(dialog, 20));
                            dialog.show();
                            // Leaves the switch so the remove-device dialog below is not shown as
                            // well.
                            break;
                        }
                    }

                    Context context2 = fragment.requireContext();

                    AlertDialogBuilder b10 = new AlertDialogBuilder(context2);
                    // Both strings are trimmed before they are shown.
                    b10.title = fragment.getString(R.string.remove_device_title).trim();
                    b10.showTitle = true;
                    b10.message = fragment.getString(R.string.remove_device_message).trim();
                    b10.showMessage = true;
                    b10.setNegativeButton(R.string.dialog_not_now, new DialogAction(1));
                    b10.setPositiveButton(R.string.remove_device_confirm, new SettingItemClickListener(fragment));
                    b10.show();
                }
                break;
        }
    }

    @Override
    public final void executeBindings() {

        long dirtyFlags;

        boolean obdaVikEnabled = false;

        CameraDurationAdapter recentAdapter;
        int i2 = View.VISIBLE;

        SettingFragment.SettingState settingState;
        boolean bandConnected = false;
        int i3 = View.VISIBLE;
        String deviceAddress = null;
        String deviceName = null;

        FragmentActionListener actionListener;

        CameraDurationAdapter devicesAdapter;
        boolean wearDetectionMode = false;

        // Snapshotting and clearing under the lock means a change that arrives during the rebind
        // sets fresh bits for another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        recentAdapter = this.primaryPicker;
        settingState = this.primaryOption;
        actionListener = this.secondaryOption;
        devicesAdapter = this.secondaryPicker;

        // 607 is the full-refresh bit, the setting-state bit and the five field bits; any of them
        // means at least one observed field must be re-read.
        if ((dirtyFlags & 607) != 0) {

            // Each block below tests its field bit plus 64 and 512, so replacing the setting state
            // or a full refresh re-reads every field. updateRegistration with a null field drops
            // the old listener for that slot, and a missing state or value unboxes to false or
            // stays null.
            if ((dirtyFlags & 577) != 0) {
                ObservableField obdaVikEnabledValue = null;

                if (settingState != null) {
                    obdaVikEnabledValue = settingState.obdaVikEnabled;
                }

                updateRegistration(0, obdaVikEnabledValue);
                obdaVikEnabled = safeUnbox(obdaVikEnabledValue != null ? (Boolean) obdaVikEnabledValue.mValue : null);
            }
            if ((dirtyFlags & 578) != 0) {
                ObservableField bandConnectedValue = null;

                if (settingState != null) {
                    bandConnectedValue = settingState.bandConnected;
                }

                updateRegistration(1, bandConnectedValue);
                bandConnected = safeUnbox(bandConnectedValue != null ? (Boolean) bandConnectedValue.mValue : null);
                if ((dirtyFlags & 578) != 0) {
                    if (bandConnected) {
                        dirtyFlags |= 10240;
                    } else {
                        dirtyFlags |= 5120;
                    }
                }
                // Connected hides the scan row and shows the hint, the device list and the retry
                // button; disconnected does the reverse. For example, true gives GONE for
                // scanLayout and VISIBLE for the other three.
                i2 = bandConnected ? View.GONE : View.VISIBLE;
                i3 = bandConnected ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 580) != 0) {
                ObservableField deviceAddressValue = null;

                if (settingState != null) {
                    deviceAddressValue = settingState.deviceAddress;
                }

                updateRegistration(2, deviceAddressValue);
                if (deviceAddressValue != null) {
                    deviceAddress = (String) deviceAddressValue.mValue;
                }
            }
            if ((dirtyFlags & 584) != 0) {
                ObservableField deviceNameValue = null;

                if (settingState != null) {
                    deviceNameValue = settingState.deviceName;
                }

                updateRegistration(3, deviceNameValue);
                if (deviceNameValue != null) {
                    deviceName = (String) deviceNameValue.mValue;
                }
            }
            if ((dirtyFlags & 592) != 0) {
                ObservableField wearDetectionModeValue = null;

                if (settingState != null) {
                    wearDetectionModeValue = settingState.wearDetectionMode;
                }

                updateRegistration(4, wearDetectionModeValue);
                wearDetectionMode = safeUnbox(wearDetectionModeValue != null ? (Boolean) wearDetectionModeValue.mValue : null);
            }
        }
        // Only a full refresh sets 512, so the setup call and click listeners are applied on the
        // first pass and after each invalidateAll, not on ordinary changes.
        if ((dirtyFlags & 512) != 0) {

            ImageFileChecker.setup(disconnectBtInfo);
            scanLayout.setOnClickListener(scanListener);

            retryButton.setOnClickListener(retryListener);
        }

        if ((dirtyFlags & 592) != 0) {
            // The nested binding takes its enabled state from wear detection, its click handler
            // from the action listener and its checked state from obdaVikEnabled.
            includedLayout.setEnabled(wearDetectionMode);
        }
        if ((dirtyFlags & 640) != 0) {
            includedLayout.setClickHandler(actionListener);
        }
        if ((dirtyFlags & 577) != 0) {
            includedLayout.setChecked(obdaVikEnabled);
        }
        if ((dirtyFlags & 578) != 0) {
            // recentList is not in this group and keeps its own visibility.
            scanLayout.setVisibility(i2);
            hintLayout.setVisibility(i3);

            devicesList.setVisibility(i3);

            retryButton.setVisibility(i3);
        }
        if ((dirtyFlags & 584) != 0) {
            MediaStabilizeUtils.setText(titleText, deviceName);
        }
        if ((dirtyFlags & 580) != 0) {
            MediaStabilizeUtils.setText(subtitleText, deviceAddress);
        }
        if ((dirtyFlags & 768) != 0) {
            devicesList.setAdapter(devicesAdapter);
        }
        if ((dirtyFlags & 544) != 0) {
            recentList.setAdapter(recentAdapter);
        }

        // Runs the nested binding's pending updates within this pass, so its views match the
        // values just set.
        includedLayout.executeBindingsInternal();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Pending if this binding still has bits set or the nested binding has updates
            // waiting.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (includedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces all bits with the full-refresh bit; every mask in executeBindings includes
            // 512, so every group still runs.
            dirtyFlags = 512;
        }
        includedLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Each local id matches a slot passed to updateRegistration. Returning true marks the
        // change as handled so a rebind is scheduled, and unknown ids return false.
        switch (localFieldId) {
            case 0: {
                return onChangeScanV2ObdaVikEnabled((ObservableValue) object, fieldId);
            }
            case 1: {
                return onChangeScanV2BandConnected((ObservableValue) object, fieldId);
            }
            case 2: {
                return onChangeScanV2DeviceAddress((ObservableValue) object, fieldId);
            }
            case 3: {
                return onChangeScanV2DeviceName((ObservableValue) object, fieldId);
            }
            case 4: {
                return onChangeScanV2WearDetectionMode((ObservableValue) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeScanV2ObdaVikEnabled(ObservableValue scanV2ObdaVikEnabled, int fieldId) {
        // fieldId 0 is a change of the whole value, and other ids are ignored. This sets bit 1,
        // which the obdaVikEnabled block reads.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeScanV2BandConnected(ObservableValue scanV2BandConnected, int fieldId) {
        // Sets bit 2, which drives the four visibility changes.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeScanV2DeviceAddress(ObservableValue scanV2DeviceAddress, int fieldId) {
        // Sets bit 4, which refreshes the subtitle.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeScanV2DeviceName(ObservableValue scanV2DeviceName, int fieldId) {
        // Sets bit 8, which refreshes the title.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeScanV2WearDetectionMode(ObservableValue scanV2WearDetectionMode, int fieldId) {
        // Sets bit 16, which refreshes the nested binding's enabled state.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding keeps the nested binding observing under the same lifecycle as this one.
        includedLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variableValue) {
        // Ids 4, 36, 7 and 34 set the recent adapter, setting state, action listener and devices
        // adapter, with bits 32, 64, 128 and 256. Each setter notifies observers and schedules a
        // rebind, and any other id returns false so the caller knows it was not taken.
        if (4 == variableId) {

            primaryPicker = (CameraDurationAdapter) variableValue;
            synchronized (this) {
                dirtyFlags |= 32;
            }
            notifyPropertyChanged(4);
            requestRebind();
            return true;
        }
        if (36 == variableId) {
            primaryOption = (SettingFragment.SettingState) variableValue;

            synchronized (this) {
                dirtyFlags |= 64;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            secondaryOption = (FragmentActionListener) variableValue;
            synchronized (this) {
                dirtyFlags |= 128;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        if (34 == variableId) {
            secondaryPicker = (CameraDurationAdapter) variableValue;
            synchronized (this) {
                dirtyFlags |= 256;
            }
            notifyPropertyChanged(34);
            requestRebind();
            return true;
        }
        return false;
    }
}
