package media.download;

import static org.junit.Assert.assertEquals;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.MediaActivityTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A download from the glasses that finishes with a new file: the open gallery lists it and says so. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadSessionTest {

    @Test
    public void aFinishedDownloadJoinsTheOpenGallery() throws Exception {
        new MediaActivityTest().freshMediaState();
        MediaActivityTest.putVideo("VID_1.mp4", "2024-01-01 12:00");
        MediaActivity gallery = Robolectric.buildActivity(MediaActivity.class).setup().get();
        MediaActivityTest.settle(() -> gallery.mediaAdapter.getItemCount() == 2);
        ShadowDialog.getLatestDialog().dismiss();

        File downloaded = MediaActivityTest.putVideo("VID_2.mp4", "2024-01-03 09:30");
        MediaDownloadEvent finished = new MediaDownloadEvent(8);
        finished.totalCount = 1;
        finished.downloadSuccessCount = 1;
        finished.downloadSuccessPathList = new ArrayList<>(List.of(downloaded.getAbsolutePath()));
        DownloadHolder.session.applyTaskEvent(finished);
        MediaActivityTest.settle(() -> gallery.mediaAdapter.getItemCount() == 4);

        assertEquals(downloaded.getAbsolutePath(), ((MediaItem) gallery.mediaAdapter.getItem(1)).getPath());
        assertEquals("1 new files", ShadowToast.getTextOfLatestToast());
    }
}
