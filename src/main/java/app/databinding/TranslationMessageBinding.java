/*
 * Abstract binding for the translation_message layout whose single bound value, a
 * TranslationMessage, is set through the abstract setMessage; inflate creates an instance with no
 * parent or binding component through inflateInternal.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;

public abstract class TranslationMessageBinding extends ViewDataBinding {

    public static final int NO_VIEW_TYPE;

    public TranslationMessage message;

    static {
        NO_VIEW_TYPE = 0;
    }

    public static TranslationMessageBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast throws ClassCastException unless inflateInternal returns a
        // TranslationMessageBinding for this layout id.
        return (TranslationMessageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.translation_message, null, false, null);
    }

    public abstract void setMessage(TranslationMessage message);

    public TranslationMessageBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }
}
