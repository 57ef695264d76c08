package com.dravelio.glasses.home.media.videobuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.media.MediaUtils;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaActivityTest;

import java.io.File;
import java.util.List;

import media.model.MediaClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import storage.StorageDirs;

/**
 * The video builder's clip choice: two photos of the gallery are chosen and built with the first
 * template into the prepared material (FFmpeg, the machine's), which the template screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoBuilderSelectActivityTest {

    /** A 640x480 test-pattern photo made by the machine's ffmpeg, in the gallery's folder. */
    public static File putPhoto(String name, String time) throws Exception {
        File photo = new File(StorageDirs.getMediaDir(), name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480",
                "-frames:v", "1", photo.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        photo.setLastModified(MediaActivityTest.millis(time));
        return photo;
    }

    @Test
    public void buildsTwoChosenPhotosIntoTheTemplatesVideo() throws Exception {
        new MediaActivityTest().freshMediaState();
        putPhoto("IMG_1.jpg", "2024-01-01 12:00");
        putPhoto("IMG_2.jpg", "2024-01-03 09:30");
        VideoBuilderSelectActivity select = Robolectric.buildActivity(VideoBuilderSelectActivity.class).setup().get();
        MediaActivityTest.settle(() -> select.mediaAdapter.items.size() == 2);
        for (Object item : select.mediaAdapter.items) {
            new SelectActivityCallbacks(select, 1).onItemClick((MediaItem) item);
        }
        assertEquals(2, select.selectedItems.size());

        ConnectivityManager connectivity = select.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        select.binding.leftButton.performClick();
        assertTrue(select.processing);
        for (int i = 0; i < 600 && select.processing; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(select.binding.firstList.isShown());

        Intent template = shadowOf(select).getNextStartedActivity();
        assertEquals(VideoBuilderTemplateActivity.class.getName(), template.getComponent().getClassName());
        List<MediaClip> material = MediaUtils.analyzeAssets(List.of(template.getStringExtra("material_video_path")));
        assertEquals("video", material.get(0).type);
        assertEquals(1920, material.get(0).width);
        assertTrue(material.get(0).durationMs >= 1900);
    }

    @Test
    public void theTemplatePagesPlayControlPausesAndResumesThePreview() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoBuilderTemplateActivity page = Robolectric.buildActivity(VideoBuilderTemplateActivity.class).setup().get();
        page.viewModel.position.setValue(new File(StorageDirs.getMediaDir(), "preview.mp4").getPath());
        ShadowLooper.idleMainLooper();
        assertTrue(page.mediaPlayer.isPlaying());
        page.binding.coverImage.performClick();
        assertFalse(page.mediaPlayer.isPlaying());
        page.binding.coverImage.performClick();
        assertTrue(page.mediaPlayer.isPlaying());
    }
}
