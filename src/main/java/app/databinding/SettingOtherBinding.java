/*
 * Binds a device settings screen to its view model and turns its row taps into actions. The
 * constructor pulls views out of the inflated layout, executeBindings copies sixteen observable
 * fields into text, visibility, enabled, alpha and checked state, and onItemClicked turns a tap id
 * from 1 to 8 into an option dialog or a direct device command. dirtyFlags ties these together:
 * registration i of the view model's fields owns bit i (0 to 15), the view model variable owns bit
 * 16, the holder variable bit 17 and invalidateAll bit 18. onFieldChange and setVariable set bits,
 * and executeBindings takes and clears them under the object lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.SettingOtherActivity;
import com.dravelio.glasses.home.setting.SettingOtherHolder;
import com.dravelio.glasses.widget.StepProgressBar;
import remote.BindingAdapters;
import app.binding.DeviceCache;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.bluetooth.BtConnectionRegistry;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.debug.actions.SettingOptionListener;
import app.debug.actions.WearConfirmCallback;
import app.dialog.AppDialog;
import app.keepalive.SettingOptions;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.firmware.ota.OtaDialog;
import app.format.LogFormatter;
import app.ui.items.ItemAdapter;
import app.util3.AlertDialogBuilder;
import app.util4.ImageCropUtil;

/**
 * The PositionClickListener fields are built with this instance and a number from 1 to 8, the same
 * numbers onItemClicked switches on. The inherited listener field holds the SettingViewModel, and
 * settingHolder holds the SettingOtherHolder.
 */
public class SettingOtherBinding extends SettingsBinding implements ItemClickCallback {

    /**
     * Views without a binding tag are found by id and placed in slots 29 to 34 of the mapped
     * array. The constructor casts by these slot numbers.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    // One bit per observed field or variable whose change still has to be applied
    public long dirtyFlags = -1L;
    /**
     * Visible only while the view model's connected field is false or null, so it disappears once
     * connected reads true.
     */
    public final LinearLayout layoutFirst;
    /**
     * Its click listener carries id 4, which onItemClicked handles as the device language dialog.
     */
    public final LinearLayout layoutAiVoice;
    public final TextView textTitle;
    public final LinearLayout layoutContainer;
    /**
     * Visibility follows wearDetectionSupported: gone unless that field holds true, which includes
     * the case of a null view model.
     */
    public final RelativeLayout layoutAutoPowerOff;
    /**
     * Carries listener id 5, which onItemClicked handles as wear detection, and is enabled only
     * while connected is true.
     */
    public final View viewAiVoiceClick;
    public final View viewAiVoiceDivider;
    /**
     * Visibility follows aiVoiceWakeUpSupported, in the same way that layoutAutoPowerOff follows
     * wearDetectionSupported.
     */
    public final RelativeLayout layoutNotificationTime;
    /**
     * Carries listener id 6, which onItemClicked handles as the AI voice wake-up toggle, and is
     * enabled only while connected.
     */
    public final View viewWearClick;
    public final TextView textLanguageValue;
    public final View viewLanguageDivider;
    /**
     * Carries listener id 7, the auto power-off dialog, and is shown only when
     * autoPowerOffSupported is true.
     */
    public final LinearLayout layoutLanguage;
    public final TextView textScreenOffValue;
    public final View viewScreenOffDivider;
    /**
     * Carries listener id 8, the custom AI key dialog, and is shown only when customAiKeySupported
     * is true.
     */
    public final LinearLayout layoutScreenOff;
    public final TextView textNotificationTime;
    /**
     * Shown only when volumeSupported is true.
     */
    public final LinearLayout layoutCustomAiKey;
    public final View viewAutoPowerDivider;
    public final TextView textAutoPowerValue;
    /**
     * Shown only when displayDevice is true, and faded to half alpha while not connected.
     */
    public final LinearLayout layoutDisplayTime;
    /**
     * Carries listener id 1, which onItemClicked handles as the screen-off time dialog.
     */
    public final LinearLayout layoutWake;
    /**
     * Carries listener id 2, the notification display time dialog.
     */
    public final LinearLayout layoutWear;
    public final TextView textCustomAiValue;
    /**
     * Its listener carries id 3, the navigation message toggle, and the view is enabled only while
     * connected.
     */
    public final View viewCustomAiDivider;
    /**
     * Each listener is built once with a fixed id. The id, not the field name, selects the
     * onItemClicked branch, so check the ids in the constructor before rewiring a row.
     */
    public final PositionClickListener listenerLanguage;
    public final PositionClickListener listenerWear;
    public final PositionClickListener listenerCustomAi;
    public final PositionClickListener listenerAutoPower;
    public final PositionClickListener listenerScreenOff;
    public final PositionClickListener listenerWake;
    public final PositionClickListener listenerAiVoice;
    public final PositionClickListener listenerNotification;

    static {
        VIEW_IDS.put(R.id.status_bar_placeholder, 29);
        VIEW_IDS.put(R.id.fl_title, 30);
        VIEW_IDS.put(R.id.textOtherTitle, 31);
        VIEW_IDS.put(R.id.textOtherRightIcon, 32);
        VIEW_IDS.put(R.id.fl_customer_ai_key, 33);
        VIEW_IDS.put(R.id.palm_switch, 34);
    }

    /**
     * Public entry point for an inflated root view. mapBindings fills a 35-slot array from the
     * binding tags and VIEW_IDS. Slot 29 is the only slot null-checked here; every view stored in
     * a field below has setTag called on it, so each of those slots must be filled.
     */
    public SettingOtherBinding(View view) {
        // 35 slots: tagged views 0 to 28 plus the six id-mapped slots.
        this(view, ViewDataBinding.mapBindings(view, 35, null, VIEW_IDS));
    }

    private SettingOtherBinding(View view, Object[] objArrBindingViews) {
        // Slot 29 becomes a nested PanelBinding, or null when the layout lacks it. Slots 30, 33
        // and 34 come from the id-mapped views, and slots 5, 8, 14 and 18 come from tagged views.
        super(null, view, (StepProgressBar) objArrBindingViews[30], (SwitchCompat) objArrBindingViews[18], (SwitchCompat) objArrBindingViews[8], (SwitchCompat) objArrBindingViews[14], (objArrBindingViews[29] != null) ? PanelBinding.bind((View) objArrBindingViews[29]) : null, (TextView) objArrBindingViews[5], (StepProgressBar) objArrBindingViews[33], (SwitchCompat) objArrBindingViews[34]);
        TextView view2 = (TextView) objArrBindingViews[32];
        TextView view3 = (TextView) objArrBindingViews[31];
        ((LinearLayout) objArrBindingViews[0]).setTag(null);
        LinearLayout linearLayout = (LinearLayout) objArrBindingViews[1];
        this.layoutFirst = linearLayout;
        linearLayout.setTag(null);
        LinearLayout linearLayout2 = (LinearLayout) objArrBindingViews[10];
        this.layoutAiVoice = linearLayout2;
        linearLayout2.setTag(null);
        TextView textView = (TextView) objArrBindingViews[11];
        this.textTitle = textView;
        textView.setTag(null);
        LinearLayout linearLayout3 = (LinearLayout) objArrBindingViews[12];
        this.layoutContainer = linearLayout3;
        linearLayout3.setTag(null);
        RelativeLayout relativeLayout2 = (RelativeLayout) objArrBindingViews[13];
        this.layoutAutoPowerOff = relativeLayout2;
        relativeLayout2.setTag(null);
        View view4 = (View) objArrBindingViews[15];
        this.viewAiVoiceClick = view4;
        view4.setTag(null);
        View view5 = (View) objArrBindingViews[16];
        this.viewAiVoiceDivider = view5;
        view5.setTag(null);
        RelativeLayout relativeLayout = (RelativeLayout) objArrBindingViews[17];
        this.layoutNotificationTime = relativeLayout;
        relativeLayout.setTag(null);
        View view6 = (View) objArrBindingViews[19];
        this.viewWearClick = view6;
        view6.setTag(null);
        TextView textView2 = (TextView) objArrBindingViews[2];
        this.textLanguageValue = textView2;
        textView2.setTag(null);
        View view7 = (View) objArrBindingViews[20];
        this.viewLanguageDivider = view7;
        view7.setTag(null);
        LinearLayout linearLayout5 = (LinearLayout) objArrBindingViews[21];
        this.layoutLanguage = linearLayout5;
        linearLayout5.setTag(null);
        TextView textView3 = (TextView) objArrBindingViews[22];
        this.textScreenOffValue = textView3;
        textView3.setTag(null);
        View view8 = (View) objArrBindingViews[23];
        this.viewScreenOffDivider = view8;
        view8.setTag(null);
        LinearLayout linearLayout6 = (LinearLayout) objArrBindingViews[24];
        this.layoutScreenOff = linearLayout6;
        linearLayout6.setTag(null);
        TextView textView4 = (TextView) objArrBindingViews[25];
        this.textNotificationTime = textView4;
        textView4.setTag(null);
        LinearLayout linearLayout7 = (LinearLayout) objArrBindingViews[26];
        this.layoutCustomAiKey = linearLayout7;
        linearLayout7.setTag(null);
        View view9 = (View) objArrBindingViews[27];
        this.viewAutoPowerDivider = view9;
        view9.setTag(null);
        TextView textView5 = (TextView) objArrBindingViews[28];
        this.textAutoPowerValue = textView5;
        textView5.setTag(null);
        LinearLayout linearLayout8 = (LinearLayout) objArrBindingViews[3];
        this.layoutDisplayTime = linearLayout8;
        linearLayout8.setTag(null);
        LinearLayout linearLayout9 = (LinearLayout) objArrBindingViews[4];
        this.layoutWake = linearLayout9;
        linearLayout9.setTag(null);
        LinearLayout linearLayout10 = (LinearLayout) objArrBindingViews[6];
        this.layoutWear = linearLayout10;
        linearLayout10.setTag(null);
        TextView textView6 = (TextView) objArrBindingViews[7];
        this.textCustomAiValue = textView6;
        textView6.setTag(null);
        View view10 = (View) objArrBindingViews[9];
        this.viewCustomAiDivider = view10;
        view10.setTag(null);
        // These four views belong to SettingsBinding; their tags are cleared here along with the
        // tags of the views stored in this class.
        this.aiVoiceWakeUpSwitch.setTag(null);
        this.deviceSwitch.setTag(null);
        this.wearDetectionSwitch.setTag(null);
        this.levelText.setTag(null);
        setRootTag(view);
        // The ids as onItemClicked reads them: 1 screen-off time, 2 notification display time, 3
        // navigation message toggle, 4 device language, 5 wear detection, 6 AI voice wake-up, 7
        // auto power-off, 8 custom AI key. So listenerLanguage runs the auto power-off branch and
        // listenerAutoPower runs the language branch.
        this.listenerLanguage = new PositionClickListener(this, 7);
        this.listenerWear = new PositionClickListener(this, 3);
        this.listenerCustomAi = new PositionClickListener(this, 8);
        this.listenerAutoPower = new PositionClickListener(this, 4);
        this.listenerScreenOff = new PositionClickListener(this, 5);
        this.listenerWake = new PositionClickListener(this, 1);
        this.listenerAiVoice = new PositionClickListener(this, 6);
        this.listenerNotification = new PositionClickListener(this, 2);
        // Replaces the all-ones start value of dirtyFlags with bit 18 alone and requests the first
        // bind. Every group mask in executeBindings contains bit 18, so that pass writes every
        // view. It is also the only kind of pass that installs the three plain click listeners.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int i) {
        // Every branch reads settingHolder at tap time, then asks the holder's activity to confirm
        // a connection, passing a key that names the setting. A null holder or a false answer ends
        // the branch there. Ids outside 1 to 8 fall to default and do nothing.
        switch (i) {
            case 1:
                SettingOtherHolder settingOtherHolder = this.settingHolder;
                // settingHolder is null until setVariable receives variable id 7, so taps before
                // that are ignored.
                if (settingOtherHolder != null) {
                    SettingOtherActivity.SettingViewModel unused = SettingOtherActivity.viewModel;
                    SettingOtherActivity settingOtherActivity = settingOtherHolder.activity;
                    if (settingOtherActivity.ensureConnected("screen_off_time")) {
                        int i2 = 0;
                        // Runs before SettingOptions.displayTimes is read. Cases 1 and 2 share
                        // that static array, and each calls this first with its own option list
                        // from the same wave guide config.
                        SettingOptions.selectDisplayTime(DeviceCache.getWaveGuideConfig().getTimeOptions());
                        AppDialog appDialog = new AppDialog(settingOtherActivity, 1);
                        appDialog.setMessage(settingOtherActivity.getString(R.string.setting_screen_off_time));
                        // The third argument differs per dialog: 0 here, 4 for notification time,
                        // 1 for language, 3 for auto power-off and 2 for the custom AI key.
                        SettingOptionListener settingOptionListener = new SettingOptionListener(settingOtherHolder, appDialog, 0);
                        ((ItemAdapter) appDialog.adapter).itemListener = settingOptionListener;
                        // Labels are built in the order of displayTimes, so dialog position i
                        // stands for displayTimes[i].
                        String[] strArr = new String[SettingOptions.displayTimes.length];
                        int i3 = 0;
                        while (i3 < SettingOptions.displayTimes.length) {
                            strArr[i3] = SettingOptions.formatDisplayTime(SettingOptions.displayTimes[i3]);
                            i3++;
                        }
                        int iG = DeviceCache.getWaveGuideConfig().getTime();
                        // Preselects position 1 when the device's current time is not in the list.
                        // Example: with displayTimes {5, 10, 30}, a getTime() of 30 gives 2, while
                        // 20 leaves 1.
                        int i4 = 1;
                        while (true) {
                            if (i2 >= SettingOptions.displayTimes.length) {
                                break;
                            }
                            if (SettingOptions.displayTimes[i2] == iG) {
                                i4 = i2;
                                break;
                            }
                            i2++;
                        }
                        // The two nulls mean no per-item descriptions or flags, unlike the auto
                        // power-off and custom AI key dialogs.
                        appDialog.setOptions(strArr, null, null, i4);
                        appDialog.show();
                    }
                }
                break;
            case 2:
                SettingOtherHolder settingOtherHolder2 = this.settingHolder;
                if (settingOtherHolder2 != null) {
                    SettingOtherActivity.SettingViewModel unused2 = SettingOtherActivity.viewModel;
                    SettingOtherActivity settingOtherActivity2 = settingOtherHolder2.activity;
                    if (settingOtherActivity2.ensureConnected("notification_display_time")) {
                        // Same flow as case 1, except that the option list comes from the message
                        // display options and the current value comes from getMsgDisplayTime.
                        SettingOptions.selectDisplayTime(DeviceCache.getWaveGuideConfig().getMsgDisplayOptions());
                        AppDialog appDialog2 = new AppDialog(settingOtherActivity2, 1);
                        appDialog2.setMessage(settingOtherActivity2.getString(R.string.setting_message_display_time));
                        SettingOptionListener settingOptionListener2 = new SettingOptionListener(settingOtherHolder2, appDialog2, 4);
                        ((ItemAdapter) appDialog2.adapter).itemListener = settingOptionListener2;
                        String[] strArr2 = new String[SettingOptions.displayTimes.length];
                        for (int i5 = 0; i5 < SettingOptions.displayTimes.length; i5++) {
                            strArr2[i5] = SettingOptions.formatDisplayTime(SettingOptions.displayTimes[i5]);
                        }
                        int iE = DeviceCache.getWaveGuideConfig().getMsgDisplayTime();
                        // Same fallback as case 1: a current value that is not in the list
                        // preselects position 1.
                        int i6 = 1;
                        for (int i7 = 0; i7 < SettingOptions.displayTimes.length; i7++) {
                            if (SettingOptions.displayTimes[i7] == iE) {
                                i6 = i7;
                                break;
                            }
                        }
                        appDialog2.setOptions(strArr2, null, null, i6);
                        appDialog2.show();
                        break;
                    }
                }
                break;
            case 3:
                SettingOtherHolder settingOtherHolder3 = this.settingHolder;
                if (settingOtherHolder3 != null) {
                    SettingOtherActivity.SettingViewModel unused3 = SettingOtherActivity.viewModel;
                    SettingOtherActivity settingOtherActivity3 = settingOtherHolder3.activity;
                    if (settingOtherActivity3.ensureConnected("navigation_message_display")) {
                        // The new state is the inverse of the switch as it stands before the tap.
                        // The switch itself is set to that state only after the command has been
                        // built and sent.
                        boolean zIsChecked = settingOtherActivity3.binding.deviceSwitch.isChecked() ^ true;
                        // Reuses the cached message display time, so the toggle re-sends that
                        // duration alongside the new state.
                        MsgNotifyConfig msgNotifyConfigBuild = MsgNotifyConfig.newBuilder().setState(zIsChecked).setMsgDisplayTime(DeviceCache.getWaveGuideConfig().getMsgDisplayTime()).build();
                        // The order is send, cache, view model, switch. Example: a switch that is
                        // on before the tap gives state false, so false is sent and cached,
                        // isDeviceSwitchOn becomes false and the switch is unchecked.
                        BtConnectionRegistry.manager.sendMsgNotifyConfig(msgNotifyConfigBuild);
                        DeviceCache.saveMsgNotify(msgNotifyConfigBuild, false);
                        SettingOtherActivity.viewModel.isDeviceSwitchOn.set(zIsChecked);
                        settingOtherActivity3.binding.deviceSwitch.setChecked(zIsChecked);
                        break;
                    }
                }
                break;
            case 4:
                SettingOtherHolder settingOtherHolder4 = this.settingHolder;
                if (settingOtherHolder4 != null) {
                    SettingOtherActivity.SettingViewModel unused4 = SettingOtherActivity.viewModel;
                    SettingOtherActivity settingOtherActivity4 = settingOtherHolder4.activity;
                    if (settingOtherActivity4.ensureConnected("device_language")) {
                        AppDialog appDialog3 = new AppDialog(settingOtherActivity4, 1);
                        appDialog3.setMessage(settingOtherActivity4.getString(R.string.setting_device_language));
                        SettingOptionListener settingOptionListener3 = new SettingOptionListener(settingOtherHolder4, appDialog3, 1);
                        ((ItemAdapter) appDialog3.adapter).itemListener = settingOptionListener3;
                        // Preselects the index that SettingOptions.languageIndex returns for the
                        // language cached in the config; no description or flag arrays are passed.
                        appDialog3.setOptions(SettingOptions.languageNames(), null, null, SettingOptions.languageIndex(DeviceCache.getWaveGuideConfig().getLanguage()));
                        appDialog3.show();
                        break;
                    }
                }
                break;
            case 5:
                SettingOtherHolder settingOtherHolder5 = this.settingHolder;
                if (settingOtherHolder5 != null) {
                    SettingOtherActivity.SettingViewModel unused5 = SettingOtherActivity.viewModel;
                    SettingOtherActivity settingOtherActivity5 = settingOtherHolder5.activity;
                    if (settingOtherActivity5.ensureConnected("wear_detection")) {
                        ImageCropUtil.logAnalyticsEvent(null, "set_wear");
                        // Read before any change: true means wear detection is on now and this tap
                        // would turn it off.
                        boolean zIsChecked2 = settingOtherActivity5.binding.wearDetectionSwitch.isChecked();
                        // Reads the static activity view model, not this binding's bound variable.
                        // Boolean.TRUE.equals makes null count as false, so the confirm path
                        // applies only when voice wake-up is both supported and on.
                        if (Boolean.TRUE.equals(SettingOtherActivity.viewModel.aiVoiceWakeUpSupported.mValue) && Boolean.TRUE.equals(SettingOtherActivity.viewModel.aiVoiceWakeUpState.mValue)) {
                            // Turning wear detection off while voice wake-up is on asks first.
                            // WearConfirmCallback instances built with 0 and 1 are attached to the
                            // positive and negative buttons.
                            if (zIsChecked2) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(settingOtherActivity5);
                                alertDialogBuilder.message = settingOtherActivity5.getString(R.string.wear_detect_message);
                                alertDialogBuilder.cancelable = true;
                                alertDialogBuilder.setPositiveButton(R.string.wear_detect_confirm, new WearConfirmCallback(settingOtherHolder5, 0));
                                alertDialogBuilder.setNegativeButton(R.string.wear_detect_cancel, new WearConfirmCallback(settingOtherHolder5, 1));
                                new OtaDialog(alertDialogBuilder).show();
                            } else {
                                // Reached when wake-up is active and the switch is off. This is
                                // the plain switch-on case, the same as the else branch below with
                                // zIsChecked2 false.
                                settingOtherActivity5.updateWearDetection(true);
                            }
                        } else {
                            // Without active voice wake-up, the tap simply inverts the current
                            // switch state, in either direction.
                            settingOtherActivity5.updateWearDetection(zIsChecked2 ^ true);
                        }
                        break;
                    }
                }
                break;
            case 6:
                SettingOtherHolder settingOtherHolder6 = this.settingHolder;
                if (settingOtherHolder6 != null) {
                    SettingOtherActivity.SettingViewModel unused6 = SettingOtherActivity.viewModel;
                    SettingOtherActivity settingOtherActivity6 = settingOtherHolder6.activity;
                    if (settingOtherActivity6.ensureConnected("ai_voice_wake_up")) {
                        // When support is null or false, the tap is logged as ignored and nothing
                        // changes.
                        if (!Boolean.TRUE.equals(SettingOtherActivity.viewModel.aiVoiceWakeUpSupported.mValue)) {
                            AppLog.logMessage("SettingOtherActivity ignore AI voice wake up click: unsupported");
                        } else {
                            ImageCropUtil.logAnalyticsEvent(null, "set_voice_wakeup");
                            boolean zIsChecked3 = settingOtherActivity6.binding.aiVoiceWakeUpSwitch.isChecked();
                            LogFormatter.logBoolean("SettingOtherActivity onSwitchChanged = ", zIsChecked3);
                            // Passes the inverse of the current switch, so a switch showing on
                            // asks for wake-up off.
                            SettingOtherActivity.toggleAiVoiceWakeUp(settingOtherActivity6, zIsChecked3 ^ true);
                        }
                        break;
                    }
                }
                break;
            case 7:
                SettingOtherHolder settingOtherHolder7 = this.settingHolder;
                if (settingOtherHolder7 != null) {
                    SettingOtherActivity.SettingViewModel unused7 = SettingOtherActivity.viewModel;
                    SettingOtherActivity settingOtherActivity7 = settingOtherHolder7.activity;
                    if (settingOtherActivity7.ensureConnected("automatic_shutdown")) {
                        ImageCropUtil.logAnalyticsEvent(null, "set_auto_power_off");
                        AppDialog appDialog4 = new AppDialog(settingOtherActivity7, 1);
                        appDialog4.setMessage(settingOtherActivity7.getString(R.string.setting_auto_power_off));
                        SettingOptionListener settingOptionListener4 = new SettingOptionListener(settingOtherHolder7, appDialog4, 3);
                        ((ItemAdapter) appDialog4.adapter).itemListener = settingOptionListener4;
                        // Labels are built from autoPowerOffValues in order, so position i stands
                        // for autoPowerOffValues[i].
                        int[] iArr = SettingOptions.autoPowerOffValues;
                        String[] strArr3 = new String[iArr.length];
                        for (int i8 = 0; i8 < iArr.length; i8++) {
                            strArr3[i8] = SettingOptions.formatAutoPowerOff(settingOtherActivity7, iArr[i8]);
                        }
                        // Descriptions and flags pair with the labels by position. Only the sixth
                        // item gets the never text and a true flag; the first five get empty text
                        // and false.
                        String[] strArr6 = {"", "", "", "", "", settingOtherActivity7.getString(R.string.setting_never)};
                        boolean[] zArr = {false, false, false, false, false, true};
                        // The last chosen minutes are read from preferences, with 5 when nothing
                        // is stored. If that value is not in autoPowerOffValues, position 0 is
                        // preselected, unlike the position 1 fallback of the display time dialogs.
                        int savedMinutes = PrefsHolder.prefs.preferences.getInt("setting_auto_power_off_minutes", 5);
                        int selected = 0;
                        for (int i9 = 0; i9 < SettingOptions.autoPowerOffValues.length; i9++) {
                            if (SettingOptions.autoPowerOffValues[i9] == savedMinutes) {
                                selected = i9;
                                break;
                            }
                        }
                        appDialog4.setOptions(strArr3, strArr6, zArr, selected);
                        appDialog4.show();
                        break;
                    }
                }
                break;
            case 8:
                SettingOtherHolder settingOtherHolder8 = this.settingHolder;
                if (settingOtherHolder8 != null) {
                    SettingOtherActivity.SettingViewModel unused8 = SettingOtherActivity.viewModel;
                    SettingOtherActivity settingOtherActivity8 = settingOtherHolder8.activity;
                    if (settingOtherActivity8.ensureConnected("custom_ai_key")) {
                        ImageCropUtil.logAnalyticsEvent(null, "set_custom_ai_key");
                        AppDialog appDialog5 = new AppDialog(settingOtherActivity8, 1);
                        appDialog5.setMessage(settingOtherActivity8.getString(R.string.setting_custom_ai_key));
                        SettingOptionListener settingOptionListener5 = new SettingOptionListener(settingOtherHolder8, appDialog5, 2);
                        ((ItemAdapter) appDialog5.adapter).itemListener = settingOptionListener5;
                        // Two fixed choices, default at position 0 and custom at position 1, each
                        // with a description string at the same position.
                        String[] strArr4 = {settingOtherActivity8.getString(R.string.setting_ai_key_default), settingOtherActivity8.getString(R.string.setting_ai_key_custom)};
                        String[] strArr5 = {settingOtherActivity8.getString(R.string.setting_ai_key_default_desc), settingOtherActivity8.getString(R.string.setting_ai_key_custom_desc)};
                        int i9 = PrefsHolder.prefs.preferences.getInt("setting_custom_ai_key", 0);
                        // Only a stored 1 preselects custom. A stored 0, a missing key and any
                        // other number, such as 2 or -1, all preselect default.
                        appDialog5.setOptions(strArr4, strArr5, null, i9 == 1 ? 1 : 0);
                        appDialog5.show();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void executeBindings() {
        long j;
        synchronized (this) {
            // Copies and resets under the lock, so a change that arrives while the views are being
            // written sets fresh bits for the next pass instead of being lost.
            j = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // The inherited listener field holds the view model. When it is null, every field reads as
        // null, so booleans become false and texts stay null.
        SettingOtherActivity.SettingViewModel settingViewModel = this.listener;
        float fBooleanValue = 0.0f;
        int displaySettingsVisibility;
        boolean aiVoiceStateChecked;
        boolean wearCapable;
        boolean zEnabled;
        int customAiKeyVisibility;
        int autoPowerOffVisibility;
        String autoPowerOffText;
        String screenOffTimeText;
        int firstVisibility;
        String customAiKeyText;
        boolean aiVoiceCapable;
        int wearRowVisibility;
        int aiVoiceRowVisibility;
        String languageText;
        boolean navigationChecked;
        boolean wearChecked;
        boolean connected;
        String otherSettingText;
        String notificationTimeText;
        int otherSettingVisibility;
        // 0x5ffff covers bits 0 to 16 plus bit 18; only bit 17, the holder, lies outside it.
        if ((j & 0x5ffffL) != 0) {
            // Bits 0 and 13 share one group because the divider rows below need both support flags
            // together.
            if ((j & 0x52001L) != 0) {
                ObservableField observableField = settingViewModel != null ? settingViewModel.aiVoiceWakeUpSupported : null;
                ObservableField observableField2 = settingViewModel != null ? settingViewModel.wearDetectionSupported : null;
                // Each registration id equals the bit onFieldChange sets for that field, so later
                // changes to aiVoiceWakeUpSupported mark bit 0 and changes to
                // wearDetectionSupported mark bit 13.
                updateRegistration(0, observableField);
                updateRegistration(13, observableField2);
                Boolean bool = observableField != null ? (Boolean) observableField.mValue : null;
                Boolean bool2 = observableField2 != null ? (Boolean) observableField2.mValue : null;
                aiVoiceCapable = bool != null ? bool.booleanValue() : false;
                if ((j & 0x50001L) != 0) {
                    j |= aiVoiceCapable ? 4194304L : 2097152L;
                }
                if ((j & 0x52001L) != 0) {
                    j |= aiVoiceCapable ? 17179869184L : 8589934592L;
                }
                wearCapable = bool2 != null ? bool2.booleanValue() : false;
                if ((j & 0x52001L) != 0) {
                    j |= wearCapable ? 1048576L : 524288L;
                }
                if ((j & 0x52000L) != 0) {
                    j |= wearCapable ? 274877906944L : 137438953472L;
                }
                // A null view model, null field and null value all count as unsupported and hide
                // the row.
                aiVoiceRowVisibility = ((j & 0x50001L) != 0 && !aiVoiceCapable) ? View.GONE : View.VISIBLE;
                wearRowVisibility = ((j & 0x52000L) != 0 && !wearCapable) ? View.GONE : View.VISIBLE;
            } else {
                // These defaults are never written to views, because each setter below that uses
                // them tests a mask that would also have entered this group.
                aiVoiceCapable = false;
                wearCapable = false;
                aiVoiceRowVisibility = View.VISIBLE;
                wearRowVisibility = View.VISIBLE;
            }
            if ((j & 0x50002L) != 0) {
                ObservableField observableField3 = settingViewModel != null ? settingViewModel.levelText : null;
                updateRegistration(1, observableField3);
                languageText = observableField3 != null ? (String) observableField3.mValue : null;
            } else {
                languageText = null;
            }
            if ((j & 0x50004L) != 0) {
                ObservableField observableField4 = settingViewModel != null ? settingViewModel.customAiKeyText : null;
                updateRegistration(2, observableField4);
                customAiKeyText = observableField4 != null ? (String) observableField4.mValue : null;
            } else {
                customAiKeyText = null;
            }
            if ((j & 0x50008L) != 0) {
                ObservableField observableField5 = settingViewModel != null ? settingViewModel.autoPowerOffSupported : null;
                updateRegistration(3, observableField5);
                Boolean bool3 = observableField5 != null ? (Boolean) observableField5.mValue : null;
                boolean zBooleanValue = bool3 != null ? bool3.booleanValue() : false;
                if ((j & 0x50008L) != 0) {
                    j |= zBooleanValue ? 68719476736L : 34359738368L;
                }
                // Unlike the default in the else branch, a null or false field gives GONE here.
                autoPowerOffVisibility = zBooleanValue ? View.VISIBLE : View.GONE;
            } else {
                autoPowerOffVisibility = View.VISIBLE;
            }
            if ((j & 0x50010L) != 0) {
                ObservableField observableField6 = settingViewModel != null ? settingViewModel.connected : null;
                updateRegistration(4, observableField6);
                Boolean bool4 = observableField6 != null ? (Boolean) observableField6.mValue : null;
                // Both values are false for a null field, so the switches and click views are
                // disabled and the layouts faded whenever connected is unknown.
                zEnabled = ViewDataBinding.safeUnbox(bool4);
                connected = bool4 != null ? bool4.booleanValue() : false;
                if ((j & 0x50010L) != 0) {
                    j |= connected ? 4362076160L : 2181038080L;
                }
                firstVisibility = connected ? View.GONE : View.VISIBLE;
                // Alpha is 1.0 when connected and 0.5 otherwise. The 0.0f start value never
                // reaches a view, because setAlpha runs only under the mask that set this value.
                fBooleanValue = connected ? 1.0f : 0.5f;
            } else {
                firstVisibility = View.VISIBLE;
                connected = false;
                zEnabled = false;
            }
            if ((j & 0x50020L) != 0) {
                ObservableField observableField7 = settingViewModel != null ? settingViewModel.isDeviceSwitchOn : null;
                updateRegistration(5, observableField7);
                Boolean bool5 = observableField7 != null ? (Boolean) observableField7.mValue : null;
                navigationChecked = bool5 != null ? bool5.booleanValue() : false;
            } else {
                navigationChecked = false;
            }
            if ((j & 0x50040L) != 0) {
                ObservableField observableField8 = settingViewModel != null ? settingViewModel.displayDevice : null;
                updateRegistration(6, observableField8);
                Boolean bool6 = observableField8 != null ? (Boolean) observableField8.mValue : null;
                boolean zBooleanValue2 = bool6 != null ? bool6.booleanValue() : false;
                // Shown only for true; false and null hide both textLanguageValue and
                // layoutDisplayTime.
                displaySettingsVisibility = zBooleanValue2 ? View.VISIBLE : View.GONE;
                if ((j & 0x50040L) != 0) {
                    j |= zBooleanValue2 ? 268435456L : 134217728L;
                }
            } else {
                displaySettingsVisibility = View.VISIBLE;
            }
            if ((j & 0x50080L) != 0) {
                ObservableField observableField9 = settingViewModel != null ? settingViewModel.customAiKeySupported : null;
                updateRegistration(7, observableField9);
                Boolean bool7 = observableField9 != null ? (Boolean) observableField9.mValue : null;
                boolean zBooleanValue3 = bool7 != null ? bool7.booleanValue() : false;
                customAiKeyVisibility = zBooleanValue3 ? View.VISIBLE : View.GONE;
                if ((j & 0x50080L) != 0) {
                    j |= zBooleanValue3 ? 4398046511104L : 2199023255552L;
                }
            } else {
                customAiKeyVisibility = View.VISIBLE;
            }
            if ((j & 0x50100L) != 0) {
                ObservableField observableField10 = settingViewModel != null ? settingViewModel.durationText : null;
                updateRegistration(8, observableField10);
                notificationTimeText = observableField10 != null ? (String) observableField10.mValue : null;
            } else {
                notificationTimeText = null;
            }
            if ((j & 0x50200L) != 0) {
                ObservableField observableField11 = settingViewModel != null ? settingViewModel.wearDetection : null;
                updateRegistration(9, observableField11);
                Boolean bool8 = observableField11 != null ? (Boolean) observableField11.mValue : null;
                wearChecked = bool8 != null ? bool8.booleanValue() : false;
            } else {
                wearChecked = false;
            }
            if ((j & 0x50400L) != 0) {
                ObservableField observableField12 = settingViewModel != null ? settingViewModel.volumeSupported : null;
                updateRegistration(10, observableField12);
                Boolean bool9 = observableField12 != null ? (Boolean) observableField12.mValue : null;
                boolean zBooleanValue4 = bool9 != null ? bool9.booleanValue() : false;
                // Shown only for true; this visibility applies to layoutCustomAiKey.
                otherSettingVisibility = zBooleanValue4 ? View.VISIBLE : View.GONE;
                if ((j & 0x50400L) != 0) {
                    j |= zBooleanValue4 ? 1099511627776L : 549755813888L;
                }
            } else {
                otherSettingVisibility = View.VISIBLE;
            }
            if ((j & 0x50800L) != 0) {
                ObservableField observableField13 = settingViewModel != null ? settingViewModel.autoPowerOffText : null;
                updateRegistration(11, observableField13);
                autoPowerOffText = observableField13 != null ? (String) observableField13.mValue : null;
            } else {
                autoPowerOffText = null;
            }
            if ((j & 0x51000L) != 0) {
                ObservableField observableField14 = settingViewModel != null ? settingViewModel.progressText : null;
                updateRegistration(12, observableField14);
                otherSettingText = observableField14 != null ? (String) observableField14.mValue : null;
            } else {
                otherSettingText = null;
            }
            if ((j & 0x54000L) != 0) {
                ObservableField observableField15 = settingViewModel != null ? settingViewModel.timeText : null;
                updateRegistration(14, observableField15);
                screenOffTimeText = observableField15 != null ? (String) observableField15.mValue : null;
            } else {
                screenOffTimeText = null;
            }
            if ((j & 0x58000L) != 0) {
                ObservableField observableField16 = settingViewModel != null ? settingViewModel.aiVoiceWakeUpState : null;
                updateRegistration(15, observableField16);
                Boolean bool10 = observableField16 != null ? (Boolean) observableField16.mValue : null;
                aiVoiceStateChecked = bool10 != null ? bool10.booleanValue() : false;
            } else {
                aiVoiceStateChecked = false;
            }
        } else {
            // Reached only when no bit except 17 is set. No setter below tests bit 17, so such a
            // pass leaves every view as it was.
            fBooleanValue = 0.0f;
            otherSettingVisibility = View.VISIBLE;
            displaySettingsVisibility = View.VISIBLE;
            wearRowVisibility = View.VISIBLE;
            zEnabled = false;
            languageText = null;
            aiVoiceRowVisibility = View.VISIBLE;
            autoPowerOffText = null;
            customAiKeyText = null;
            otherSettingText = null;
            notificationTimeText = null;
            customAiKeyVisibility = View.VISIBLE;
            autoPowerOffVisibility = View.VISIBLE;
            aiVoiceCapable = false;
            wearCapable = false;
            screenOffTimeText = null;
            wearChecked = false;
            navigationChecked = false;
            aiVoiceStateChecked = false;
            firstVisibility = View.VISIBLE;
            connected = false;
        }
        int i8;
        int i9;
        if ((j & 0x52001L) != 0) {
            // Divider shown when either row is supported; second one only when both are
            boolean z = wearCapable ? true : aiVoiceCapable;
            // From here on, wearCapable means both rows are supported. Example: AI voice true and
            // wear false give z true and wearCapable false, so viewAutoPowerDivider shows and
            // viewAiVoiceDivider hides; with both false, both dividers hide.
            if (!aiVoiceCapable) {
                wearCapable = false;
            }
            if ((j & 0x52001L) != 0) {
                j |= z ? 1073741824L : 536870912L;
            }
            if ((j & 0x52001L) != 0) {
                j |= wearCapable ? 16777216L : 8388608L;
            }
            i8 = z ? View.VISIBLE : View.GONE;
            i9 = wearCapable ? View.VISIBLE : View.GONE;
        } else {
            i8 = View.VISIBLE;
            i9 = View.VISIBLE;
        }
        if ((j & 0x50010L) != 0) {
            this.layoutFirst.setVisibility(firstVisibility);
            // setSaveEnabled follows connected, so these rows take part in instance-state saving
            // only while connected.
            this.layoutAiVoice.setSaveEnabled(connected);
            // BindingAdapters.setOnClick receives each row's listener together with connected.
            // Which listener each row gets is fixed by the ids set in the constructor.
            BindingAdapters.setOnClick(this.layoutAiVoice, this.listenerAutoPower, connected);
            this.viewAiVoiceClick.setEnabled(zEnabled);
            this.viewWearClick.setEnabled(zEnabled);
            this.layoutLanguage.setSaveEnabled(connected);
            BindingAdapters.setOnClick(this.layoutLanguage, this.listenerLanguage, connected);
            this.layoutScreenOff.setSaveEnabled(connected);
            BindingAdapters.setOnClick(this.layoutScreenOff, this.listenerCustomAi, connected);
            this.layoutWake.setSaveEnabled(connected);
            BindingAdapters.setOnClick(this.layoutWake, this.listenerWake, connected);
            this.layoutWear.setSaveEnabled(connected);
            BindingAdapters.setOnClick(this.layoutWear, this.listenerNotification, connected);
            this.viewCustomAiDivider.setEnabled(zEnabled);
            this.aiVoiceWakeUpSwitch.setEnabled(zEnabled);
            this.deviceSwitch.setEnabled(zEnabled);
            this.wearDetectionSwitch.setEnabled(zEnabled);
            // View.setAlpha exists from API level 11, hence the check; only layoutContainer and
            // layoutDisplayTime fade.
            if (ViewDataBinding.SDK_INT >= 11) {
                this.layoutContainer.setAlpha(fBooleanValue);
                this.layoutDisplayTime.setAlpha(fBooleanValue);
            }
        }
        if ((j & 0x50002L) != 0) {
            // textTitle shows the view model's levelText field.
            MediaStabilizeUtils.setText(this.textTitle, languageText);
        }
        if ((j & 0x52000L) != 0) {
            this.layoutAutoPowerOff.setVisibility(wearRowVisibility);
        }
        // Runs on bit 18 only. The three listener fields are final, so installing them on full
        // invalidation is enough, and a new view model does not repeat it.
        if ((j & 0x40000L) != 0) {
            this.viewAiVoiceClick.setOnClickListener(this.listenerScreenOff);
            this.viewWearClick.setOnClickListener(this.listenerAiVoice);
            this.viewCustomAiDivider.setOnClickListener(this.listenerWear);
        }
        if ((j & 0x52001L) != 0) {
            // viewAiVoiceDivider needs both rows supported; viewAutoPowerDivider needs either one.
            this.viewAiVoiceDivider.setVisibility(i9);
            this.viewAutoPowerDivider.setVisibility(i8);
        }
        if ((j & 0x50001L) != 0) {
            // Follows aiVoiceWakeUpSupported, computed in the shared group above.
            this.layoutNotificationTime.setVisibility(aiVoiceRowVisibility);
        }
        if ((j & 0x50040L) != 0) {
            this.textLanguageValue.setVisibility(displaySettingsVisibility);
            this.layoutDisplayTime.setVisibility(displaySettingsVisibility);
        }
        if ((j & 0x50008L) != 0) {
            // Both the divider and the row that carries listener id 7 follow
            // autoPowerOffSupported.
            this.viewLanguageDivider.setVisibility(autoPowerOffVisibility);
            this.layoutLanguage.setVisibility(autoPowerOffVisibility);
        }
        if ((j & 0x50800L) != 0) {
            // Text comes from autoPowerOffText, and a null value is passed to
            // MediaStabilizeUtils.setText as it is.
            MediaStabilizeUtils.setText(this.textScreenOffValue, autoPowerOffText);
        }
        if ((j & 0x50080L) != 0) {
            // The row that carries listener id 8 and its divider both follow customAiKeySupported.
            this.viewScreenOffDivider.setVisibility(customAiKeyVisibility);
            this.layoutScreenOff.setVisibility(customAiKeyVisibility);
        }
        if ((j & 0x50004L) != 0) {
            // customAiKeyText goes into textNotificationTime.
            MediaStabilizeUtils.setText(this.textNotificationTime, customAiKeyText);
        }
        if ((j & 0x50400L) != 0) {
            this.layoutCustomAiKey.setVisibility(otherSettingVisibility);
        }
        if ((j & 0x51000L) != 0) {
            // progressText goes into textAutoPowerValue, and durationText below goes into
            // textCustomAiValue.
            MediaStabilizeUtils.setText(this.textAutoPowerValue, otherSettingText);
        }
        if ((j & 0x50100L) != 0) {
            MediaStabilizeUtils.setText(this.textCustomAiValue, notificationTimeText);
        }
        if ((j & 0x58000L) != 0) {
            // Checked states are pushed from the view model. The tap handlers read the activity
            // binding's switches of the same names to decide the next state, so the two must stay
            // in step.
            FileMover.setChecked(this.aiVoiceWakeUpSwitch, aiVoiceStateChecked);
        }
        if ((j & 0x50020L) != 0) {
            FileMover.setChecked(this.deviceSwitch, navigationChecked);
        }
        if ((j & 0x50200L) != 0) {
            FileMover.setChecked(this.wearDetectionSwitch, wearChecked);
        }
        if ((j & 0x54000L) != 0) {
            // The inherited levelText view shows the timeText field.
            MediaStabilizeUtils.setText(this.levelText, screenOffTimeText);
        }
    }

    /**
     * True while any bit is set, including bit 17 alone, even though such a pass writes no views.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    /**
     * Assigns rather than ORs, dropping any other pending bits. That loses nothing, because every
     * group mask includes bit 18.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 262144L;
        }
        requestRebind();
    }

    /**
     * i is the registration id used in executeBindings and i2 is the property id reported by the
     * field. Only property id 0 sets the field's bit, 1 << i, and returns true; any other property
     * id, or a registration id above 15, returns false and leaves dirtyFlags unchanged. Example:
     * registration 11 (autoPowerOffText) sets 2048, and the next pass rewrites only
     * textScreenOffValue.
     */
    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        switch (i) {
            case 0:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1;
                    }
                    return true;
                }
                return false;
            case 1:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2;
                    }
                    return true;
                }
                return false;
            case 2:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 4;
                    }
                    return true;
                }
                return false;
            case 3:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 8;
                    }
                    return true;
                }
                return false;
            case 4:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 16;
                    }
                    return true;
                }
                return false;
            case 5:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 32;
                    }
                    return true;
                }
                return false;
            case 6:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 64;
                    }
                    return true;
                }
                return false;
            case 7:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 128;
                    }
                    return true;
                }
                return false;
            case 8:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 256;
                    }
                    return true;
                }
                return false;
            case 9:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 512;
                    }
                    return true;
                }
                return false;
            case 10:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1024;
                    }
                    return true;
                }
                return false;
            case 11:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2048;
                    }
                    return true;
                }
                return false;
            case 12:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 4096;
                    }
                    return true;
                }
                return false;
            case 13:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 8192;
                    }
                    return true;
                }
                return false;
            case 14:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 16384;
                    }
                    return true;
                }
                return false;
            case 15:
                if (i2 == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 32768;
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Variable 36 stores the view model and sets bit 16, which reruns every field group and
     * registers the new object's fields. Variable 7 stores the holder and sets bit 17, which no
     * group tests, because the holder is read only when a row is tapped. Any other id returns
     * false and stores nothing, and a value of the wrong type makes the cast throw
     * ClassCastException.
     */
    @Override
    public final boolean setVariable(int i, Object obj) {
        if (36 == i) {
            listener = (SettingOtherActivity.SettingViewModel) obj;
            synchronized (this) {
                dirtyFlags |= 65536;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 != i) {
            return false;
        }
        settingHolder = (SettingOtherHolder) obj;
        synchronized (this) {
            dirtyFlags |= 131072;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }
}
