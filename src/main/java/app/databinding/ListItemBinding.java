/*
 * Abstract binding for a list row showing an AudioState. It has primary and secondary icons, a
 * nested RecyclerView, and title, subtitle and two selection texts. Subclasses implement setItem
 * and setSelected to store the row's data and selection state. inflate builds it from
 * R.layout.list_item.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.decoration.AudioState;
import com.dravelio.glasses.R;

public abstract class ListItemBinding extends ViewDataBinding {

    public AudioState item;
    /**
     * Boxed, so it may be null before setSelected is called.
     */
    public Boolean selected;
    public final ImageView iconPrimary;
    public final ImageView iconSecondary;
    public final RecyclerView list;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView selectAllText;
    public final TextView selectText;

    public ListItemBinding(DataBindingComponent bindingComponent, View root, ImageView iconPrimary, ImageView iconSecondary, RecyclerView list, TextView titleText, TextView subtitleText, TextView selectAllText, TextView selectText) {
        // Passes a local field count of 0 and keeps the eight child views as final fields.
        super(0, root, bindingComponent);
        this.iconPrimary = iconPrimary;
        this.iconSecondary = iconSecondary;
        this.list = list;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.selectAllText = selectAllText;
        this.selectText = selectText;
    }

    public static ListItemBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated without a parent; the cast fails with ClassCastException if the mapped binding
        // is of another type.
        return (ListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item, null, false, null);
    }

    public abstract void setItem(AudioState item);

    public abstract void setSelected(Boolean selected);

}
