package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

public abstract class SimpleActivityBinding extends Z.w_2 {
  public static SimpleActivityBinding inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = Z.g.a;
    // The cast throws ClassCastException unless this call yields a SimpleActivityBinding for this
    // layout.
    return (SimpleActivityBinding) Z.w_2.l(inflater, 2131623967, null, false, null);
  }

  public SimpleActivityBinding(int localFieldCount, View root, Object bindingComponent) {
    super(localFieldCount, root, bindingComponent);
  }
}
