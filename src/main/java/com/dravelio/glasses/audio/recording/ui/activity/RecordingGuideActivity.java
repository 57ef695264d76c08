/*
 * Shows a guide screen from the fragment_check layout with a RecordingGuideHolder bound in slot 7.
 * Both setup hooks are left empty, so everything on the screen comes from the layout binding.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import com.dravelio.glasses.R;

import app.base.activity.LoaderBaseActivity;
import layout.LayoutSpec;
import app.recording.playback.RecordingGuideHolder;

import android.util.SparseArray;

public class RecordingGuideActivity extends LoaderBaseActivity {
    public static final int INITIAL_INDEX = 0;

    /**
     * The holder goes into slot 7 only when the builder has not set that slot already. The second
     * argument, 4, is passed to LayoutSpec unchanged.
     */
    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec builder = new LayoutSpec(R.layout.fragment_check, 4);
        RecordingGuideHolder holder = new RecordingGuideHolder(this);
        SparseArray bindingParams = builder.bindingParams;
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, holder);
        }
        return builder;
    }

    @Override
    public final void onSetupContent() {}

    @Override
    public final void onPreCreate() {}
}
