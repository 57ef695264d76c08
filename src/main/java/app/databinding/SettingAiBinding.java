/*
 * Abstract binding for an AI settings screen section. It has a DragProgressBar, start and end
 * rows, a title and value text, and a nested PanelBinding for its switch row. No setters are
 * declared, so callers or subclasses assign the presenter and activity fields directly. inflate
 * builds it from R.layout.setting_ai.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.ui.SettingAIActivity;
import com.dravelio.glasses.widget.DragProgressBar;
import ai.settings.binding.SettingAIHolder;

public abstract class SettingAiBinding extends ViewDataBinding {

    public SettingAIHolder presenter;
    /**
     * The field named activity holds the activity's SettingViewModel.
     */
    public SettingAIActivity.SettingViewModel activity;
    public final DragProgressBar progressBar;
    public final LinearLayout startRow;
    public final LinearLayout endRow;
    /**
     * A nested binding object rather than a view, so its own views are reached through it.
     */
    public final PanelBinding switchRow;
    public final TextView titleText;
    public final TextView valueText;

    public SettingAiBinding(DataBindingComponent bindingComponent, View root, DragProgressBar progressBar, LinearLayout startRow, LinearLayout endRow, PanelBinding switchRow, TextView titleText, TextView valueText) {
        // Passes a local field count of 5 to the base class.
        super(5, root, bindingComponent);
        this.progressBar = progressBar;
        this.startRow = startRow;
        this.endRow = endRow;
        this.switchRow = switchRow;
        this.titleText = titleText;
        this.valueText = valueText;
    }

    public static SettingAiBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (SettingAiBinding) ViewDataBinding.inflateInternal(inflater, R.layout.setting_ai, null, false, null);
    }

}
