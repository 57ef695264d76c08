package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.ble.GlassesLink;
import app.bluetooth.state.ProfileSnapshot;
import app.bluetooth.state.StoreHolder;
import app.databinding.MediaHomeBinding;
import app.status.StatusHolder;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.conn.protos.RunningStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The home tab with connected glasses: its video button starts a video on them and, while it runs, stops it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    @Test
    public void theVideoButtonStartsAndStopsAVideoOnTheGlasses() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MediaHomeBinding home = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) home = (MediaHomeBinding) ((HomeFragment) fragment).binding;
        }
        // The settings tab checks the firmware once the link is up: the glasses answer its version round.
        glasses.answerQueries();
        glasses.writes.reset();

        assertTrue(home.videoContainer.isClickable());
        home.videoContainer.performClick();
        glasses.settle();
        byte[] start = glasses.sent(55);
        assertNotNull(start);
        assertTrue(GlassesLink.payload(start).contains("\"ctrl\":1"));

        // The glasses take the command and report the video running; the same button now stops it.
        glasses.notify(55, 0, "");
        glasses.notify(61, 0, "{\"media\":\"video\",\"wear\":1,\"media_runtime\":1000}");
        for (int i = 0; i < 50 && !recording(); i++) {
            Thread.sleep(20);
            glasses.settle();
        }
        glasses.writes.reset();
        assertTrue(home.videoContainer.isClickable());
        home.videoContainer.performClick();
        glasses.settle();
        byte[] stop = glasses.sent(55);
        assertNotNull(stop);
        assertTrue(GlassesLink.payload(stop).contains("\"ctrl\":0"));
    }

    @Test
    public void theAudioPromptShowsWhileTheGlassesAudioIsDown() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragment home = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) home = (HomeFragment) fragment;
        }
        glasses.answerQueries();
        // The glasses' audio (HFP, A2DP) is down while their link is up: the prompt to connect it shows.
        StoreHolder.store.postSnapshot(new ProfileSnapshot(2, 0, 0, 1, true, false, false));
        home.updateObdaVikAll();
        MediaHomeBinding binding = (MediaHomeBinding) home.binding;
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.includedLayout.getRoot().getVisibility());
    }

    private static boolean recording() {
        RunningStatus status = (RunningStatus) StatusHolder.instance.notifier.getValue();
        return status != null && status.getVideoRecording();
    }
}
