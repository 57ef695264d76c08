package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.ble.GlassesLink;
import app.databinding.CameraSettingBinding;
import app.prefs2.PrefsHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The camera settings, with the glasses connected: the video stabilization switch is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SettingCameraActivityTest {

    @After
    public void disconnect() {
        GlassesLink.disconnect();
    }

    @Test
    public void videoStabilizationIsStoredAndShownAgain() throws Exception {
        GlassesLink.connectReady();
        SettingCameraActivity activity = Robolectric.buildActivity(SettingCameraActivity.class).setup().get();
        CameraSettingBinding binding = (CameraSettingBinding) activity.loaderManager;
        assertTrue(binding.dividerTop.isEnabled());
        assertEquals("Connect the glasses first", ((TextView) binding.visibilityRow.getChildAt(0)).getText().toString());
        assertSame(binding.dividerTop, binding.switchEnabled.getParent());
        boolean before = binding.switchEnabled.isChecked();

        binding.dividerTop.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!before, binding.switchEnabled.isChecked());
        assertEquals(!before, ((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("setting_video_stabilization_enabled", before));

        SettingCameraActivity again = Robolectric.buildActivity(SettingCameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(!before, ((CameraSettingBinding) again.loaderManager).switchEnabled.isChecked());
    }
}
