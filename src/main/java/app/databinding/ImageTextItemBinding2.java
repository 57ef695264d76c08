package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

public abstract class ImageTextItemBinding2 extends Z.w_2 {

  public final ImageView iconView;

  public final TextView labelView;

  /**
   * Declares no observable local fields; the two views are fixed at construction.
   */
  public ImageTextItemBinding2(Z.f_2 bindingComponent, View view, ImageView iconView, TextView labelView
  ) {
    super(0, view, bindingComponent);
    this.iconView = iconView;
    this.labelView = labelView;
  }

  /**
   * Inflate a new view and bind it to a ViewDataBinding.
   */
  public static ImageTextItemBinding2 inflate(LayoutInflater inflater) {
    DataBinderMapperImpl mapper = Z.g.a;
    // The cast throws ClassCastException for any other binding type.
    return (ImageTextItemBinding2) Z.w_2.l(inflater, 2131624219, null, false, null);
  }
}
