package com.dravelio.glasses.home.media.inspiration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.InspirationRecord;

import app.db.dao.DbCallable;
import db.migrations.MigrationConstants;

import java.io.File;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The inspiration screen lists the images made before, read from the app's database. */
@RunWith(RobolectricTestRunner.class)
public class InspirationListActivityTest {

    @Test
    public void listsTheSavedImages() throws Exception {
        InspirationRecord record = new InspirationRecord();
        record.setTaskId("task-1");
        record.setStatus("completed");
        record.setTitle("Comic");
        record.setContent("A walk by the sea");
        record.setImageUrl("/images/task-1.jpg");
        record.setCompleteTime(1704110400000L);
        // Room refuses the main thread, as the app's save does on IO.
        Executors.newSingleThreadExecutor().submit(new DbCallable(5,
                ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).inspirationDao(), record)).get();

        InspirationListActivity list = Robolectric.buildActivity(InspirationListActivity.class).setup().get();
        for (int i = 0; i < 100 && list.stateLayoutHelper.items.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.stateLayoutHelper.items.size());
        list.binding.recyclerView.measure(1080, 1920);
        list.binding.recyclerView.layout(0, 0, 1080, 1920);
        assertEquals(1, list.binding.recyclerView.getChildCount());
    }

    /** A row's More opens its menu; Delete, then OK, takes the row and the image's file away. */
    @Test
    public void deletesAnImageFromItsMenu() throws Exception {
        File image = File.createTempFile("inspiration", ".jpg");
        InspirationRecord record = new InspirationRecord();
        record.setTaskId("task-2");
        record.setImageUrl(image.getAbsolutePath());
        Executors.newSingleThreadExecutor().submit(new DbCallable(5,
                ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).inspirationDao(), record)).get();
        InspirationListActivity list = Robolectric.buildActivity(InspirationListActivity.class).setup().get();
        for (int i = 0; i < 100 && list.stateLayoutHelper.items.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.binding.recyclerView.measure(1080, 1920);
        list.binding.recyclerView.layout(0, 0, 1080, 1920);

        list.binding.recyclerView.getChildAt(0).findViewById(com.dravelio.glasses.R.id.preview_icon).performClick();
        list.popupWindow.getContentView().performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dravelio.glasses.R.id.textThird).performClick();
        for (int i = 0; i < 100 && !list.stateLayoutHelper.items.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, list.stateLayoutHelper.items.size());
        assertFalse(image.exists());
    }
}
