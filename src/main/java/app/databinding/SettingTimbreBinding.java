/*
 * Abstract binding for a voice timbre settings screen. It holds a title, two linear layouts, an
 * animation view, a list and an included PanelBinding, and inflate builds it through the shared
 * inflation path.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.timbre.SettingAiTimbreActivity;

public abstract class SettingTimbreBinding extends ViewDataBinding {

    @NonNull
    public final TextView titleView;
    @NonNull
    public final LinearLayout firstLayout;
    @NonNull
    public final LinearLayout secondLayout;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final WrapContentRecyclerView timbreList;
    @NonNull
    public final PanelBinding contentLayout;
    /**
     * A plain public field with no dirty bit or rebind attached, so assigning it directly does not
     * refresh any view.
     */
    public SettingAiTimbreActivity.TimbreStateViewModel handler;

    public SettingTimbreBinding(@Nullable DataBindingComponent p0, @NonNull View p1, @NonNull TextView textView, @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull LottieAnimationView animationView, @NonNull WrapContentRecyclerView timbreList, @NonNull PanelBinding contentLayout) {
        // Passes 2 and the optional component to the superclass, then stores the views the
        // subclass has already found.
        super(2, p1, p0);
        this.titleView = textView;
        this.firstLayout = linearLayout;
        this.secondLayout = linearLayout2;
        this.animationView = animationView;
        this.timbreList = timbreList;
        this.contentLayout = contentLayout;

    }

    @NonNull
    public static SettingTimbreBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Reading the mapper loads the data binding utility class before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Null parent and no attach, so the caller places the view; the cast assumes this layout's
        // binding type.
        return (SettingTimbreBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.setting_timbre, null, false, null);
    }
}
