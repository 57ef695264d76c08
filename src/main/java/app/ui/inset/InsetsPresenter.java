/*
 * Fragment that binds the button_row layout to an InsetsModel and an OwnerRef and pads its
 * container for the top window inset; initViewModel must run before getLayoutSpec, and the binding
 * must exist before initView.
 */
package app.ui.inset;

import callback.PaddingInsetsListener;
import app.databinding.ButtonRowBinding;
import com.dravelio.glasses.R;
import layout.LayoutSpec;
import app.base.activity.BaseFragment;
import androidx.core.view.ViewCompat;

import android.view.View;


public class InsetsPresenter extends BaseFragment {
    public InsetsModel model;
    public OwnerRef ownerRef;

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec layoutSpec = new LayoutSpec(Integer.valueOf(R.layout.button_row), this.model);
        OwnerRef ownerRef = this.ownerRef;
        // A value already in slot 8 is kept; ownerRef only fills an empty slot.
        if (layoutSpec.bindingParams.get(8) == null) {
            layoutSpec.bindingParams.put(8, ownerRef);
        }
        return layoutSpec;
    }

    @Override
    public final void initViewModel() {
        this.model = getViewModel(InsetsModel.class);
        // Set here, so a getLayoutSpec call before initViewModel would bind null into slot 8.
        this.ownerRef = new OwnerRef(this);
    }

    /* Apply the top inset to the view. */
    @Override
    public final void initView() {
        View container = ((ButtonRowBinding) this.binding).container;
        // Read before the listener is attached, so it gets the padding set by the layout.
        int paddingTop = container.getPaddingTop();
        PaddingInsetsListener listener = new PaddingInsetsListener(paddingTop, 4);
        ViewCompat.setOnApplyWindowInsetsListener(container, listener);
        // Forces a fresh insets dispatch, so the listener runs even if insets were dispatched
        // before it was set.
        ViewCompat.requestApplyInsets(container);
    }
}
