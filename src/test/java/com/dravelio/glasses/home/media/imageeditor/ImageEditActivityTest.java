package com.dravelio.glasses.home.media.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import storage.StorageDirs;

/**
 * The image editor: a photo cropped to 1:1 and filtered (OpenCV, the machine's library) and saved
 * becomes a new image beside it, with other colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {

    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void cropsToSquareFiltersAndSavesANewImage() throws Exception {
        File photo = new File(StorageDirs.getMediaDir(), "IMG_1.jpg");
        Bitmap original = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            original.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent open = new Intent().putExtra("image_path", photo.getPath()).putExtra("title", "Jan 1");
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, open).setup().get();
        settle(() -> editor.viewModel.originalBitmap != null && !editor.loading);

        editor.binding.btnCrop.performClick();
        assertEquals(3, editor.mode);
        editor.ratioViews.get(2).performClick();
        ShadowLooper.idleMainLooper();
        editor.binding.btnContrast.performClick();
        settle(() -> editor.viewModel.hasEdits() && !editor.loading);
        editor.binding.btnFilter.performClick();
        assertEquals(5, editor.mode);
        editor.filterViews.get(5).performClick();
        editor.binding.btnContrast.performClick();
        settle(() -> editor.viewModel.state.getPreset() != null && !editor.loading);
        editor.binding.btnSave.performClick();
        settle(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("saved_image_path"));
        assertTrue(saved.getName().startsWith("edited_"));
        assertEquals(photo.getParentFile(), saved.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals(30, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
        int pixel = BitmapFactory.decodeFile(saved.getPath()).getPixel(15, 15);
        assertTrue(Math.abs(Color.red(pixel) - 40) + Math.abs(Color.green(pixel) - 120) + Math.abs(Color.blue(pixel) - 200) > 30);
    }

    @Test
    public void cropAfterRotateAndCropKeepsTheRotation() throws Exception {
        File photo = new File(StorageDirs.getMediaDir(), "IMG_2.jpg");
        Bitmap original = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            original.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent open = new Intent().putExtra("image_path", photo.getPath()).putExtra("title", "Jan 1");
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, open).setup().get();
        settle(() -> editor.fullBitmap != null && !editor.loading);

        editor.binding.btnCrop.performClick();
        editor.binding.btnApplyCrop.performClick(); // the "Rotate" tab of the crop tool
        editor.binding.bottomMenu.getChildAt(2).performClick(); // rotate right
        editor.binding.btnContrast.performClick();
        settle(() -> editor.fullBitmap.getHeight() == 40);
        editor.binding.btnCrop.performClick();
        editor.ratioViews.get(2).performClick(); // 1:1
        ShadowLooper.idleMainLooper();
        editor.binding.btnContrast.performClick();
        settle(() -> editor.fullBitmap.getHeight() == 30);
        editor.binding.btnCrop.performClick();
        editor.ratioViews.get(4).performClick(); // 3:4
        ShadowLooper.idleMainLooper();
        editor.binding.btnContrast.performClick();

        assertTrue("rotation lost from the operations", editor.viewModel.state.snapshot().operations.stream().anyMatch(op -> op.type == 3));
        editor.binding.btnSave.performClick();
        settle(editor::isFinishing);
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("saved_image_path"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(result.getWidth() + "x" + result.getHeight(), result.getHeight() == 30 && result.getWidth() < 25);
    }
}
