/*
 * Holds typed references to every view of the navigation screen and the two variables it is bound
 * to: state, the activity's view model, and handler, through which click actions reach the
 * activity. NavigationMainBindingImpl resolves each view from its mapped array and passes them all
 * to this constructor, which only stores them. executeBindings there reads state into some of
 * these views and wires ten of them to click listeners. inflate builds the layout unattached and
 * casts the result.
 */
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

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainRef;

public abstract class NavigationMainBindingBase extends ViewDataBinding {
    /**
     * closeButton through searchPanel are the ten views that NavigationMainBindingImpl gives click
     * listeners on a full rebind.
     */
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
    public final LinearLayout routePanel;
    public final LinearLayout navigationPanel;
    public final LinearLayout navigationControls;
    public final LinearLayout arrivalPanel;
    public final View pausedCard;
    public final View pausedFooter;
    public final LinearLayout statusBar;
    public final ImageView soundIcon;
    public final ImageView pauseIcon;
    public final ImageView maneuverIcon;
    /**
     * Its visibility follows the view model's signalLevel in the implementation's executeBindings.
     */
    public final ImageView icon4;
    public final LinearLayout soundButton;
    public final View bottomDivider;
    public final FrameLayout mapContainer;
    public final RecyclerView routeOptionList;
    public final RecyclerView travelModeList;
    public final TextView maneuverText;
    public final TextView roadName;
    public final TextView warningText;
    /**
     * labelText shows the view model's title, and noteText shows its poiName. Each is rewritten
     * only when its own field changes, state is replaced, or everything is invalidated.
     */
    public final TextView labelText;
    public final TextView stepDistance;
    public final TextView networkHint;
    public final TextView remainingTime;
    public final TextView remainingDistance;
    public final TextView arrivalTimeText;
    public final TextView stepDistanceUnit;
    public final TextView disconnectedHint;
    public final TextView startText;
    public final TextView noteText;
    public final TextView arrivalDistanceText;

    /**
     * Both are public and are set through setVariable in the implementation, 36 for state and 7
     * for handler. Writing them directly sets no dirty bit, so nothing rebinds.
     */
    public NavigationMainActivity.NavigationViewModel state;
    public NavigationMainRef handler;

    public NavigationMainBindingBase(DataBindingComponent root, View rootView, Button closeButton, FrameLayout pauseButton, Button searchButton, FrameLayout locateButton, LinearLayout topBar, TextView extraText, LinearLayout stopButton, LinearLayout modeRow, FrameLayout startButton, LinearLayout searchPanel, LinearLayout routePanel, LinearLayout navigationPanel, LinearLayout navigationControls, LinearLayout arrivalPanel, View pausedCard, View pausedFooter, LinearLayout statusBar, ImageView soundIcon, ImageView pauseIcon, ImageView maneuverIcon, ImageView icon4, LinearLayout soundButton, View bottomDivider, FrameLayout mapContainer, RecyclerView routeOptionList, RecyclerView travelModeList, TextView maneuverText, TextView roadName, TextView warningText, TextView labelText, TextView stepDistance, TextView networkHint, TextView remainingTime, TextView remainingDistance, TextView arrivalTimeText, TextView stepDistanceUnit, TextView disconnectedHint, TextView startText, TextView noteText, TextView arrivalDistanceText) {
        // The 3 passed up matches the three observed-field slots, 0 to 2, that executeBindings
        // registers.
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
        this.routePanel = routePanel;
        this.navigationPanel = navigationPanel;
        this.navigationControls = navigationControls;
        this.arrivalPanel = arrivalPanel;
        this.pausedCard = pausedCard;
        this.pausedFooter = pausedFooter;
        this.statusBar = statusBar;
        this.soundIcon = soundIcon;
        this.pauseIcon = pauseIcon;
        this.maneuverIcon = maneuverIcon;
        this.icon4 = icon4;
        this.soundButton = soundButton;
        this.bottomDivider = bottomDivider;
        this.mapContainer = mapContainer;
        this.routeOptionList = routeOptionList;
        this.travelModeList = travelModeList;
        this.maneuverText = maneuverText;
        this.roadName = roadName;
        this.warningText = warningText;
        this.labelText = labelText;
        this.stepDistance = stepDistance;
        this.networkHint = networkHint;
        this.remainingTime = remainingTime;
        this.remainingDistance = remainingDistance;
        this.arrivalTimeText = arrivalTimeText;
        this.stepDistanceUnit = stepDistanceUnit;
        this.disconnectedHint = disconnectedHint;
        this.startText = startText;
        this.noteText = noteText;
        this.arrivalDistanceText = arrivalDistanceText;
    }

    public static NavigationMainBindingBase inflate(LayoutInflater inflater) {
        // The cast requires the layout's binding to be this class or a subclass, such as
        // NavigationMainBindingImpl.
        return (NavigationMainBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.navigation_main_binding_base, null, false, null);
    }
}
