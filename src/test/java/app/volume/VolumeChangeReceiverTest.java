/*
 * Registers VolumeChangeReceiver for the volume-changed action and subscribes the test instance to
 * EventBus. It then broadcasts a ring-stream change followed by a music-stream change. Only the
 * music change may reach the bus, as an IntPair whose primary is the volume in percent and whose
 * secondary is the stream.
 */
package app.volume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.model2.IntPair;

/** The phone's volume change, as the video screens hear it: music, call and system streams in percent. */
@RunWith(RobolectricTestRunner.class)
public class VolumeChangeReceiverTest {
    public final List<IntPair> events = new ArrayList<>();

    /**
     * EventBus finds this method by its annotation and, by default, delivers on the thread that
     * posts.
     */
    @Subscribe
    public void onVolume(IntPair event) {
        events.add(event);
    }

    @Test
    public void musicVolumeIsPostedInPercentAndOtherStreamsAreNot() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 15 and a current volume of 7 give 7 * 100 / 15 = 46.67; the assertion
        // expects 46, so the percentage is cut down to a whole number.
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        context.registerReceiver(new VolumeChangeReceiver(), new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        EventBus.getDefault().register(this);
        try {
            context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING));
            context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
            // Robolectric delivers sent broadcasts only when the main looper runs.
            ShadowLooper.idleMainLooper();
        } finally {
            // Unregistering in finally takes this instance off the shared default bus even if
            // delivery throws.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, events.size());
        assertEquals(46, events.get(0).primary);
        assertEquals(AudioManager.STREAM_MUSIC, events.get(0).secondary);
    }
}
