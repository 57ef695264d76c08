package com.dravelio.glasses.home.media.stabilize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.MediaActivityTest;
import com.dravelio.glasses.home.media.stabilize.process.AllwinnerStabilizeService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A clip sent to stabilisation from the gallery runs through the app's stabilize service; the
 * gyro stabilizer is a stand-in that writes no output, so the task fails and the clip's
 * stabilising mark clears.
 */
@RunWith(RobolectricTestRunner.class)
public class StabilizeManagerTest {

    @Test
    public void aClipsStabilisationRunsInTheServiceAndEndsOnTheStandInsFailure() throws Exception {
        new MediaActivityTest().freshMediaState();
        File clip = MediaActivityTest.putVideo("VID_1.mp4", "2024-01-01 12:00");
        MediaActivity gallery = Robolectric.buildActivity(MediaActivity.class).setup().get();
        MediaActivityTest.settle(() -> gallery.mediaAdapter.getItemCount() == 2);
        // The service runs in a process of its own on a phone; here it is bound in this one.
        Intent bind = new Intent(gallery, AllwinnerStabilizeService.class);
        IBinder worker = Robolectric.buildService(AllwinnerStabilizeService.class, bind).create().get().onBind(bind);
        shadowOf(gallery.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(gallery, AllwinnerStabilizeService.class), worker);

        StabilizeManager manager = StabilizeManager.getInstance();
        assertTrue(manager.addTask(clip.getPath(), null, null, false, false));
        assertTrue(manager.isStabilizingPending(clip.getPath()));

        MediaActivityTest.settle(() -> !manager.isStabilizingPending(clip.getPath()));
        assertFalse(manager.isStabilizingPending(clip.getPath()));
        assertTrue(clip.isFile());
    }
}
