package com.dravelio.glasses.home.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import storage.StorageDirs;

/** The gallery: the glasses' media in the app's media folder, listed by day, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /** The media caches are the process's: each test starts from none, as a fresh app would. */
    @Before
    public void freshMediaState() {
        LocalMediaScanController.instance = null;
        MediaIndexStore.instance = null;
        synchronized (MediaItemCache.class) {
            MediaItemCache.items = new ArrayList<>();
            MediaItemCache.itemsByKey.clear();
            MediaItemCache.loaded = false;
            MediaItemCache.dirty = false;
        }
    }

    public static File putVideo(String name, String time) throws Exception {
        File file = new File(StorageDirs.getMediaDir(), name);
        Files.write(file.toPath(), new byte[2048]);
        file.setLastModified(millis(time));
        return file;
    }

    public static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time).getTime();
    }

    /** Runs the main looper until the scan's background work has come back. */
    public static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listsTheMediaFolderByDayNewestFirst() throws Exception {
        File older = putVideo("VID_1.mp4", "2024-01-01 12:00");
        File newer = putVideo("VID_2.mp4", "2024-01-03 09:30");
        File newest = putVideo("VID_3.mp4", "2024-01-03 21:37");
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
        settle(() -> activity.mediaAdapter.getItemCount() == 5);

        // One header a day, whatever the minutes.
        List<MediaItem> items = activity.mediaAdapter.getItems();
        assertEquals(5, items.size());
        assertEquals("2024-01-03", items.get(0).getDate());
        assertEquals(newest.getAbsolutePath(), items.get(1).getPath());
        assertEquals(newer.getAbsolutePath(), items.get(2).getPath());
        assertEquals("2024-01-01", items.get(3).getDate());
        assertEquals(older.getAbsolutePath(), items.get(4).getPath());
        // The videos' durations are read from the files.
        settle(() -> "00:00".equals(((MediaItem) activity.mediaAdapter.getItem(4)).getDuration()));
        assertEquals("00:00", ((MediaItem) activity.mediaAdapter.getItem(4)).getDuration());
        // A stabilised clip in the list brings the tip that points at it.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof HighlightTipDialog && tip.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabsShowAllThenPhotosThenVideos() throws Exception {
        File photo = new File(StorageDirs.getMediaDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo.setLastModified(millis("2024-01-01 12:00"));
        File video = putVideo("VID_2.mp4", "2024-01-03 09:30");
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
        settle(() -> activity.mediaAdapter.getItemCount() == 4);

        TextView photos = activity.findViewById(R.id.btn_media_video);
        assertEquals("Photos", photos.getText().toString());
        photos.performClick();
        settle(() -> activity.mediaAdapter.getItemCount() == 2);
        assertEquals(photo.getAbsolutePath(), ((MediaItem) activity.mediaAdapter.getItem(1)).getPath());

        TextView videos = activity.findViewById(R.id.btn_media_expired);
        assertEquals("Videos", videos.getText().toString());
        videos.performClick();
        settle(() -> ((MediaItem) activity.mediaAdapter.getItem(1)).getType() == MediaItem.TYPE_VIDEO);
        assertEquals(2, activity.mediaAdapter.getItemCount());
        assertEquals(video.getAbsolutePath(), ((MediaItem) activity.mediaAdapter.getItem(1)).getPath());
        assertEquals(2, MediaActivity.pageState);
    }

    @Test
    public void theSelectSheetDeletesTheChosenFileFromTheGallery() throws Exception {
        File kept = putVideo("VID_1.mp4", "2024-01-01 12:00");
        File deleted = putVideo("VID_2.mp4", "2024-01-03 09:30");
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
        settle(() -> activity.mediaAdapter.getItemCount() == 4);
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.tv_delete_media).performClick();
        ShadowLooper.idleMainLooper();
        MediaFragment sheet = (MediaFragment) activity.getSupportFragmentManager().findFragmentByTag("select");
        settle(() -> sheet.adapter.getItemCount() == 4 && "00:00".equals(((MediaItem) sheet.adapter.getItem(1)).getDuration()));
        // The sheet's videos get their durations read from the files.
        assertEquals("00:00", ((MediaItem) sheet.adapter.getItem(1)).getDuration());
        sheet.adapter.clickListener.onViewEvent(sheet.adapter, null, 1);
        assertEquals(View.VISIBLE, sheet.binding.rootLayout.getVisibility());

        sheet.binding.getRoot().findViewById(R.id.btn_delete).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.media_delete_with_gallery)));
        settle(() -> activity.mediaAdapter.getItemCount() == 2);

        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        assertEquals(2, activity.mediaAdapter.getItemCount());
        assertEquals(kept.getAbsolutePath(), ((MediaItem) activity.mediaAdapter.getItem(1)).getPath());
    }

    @Test
    public void theSelectSheetSharesEveryFileAfterSelectAll() throws Exception {
        putVideo("VID_1.mp4", "2024-01-01 12:00");
        putVideo("VID_2.mp4", "2024-01-03 09:30");
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
        settle(() -> activity.mediaAdapter.getItemCount() == 4);
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.tv_delete_media).performClick();
        ShadowLooper.idleMainLooper();
        MediaFragment sheet = (MediaFragment) activity.getSupportFragmentManager().findFragmentByTag("select");
        settle(() -> sheet.adapter.getItemCount() == 4);

        sheet.binding.getRoot().findViewById(R.id.tv_select_all).performClick();
        assertEquals(2, sheet.selectedPaths.size());
        assertEquals(View.VISIBLE, sheet.binding.rootLayout.getVisibility());
        sheet.binding.getRoot().findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
