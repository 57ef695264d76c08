package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;

import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainRef;

/**
 * Base binding for the navigation main screen. It holds the view references, the two bound
 * variables and the static inflate entry. All binding and click behaviour lives in the concrete
 * subclass.
 */
public abstract class NavigationMainBindingBase extends ViewDataBinding {
    public final Button closeButton;
    public final FrameLayout pauseButton;
    public final Button searchButton;
    public final FrameLayout locateButton;
    public final LinearLayout topBar;
    public final TextView extraText;
    public final LinearLayout stopButton;
    public final LinearLayout modeRow;
    public final FrameLayout startButton;
    public final LinearLayout searchPanel;
    public final LinearLayout optionsRow;
    public final LinearLayout timeRow;
    public final LinearLayout distanceRow;
    public final LinearLayout actionRow;
    public final View dividerTop;
    public final View dividerBottom;
    public final LinearLayout sideRow;
    public final ImageView icon1;
    public final ImageView icon2;
    public final ImageView icon3;
    public final ImageView icon4;
    public final LinearLayout bottomRow;
    public final View bottomDivider;
    public final FrameLayout mapContainer;
    public final RecyclerView historyList;
    public final RecyclerView suggestionList;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView hintText;
    public final TextView labelText;
    public final TextView valueText;
    public final TextView statusText;
    public final TextView timeText;
    public final TextView distanceText;
    public final TextView etaText;
    public final TextView costText;
    public final TextView tollText;
    public final TextView guideText;
    public final TextView noteText;
    public final TextView summaryText;

    /**
     * executeBindings and onClick read state and handler. Set them through setVariable so that
     * dirty bits are raised and a rebind is requested. A plain field assignment schedules nothing.
     */
    public NavigationMainActivity.NavigationViewModel state;
    public NavigationMainRef handler;

    /**
     * The subclass passes casts from the mapped bindings array in exactly this order. Swapping two
     * parameters of the same type still compiles but binds the wrong view.
     */
    public NavigationMainBindingBase(DataBindingComponent root, View rootView, Button closeButton, FrameLayout pauseButton, Button searchButton, FrameLayout locateButton, LinearLayout topBar, TextView extraText, LinearLayout stopButton, LinearLayout modeRow, FrameLayout startButton, LinearLayout searchPanel, LinearLayout optionsRow, LinearLayout timeRow, LinearLayout distanceRow, LinearLayout actionRow, View dividerTop, View dividerBottom, LinearLayout sideRow, ImageView icon1, ImageView icon2, ImageView icon3, ImageView icon4, LinearLayout bottomRow, View bottomDivider, FrameLayout mapContainer, RecyclerView historyList, RecyclerView suggestionList, TextView titleText, TextView subtitleText, TextView hintText, TextView labelText, TextView valueText, TextView statusText, TextView timeText, TextView distanceText, TextView etaText, TextView costText, TextView tollText, TextView guideText, TextView noteText, TextView summaryText) {
        // The 3 matches registration slots 0, 1 and 2, which updateRegistration and onFieldChange
        // use in the subclass.
        super(3, rootView, root);
        this.closeButton = closeButton;
        this.pauseButton = pauseButton;
        this.searchButton = searchButton;
        this.locateButton = locateButton;
        this.topBar = topBar;
        this.extraText = extraText;
        this.stopButton = stopButton;
        this.modeRow = modeRow;
        this.startButton = startButton;
        this.searchPanel = searchPanel;
        this.optionsRow = optionsRow;
        this.timeRow = timeRow;
        this.distanceRow = distanceRow;
        this.actionRow = actionRow;
        this.dividerTop = dividerTop;
        this.dividerBottom = dividerBottom;
        this.sideRow = sideRow;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.bottomRow = bottomRow;
        this.bottomDivider = bottomDivider;
        this.mapContainer = mapContainer;
        this.historyList = historyList;
        this.suggestionList = suggestionList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.labelText = labelText;
        this.valueText = valueText;
        this.statusText = statusText;
        this.timeText = timeText;
        this.distanceText = distanceText;
        this.etaText = etaText;
        this.costText = costText;
        this.tollText = tollText;
        this.guideText = guideText;
        this.noteText = noteText;
        this.summaryText = summaryText;
    }

    /**
     * The layout is inflated with no parent and is not attached. The caller must place the root
     * view itself. The cast holds only if the layout yields this binding type.
     */
    public static NavigationMainBindingBase inflate(LayoutInflater inflater) {
        return (NavigationMainBindingBase) ViewDataBinding.inflateInternal(inflater, 2131623995, null, false, null);
    }
}
