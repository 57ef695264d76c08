/*
 * Picks each row's view type from the itemType field of its TranslationMessage; any other element
 * type fails the cast.
 */
package app.translation.adapter;

import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;

import java.util.List;

import view.ItemTypeProvider;

public final class TranslationItemTypeProvider extends ItemTypeProvider {

  @Override
  public final int getItemViewType(int position, List data) {
    return ((TranslationMessage) data.get(position)).itemType;
  }
}
