/*
 * Checks that HomeViewModel.processVideoItems fills in the duration of a video in its media list
 * from the file on disk.
 */
package app.home;

import static org.junit.Assert.assertEquals;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaActivityTest;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab's media list: its videos get their durations read from the files. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewModelTest {

    @Test
    public void theListsVideosGetTheirDurations() throws Exception {
        File clip = MediaActivityTest.putVideo("VID_1.mp4", "2024-01-01 12:00");
        HomeViewModel home = new HomeViewModel();
        home.mediaItems.setValue(Collections.singletonList(
                new MediaItem(clip.getPath(), "2024-01-01", "", clip.lastModified(), true)));

        // The duration is filled in later, so settle polls until the first item's duration
        // matches. The assertion below then reports the real value if settle gave up.
        home.processVideoItems();
        MediaActivityTest.settle(() -> "00:00".equals(((List<MediaItem>) home.mediaItems.getValue()).get(0).getDuration()));

        assertEquals("00:00", ((List<MediaItem>) home.mediaItems.getValue()).get(0).getDuration());
    }
}
