/*
 * Data binding base for the navigation search screen, exposing its search and history views
 * together with a callbacks object and a NavigationSearchHolder view model. The constructor
 * reserves four local field slots and stores each view. inflate loads the mapper and inflates
 * navigation_search with no parent, casting to this abstract type.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchHolder;

public abstract class NavigationSearchBinding extends ViewDataBinding {
  /**
   * Public and non-final, unlike the view fields; the constructor never sets it, so it starts
   * null.
   */
  public NavigationSearchActivity.SearchCallbacks callbacks;

  /**
   * Starts null for the same reason as callbacks, because the constructor leaves it unset.
   */
  public NavigationSearchHolder viewModel;

  public final LinearLayout container;

  public final View backButton;

  public final View clearButton;

  public final EditText searchInput;

  public final ImageView cancelIcon;

  public final ImageView micIcon;

  public final View divider;

  public final LinearLayout historyContainer;

  public final RecyclerView list;

  public final EditText historyInput;

  public NavigationSearchBinding(DataBindingComponent bindingComponent, View root, LinearLayout container,
      View backButton, View clearButton, EditText searchInput, ImageView cancelIcon,
      ImageView micIcon, View divider, LinearLayout historyContainer, RecyclerView list,
      EditText historyInput) {
    // Four local field slots allow up to four observed objects to be tracked by a subclass, unlike
    // the other bindings here which pass 0.
    super(4, root, bindingComponent);
    this.container = container;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.searchInput = searchInput;
    this.cancelIcon = cancelIcon;
    this.micIcon = micIcon;
    this.divider = divider;
    this.historyContainer = historyContainer;
    this.list = list;
    this.historyInput = historyInput;
  }

  public static NavigationSearchBinding inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    // Passing a null parent and attachToRoot false leaves the root detached.
    return (NavigationSearchBinding) ViewDataBinding.inflateInternal(inflater, R.layout.navigation_search, null, false, null);
  }
}
