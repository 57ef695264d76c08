/*
 * Abstract data binding for the dialogue fragment layout. It keeps the layout's RecyclerView as a
 * final field and has public slots for an animation listener, a click handler, an adapter and a
 * view model. inflate builds it from R.layout.dialogue_fragment.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogue.DialogueAdapter;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueAnimationListener;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;
import dialogue.DialogueFragmentHolder;

public abstract class DialogueFragmentBinding extends ViewDataBinding {
    public DialogueAnimationListener animationListener;
    public DialogueFragmentHolder clickHandler;
    public DialogueAdapter dataAdapter;
    public final RecyclerView recyclerView;
    public DialogueFragment.DialogueFragmentViewModel viewModel;

    public DialogueFragmentBinding(DataBindingComponent obj, View view, RecyclerView recyclerView) {
        super(5, view, obj);
        this.recyclerView = recyclerView;
    }

    /**
     * Inflates with no parent view and with attach set to false, then casts the result, so the
     * caller has to place the returned binding's root in its own hierarchy.
     */
    public static DialogueFragmentBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (DialogueFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.dialogue_fragment, null, false, null);
    }
}
