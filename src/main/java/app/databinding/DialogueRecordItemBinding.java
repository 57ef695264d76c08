/*
 * Abstract binding for one dialogue record row that holds a checkbox and five text views. The
 * record item and selection flag reach the views only through the abstract setters that a subclass
 * implements. inflate creates an instance with no parent through the shared inflation helper.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;

public abstract class DialogueRecordItemBinding extends ViewDataBinding {

    public static final int DEFAULT_ITEM_TYPE;

    public DialogueSessionRecordItem recordItem;

    public Boolean selected;

    public final CheckBox checkBox;

    public final TextView timeText;

    public final TextView contentText;

    public final TextView nameText;

    public final TextView statusText;

    public final TextView durationText;

    static {
        DEFAULT_ITEM_TYPE = 0;
    }

    public DialogueRecordItemBinding(DataBindingComponent bindingComponent, View root, CheckBox checkBox, TextView timeText, TextView contentText, TextView nameText, TextView statusText, TextView durationText) {
        // Passes 0 as the local field count, so this binding reserves no slots for observable
        // fields; the views arrive already looked up and are only stored.
        super(0, root, bindingComponent);
        this.checkBox = checkBox;
        this.timeText = timeText;
        this.contentText = contentText;
        this.nameText = nameText;
        this.statusText = statusText;
        this.durationText = durationText;
    }

    public static DialogueRecordItemBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (DialogueRecordItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialogue_record_item, null, false, null);
    }

    /**
     * selected is a boxed Boolean, so null is a third state besides true and false.
     */
    public abstract void setSelected(Boolean selected);

    public abstract void setRecordItem(DialogueSessionRecordItem recordItem);
}
