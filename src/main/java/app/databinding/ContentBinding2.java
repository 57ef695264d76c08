/*
 * Abstract data-binding class for the content layout with three public bindable variables: a
 * TitleHolder state model, an ItemAdapter data model and a SheetHolder action model.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.sheet.ItemAdapter;
import app.sheet.SheetHolder;
import app.sheet.TitleHolder;
import com.dravelio.glasses.R;

public abstract class ContentBinding2 extends ViewDataBinding {

  public TitleHolder stateModel;

  public ItemAdapter dataModel;

  public SheetHolder actionModel;

  /**
   * Inflate a new view and bind it to a ViewDataBinding.
   */
  public static ContentBinding2 inflate(LayoutInflater inflater) {
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    // Inflates with no parent and without attaching; the runtime picks the concrete binding, and
    // the cast throws ClassCastException if it is not a ContentBinding2.
    return (ContentBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.content, null, false, null);
  }

  public ContentBinding2(int localFieldCount, View view, Object bindingComponent) {
    super(localFieldCount, view, bindingComponent);
  }
}
