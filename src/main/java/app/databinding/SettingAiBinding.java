package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.home.ai.ui.SettingAIActivity;
import com.dravelio.glasses.widget.DragProgressBar;
import ai.settings.binding.SettingAIHolder;

public abstract class SettingAiBinding extends Z.w_2 {

    public SettingAIHolder presenter;
    public SettingAIActivity.SettingViewModel activity;
    public final DragProgressBar progressBar;
    public final LinearLayout startRow;
    public final LinearLayout endRow;
    /**
     * switchRow is a nested binding, not a view; its views are reached through it.
     */
    public final PanelBinding switchRow;
    public final TextView titleText;
    public final TextView valueText;

    public SettingAiBinding(Z.f_2 bindingComponent, View root, DragProgressBar progressBar, LinearLayout startRow, LinearLayout endRow, PanelBinding switchRow, TextView titleText, TextView valueText) {
        super(5, root, bindingComponent);
        this.progressBar = progressBar;
        this.startRow = startRow;
        this.endRow = endRow;
        this.switchRow = switchRow;
        this.titleText = titleText;
        this.valueText = valueText;
    }

    public static SettingAiBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        // Inflated with no parent and not attached; the cast throws ClassCastException if the
        // layout maps to a different binding class.
        return (SettingAiBinding) Z.w_2.l(inflater, 2131624011, null, false, null);
    }

}
