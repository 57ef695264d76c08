/*
 * Robolectric tests of the list header's buttons: one drives a recording to RECORDING through a
 * GlassesLink and then taps the stop text, the other enters and cancels batch selection with no
 * glasses connected.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.ble.GlassesLink;
import app.recording.playback.RecordState;
import com.dravelio.glasses.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recordings list's header: stopping a recording and leaving the batch selection. */
@RunWith(RobolectricTestRunner.class)
public class RecordListClickHandlerTest {
    @Test
    public void stopsTheRecordingOnTheGlasses() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        try {
            // Same start exchange as the list tests: the start answered under 55, then the state
            // reply under 60 naming aud_rec, which reaches RECORDING.
            RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
            glasses.settle();
            activity.findViewById(R.id.recording_btn).performClick();
            glasses.settle();
            glasses.notify(55, 0, "");
            glasses.notify(60, 0, "{\"media\":\"aud_rec\",\"media_runtime\":3000}");
            assertEquals(RecordState.RECORDING, activity.getRecordState());

            // Tapping recording_btn_text while recording moves the state to STOPPING.
            activity.findViewById(R.id.recording_btn_text).performClick();
            glasses.settle();
            assertEquals(RecordState.STOPPING, activity.getRecordState());
            // The stop is asked of the glasses, whose confirmation the list now waits for.
            assertTrue(activity.stopPending);
        } finally {
            GlassesLink.disconnect();
        }
    }

    @Test
    public void cancelLeavesTheBatchSelection() {
        // right_btn enters selection mode and cancel_btn leaves it, after which recording_btn must
        // be VISIBLE.
        RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        activity.findViewById(R.id.right_btn).performClick();
        assertTrue(activity.selectionMode);
        activity.findViewById(R.id.cancel_btn).performClick();
        assertFalse(activity.selectionMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_btn).getVisibility());
    }
}
