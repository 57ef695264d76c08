package com.dravelio.glasses.home.ai.memory;

import gallalin.MessageItem;

import app.memory.MemoryListFragment;

import layout.LayoutSpec;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.activity.LoaderBaseActivity;
import com.dravelio.glasses.R;
import gesture.GestureListener;
import app.ui.inset.InsetsPresenter;
import app.prefs2.PrefsHolder;

/**
 * Entry screen that opens on either the guide fragment or the memory list fragment, and detects
 * gestures on every touch.
 */
public class GallaLinActivity extends LoaderBaseActivity {
    public MessageItem presenter;
    public GestureDetector gestureDetector;

    @Override
    public final void onPreCreate() {
        presenter = this.taskQueue.getViewModel(this, MessageItem.class);
    }

    @Override
    public final void onSetupContent() {
        gestureDetector = new GestureDetector(this, new GestureListener(this, 1));
        boolean skipGuide = getIntent().getBooleanExtra("extra_skip_guide", false);
        boolean hasViewedGuide = PrefsHolder.prefs.preferences.getBoolean("ai_memory_guide", false);
        // The guide (InsetsPresenter) shows only when neither the "extra_skip_guide" extra nor the
        // stored "ai_memory_guide" flag is true. Either one sends the user straight to the memory list.
        Fragment initialFragment = (skipGuide || hasViewedGuide) ? new MemoryListFragment() : new InsetsPresenter();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, initialFragment, null);
        transaction.commit();
        presenter.start();
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        return new LayoutSpec(Integer.valueOf(R.layout.activity_ai_memory), presenter);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is null until onSetupContent runs, so earlier touches skip it.
        if (gestureDetector != null) {
            // The result is ignored, so the detector only observes and every event still reaches
            // the views.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
