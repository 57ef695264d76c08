/*
 * Abstract binding for an inspiration list item. It holds a cover image, two icon views and two
 * text views, plus the item and selected variables that a subclass renders. The setters are
 * abstract so the implementation can mark what changed and schedule a rebind. inflate builds the
 * item_screen_select layout through the shared inflation path and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.R;

public abstract class InspirationItemBinding extends ViewDataBinding {
    public final AppCompatImageView coverView;

    public final AppCompatImageView firstIconView;

    public final AppCompatImageView secondIconView;

    public final TextView contentView;

    public final TextView titleView;

    /**
     * Last bound item, read by InspirationItemBindingImpl.executeBindings; when it is null that
     * pass sets none of the four strings.
     */
    public InspirationItemInfo item;

    /**
     * Boxed, so it may be null; the implementation unboxes it through safeUnbox before choosing a
     * visibility.
     */
    public Boolean selected;

    /**
     * The second parameter, named contentView, is the root. The TextView stored in the contentView
     * field arrives as contentView1.
     */
    public InspirationItemBinding(DataBindingComponent bindingComponent, View contentView, AppCompatImageView coverView, AppCompatImageView firstIconView, AppCompatImageView secondIconView, TextView contentView1, TextView titleView) {
        super(0, contentView, bindingComponent);
        this.coverView = coverView;
        this.firstIconView = firstIconView;
        this.secondIconView = secondIconView;
        this.contentView = contentView1;
        this.titleView = titleView;
    }

    public abstract void setSelected(Boolean selected);

    public abstract void setItem(InspirationItemInfo item);

    public static InspirationItemBinding inflate(LayoutInflater inflater) {
        final DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        final ViewDataBinding view = inflateInternal(inflater, R.layout.item_screen_select, null, false, null);
        return (InspirationItemBinding) view;
    }

}
