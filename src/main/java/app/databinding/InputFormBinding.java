/*
 * View binding for the input form layout: a title, a text input, three radio options in a group, a
 * switch and an included top panel. inflate inflates the layout with no parent and looks up each
 * required view in a fixed order. It records each id before its lookup, so a failed lookup stops
 * the chain and the thrown message names that view. Three inner LinearLayouts are checked for
 * presence but not kept in the binding.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import com.dravelio.glasses.R;


public final class InputFormBinding {

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final EditText inputEdit;

    @NonNull
    public final AppCompatRadioButton optionOne;

    @NonNull
    public final AppCompatRadioButton optionThree;

    @NonNull
    public final AppCompatRadioButton optionTwo;

    @NonNull
    public final RadioGroup optionGroup;

    @NonNull
    public final SwitchCompat switchEnable;

    /**
     * Wraps the included top section through PanelBinding rather than holding the raw view.
     */
    @NonNull
    public final PanelBinding topSection;

    @NonNull
    public final TextView tvTitle;

    /**
     * The parameter order differs from the field declaration order, so callers must pass the title
     * before the edit text and the panel binding last.
     */
    public InputFormBinding(@NonNull LinearLayout rootLayout,
                            @NonNull TextView tvTitle,
                            @NonNull EditText inputEdit,
                            @NonNull AppCompatRadioButton optionOne,
                            @NonNull AppCompatRadioButton optionTwo,
                            @NonNull AppCompatRadioButton optionThree,
                            @NonNull RadioGroup optionGroup,
                            @NonNull SwitchCompat switchEnable,
                            @NonNull PanelBinding topSection) {
        this.rootLayout = rootLayout;
        this.tvTitle = tvTitle;
        this.inputEdit = inputEdit;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.optionGroup = optionGroup;
        this.switchEnable = switchEnable;
        this.topSection = topSection;
    }

    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root has no parent layout parameters and
        // is not attached.
        View rootView = inflater.inflate(R.layout.input_form, null, false);
        // Id of the view being looked up, reported if it is missing.
        int id = R.id.input_form_title_text;
        // Each step below sets id before it looks up a view; if any lookup returns null, control
        // falls through to the throw with that id.
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.input_form_title_text);
        if (titleText != null) {
            id = R.id.inputEdit;
            EditText inputEdit = (EditText) ViewBindings.findChildViewById(rootView, R.id.inputEdit);
            if (inputEdit != null) {
                // These three layouts are only required to exist; their references are dropped
                // after the check.
                id = R.id.input_form_linear_layout;
                if (((LinearLayout) ViewBindings.findChildViewById(rootView, R.id.input_form_linear_layout)) != null) {
                    id = R.id.input_form_linear_layout2;
                    if (((LinearLayout) ViewBindings.findChildViewById(rootView, R.id.input_form_linear_layout2)) != null) {
                        id = R.id.input_form_linear_layout3;
                        if (((LinearLayout) ViewBindings.findChildViewById(rootView, R.id.input_form_linear_layout3)) != null) {
                            id = R.id.optionOne;
                            // The three radio buttons are checked in the order one, two, three,
                            // which is also the order in the thrown message's sequence.
                            AppCompatRadioButton optionOne = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, R.id.optionOne);
                            if (optionOne != null) {
                                id = R.id.optionTwo;
                                AppCompatRadioButton optionTwo = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, R.id.optionTwo);
                                if (optionTwo != null) {
                                    id = R.id.optionThree;
                                    AppCompatRadioButton optionThree = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, R.id.optionThree);
                                    if (optionThree != null) {
                                        // The group is looked up on its own id after the buttons
                                        // it holds have been found.
                                        id = R.id.optionGroup;
                                        RadioGroup optionGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.optionGroup);
                                        if (optionGroup != null) {
                                            id = R.id.switchEnable;
                                            SwitchCompat switchEnable = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.switchEnable);
                                            if (switchEnable != null) {
                                                // topSection is the last requirement; once it is
                                                // found, every earlier lookup has already passed.
                                                id = R.id.topSection;
                                                View topSection = ViewBindings.findChildViewById(rootView, R.id.topSection);
                                                if (topSection != null) {
                                                    // The included layout's root is turned into a
                                                    // PanelBinding so its children are reached through
                                                    // that binding.
                                                    PanelBinding panelBinding = PanelBinding.bind(topSection);
                                                    // The cast assumes the layout's root is a
                                                    // LinearLayout.
                                                    return new InputFormBinding(
                                                            (LinearLayout) rootView,
                                                            titleText,
                                                            inputEdit,
                                                            optionOne,
                                                            optionTwo,
                                                            optionThree,
                                                            optionGroup,
                                                            switchEnable,
                                                            panelBinding
                                                    );
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first missing view; getResourceName turns the recorded id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
