/*
 * Abstract data binding for a translation message row. A subclass implements setMessage to supply
 * the TranslationMessage shown, and inflate builds the concrete binding for the
 * translation_message_item layout, with no parent.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;

public abstract class TranslationMessageItemBinding extends ViewDataBinding {
    public TranslationMessage message;

    public TranslationMessageItemBinding(int localFieldCount, View view, Object bindingComponent) {
        super(localFieldCount, view, bindingComponent);
    }

    /**
     * The annotation allows null, so an implementation must handle a row with no message.
     */
    public abstract void setMessage(@Nullable TranslationMessage message);

    @NonNull
    public static TranslationMessageItemBinding inflate(@NonNull LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (TranslationMessageItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.translation_message_item, null, false, null);
    }
}
