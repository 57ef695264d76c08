package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.bean.MediaItem;

public abstract class MediaItemBinding2 extends Z.w_2 {
  /**
   * item is public, starts null and may be reassigned. Subclasses implement setItem.
   */
  public MediaItem item;

  public final AppCompatImageView thumbnail;

  public final AppCompatImageView actionIcon;

  public final View overlay;

  public final TextView duration;

  public MediaItemBinding2(Z.f_2 bindingComponent, View root,
      AppCompatImageView thumbnail, AppCompatImageView actionIcon, View overlay, TextView duration) {
    super(0, root, bindingComponent);
    this.thumbnail = thumbnail;
    this.actionIcon = actionIcon;
    this.overlay = overlay;
    this.duration = duration;
  }

  public static MediaItemBinding2 inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = Z.g.a;
    // The cast throws ClassCastException unless this call yields a MediaItemBinding2.
    return (MediaItemBinding2) Z.w_2.l(inflater, 2131624209, null, false, null);
  }

  public abstract void setItem(MediaItem item);
}
