/*
 * Binds one list row to an AudioState item and a Boolean selected flag. setItem and setSelected
 * store the value, OR a dirty bit and request a rebind; executeBindings then clears the flags,
 * points a reused ClickForwarder at the item for five views and toggles three views by selection.
 * No observable fields are registered, so onFieldChange never marks anything.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.decoration.AudioState;
import com.dravelio.glasses.R;

public class MediaListItemBinding extends ListItemBinding {

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Ids 8 and 9 get slots in the mapped array even though no binding expression uses them.
    sViewsWithIds.put(R.id.media_list_item_third_text, 8);
    sViewsWithIds.put(R.id.recycler_list_recycler_view, 9);
  }
  // listeners
  public ClickForwarder mViewModelHolder;
  // dirty bits: 0x1 item, 0x2 selected, 0x4 full rebind
  public long mDirtyFlags = -1L;
  // views
  public final RelativeLayout mboundView1;
  public final ConstraintLayout mboundView4;

  public MediaListItemBinding(View view) {
    // The array has 10 slots, indices 0 to 9, covering every index read below.
    this(view, ViewDataBinding.mapBindings(view, 10, null, sViewsWithIds));
  }
  private MediaListItemBinding(View root, Object[] bindings) {
    super(null, root
        , (ImageView) bindings[2]
        , (ImageView) bindings[3]
        , (RecyclerView) bindings[9]
        , (TextView) bindings[5]
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        , (TextView) bindings[6]
        );
    this.iconPrimary.setTag(null);
    this.iconSecondary.setTag(null);
    ((LinearLayout) bindings[0]).setTag(null);
    this.mboundView1 = (RelativeLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView4 = (ConstraintLayout) bindings[4];
    this.mboundView4.setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    this.selectText.setTag(null);
    setRootTag(root);
    // Bit 0x4 is contained in both masks used by executeBindings, 0x5 and 0x6, so the first pass
    // sets the click listeners and the visibilities.
    invalidateAll();
  }
  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
    // Nothing is registered through updateRegistration here, so every field change is ignored and
    // false is returned.
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable)  {
    // Any other id returns false without touching item or selected; a wrongly typed value throws
    // ClassCastException from its cast.
    boolean variableSet = true;
    // 12: item, 15: selected
    if (12 == variableId) {
      setItem((AudioState) variable);
    }
    else if (15 == variableId) {
      setSelected((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void setItem(AudioState Item) {
    this.item = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(12);
    requestRebind();
  }
  @Override
  public final void setSelected(Boolean Selected) {
    this.selected = Selected;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(15);
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    AudioState item = this.item;
    Boolean selected = this.selected;
    ClickForwarder viewModelHolder;

    // One ClickForwarder is created on first use and then only re-pointed at each new item; a null
    // item gives the five views a null click listener while the kept holder still points at the
    // old item.
    if ((dirtyFlags & 0x5L) != 0L && item != null) {
      viewModelHolder = mViewModelHolder;
      if (viewModelHolder == null) {
        viewModelHolder = new ClickForwarder(0);
        mViewModelHolder = viewModelHolder;
      }
      viewModelHolder.listener = item;
    } else {
      viewModelHolder = null;
    }
    long selectedDirty = dirtyFlags & 0x6L;
    // Starts at View.VISIBLE and turns GONE only when selected.
    int selectedViewGONEViewVISIBLE = View.VISIBLE;
    int selectedViewVISIBLEViewGONE;
    if (selectedDirty != 0L) {
      boolean isSelected = ViewDataBinding.safeUnbox(selected);
      if (selectedDirty != 0L) {
        dirtyFlags |= isSelected ? 0x50L : 0x28L;
      }
      if (isSelected) {
        selectedViewVISIBLEViewGONE = View.VISIBLE;
      } else {
        selectedViewVISIBLEViewGONE = View.GONE;
      }
      if (isSelected) {
        selectedViewGONEViewVISIBLE = View.GONE;
      }
    } else {
      // These defaults are unused: the visibility update shares the 0x6 mask, so when selected is
      // not dirty no visibility is written.
      selectedViewVISIBLEViewGONE = View.VISIBLE;
    }
    // Click listeners are set again on every item change or full rebind, but not when only
    // selected changes.
    if ((dirtyFlags & 0x5L) != 0L) {
      this.iconPrimary.setOnClickListener(viewModelHolder);
      this.iconSecondary.setOnClickListener(viewModelHolder);
      this.titleText.setOnClickListener(viewModelHolder);
      this.subtitleText.setOnClickListener(viewModelHolder);
      this.selectText.setOnClickListener(viewModelHolder);
    }
    if ((dirtyFlags & 0x6L) != 0L) {
      // Selected rows show mboundView4 and subtitleText and hide mboundView1. Unselected rows do the
      // reverse.
      this.mboundView1.setVisibility(selectedViewGONEViewVISIBLE);
      this.mboundView4.setVisibility(selectedViewVISIBLEViewGONE);
      this.subtitleText.setVisibility(selectedViewVISIBLEViewGONE);
    }
  }
}
