/*
 * Holds the views of a translation history screen: a history list and text views for time,
 * content, source and target. It also keeps three values, a record adapter, a click handler and an
 * event handler from the history fragment. The constructor sets only the views. The three values
 * start null and are left for code outside the constructor to assign. `inflate` builds the binding
 * from the `translation_history` layout with no parent view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.translation.adapter.TranslationRecordAdapter;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryFragment;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryHolder;

public abstract class TranslationHistoryBinding extends ViewDataBinding {
    public final RecyclerView historyList;
    public TranslationHistoryHolder clickHandler;
    public final TextView contentText;
    /**
     * May be null until it is assigned, so code that uses it has to check it first.
     */
    public TranslationRecordAdapter listAdapter;
    public final TextView sourceText;
    public final TextView targetText;
    public TranslationHistoryFragment.TranslationHistoryViewModel eventHandler;
    public final TextView timeText;

    public TranslationHistoryBinding(DataBindingComponent dataBindingComponent, View root, RecyclerView historyList, TextView timeText, TextView contentText, TextView sourceText, TextView targetText) {
        super(4, root, dataBindingComponent);
        this.historyList = historyList;
        this.timeText = timeText;
        this.contentText = contentText;
        this.sourceText = sourceText;
        this.targetText = targetText;
    }

    public static TranslationHistoryBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // With a null parent and `false` for attaching, the returned root is detached and must be
        // added to a container by the caller.
        return (TranslationHistoryBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.translation_history, null, false, null);
    }
}
