package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.base.widget.WrapContentRecyclerView;

/**
 * header is a PanelBinding rather than a view, and it passes 0 as the first base-constructor
 * argument.
 */
public abstract class RecyclerBinding2 extends Z.w_2 {
  public final WrapContentRecyclerView recyclerView;

  public final PanelBinding header;

  public RecyclerBinding2(Z.f_2 bindingComponent, View root,
      WrapContentRecyclerView recyclerView, PanelBinding header) {
    super(0, root, bindingComponent);
    this.recyclerView = recyclerView;
    this.header = header;
  }

  public static RecyclerBinding2 inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = Z.g.a;
    // The cast throws ClassCastException unless this call yields a RecyclerBinding2.
    return (RecyclerBinding2) Z.w_2.l(inflater, 2131624175, null, false, null);
  }
}
