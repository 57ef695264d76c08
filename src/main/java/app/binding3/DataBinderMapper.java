package app.binding3;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Makes the binding of a layout from its inflated views; a module's mapper knows its own layouts. */
public abstract class DataBinderMapper {
    /** The mappers of the modules this one depends on, asked when this one knows no layout. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }

    /** The binding of layoutId over view, or null when layoutId is not this mapper's. */
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(View[] views, int layoutId);

    /** The layout id of a root tagged "layout/NAME_0", or 0. */
    public abstract int getLayoutId(String tag);
}
