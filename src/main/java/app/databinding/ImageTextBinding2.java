/*
 * Typed access to two icons, a divider and a label of the image_text_2 layout, built through the
 * data binding inflation path. inflate loads the mapper, inflates with no parent and casts the
 * result to this abstract type.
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

public abstract class ImageTextBinding2 extends ViewDataBinding {
  public static final int defaultValue = 0;

  public final ImageView leftIcon;

  public final ImageView rightIcon;

  public final View divider;

  public final TextView label;

  public ImageTextBinding2(DataBindingComponent bindingComponent, View root, ImageView leftIcon,
      ImageView rightIcon, View divider, TextView label) {
    // Zero local fields, so no observable objects are tracked here.
    super(0, root, bindingComponent);
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.divider = divider;
    this.label = label;
  }

  public static ImageTextBinding2 inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    // The cast requires the mapper to return a concrete subclass for this layout.
    return (ImageTextBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.image_text_2, null, false, null);
  }
}
