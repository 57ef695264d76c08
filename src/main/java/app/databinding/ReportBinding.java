/*
 * Abstract data-binding base for a report layout. It holds a title, a subtitle, an item list and
 * three label and value pairs, plus an AudioState variable. inflate goes through
 * ViewDataBinding.inflateInternal with no parent and casts the result. Subclasses must implement
 * bindReportState to receive the state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.decoration.AudioState;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class ReportBinding extends ViewDataBinding {

    /**
     * Public mutable slot; this class declares bindReportState to supply it but does not assign it
     * itself.
     */
    public AudioState reportState;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView valueOne;

    @NonNull
    public final TextView valueThree;

    @NonNull
    public final TextView valueTwo;

    /**
     * The labels come before the values in the parameter list, and each group runs one, two,
     * three, matching the field names.
     */
    public ReportBinding(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root,
            @NonNull LinearLayout rootLayout,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull RecyclerView itemList,
            @NonNull TextView labelOne,
            @NonNull TextView labelTwo,
            @NonNull TextView labelThree,
            @NonNull TextView valueOne,
            @NonNull TextView valueTwo,
            @NonNull TextView valueThree
    ) {
        // The first superclass argument is 0, as in the other constructors in this package.
        super(0, root, bindingComponent);
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.itemList = itemList;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
    }

    @NonNull
    public static ReportBinding inflate(@NonNull LayoutInflater inflater) {
        // Reads the shared mapper before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // With a null parent and attachToParent false, the returned root is unattached.
        return (ReportBinding) ViewDataBinding.inflateInternal(inflater, R.layout.report, null, false, null);
    }

    /**
     * The state may be null, so implementations must handle a null argument.
     */
    public abstract void bindReportState(@Nullable AudioState reportState);
}
