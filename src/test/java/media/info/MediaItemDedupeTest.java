package media.info;

import static org.junit.Assert.assertEquals;

import com.dravelio.glasses.bean.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gallery's doubles: a stabilized copy stands for its original; a built video stays. */
@RunWith(RobolectricTestRunner.class)
public class MediaItemDedupeTest {

    @Test
    public void aBuiltVideoIsListedAndAStabilizedCopyHidesItsOriginal() {
        List<MediaItem> items = Arrays.asList(new MediaItem("/m/ff-stabilized-a.mp4", "", 1),
                new MediaItem("/m/a.mp4", "", 2), new MediaItem("/m/vlog-b.mp4", "", 3));
        List<String> kept = new ArrayList<>();
        for (Object item : MediaItemDedupe.dedupe(items)) {
            kept.add(((MediaItem) item).getPath());
        }
        assertEquals(Arrays.asList("/m/ff-stabilized-a.mp4", "/m/vlog-b.mp4"), kept);
    }
}
