/*
 * Abstract binding for a radio button row that holds two bindable values; inflate creates the
 * layout through the shared binding inflation path and casts the result.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import app.ui.settings.DurationOptionViewHolder;
import app.ui.settings.SettingViewModel;
import com.dravelio.glasses.R;

public abstract class RadioItemBinding extends ViewDataBinding {

    @NonNull
    public final RadioButton radioButton;
    public DurationOptionViewHolder firstOption;
    public SettingViewModel secondOption;

    public RadioItemBinding(@Nullable DataBindingComponent p0, @NonNull View p1, @NonNull RadioButton radioButton) {
        // Passes 2 and the optional component to the superclass, then keeps the radio button.
        super(2, p1, p0);
        this.radioButton = radioButton;

    }

    @NonNull
    public static RadioItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Reading the mapper loads the data binding utility class before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // No parent and no attach, so the caller adds the row; the cast relies on the layout's
        // binding being of this type.
        return (RadioItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.radio_item, null, false, null);
    }

    /**
     * Both setters are abstract, so each concrete binding decides how a new value is stored and
     * rebound.
     */
    public abstract void setFirstOption(@Nullable DurationOptionViewHolder durationOptionViewHolder);

    public abstract void setSecondOption(@Nullable SettingViewModel settingViewModel);
}
