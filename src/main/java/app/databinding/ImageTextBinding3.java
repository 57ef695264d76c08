/*
 * Abstract binding for the image_text_3 layout that holds its title text and icon, plus a
 * PrompterHelpHolder that is assigned after construction. inflate obtains the instance through
 * inflateInternal and casts it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.prompter.ui.PrompterHelpHolder;
import com.dravelio.glasses.R;

public abstract class ImageTextBinding3 extends ViewDataBinding {

    public final TextView title;
    public final ImageView icon;
    /**
     * Not final and not set by the constructor, so it stays null until something assigns it.
     */
    public PrompterHelpHolder viewModel;

    /**
     * The parameters take icon before title, the reverse of the field order, so check argument
     * positions when calling this constructor.
     */
    public ImageTextBinding3(DataBindingComponent bindingComponent, View view, ImageView icon, TextView title) {
        super(0, view, bindingComponent);
        this.title = title;
        this.icon = icon;
    }

    public static ImageTextBinding3 inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the data binding utilities are initialized.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ImageTextBinding3) ViewDataBinding.inflateInternal(inflater, R.layout.image_text_3, null, false, null);
    }
}
