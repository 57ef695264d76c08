/*
 * Shows one memory record received in the "memory_record" intent extra. The view model obtained in
 * onPreCreate is given the record in onSetupContent before the detail fragment is attached, and it
 * is also passed to the layout spec.
 */
package com.dravelio.glasses.home.ai.memory.detail;

import gesture.GestureListener;

import app.listeners.BackPressedCallback;
import app.listeners.MemoryDetailFragment;
import app.listeners.MemoryDetailViewModel;

import layout.LayoutSpec;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import app.base.activity.LoaderBaseActivity;

public class MemoryDetailActivity extends LoaderBaseActivity {
    public MemoryDetailViewModel presenter;
    public GestureDetector gestureDetector;

    @Override
    public final void onPreCreate() {
        presenter = this.taskQueue.getViewModel(this, MemoryDetailViewModel.class);
    }

    @Override
    public final void onSetupContent() {
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 0));
        gestureDetector = new GestureDetector(this, new GestureListener(this, 2));
        MemoryRecord record = (MemoryRecord) getIntent().getSerializableExtra("memory_record");
        // Without a record there is nothing to show, so the activity finishes and returns before
        // the view model or fragment is touched.
        if (record == null) {
            finish();
            return;
        }
        presenter.loadRecord(record);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the container is empty, so an existing fragment there is
        // kept; commitNow attaches it synchronously.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, new MemoryDetailFragment(), null);
            transaction.commitNow();
        }
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        return new LayoutSpec(Integer.valueOf(R.layout.activity_memory_detail), presenter);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes the event, and every event still goes on to normal dispatch.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
