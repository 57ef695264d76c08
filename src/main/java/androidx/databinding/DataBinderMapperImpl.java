package androidx.databinding;

import android.view.View;

import app.binding3.DataBinderMapper;
import app.binding3.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's mapper from a layout id to the binding of that layout, made over the inflated views.
 * Layouts of other modules are left to their mappers (collectDependencies).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private final List<DataBinderMapper> mMappers = new ArrayList<>();

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return mMappers;
    }

    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        ViewDataBinding binding;
        for (DataBinderMapper mapper : mMappers) {
            binding = mapper.getDataBinder(view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(View[] views, int layoutId) {
        if (views.length == 1) {
            return getDataBinder(views[0], layoutId);
        }
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding binding = mapper.getDataBinder(views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mMappers) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }
}
