/*
 * Declares the data-binding variables and views for the dialogue history screen: a view model, a
 * click-handler holder, a session record adapter, the history RecyclerView and four text views. A
 * concrete subclass fills these fields through the constructor, and inflate creates it from the
 * dialogue_history layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingUtil;
import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.dialogue.SessionRecordAdapter;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryFragment;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryHolder;

public abstract class DialogueHistoryBinding extends ViewDataBinding {

    public DialogueHistoryFragment.DialogueHistoryViewModel viewModel;
    public DialogueHistoryHolder clickHandler;
    public SessionRecordAdapter adapter;
    public final RecyclerView historyList;
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    public final TextView fourthText;



    public static DialogueHistoryBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // No parent and no binding component are passed. The result is cast to this abstract type,
        // so the binding generated for that layout must extend it.
        return (DialogueHistoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialogue_history, null, false, null);
    }




    public DialogueHistoryBinding(DataBindingComponent bindingComponent, View root, RecyclerView historyList, TextView firstText, TextView secondText, TextView thirdText, TextView fourthText) {
        // The value 4 goes to ViewDataBinding as its first constructor argument, the same position
        // that CosplayItemBinding names localFieldCount.
        super(4, root, bindingComponent);
this.historyList = historyList;
this.firstText = firstText;
this.secondText = secondText;
this.thirdText = thirdText;
this.fourthText = fourthText;
    }
}
