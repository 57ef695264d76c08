package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.ble.GlassesLink;
import app.databinding.SettingOtherBinding;
import app.prefs2.PrefsHolder;
import devicestate.VolumeRange;
import app.dialog.AppDialog;
import app.ui.items.ItemAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The glasses' other settings: wear detection is sent to the glasses, stored, and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SettingOtherActivityTest {

    @After
    public void disconnect() {
        GlassesLink.disconnect();
    }

    @Test
    public void wearDetectionIsStoredAndShownAgainOnTheNextVisit() throws Exception {
        PrefsHolder.prefs.putBoolean("device_enable_wear_detection", true);
        PrefsHolder.prefs.putBoolean("device_wear_detection_state", false);
        SettingOtherActivity activity = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        GlassesLink glasses = GlassesLink.connectReady();

        ((SettingOtherBinding) activity.binding).viewAiVoiceClick.performClick();
        for (int i = 0; i < 100 && glasses.writes.size() < 5; i++) {
            glasses.settle();
        }
        assertEquals("{\"wear_detect\":1}", GlassesLink.payload(glasses.sent(53)));
        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("device_wear_detection_state", false));
        assertTrue(activity.binding.wearDetectionSwitch.isChecked());

        SettingOtherActivity again = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(again.binding.wearDetectionSwitch.isChecked());
    }

    @Test
    public void autoPowerOffIsStoredForTheSessionAndShownAgain() throws Exception {
        PrefsHolder.prefs.putInt(1, "device_auto_power_off_capability");
        SettingOtherActivity activity = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        GlassesLink.connectReady();
        SettingOtherBinding binding = (SettingOtherBinding) activity.binding;

        // The auto power-off row opens its choices; the fourth is 10 minutes.
        binding.layoutLanguage.performClick();
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        ((ItemAdapter) dialog.adapter).itemListener.onPositionSelected(3);
        ShadowLooper.idleMainLooper();
        assertEquals(10, ((SharedPreferences) PrefsHolder.prefs.preferences).getInt("setting_auto_power_off_minutes", -1));
        assertEquals("10min", binding.textScreenOffValue.getText().toString());

        SettingOtherActivity again = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("10min", ((SettingOtherBinding) again.binding).textScreenOffValue.getText().toString());
    }

    @Test
    public void theGlassesAreAskedTheirLanguageAndAPickSendsItsId() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        SettingOtherActivity activity = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        SettingOtherBinding binding = (SettingOtherBinding) activity.binding;
        glasses.settle();
        assertNotNull(glasses.sent(54));
        glasses.notify(54, 0, "{\"language\":\"ch\",\"language_list\":[\"en\",\"ch\"]}");
        glasses.settle();
        assertEquals("Chinese", binding.textTitle.getText().toString());

        // The sheet lists the glasses' languages, their own marked; English sends the glasses' "en".
        binding.layoutAiVoice.performClick();
        ItemAdapter sheet = (ItemAdapter) ((AppDialog) ShadowDialog.getLatestDialog()).adapter;
        assertEquals(1, sheet.selectedIndex);
        sheet.itemListener.onPositionSelected(0);
        glasses.settle();
        assertEquals("{\"language\":\"en\"}", GlassesLink.payload(glasses.sent(53)));
        assertEquals("English", binding.textTitle.getText().toString());
    }

    @Test
    public void aVolumeBelowTheSixStepWindowIsRaisedToTheMaximumOncePerRun() throws Exception {
        SettingOtherActivity activity = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        GlassesLink.connectReady();
        String address = GlassesLink.ADDRESS;

        // Max 15: the bar shows 10..15, so 12 is step 2.
        activity.applyDeviceVolume(new VolumeRange(12, 0, 15, address));
        assertEquals(2, activity.binding.volumeProgress.getCurrentStep());
        // 7 is below the window: raised to 15 (step 5) and stored.
        PrefsHolder.prefs.putInt(-1, "setting_device_alert_sound_volume");
        activity.applyDeviceVolume(new VolumeRange(7, 0, 15, address));
        assertEquals(5, activity.binding.volumeProgress.getCurrentStep());
        assertEquals(15, ((SharedPreferences) PrefsHolder.prefs.preferences).getInt("setting_device_alert_sound_volume", -1));
        // A second low reading in the same run only redraws.
        PrefsHolder.prefs.putInt(-1, "setting_device_alert_sound_volume");
        activity.applyDeviceVolume(new VolumeRange(3, 0, 15, address));
        assertEquals(-1, ((SharedPreferences) PrefsHolder.prefs.preferences).getInt("setting_device_alert_sound_volume", 0));
        // Fewer than six values is no valid range: the slider is locked.
        activity.applyDeviceVolume(new VolumeRange(2, 0, 4, address));
        assertNull(activity.volumeRange);
    }

    @Test
    public void withoutTheGlassesNothingIsChanged() {
        PrefsHolder.prefs.putBoolean("device_enable_wear_detection", true);
        PrefsHolder.prefs.putBoolean("device_wear_detection_state", false);
        SettingOtherActivity activity = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        activity.updateWearDetection(true);
        assertFalse(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("device_wear_detection_state", true));
        assertEquals(activity.getString(2132083616), ShadowToast.getTextOfLatestToast());
    }
}
