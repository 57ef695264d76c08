/*
 * Abstract data-binding base for a single-text layout that also holds an adapter slot and a
 * dialog-reference slot. inflate goes through ViewDataBinding.inflateInternal with no parent and
 * casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;
import summary.SummaryAdapter;
import summary.SummaryDialogRef;

public abstract class TextViewBinding2 extends ViewDataBinding {

    public final TextView titleText;

    /**
     * Public mutable slots; no method in this class assigns or reads them.
     */
    public SummaryAdapter itemViewModel;

    public SummaryDialogRef viewModelHolder;

    public TextViewBinding2(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root,
            TextView titleText
    ) {
        super(0, root, bindingComponent);
        this.titleText = titleText;
    }

    @NonNull
    public static TextViewBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Reads the shared mapper before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast requires the mapper to produce a TextViewBinding2 subclass for this layout.
        return (TextViewBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.text_view, null, false, null);
    }
}
