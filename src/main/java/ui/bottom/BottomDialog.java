package ui.bottom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ai.history.ViewModelHolder;
import app.aihistory.MixedItemAdapter;
import cosplay.CosplayTheme;

/**
 * The AI history screen's character menu: a popup list of the AI characters (cosplay items). A
 * picked row marks itself selected, switches the character through the screen's holder
 * (CosplayItemBinding2) and closes the menu; a touch outside closes it too.
 */
public final class BottomDialog extends PopupWindow {
    public final List items;
    public final Binding binding;
    /** The screen the menu was opened from; cleared when the screen's view goes. */
    public ViewModelHolder holder;

    /** The menu's list view. */
    public static final class Binding {
        public final RecyclerView recyclerView;

        public Binding(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
    }

    public BottomDialog(Context context, List items) {
        super(context);
        this.items = items;
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MixedItemAdapter(items, new CosplayTheme(this), 0));
        this.binding = new Binding(recyclerView);
        setContentView(recyclerView);
        setWidth((int) (240 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
