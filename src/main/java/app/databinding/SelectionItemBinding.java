/*
 * Declares the selection row binding. The row's SummaryViewHolder and its SummaryItem are set
 * through abstract setters, which SelectionItemBindingImpl implements to mark dirty bits and
 * request a rebind. inflate builds the binding from the selection_item layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;
import summary.SummaryItem;
import summary.SummaryViewHolder;

public abstract class SelectionItemBinding extends ViewDataBinding {
    public static final int flagNone = 0;
    public SummaryViewHolder item;
    public SummaryItem selection;

    public static SelectionItemBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (SelectionItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.selection_item, null, false, null);
    }

    public abstract void setItem(SummaryViewHolder item);

    public abstract void setSelection(SummaryItem selection);

    public SelectionItemBinding(int index, View root_, Object container_) {
        super(index, root_, container_);
    }
}
