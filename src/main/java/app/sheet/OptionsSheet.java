/*
 * Shows a bottom-sheet dialog with a title and a single-choice list of string options. The
 * constructor inflates the content layout and binds the title holder, the ItemAdapter and a
 * SheetHolder to it; setTitle and setOptions then feed those bound objects, and onStart styles the
 * window and sizes the sheet from dp limits converted to pixels.
 */
package app.sheet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.databinding.ContentBinding2;
import app.dispatch.TaskDispatcher;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class OptionsSheet extends BottomSheetDialog {
    public final TitleHolder titleHolder = new TitleHolder();
    public final ItemAdapter adapter;
    public final int maxHeightDp;
    public final int offsetDp;
    public final boolean hasMaxHeight;

    public OptionsSheet(Context context) {
        super(context, com.dravelio.glasses.R.style.BottomSheetDialogStyle);
        ItemAdapter adapter = new ItemAdapter();
        // -1 means no row is selected until setOptions supplies an index.
        adapter.selectedIndex = -1;
        this.adapter = adapter;
        // With these constants hasMaxHeight is always true, so onStart always resizes the sheet.
        maxHeightDp = Math.max(0, 372);
        offsetDp = Math.max(0, 88);
        hasMaxHeight = maxHeightDp > 0;
        ViewDataBinding binding = (ContentBinding2) DataBindingUtil.inflate(getLayoutInflater(), com.dravelio.glasses.R.layout.content, null, false);
        binding.setLifecycleOwner(this);
        binding.setVariable(36, titleHolder);
        binding.setVariable(1, adapter);
        binding.setVariable(7, new SheetHolder(this));
        setContentView(binding.getRoot());
    }

    @Override
    public final void setTitle(CharSequence title) {
        // A null title clears the shown text rather than failing.
        String text = "";
        if (title != null) {
            text = title.toString();
        }
        titleHolder.title.set(text);
    }

    public final void setOptions(String[] options, int selectedIndex, TaskDispatcher listener) {
        ArrayList list = new ArrayList();
        if (options != null) {
            int i = 0;
            while (i < options.length) {
                // Each entry is flagged when its index equals selectedIndex and when it is the
                // last one; for three options with selectedIndex 1, only the middle item is
                // selected and only the third is last. An out-of-range index selects nothing, and
                // null options give an empty list.
                list.add(new ListItem(0, i == selectedIndex, i == options.length - 1, options[i]));
                i++;
            }
        }
        adapter.selectedIndex = selectedIndex;
        adapter.listener = listener;
        adapter.submitList(list, null);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Both the window and the Material sheet container are made transparent, so only the
            // content layout's own background shows, over a 0.64 dim.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.64f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundTintList(ColorStateList.valueOf(0));
            bottomSheet.setBackgroundColor(0);
        }
        if (!hasMaxHeight) return;
        FrameLayout frame = findViewById(R.id.design_bottom_sheet);
        if (frame == null) return;
        float density = getContext().getResources().getDisplayMetrics().density;
        int maxHeightPx = Math.round(maxHeightDp * density);
        int heightPx = getContext().getResources().getDisplayMetrics().heightPixels;
        int offsetPx = Math.round(offsetDp * getContext().getResources().getDisplayMetrics().density);
        // sheet fills the screen minus the offset, but never less than the maximum height
        int calculatedHeight = Math.max(maxHeightPx, heightPx - offsetPx);
        // For density 2.0 on a 1600 px screen: max 744 px, offset 176 px, height max(744, 1424) =
        // 1424 and peek 744; on an 800 px screen the height is 744.
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        params.height = calculatedHeight;
        frame.setLayoutParams(params);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(frame);
        behavior.setHideable(true);
        behavior.setSkipCollapsed(false);
        behavior.setPeekHeight(Math.min(maxHeightPx, calculatedHeight));
        // Starting collapsed shows only the peek height until the sheet is dragged up.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
