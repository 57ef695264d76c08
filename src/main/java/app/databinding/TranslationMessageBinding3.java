/*
 * Abstract binding for a translation message layout: it holds the bound message and leaves
 * setMessage to the concrete subclass, which is obtained through inflate.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;

public abstract class TranslationMessageBinding3 extends ViewDataBinding {

    public static final int NONE;

    /**
     * Set through setMessage; null is allowed by the annotation.
     */
    public TranslationMessage message;

    static {
        NONE = 0;
    }

    @NonNull
    public static TranslationMessageBinding3 inflate(@NonNull LayoutInflater inflater) {
        // Reading the mapper makes sure it is initialised before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated without a parent and not attached; the cast holds only if the mapper returns a
        // subclass of this type for the layout.
        return (TranslationMessageBinding3) ViewDataBinding.inflateInternal(
                inflater, R.layout.translation_message_2, null, false, null);
    }

    public abstract void setMessage(@Nullable TranslationMessage message);

    public TranslationMessageBinding3(int localFieldCount, View rootView, Object container) {
        super(localFieldCount, rootView, container);
    }
}
