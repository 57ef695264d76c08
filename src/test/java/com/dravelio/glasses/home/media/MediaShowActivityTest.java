package com.dravelio.glasses.home.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.media3.common.Player;

import app.media.MediaUtilsTest;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.imageeditor.ImageEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import storage.StorageDirs;

/** The media viewer, opened from the gallery on a photo: save to the phone's gallery, share, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaShowActivityTest {
    private File photo;
    private File video;
    private MediaShowActivity viewer;

    @Before
    public void openThePhotoFromTheGallery() throws Exception {
        new MediaActivityTest().freshMediaState();
        // FileProvider keeps each authority's roots for the process; they name the last test's folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        photo = new File(StorageDirs.getMediaDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo.setLastModified(MediaActivityTest.millis("2024-01-01 12:00"));
        video = MediaActivityTest.putVideo("VID_2.mp4", "2024-01-03 09:30");
        MediaActivity gallery = Robolectric.buildActivity(MediaActivity.class).setup().get();
        MediaActivityTest.settle(() -> gallery.mediaAdapter.getItemCount() == 4);
        ShadowDialog.getLatestDialog().dismiss();

        gallery.mediaAdapter.clickListener.onViewEvent(gallery.mediaAdapter, null, 3);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        viewer = Robolectric.buildActivity(MediaShowActivity.class, open).setup().get();
        MediaActivityTest.settle(() -> viewer.mediaFilePath != null);
    }

    @Test
    public void savesThePhotoToThePhonesGalleryAndSharesIt() throws Exception {
        assertEquals(photo.getAbsolutePath(), viewer.mediaFilePath);
        assertEquals(2, viewer.mediaItems.size());
        assertTrue(viewer.binding.title.getText().toString().startsWith("Jan 1, 2024"));

        viewer.saveMediaFile(null);
        MediaActivityTest.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(viewer.getString(R.string.published), ShadowToast.getTextOfLatestToast());

        viewer.shareMediaFile(null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("IMG_1.jpg", send.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void deletesThePhotoAndShowsTheNextItem() throws Exception {
        viewer.showDeleteDialog(null);
        assertTrue(MediaActivityTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                viewer.getString(R.string.media_delete_app_only)));
        MediaActivityTest.settle(() -> viewer.mediaItems.size() == 1);

        assertFalse(photo.exists());
        assertEquals(video.getAbsolutePath(), viewer.mediaFilePath);
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void anEditedPhotoJoinsTheViewerBesideItsOriginal() throws Exception {
        viewer.editImage(null);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("image_path"));

        File edited = new File(photo.getParent(), "edited_1.jpg");
        Files.copy(photo.toPath(), edited.toPath());
        shadowOf(viewer).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("saved_image_path", edited.getAbsolutePath()));
        MediaActivityTest.settle(() -> edited.getAbsolutePath().equals(viewer.mediaFilePath));

        assertEquals(3, viewer.mediaItems.size());
        assertEquals(edited.getAbsolutePath(), viewer.mediaFilePath);
        assertEquals(photo.getAbsolutePath(), viewer.mediaItems.get(2).getPath());
    }

    @Test
    public void aVideoOpenedFromTheGalleryPlaysAndTappingPlayAfterItsEndPlaysItAgain() throws Exception {
        MediaUtilsTest.makeVideo(video);
        MediaActivity gallery = Robolectric.buildActivity(MediaActivity.class).setup().get();
        MediaActivityTest.settle(() -> gallery.mediaAdapter.getItemCount() == 4);
        gallery.mediaAdapter.clickListener.onViewEvent(gallery.mediaAdapter, null, 1);
        MediaShowActivity player = Robolectric.buildActivity(MediaShowActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        MediaActivityTest.settle(() -> player.mediaFilePath != null);
        assertEquals(video.getAbsolutePath(), player.mediaFilePath);
        VideoFragment page = (VideoFragment) player.currentFragment;
        assertTrue("the video's page is resumed", page.isResumed());
        // The one-second clip plays to its end as the clock runs on.
        for (int i = 0; i < 100 && page.player.getPlaybackState() != Player.STATE_ENDED; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("the video played to its end", Player.STATE_ENDED, page.player.getPlaybackState());

        page.binding.playButton.performClick();
        assertEquals("the replay starts at 0:00", 0, page.player.getCurrentPosition());
        MediaActivityTest.settle(() -> page.player.isPlaying());
        assertTrue("the video plays again", page.player.isPlaying());
    }
}
