package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.sheet.ItemAdapter;
import app.sheet.SheetHolder;
import app.sheet.TitleHolder;

/**
 * The three variables are plain public fields; assigning them here sets no dirty flag.
 */
public abstract class ContentBinding2 extends Z.w_2 {

  public TitleHolder stateModel;

  public ItemAdapter dataModel;

  public SheetHolder actionModel;

  /**
   * Inflate a new view and bind it to a ViewDataBinding.
   */
  public static ContentBinding2 inflate(LayoutInflater inflater) {
    DataBinderMapperImpl mapper = Z.g.a;
    // The cast throws ClassCastException for any other binding type.
    return (ContentBinding2) Z.w_2.l(inflater, 2131624108, null, false, null);
  }

  public ContentBinding2(int localFieldCount, View view, Object bindingComponent) {
    super(localFieldCount, view, bindingComponent);
  }
}
