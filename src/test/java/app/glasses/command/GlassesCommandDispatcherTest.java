package app.glasses.command;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.status.StatusHolder;

import com.dravelio.glasses.conn.protos.RunningStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MY glasses' own pushes (not answers to a command) reach what the app shows: here their running state. */
@RunWith(RobolectricTestRunner.class)
public class GlassesCommandDispatcherTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void runningStatePushReachesTheStatusCache() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        RunningStatus shown = (RunningStatus) StatusHolder.instance.notifier.getValue();
        boolean recording = !shown.getAudioRecording();

        glasses.notifyMy(1, 9, RunningStatus.newBuilder(app.status.RunningStatusCache.buildDefaultStatus())
                .setAudioRecording(recording).build().toByteArray());

        assertEquals(recording, ((RunningStatus) StatusHolder.instance.notifier.getValue()).getAudioRecording());
    }
}
