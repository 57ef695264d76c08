/*
 * Abstract binding for one row of a translation session list. It exposes a check box and five text
 * views for time, languages and texts, plus the item and selected flag that feed them.
 * TranslationSessionItemBindingImpl maps the views and applies both values; callers go through
 * inflate and the two setters.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;

public abstract class TranslationSessionItemBinding extends ViewDataBinding {

    public static final int NONE;

    /**
     * Read by the implementation's executeBindings; when it is null the texts are set to null and
     * the box is unchecked.
     */
    public TranslationSessionRecordItem item;
    /**
     * Null is unboxed as false in the implementation, which hides the check box and shows the
     * icon.
     */
    public Boolean selected;
    public final CheckBox selectCheck;
    public final TextView targetLanguageText;
    public final TextView originalText;
    public final TextView sourceLanguageText;
    public final TextView timeText;
    public final TextView translatedText;

    static {
        NONE = 0;
    }

    public TranslationSessionItemBinding(DataBindingComponent bindingComponent, View root, CheckBox selectCheck,
                                         TextView targetLanguageText,
                                         TextView originalText, TextView sourceLanguageText, TextView timeText,
                                         TextView translatedText) {
        // Zero observable fields; the implementation reads the item's values directly.
        super(0, root, bindingComponent);
        this.selectCheck = selectCheck;
        this.targetLanguageText = targetLanguageText;
        this.originalText = originalText;
        this.sourceLanguageText = sourceLanguageText;
        this.timeText = timeText;
        this.translatedText = translatedText;
    }

    @NonNull
    public static TranslationSessionItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Reading the mapper makes sure it is initialised before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated without a parent and not attached, so the caller must place the root.
        return (TranslationSessionItemBinding) ViewDataBinding.inflateInternal(
                inflater, R.layout.translation_session_item, null, false, null);
    }

    public abstract void setSelected(@Nullable Boolean selected);

    public abstract void setItem(@Nullable TranslationSessionRecordItem item);
}
