package app.audio.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravelio.glasses.audio.recording.bean.Record;
import storage.StorageDirs;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The recordings' conversion to mp3: what a delete does to a conversion, and a converted recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioConvertCoordinatorTest {
    private final RecordAudioConvertCoordinator coordinator = new RecordAudioConvertCoordinator();
    private final List<ConvertTask> seen = new ArrayList<>();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private File recording(String name, int bytes) throws Exception {
        File dir = new File(StorageDirs.getDirectory());
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void aRecordingDeletedWhileConvertingIsDiscardedWithItsTombstone() throws Exception {
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        File opus = recording("1700000100.opus", 400);
        String target = RecordAudioConvertCoordinator.getConvertTargetPath(opus);
        coordinator.startConvert(opus, seen::add);
        assertEquals(2, coordinator.getConvertState(target));

        Record record = new Record("name", target, opus.getAbsolutePath(), target, "time", 0L, "--:--", 2, 0L, 0L);
        long length = opus.length();
        long modified = opus.lastModified();
        coordinator.deleteRecord(record);
        assertFalse(opus.exists());
        // The conversion still runs, so the tombstone stays for its result.
        assertTrue(coordinator.isDeleted(length, modified, target));

        io.triggerActions();
        ShadowLooper.idleMainLooper();
        // Its end finds the tombstone: no failed task is kept, the listener is told nothing is left.
        assertEquals(1, coordinator.getConvertState(target));
        assertNull(seen.get(seen.size() - 1));
        assertFalse(coordinator.isDeleted(length, modified, target));
    }

    @Test
    public void aConvertedRecordingIsNotConvertedAgainAndAFailedOneEndsFailed() throws Exception {
        File pcm = recording("1700000200.pcm", 3200);
        File done = recording("1700000200.mp3", 100);
        coordinator.startConvert(pcm, seen::add);
        assertEquals(0, seen.get(0).state);
        assertEquals(done, seen.get(0).convertedFile);

        File opus = recording("1700000300.opus", 400);
        String target = RecordAudioConvertCoordinator.getConvertTargetPath(opus);
        coordinator.startConvert(opus, seen::add);
        for (int i = 0; i < 100 && coordinator.getConvertState(target) == 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, coordinator.getConvertState(target));
        assertTrue(opus.exists());
        assertFalse(new File(target).exists());
    }

    @Test
    public void aPcmRecordingOnAFreshCacheConvertsToAnMp3() throws Exception {
        // The phone plays the encoded mp3 for a second, so it passes the playable checks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File convertDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record_convert");
        assertFalse(convertDir.exists());
        File pcm = recording("1700000400.pcm", 32000);
        String target = RecordAudioConvertCoordinator.getConvertTargetPath(pcm);
        coordinator.startConvert(pcm, seen::add);
        for (int i = 0; i < 200 && coordinator.getConvertState(target) == 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, coordinator.getConvertState(target));
        File mp3 = seen.get(seen.size() - 1).convertedFile;
        assertTrue(mp3.getName().endsWith(".mp3"));
        assertTrue(mp3.length() > 0);
        assertFalse(pcm.exists());
    }
}
