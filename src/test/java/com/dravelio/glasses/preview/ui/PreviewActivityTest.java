package com.dravelio.glasses.preview.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import app.ble.GlassesLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import preview.ui.live.PreviewState;

/** The camera preview on bound glasses: the page opens and shows how far the glasses' stream has come. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    @Test
    public void previewOpensOnBoundGlassesAndShowsItsState() throws Exception {
        GlassesLink.connectMyReady();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView state = activity.findViewById(com.dravelio.glasses.R.id.preview_state);
        assertEquals(PreviewState.CONNECTING, activity.viewModel.previewState.mValue);
        assertEquals("connecting", state.getText().toString());
        // The glasses' link drops: the preview is told it could not connect.
        GlassesLink.disconnect();
        ShadowLooper.idleMainLooper();
        assertEquals("connect failed", state.getText().toString());
    }
}
