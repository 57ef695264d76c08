/*
 * Supplies the loader base class with a layout spec for the prompter help screen, and puts a
 * PrompterHelpHolder wrapping this activity into that spec's binding parameters. The pre-create
 * and content-setup hooks do nothing.
 */
package com.dravelio.glasses.audio.zalvalix.ui.activity;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import android.util.SparseArray;

import app.prompter.ui.PrompterHelpHolder;

import app.base.activity.LoaderBaseActivity;

public class PrompterHelpActivity extends LoaderBaseActivity {
    public static final int INITIAL_VALUE = 0;

    @Override
    public void onPreCreate() {
    }

    @Override
    public LayoutSpec getLoaderConfig() {
        LayoutSpec loaderConfig = new LayoutSpec(R.layout.image_text_3, 4);
        // A new holder is built on every call, even when key 7 is already filled and this one goes
        // unused.
        PrompterHelpHolder holder = new PrompterHelpHolder(this);
        // bind the holder to variable 7 unless one is already set
        SparseArray params = loaderConfig.bindingParams;
        if (params.get(7) == null) {
            params.put(7, holder);
        }
        return loaderConfig;
    }

    @Override
    public void onSetupContent() {
    }
}
