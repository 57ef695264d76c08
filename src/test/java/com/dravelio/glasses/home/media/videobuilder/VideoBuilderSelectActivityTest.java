package com.dravelio.glasses.home.media.videobuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The video builder's clip choice: the gallery's clips are listed, two chosen ones show in the
 * selection row, and the build starts; the clips are no videos, so FFprobe refuses them, the build
 * ends and the screen leaves its processing state.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoBuilderSelectActivityTest {

    @Test
    public void buildsFromTwoChosenClipsAndEndsOnTheProbeRefusal() throws Exception {
        new MediaActivityTest().freshMediaState();
        MediaActivityTest.putVideo("VID_1.mp4", "2024-01-01 12:00");
        MediaActivityTest.putVideo("VID_2.mp4", "2024-01-03 09:30");
        VideoBuilderSelectActivity select = Robolectric.buildActivity(VideoBuilderSelectActivity.class).setup().get();
        MediaActivityTest.settle(() -> select.mediaAdapter.items.size() == 2);

        for (Object item : select.mediaAdapter.items) {
            new SelectActivityCallbacks(select, 1).onItemClick((MediaItem) item);
        }
        assertEquals(2, select.selectedItems.size());
        assertEquals(2, select.selectedAdapter.getItemCount());
        select.binding.secondList.measure(1080, 200);
        select.binding.secondList.layout(0, 0, 1080, 200);
        assertEquals(2, select.binding.secondList.getChildCount());

        ConnectivityManager connectivity = select.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        select.binding.leftButton.performClick();
        assertTrue(select.processing);
        assertEquals(View.VISIBLE, select.binding.contentFrame.getVisibility());

        MediaActivityTest.settle(() -> !select.processing);
        assertFalse(select.processing);
        assertEquals(View.GONE, select.binding.contentFrame.getVisibility());
    }
}
