package com.dravelio.glasses.audio.translation.simultaneous.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ListItemBinding;
import app.db.dao.DbCallable;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.simultaneous.data.bean.SimultaneousHistorySession;

import db.migrations.MigrationConstants;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The simultaneous interpretation history: saved sessions listed, newest first, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class InterpretationHistoryActivityTest {
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finished interpretation as its presenter stores it (its insert on the IO pool). */
    private static long save() throws Exception {
        SimultaneousSession session = new SimultaneousSession("en-US", "zh-CN");
        session.setStartTime(System.currentTimeMillis() - 65_000L);
        session.setEndTime(System.currentTimeMillis());
        session.setDuration(65);
        session.setHasContent(true);
        AppDatabase database = (AppDatabase) MigrationConstants.DEFAULT_SPEC.database;
        return (Long) Executors.newSingleThreadExecutor()
                .submit(new DbCallable(14, database.getBondFlowManager(), session)).get();
    }

    @Test
    public void aSavedSessionIsListedAndOpensItsDetail() throws Exception {
        long id = save();
        InterpretationHistoryActivity activity = Robolectric.buildActivity(InterpretationHistoryActivity.class).setup().get();
        await(() -> !activity.adapter.getItems().isEmpty());
        SimultaneousHistorySession newest = (SimultaneousHistorySession) activity.adapter.getItems().get(0);
        assertEquals(id, newest.getSession().id);

        RecyclerView list = ((ListItemBinding) activity.binding).list;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimultaneousDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getIntExtra("SESSION_ID", -1));
        SimultaneousDetailActivity shown = Robolectric.buildActivity(SimultaneousDetailActivity.class, detail).setup().get();
        assertEquals(id, shown.sessionId);
        // The detail loads the session with its sentences and shows its languages.
        await(() -> "English (United States)".equals(shown.viewModel.targetText.mValue));
    }

    @Test
    public void theSelectedSessionsAreDeleted() throws Exception {
        save();
        InterpretationHistoryActivity activity = Robolectric.buildActivity(InterpretationHistoryActivity.class).setup().get();
        await(() -> !activity.adapter.getItems().isEmpty());

        // Edit, select all, delete, confirm.
        ListItemBinding binding = (ListItemBinding) activity.binding;
        binding.iconSecondary.performClick();
        binding.selectText.performClick();
        assertTrue(activity.adapter.getItems().stream().allMatch(item -> ((SimultaneousHistorySession) item).isSelected()));
        binding.subtitleText.performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.history_delete_success)));
        await(() -> activity.adapter.getItems().isEmpty());
        // The delete leaves edit mode on the activity and the adapter too, so rows open again.
        assertFalse(activity.editMode || activity.adapter.editMode);
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
