/*
 * Plain view binding for a form with a title, a text input, a three-option radio group, a switch
 * and an included panel. `inflate` looks up each required view in a fixed order and returns the
 * binding only when all are present. A missing view throws a `NullPointerException` naming the
 * first id not found.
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

    /**
     * Group holding the three option buttons; each button is also kept separately for direct
     * access.
     */
    @NonNull
    public final RadioGroup optionGroup;

    @NonNull
    public final SwitchCompat switchEnable;

    /**
     * Binding for the included top section, created from its root view with `PanelBinding.bind`.
     */
    @NonNull
    public final PanelBinding topSection;

    @NonNull
    public final TextView tvTitle;

    /**
     * The parameter order differs from the field declaration order, so callers must follow this
     * signature.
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
        // Inflated with no parent and not attached, so the caller decides where the root goes.
        View rootView = inflater.inflate(2131623997, null, false);
        // Id of the view being looked up, reported if it is missing.
        int id = 2131427561;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, 2131427561);
        if (titleText != null) {
            id = 2131427775;
            EditText inputEdit = (EditText) ViewBindings.findChildViewById(rootView, 2131427775);
            if (inputEdit != null) {
                id = 2131428116;
                // Three `LinearLayout`s are required to exist but are not stored; a missing one
                // still fails inflation with its id.
                if (((LinearLayout) ViewBindings.findChildViewById(rootView, 2131428116)) != null) {
                    id = 2131428117;
                    if (((LinearLayout) ViewBindings.findChildViewById(rootView, 2131428117)) != null) {
                        id = 2131428123;
                        if (((LinearLayout) ViewBindings.findChildViewById(rootView, 2131428123)) != null) {
                            id = 2131428690;
                            AppCompatRadioButton optionOne = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, 2131428690);
                            if (optionOne != null) {
                                id = 2131428691;
                                AppCompatRadioButton optionTwo = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, 2131428691);
                                if (optionTwo != null) {
                                    id = 2131428692;
                                    AppCompatRadioButton optionThree = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, 2131428692);
                                    if (optionThree != null) {
                                        id = 2131428730;
                                        RadioGroup optionGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, 2131428730);
                                        if (optionGroup != null) {
                                            id = 2131428882;
                                            SwitchCompat switchEnable = (SwitchCompat) ViewBindings.findChildViewById(rootView, 2131428882);
                                            if (switchEnable != null) {
                                                id = 2131428953;
                                                // Only the included section's root is found here;
                                                // `PanelBinding.bind` then resolves its children.
                                                View topSection = ViewBindings.findChildViewById(rootView, 2131428953);
                                                if (topSection != null) {
                                                    PanelBinding panelBinding = PanelBinding.bind(topSection);
                                                    // The cast requires the inflated root to be a
                                                    // `LinearLayout`.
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
        // Reached from any failed lookup; `id` was set just before that lookup, so the message
        // names the first missing view in lookup order.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
