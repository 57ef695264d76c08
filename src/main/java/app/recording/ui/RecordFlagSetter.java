/*
 * Sets each Record passed to accept to the single selected value fixed at construction. Any item
 * that is not a Record makes the cast throw.
 */
package app.recording.ui;

import com.dravelio.glasses.audio.recording.bean.Record;

import java.util.function.Consumer;

public final class RecordFlagSetter implements Consumer {
    public final boolean selected;

    public RecordFlagSetter(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final void accept(Object item) {
        ((Record) item).setSelect(this.selected);
    }
}
