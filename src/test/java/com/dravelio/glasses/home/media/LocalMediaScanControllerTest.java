package com.dravelio.glasses.home.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravelio.glasses.bean.MediaItem;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The media scan's waiting rules: a request made for a deletion while a scan runs is not answered
 * from that scan's older listing but from a follow-up scan that sees the deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaScanControllerTest {

    static final class Waiter implements MediaScanListener {
        final List<List<MediaItem>> answers = new ArrayList<>();

        @Override
        public void onMediaListed(List<MediaItem> items) {
            answers.add(items);
        }

        @Override
        public String formatTimestamp(long millis) {
            return String.valueOf(millis);
        }
    }

    @Test
    public void aDeletionsRequestDuringAScanWaitsForTheFollowUpScan() throws Exception {
        new MediaActivityTest().freshMediaState();
        File kept = MediaActivityTest.putVideo("VID_1.mp4", "2024-01-01 12:00");
        File deleted = MediaActivityTest.putVideo("VID_2.mp4", "2024-01-03 09:30");
        // The IO work waits in a queue, so the test runs each scan when it chooses.
        ArrayDeque<Runnable> ioQueue = new ArrayDeque<>();
        Scheduler io = Schedulers.from(ioQueue::add);
        LocalMediaScanController controller = new LocalMediaScanController(null, io, Schedulers.trampoline());
        Waiter gallery = new Waiter();
        Waiter afterDelete = new Waiter();

        controller.requestScan("gallery", gallery, false);
        assertTrue(controller.scanning);
        controller.requestScan("delete", afterDelete, true);
        assertTrue(controller.deferredKeys.contains("delete"));

        // The running scan lists both files and answers the gallery only.
        while (gallery.answers.isEmpty()) {
            ioQueue.poll().run();
        }
        assertEquals(2, gallery.answers.get(0).size());
        assertTrue(afterDelete.answers.isEmpty());
        // The deletion lands; the follow-up scan started for its waiter sees only the kept file.
        assertTrue(deleted.delete());
        assertTrue(controller.scanning);
        while (!ioQueue.isEmpty()) {
            ioQueue.poll().run();
        }
        assertEquals(1, afterDelete.answers.size());
        assertEquals(1, afterDelete.answers.get(0).size());
        assertEquals(kept.getAbsolutePath(), afterDelete.answers.get(0).get(0).getPath());
        assertFalse(controller.scanning);
    }

    @Test
    public void aStabilizedVideoIsListedInItsOriginalsPlace() throws Exception {
        new MediaActivityTest().freshMediaState();
        File stabilized = MediaActivityTest.putVideo("ff-stabilized-VID_1.mp4", "2024-01-01 12:00");
        ArrayDeque<Runnable> ioQueue = new ArrayDeque<>();
        LocalMediaScanController controller = new LocalMediaScanController(null, Schedulers.from(ioQueue::add), Schedulers.trampoline());
        Waiter gallery = new Waiter();
        controller.requestScan("gallery", gallery, false);
        while (gallery.answers.isEmpty()) {
            ioQueue.poll().run();
        }
        assertEquals(1, gallery.answers.get(0).size());
        assertEquals(stabilized.getAbsolutePath(), gallery.answers.get(0).get(0).getPath());
    }
}
