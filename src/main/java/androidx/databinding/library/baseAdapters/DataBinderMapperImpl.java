package androidx.databinding.library.baseAdapters;

import android.view.View;

import app.binding3.DataBinderMapper;
import app.binding3.ViewDataBinding;

/** The mapper of the base adapters module, which has no layouts of its own. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }
}
