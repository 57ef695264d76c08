/*
 * Turns inflated layouts into bindings through one shared mapper, and picks a one-root or
 * many-root binding by how many views the inflation added. findBinding and getBinding read a
 * binding back from a view; findBinding also searches its ancestors.
 */
package app.binding3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBinderMapperImpl;

/** Inflates layouts into their bindings and finds the binding of a bound view. */
public final class DataBindingUtil {
    public static final DataBinderMapperImpl sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, null);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        // When inflating into a parent and attaching, the inflater returns the parent itself, so
        // the child count is taken before inflating to find which children the layout added.
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            return bindToAddedViews(parent, startChildren, layoutId);
        }
        return bind(view, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        return (T) sMapper.getDataBinder(root, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View[] roots, int layoutId) {
        return (T) sMapper.getDataBinder(roots, layoutId);
    }

    /** The binding set on view, or else on its closest bound ancestor. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T findBinding(View view) {
        while (view != null) {
            ViewDataBinding binding = ViewDataBinding.getBinding(view);
            if (binding != null) {
                return (T) binding;
            }
            // The walk stops at the first parent that is not a View and then returns null.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    /** Sets layoutId as the activity's content and binds it. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Children are counted from index 0 because setContentView has just replaced the content
        // with the layout's views.
        return bindToAddedViews(content, 0, layoutId);
    }

    private static <T extends ViewDataBinding> T bindToAddedViews(ViewGroup parent, int startChildren,
            int layoutId) {
        int added = parent.getChildCount() - startChildren;
        // Example: a parent with 2 children that gains 3 from a merge layout binds the views at
        // indexes 2, 3 and 4 as an array; a single added view takes the one-root path.
        if (added == 1) {
            return bind(parent.getChildAt(startChildren), layoutId);
        }
        View[] children = new View[added];
        for (int i = 0; i < added; i++) {
            children[i] = parent.getChildAt(i + startChildren);
        }
        return bind(children, layoutId);
    }
}
