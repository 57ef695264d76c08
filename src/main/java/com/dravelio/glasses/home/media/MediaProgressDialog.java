/*
 * A dialog that cannot be cancelled by the user inflates ButtonLayoutBinding and sends its action
 * button's clicks to a DialogClickListener. On show it restyles its window as a dimmed, full-width
 * bottom panel with a dark navigation bar, then posts a TaskRunnable carrying the window to the
 * root layout.
 */
package com.dravelio.glasses.home.media;

import app.databinding.ButtonLayoutBinding;
import app.tasks.TaskRunnable;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public final class MediaProgressDialog extends Dialog {
    public final ButtonLayoutBinding binding;
    public Runnable onDismissAction;
    public static final int BACKGROUND_COLOR = Color.rgb(28, 28, 30);

    public MediaProgressDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.binding = ButtonLayoutBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.rootLayout);
        // Neither a back press nor a touch outside closes it, so it stays open until dismissed
        // from code.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.binding.actionButton.setOnClickListener(new DialogClickListener(this, 0));
    }

    @Override
    public final void show() {
        super.show();
        // Window styling runs after super.show(), when the window exists; if getWindow returns
        // null, the dialog still shows with default styling.
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        // A transparent background lets the layout's own background show through, and the zeroed
        // decor padding lets the content span the full width.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setDimAmount(0.7F);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setNavigationBarColor(BACKGROUND_COLOR);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.binding.rootLayout.post(new TaskRunnable(29, this, window));
    }
}
