/*
 * Acts as the inverse-binding listener for the navigation search input. On each change it reads
 * the input's text and stores it in the primaryInput value of the binding's callbacks. If the
 * callbacks or that value are null, the text is dropped.
 */
package app.databinding;

import androidx.databinding.InverseBindingListener;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.observable.ObservableValue;

public final class SearchQueryHandler implements InverseBindingListener {
  public final NavigationSearchActivityBinding owner;

  public SearchQueryHandler(NavigationSearchActivityBinding owner) {
    this.owner = owner;
  }

  @Override
  public final void onChange() {
    final NavigationSearchBinding binding = owner;
    // The text is read before the null checks, so it is fetched even when there is nowhere to
    // store it.
    final String query = MediaStabilizeUtils.getText(binding.searchInput);
    final NavigationSearchActivity.SearchCallbacks callbacks = binding.callbacks;
    if (callbacks != null) {
      final ObservableValue queryValue = callbacks.primaryInput;
      if (queryValue != null) {
        queryValue.set(query);
      }
    }
  }
}
