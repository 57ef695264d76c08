/*
 * Declares the views of an inspiration list item (cover image, title, subtitle and divider)
 * together with the `item` it shows. A concrete subclass does the actual binding through
 * `bindItem`. `inflate` creates the binding from the `inspiration_item` layout with no parent view
 * and the default component.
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

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;

public abstract class InspirationItemBinding2 extends ViewDataBinding {
    public final AppCompatImageView coverImage;
    public final View divider;
    /**
     * Not set by the constructor: it stays null until `bindItem` stores an item.
     */
    public InspirationItemInfo item;
    public final TextView subtitleText;
    public final TextView titleText;

    public InspirationItemBinding2(DataBindingComponent dataBindingComponent, View root, AppCompatImageView coverImage, TextView titleText, TextView subtitleText, View divider) {
        super(0, root, dataBindingComponent);
        this.coverImage = coverImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.divider = divider;
    }

    public static InspirationItemBinding2 inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Because no parent is passed, the root is not attached, and the caller must add it to a
        // container itself.
        return (InspirationItemBinding2) ViewDataBinding.inflateInternal(layoutInflater, R.layout.inspiration_item, null, false, null);
    }

    public abstract void bindItem(InspirationItemInfo inspirationItemInfo);
}
