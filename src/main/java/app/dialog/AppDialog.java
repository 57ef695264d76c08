package app.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravelio.glasses.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.databinding.AdapterListBinding;
import app.databinding.ListItemTitleBinding;
import app.ui.items.ItemAdapter;
import app.ui.items.ModelWrapper;
import app.ui.items.ToggleItemModel;

/**
 * The app's bottom dialog. Kind 1 is the option list: a message over the options, the preselected
 * one marked, each pick reported to the ItemAdapter's listener, which closes the dialog. The
 * other kinds take their content and handlers from the caller (adapter, viewModel,
 * confirmListener).
 */
public class AppDialog extends BottomSheetDialog {
    public final int kind;
    public Object adapter;
    public Object viewModel;
    public Object confirmListener;
    public ListItemTitleBinding binding;

    public AppDialog(Context context, int kind) {
        super(context);
        this.kind = kind;
        if (kind == 1) {
            ItemAdapter itemAdapter = new ItemAdapter();
            adapter = itemAdapter;
            binding = (ListItemTitleBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.list_item_title, null, false);
            ((AdapterListBinding) binding).recyclerView.setLayoutManager(new LinearLayoutManager(context));
            binding.setVariable(1, itemAdapter);
            binding.setVariable(7, new ModelWrapper(this));
            setContentView(binding.getRoot());
        } else if (kind == 0) {
            // The record player's menu (settings_grid): its flags show the optional items, its
            // items reach the dialog through the holder.
            viewModel = new BooleanStateViewModel();
            ViewDataBinding menu = DataBindingUtil.inflate(getLayoutInflater(), R.layout.settings_grid, null, false);
            menu.setVariable(36, viewModel);
            menu.setVariable(7, new AppDialogHolder(this));
            setContentView(menu.getRoot());
        }
    }

    public void setMessage(CharSequence message) {
        if (binding != null) {
            binding.titleView.setText(message);
        }
    }

    /**
     * One row per title; subtitles and checked marks are optional (null). Only the row at
     * selectedIndex is selected; an index outside the list selects none.
     */
    public void setOptions(String[] titles, String[] subtitles, boolean[] checked, int selectedIndex) {
        ArrayList items = new ArrayList();
        for (int i = 0; i < titles.length; i++) {
            String subtitle = subtitles != null && i < subtitles.length ? subtitles[i] : "";
            boolean isChecked = checked != null && i < checked.length && checked[i];
            items.add(new ToggleItemModel(titles[i], subtitle, isChecked, i, i == selectedIndex));
        }
        ((ItemAdapter) adapter).submitList(items, null);
        if (selectedIndex >= 0 && selectedIndex < titles.length) {
            ((ItemAdapter) adapter).selectedIndex = selectedIndex;
        }
    }
}
