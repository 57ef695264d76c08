/*
 * Builds one of several dialogs, chosen by which constructor runs and recorded in kind: a guide
 * dialog with device-connected text, an alert laid out from an AlertDialogBuilder, a plain dialog
 * bound to a DialogState, or, through the int constructor, an empty dialog whose content comes
 * later. The onCreate and show overrides switch on kind. Only kind 1 inflates its layout in
 * onCreate, and only kind 2 restyles its window in show. The other kinds set their content and
 * window size inside the constructor. The payload field keeps the object each dialog was built
 * around.
 */
package app.firmware.ota;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.binding.BindingCancelTask;
import app.databinding.GuideBinding;
import app.databinding.SimpleDialogBinding;
import app.dialog2.DialogState;
import app.state2.ServiceHolder;
import app.util3.AlertDialogBuilder;
import com.dravelio.glasses.R;
import ui.binding.SessionItemBinding;
import ui.dialog.DialogButtonClickListener;

import com.dravelio.glasses.users.guide.DialogHolder;
import com.dravelio.glasses.users.guide.GuideBaseViewModel;

public final class OtaDialog extends Dialog {
    /**
     * Set once per constructor: 2 for the guide dialog, 4 for the builder alert, 3 for the plain
     * dialog, or any int given to the last constructor.
     */
    public final int kind;
    /**
     * Holds the cancel task, the builder or the DialogState, depending on the constructor; the int
     * constructor leaves it null.
     */
    public Object payload;

    /**
     * Inflates the guide layout, binds a fresh view model and a DialogHolder for this dialog, and
     * fills the view model's stateHolder with the device-connected text, with str as the name; the
     * window is sized later, in show().
     */
    public OtaDialog(Context context, String str, BindingCancelTask baseViewModel) {
        super(context);
        this.kind = 2;
        GuideBaseViewModel guideBaseViewModel = new GuideBaseViewModel();
        this.payload = baseViewModel;
        GuideBinding bind = (GuideBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.guide_2, null, false);
        bind.setVariable(36, guideBaseViewModel);
        bind.setVariable(7, new DialogHolder(this));
        setContentView(bind.getRoot());
        String string = context.getString(R.string.device_connected_named, str);
        guideBaseViewModel.stateHolder.set(string);
        // Neither back nor an outside tap dismisses this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public OtaDialog(@NonNull AlertDialogBuilder alertDialogBuilder) {
        super(alertDialogBuilder.context);
        this.kind = 4;
        this.payload = alertDialogBuilder;
        SessionItemBinding bind = SessionItemBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Width is 84% of the screen, truncated by the int cast: a 1080 px wide display gives
            // 907 px.
            attributes.width = (int) (alertDialogBuilder.context.getResources().getDisplayMetrics().widthPixels * 0.84d);
            window.setAttributes(attributes);
        }
        if (alertDialogBuilder.showTitle) {
            TextView textView = bind.textFifth;
            textView.setVisibility(View.VISIBLE);
            // A null or empty title leaves the layout's own text in place; the message and button
            // texts below follow the same rule.
            if (!TextUtils.isEmpty(alertDialogBuilder.title)) {
                textView.setText(alertDialogBuilder.title);
            }
        }
        if (alertDialogBuilder.showMessage) {
            TextView textView2 = bind.textFirst;
            textView2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty((String) alertDialogBuilder.message)) {
                textView2.setText((String) alertDialogBuilder.message);
            }
        }
        // Two-button mode: textSecond gets listener index 0 and textFourth gets index 1, and the
        // return skips the single-button setup.
        if (!alertDialogBuilder.singleButton) {
            TextView textView3 = bind.textFourth;
            textView3.setVisibility(View.VISIBLE);
            TextView textView4 = bind.textSecond;
            textView4.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty((String) alertDialogBuilder.firstButtonText)) {
                textView4.setText((String) alertDialogBuilder.firstButtonText);
            }
            textView4.setOnClickListener(new DialogButtonClickListener(this, 0));
            if (!TextUtils.isEmpty((String) alertDialogBuilder.secondButtonText)) {
                textView3.setText((String) alertDialogBuilder.secondButtonText);
            }
            textView3.setOnClickListener(new DialogButtonClickListener(this, 1));
            return;
        }
        // Single-button mode hides both paired buttons and shows only textThird, with listener
        // index 2.
        TextView textView5 = bind.textFourth;
        textView5.setVisibility(View.GONE);
        TextView textView6 = bind.textSecond;
        textView6.setVisibility(View.GONE);
        TextView textView7 = bind.textThird;
        textView7.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty((String) alertDialogBuilder.singleButtonText)) {
            textView7.setText((String) alertDialogBuilder.singleButtonText);
        }
        textView7.setOnClickListener(new DialogButtonClickListener(this, 2));
    }

    /**
     * Binds a new DialogState, which callers reach through payload, and sizes the window to half
     * the screen width, e.g. 540 px on a 1080 px display.
     */
    public OtaDialog(@NonNull Context context) {
        super(context);
        this.kind = 3;
        DialogState dialogState = new DialogState();
        this.payload = dialogState;
        ViewDataBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.plain, null, false);
        binding.setVariable(36, dialogState);
        setContentView(binding.getRoot());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.5d);
            window.setAttributes(attributes);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The int becomes kind and is not passed to Dialog as a theme; no content is set here, and a
     * value of 1 makes onCreate inflate the OTA layout.
     */
    public OtaDialog(@NonNull Context context, int themeResId) {
        super(context);
        this.kind = themeResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only kind 1 builds content here; every other kind just runs the default onCreate.
        switch (this.kind) {
            case 1:
                super.onCreate(savedInstanceState);
                // requestWindowFeature must run before setContentView, or Android throws, so it
                // sits between super.onCreate and the inflate.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                SimpleDialogBinding bind = (SimpleDialogBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.layout_ota_dialog, null, false);
                bind.setVariable(7, new ServiceHolder(this));
                setContentView(bind.getRoot());
                if (getWindow() != null) {
                    getWindow().setBackgroundDrawableResource(17170445);
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    // Dims the content behind to 0.6 and uses the same 84% width as the alert
                    // layout.
                    attributes.dimAmount = 0.6f;
                    attributes.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.84d);
                    getWindow().setAttributes(attributes);
                }
                setCancelable(false);
                setCanceledOnTouchOutside(false);
                break;
            default:
                super.onCreate(savedInstanceState);
                break;
        }
    }

    @Override
    public void show() {
        // For kind 2, the transparent background, dim flag, 84% width and 0.7 dim are set after
        // super.show(), so they apply to the window that is already showing; other kinds show
        // unchanged.
        switch (this.kind) {
            case 2:
                super.show();
                Window window = getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.84f);
                    attributes.dimAmount = 0.7f;
                    window.setAttributes(attributes);
                    return;
                }
                return;
            default:
                super.show();
                return;
        }
    }
}
