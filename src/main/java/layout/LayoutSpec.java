package layout;

import android.util.SparseArray;

/**
 * What a screen binds: the layout to inflate, its view model under variable 36 and further binding
 * variables by id (bindingParams). A later entry under the view model's id replaces it.
 */
public final class LayoutSpec {
    public final int layoutId;
    public final int variableId = 36;
    public final Object viewModel;
    public final SparseArray bindingParams = new SparseArray();

    public LayoutSpec(Integer layoutId, Object viewModel) {
        this.layoutId = layoutId;
        this.viewModel = viewModel;
    }

    /**
     * A layout without a view model; the second argument marks the defaulted view model and is
     * not read.
     */
    public LayoutSpec(int layoutId, int defaults) {
        this(layoutId, null);
    }
}
