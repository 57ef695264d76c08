/*
 * Pushes an item into a holder's data binding through setMessage, with the holder and item classes
 * chosen by the number given to the constructor. Cases 0 to 2 bind a DialogueMessage to a dialogue
 * holder. Case 3 and every other value bind a TranslationMessage to a translation holder.
 */
package app.dialogue;

import androidx.recyclerview.widget.RecyclerView;

import app.translation.adapter.TranslationLeftHolder;
import app.translation.adapter.TranslationRightHolder;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;

/**
 * Binds an item to the data binding of one holder kind, selected by the
 * constructor argument.
 */
public final class ItemBinder {

    public final int viewType;

    public ItemBinder(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The holder and the item must match the case, or a ClassCastException follows. For example,
     * viewType 2 needs a TranslationTextHolder and a DialogueMessage.
     */
    public final void bind(RecyclerView.ViewHolder holder, Object item) {
        switch (viewType) {
            case 0:
                ((DialogueRightHolder) holder).binding.setMessage((DialogueMessage) item);
                break;
            case 1:
                ((DialogueLeftHolder) holder).binding.setMessage((DialogueMessage) item);
                break;
            case 2:
                ((TranslationTextHolder) holder).binding.setMessage((DialogueMessage) item);
                break;
            case 3:
                ((TranslationRightHolder) holder).binding.setMessage((TranslationMessage) item);
                break;
            // Any value other than 0 to 3, negatives included, lands here.
            default:
                ((TranslationLeftHolder) holder).binding.setMessage((TranslationMessage) item);
                break;
        }
    }
}
