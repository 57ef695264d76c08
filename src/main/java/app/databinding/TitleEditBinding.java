/*
 * Data binding base for the title_edit layout, holding typed references to a counter, a subtitle,
 * an input field, an icon and a title. The constructor stores them with zero local fields, and
 * inflate loads the mapper and inflates with no parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class TitleEditBinding extends ViewDataBinding {
    public final TextView counter;
    
    public final TextView subtitleView;
    
    public final EditText input;
    
    public final ImageView icon;
    
    public final TextView titleView;
    
    public TitleEditBinding(DataBindingComponent bindingComponent, View root, TextView counter, TextView subtitleView, EditText input, ImageView icon, TextView titleView) {
        // Zero local fields, so the binding observes no objects; subclasses such as
        // EditTitleBindingImpl pass their views through this constructor.
        super(0, root, bindingComponent);
        this.counter = counter;
        this.subtitleView = subtitleView;
        this.input = input;
        this.icon = icon;
        this.titleView = titleView;
    }
    
    public static TitleEditBinding inflate(LayoutInflater inflater) {
        // Reading the mapper triggers its static initialization.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast requires the mapper to return a subclass of this abstract type for title_edit.
        return (TitleEditBinding) ViewDataBinding.inflateInternal(inflater, R.layout.title_edit, null, false, null);
    }
}
