/*
 * Abstract data-binding class for the image_text_item layout that exposes an icon ImageView and a
 * label TextView as fixed view references.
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
import com.dravelio.glasses.R;

public abstract class ImageTextItemBinding2 extends ViewDataBinding {

  public final ImageView iconView;

  public final TextView labelView;

  public ImageTextItemBinding2(DataBindingComponent bindingComponent, View view, ImageView iconView, TextView labelView
  ) {
    // Zero local field slots: this binding registers no observable fields of its own.
    super(0, view, bindingComponent);
    this.iconView = iconView;
    this.labelView = labelView;
  }

  /**
   * Inflate a new view and bind it to a ViewDataBinding.
   */
  public static ImageTextItemBinding2 inflate(LayoutInflater inflater) {
    // Like the other data-binding inflate methods here: no parent, not attached, and the cast
    // throws if the layout's registered binding is some other type.
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    return (ImageTextItemBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.image_text_item, null, false, null);
  }
}
