/*
 * Abstract data binding for the item_choice layout. It holds two images, a container and two
 * texts, passed in by a subclass, plus four Boolean flags whose setters subclasses must implement.
 * inflate builds the concrete binding through inflateInternal with no parent and no binding
 * component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class ItemChoiceBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE = 0;

    public final ImageView firstImage;

    public final ImageView secondImage;

    public final LinearLayout container;

    public final TextView titleText;

    public final TextView subtitleText;

    public Boolean enabledFlag;

    public Boolean selectedFlag;

    public Boolean visibleFlag;

    public Boolean checkedFlag;

    public ItemChoiceBinding(DataBindingComponent _bindingComponent, View _root, ImageView firstImage, ImageView secondImage, LinearLayout container, TextView titleText, TextView subtitleText) {
        // Zero local fields: this binding tracks no observable fields of its own.
        super(0, _root, _bindingComponent);
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public static ItemChoiceBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ItemChoiceBinding) inflateInternal(inflater, R.layout.item_choice, null, false, null);
    }

    /**
     * Each Boolean flag may be null; how null is shown is left to the implementing subclass.
     */
    public abstract void setCheckedFlag(Boolean checkedFlag);

    public abstract void setEnabledFlag(Boolean enabledFlag);

    public abstract void setSelectedFlag(Boolean selectedFlag);

    public abstract void setVisibleFlag(Boolean visibleFlag);

}
