/*
 * Shows a bottom-anchored, non-cancelable tip dialog whose title text has one colored, bold
 * segment. The constructor inflates the layout, builds the styled title and wires the action
 * button. show() then styles the window, which exists only once the dialog is shown, and posts a
 * follow-up task to the root view.
 */
package com.dravelio.glasses.home.media;

import app.databinding.ButtonTextBinding;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravelio.glasses.R;

public final class HighlightTipDialog extends Dialog {
    /**
     * Applied to the window's navigation bar in show().
     */
    public static final int navigationBarColor = Color.rgb(28, 28, 30);
    public static final int highlightColor = Color.rgb(6, 192, 255);
    public final ButtonTextBinding binding;
    public MediaTaskRunner listener;

    public HighlightTipDialog(Context context) {
        super(context);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.binding = ButtonTextBinding.inflate(getLayoutInflater());
        setContentView(this.binding.root);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView titleText = this.binding.titleText;
        String segment = context.getString(R.string.media_stabilize_highlight_segment);
        // The highlight segment is passed as a format argument, so the full text normally contains
        // it verbatim.
        String full = context.getString(R.string.media_stabilize_highlight_tip_text, new Object[]{segment});
        SpannableString spannable = new SpannableString(full);
        // If the segment is missing from the formatted text, the search falls back to the literal
        // "3" and highlights a single character. If neither is found, the text is shown unstyled.
        int start = full.indexOf(segment);
        String marker = segment;
        if (start < 0) {
            marker = "3";
            start = full.indexOf("3");
        }
        if (start >= 0) {
            // The span end is exclusive. For example, a segment of length 4 found at index 5
            // styles characters 5 to 8.
            int end = marker.length() + start;
            // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, and StyleSpan(1) is Typeface.BOLD.
            spannable.setSpan(new ForegroundColorSpan(highlightColor), start, end, 33);
            spannable.setSpan(new StyleSpan(1), start, end, 33);
        }
        titleText.setText(spannable);
        binding.actionButton.setOnClickListener(new DialogClickListener(this, 1));
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        // getWindow() can return null, and then none of the window styling is applied.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.7f);
        // FLAG_DIM_BEHIND is needed for the dim amount to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setNavigationBarColor(navigationBarColor);
        // The layout is full width and wraps its height.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The posted task runs on the UI thread after the current work and gets this dialog and
        // its window.
        binding.root.post(new DispatchRunnable(0, this, window));
    }

}
