/*
 * Abstract binding for a record row with a checkbox, a title and a date text. It keeps a Record
 * and two boxed flags, which subclasses fill through setRecord, setSelectedFlag and
 * setStarredFlag. inflate builds it from R.layout.record_item with no parent and casts the result.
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
import com.dravelio.glasses.audio.recording.bean.Record;

public abstract class RecordItemBinding extends ViewDataBinding {

    public Record record;
    public Boolean selected;
    /**
     * Both flags are boxed and may stay null until their setters run.
     */
    public Boolean starred;
    public final CheckBox checkBox;
    public final TextView titleText;
    public final TextView dateText;

    public RecordItemBinding(DataBindingComponent bindingComponent, View root, CheckBox checkBox, TextView titleText, TextView dateText) {
        // Passes a local field count of 0 and keeps the three child views.
        super(0, root, bindingComponent);
        this.checkBox = checkBox;
        this.titleText = titleText;
        this.dateText = dateText;
    }

    public static RecordItemBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (RecordItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.record_item, null, false, null);
    }

    /**
     * The setter names carry a Flag suffix that the fields starred and selected do not.
     */
    public abstract void setStarredFlag(Boolean starred);

    public abstract void setSelectedFlag(Boolean selected);

    public abstract void setRecord(Record record);

}
