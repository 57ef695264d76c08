/*
 * Data binding base for the media_item layout, holding two image views, an overlay and a duration
 * label plus a MediaItem variable. inflate loads the mapper and inflates with no parent, and
 * assigning item goes through the abstract setItem.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

public abstract class MediaItemBinding2 extends ViewDataBinding {
  /**
   * Not set by the constructor, so it is null until a subclass stores a value.
   */
  public MediaItem item;

  public final AppCompatImageView thumbnail;

  public final AppCompatImageView actionIcon;

  public final View overlay;

  public final TextView duration;

  public MediaItemBinding2(DataBindingComponent bindingComponent, View root,
      AppCompatImageView thumbnail, AppCompatImageView actionIcon, View overlay, TextView duration) {
    super(0, root, bindingComponent);
    this.thumbnail = thumbnail;
    this.actionIcon = actionIcon;
    this.overlay = overlay;
    this.duration = duration;
  }

  public static MediaItemBinding2 inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    return (MediaItemBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.media_item, null, false, null);
  }

  /**
   * Abstract, so the concrete subclass returned by inflate decides how item is stored and applied.
   */
  public abstract void setItem(MediaItem item);
}
