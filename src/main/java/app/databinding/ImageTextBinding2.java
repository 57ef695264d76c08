package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

/**
 * Holds two icons, a divider and a label. It passes 0 as the first base-constructor argument.
 */
public abstract class ImageTextBinding2 extends Z.w_2 {
  public static final int defaultValue = 0;

  public final ImageView leftIcon;

  public final ImageView rightIcon;

  public final View divider;

  public final TextView label;

  public ImageTextBinding2(Z.f_2 bindingComponent, View root, ImageView leftIcon,
      ImageView rightIcon, View divider, TextView label) {
    super(0, root, bindingComponent);
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.divider = divider;
    this.label = label;
  }

  public static ImageTextBinding2 inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = Z.g.a;
    // The cast throws ClassCastException unless this call yields an ImageTextBinding2.
    return (ImageTextBinding2) Z.w_2.l(inflater, 2131624242, null, false, null);
  }
}
