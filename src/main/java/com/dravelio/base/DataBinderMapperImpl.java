/*
 * Turns a layout resource id and an inflated root view into a generated binding object;
 * session_item is the only layout it knows. layoutIds maps the resource id to a local case number,
 * and getDataBinder checks the root view's tag before building a SessionItemBindingImpl from the
 * views that mapBindings collects. getLayoutId resolves tag strings through LayoutIds.INT_MAP, and
 * collectDependencies returns the base adapters mapper as its only dependency.
 */
package com.dravelio.base;

import app.resid.LayoutIds;
import com.dravelio.glasses.R;

import app.binding3.DataBinderMapper;
import app.binding3.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ui.binding.SessionItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout resource ids and values are local case numbers; SparseIntArray.get returns 0
   * for a missing key, so an unlisted layout makes both getDataBinder methods return null.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.session_item, 1);
  }

  @Override
  public final List collectDependencies() {
    List result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal this string exactly; a non-null tag with any other value throws
          // IllegalArgumentException instead of returning null.
          if ("layout/session_item_0".equals(tag)) {
            // Collects the tree into 7 slots placed by sViewsWithIds: slot 0 is the root
            // ConstraintLayout, slot 1 a LinearLayout, and slots 2 to 6 the TextViews passed to
            // the constructor in the order 3, 4, 5, 6, 2.
            Object[] bindings = ViewDataBinding.mapBindings(view, 7, null, SessionItemBindingImpl.sViewsWithIds);
            LinearLayout layout = (LinearLayout) bindings[1];
            SessionItemBindingImpl binding = new SessionItemBindingImpl(null, view, (TextView) bindings[3]
, (TextView) bindings[4]
, (TextView) bindings[5]
, (TextView) bindings[6]
, (TextView) bindings[2]);
            // -1L sets all 64 dirty bits, so the first binding pass refreshes every bound view.
            binding.mDirtyFlags = -1L;
            ((ConstraintLayout) bindings[0]).setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for session_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(View[] views, int layoutId) {
    if(views.length == 0) {
      return null;
    }
    // The multi-view path only checks that the first view has a tag; with no case to build a
    // binding, it returns null for known and unknown layouts alike.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // An unknown tag gives a null Integer, which is mapped to 0 here so it is never unboxed.
    Integer tmpVal = LayoutIds.INT_MAP.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
}
