/*
 * Builds one of several dialogs chosen by mode: an image popup for a URL (mode 0), a form bound to
 * a FormState (mode 2), or a bottom sheet with two buttons (mode 3); other modes give a plain
 * dialog. The binding field holds whatever that mode needs and is cast back where it is used.
 * Modes 0 and 2 build their views in onCreate, mode 3 in the constructor. payload is set by
 * callers and read by the click listeners, e.g. MemorySaveClickListener casts it to DetailHolder.
 */
package app.listeners;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.databinding.ButtonPairBinding2;
import app.databinding.ListItemBinding3;
import app.state2.FormState;
import app.state2.SourceHolder;
import app.ui.dialog.DialogClickListener;
import com.bumptech.glide.Glide;
import com.dravelio.glasses.R;
import com.dravelio.glasses.device.live.ui.LiveWifiActivity;

public final class PopupDialog extends Dialog {
    /**
     * Caller-owned data for listeners; it may be null, in which case the save tap does nothing.
     */
    public Object payload;

    public final int mode;
    /**
     * Its type depends on mode: String for 0, FormState for 2, ButtonPairBinding2 for 3.
     */
    public Object binding;

    public PopupDialog(Context context, String imageUrl) {
        super(context, R.style.FullScreenDialogStyle);
        this.mode = 0;
        this.binding = imageUrl;
    }

    public PopupDialog(LiveWifiActivity activity) {
        super(activity);
        mode = 2;
        this.binding = new FormState();
    }

    public PopupDialog(Context context, int defStyleAttr) {
        // Only mode 3 uses the full-screen style; 0 selects the default dialog theme.
        super(context, (defStyleAttr == 3) ? R.style.FullScreenDialogStyle : 0);
        this.mode = defStyleAttr;
        switch (defStyleAttr) {
            case 3:
                // Inflated here rather than in onCreate, so the buttons and their listeners exist
                // as soon as the dialog is constructed.
                ButtonPairBinding2 inflate = ButtonPairBinding2.inflate(getLayoutInflater());
                this.binding = inflate;
                setContentView(inflate.rootView);
                Window window = getWindow();
                if (window != null) {
                    // Transparent background.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    // Pinned to the bottom at full width and content height, animated with
                    // DialogTransition.
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.DialogTransition);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(layoutParams);
                }
                // Back and taps outside the sheet both cancel it.
                setCancelable(true);
                setCanceledOnTouchOutside(true);
                ((ButtonPairBinding2) this.binding).secondButton.setOnClickListener(new DialogClickListener(this, 0));
                ((ButtonPairBinding2) this.binding).firstButton.setOnClickListener(new DialogClickListener(this, 1));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        switch (this.mode) {
            case 0:
                super.onCreate(savedInstanceState);
                // It must be requested before setContentView or the
                // platform throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.memory_popup_layout);
                if (getWindow() != null) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                ImageView popViewItem = (ImageView) findViewById(R.id.pop_view_item);
                // popLayout taps save the image (kind 0); the four items and the content root
                // dismiss (kind 1).
                View popLayout = (FrameLayout) findViewById(R.id.pop_layout);

                String url = (String) this.binding;
                if (url != null && !url.isEmpty()) {
                    // A null or empty URL leaves the image view without content.
                    Glide.with(getContext()).load(url).into(popViewItem);
                }

                popLayout.setOnClickListener(new MemorySaveClickListener(this, 0));

                View item1 = findViewById(R.id.item1);
                View item2 = findViewById(R.id.item2);
                View item3 = findViewById(R.id.item3);
                View item4 = findViewById(R.id.item4);

                // 外部触摸监听
                MemorySaveClickListener dismissListener = new MemorySaveClickListener(this, 1);
                item1.setOnClickListener(dismissListener);
                item2.setOnClickListener(dismissListener);
                item3.setOnClickListener(dismissListener);
                item4.setOnClickListener(dismissListener);
                findViewById(android.R.id.content).setOnClickListener(dismissListener);
                // A null listener still leaves the image clickable, so taps on the image are
                // consumed there rather than by an enclosing view's save or dismiss listener.
                popViewItem.setOnClickListener(null);

                return;
            case 2:
                super.onCreate(savedInstanceState);
                // Requested before setContentView below, since requesting after it throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                final ViewDataBinding viewDataBinding = (ListItemBinding3) DataBindingUtil.inflate(
                        getLayoutInflater(), R.layout.list_item_2, null, false);

                final FormState formState = (FormState) this.binding;

                // Binds the form state and a SourceHolder for this dialog to the layout's
                // generated variables.
                viewDataBinding.setVariable(36, formState);
                viewDataBinding.setVariable(7, new SourceHolder(this));
                setContentView(viewDataBinding.getRoot());
                if (getWindow() != null) {
                    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    // Dims the screen behind to 60% and sets width to 84% of the display, e.g.
                    // 1080 px gives 907 px.
                    layoutParams.dimAmount = 0.6f;
                    final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                    layoutParams.width = (int) (displayMetrics.widthPixels * 0.84);
                    getWindow().setAttributes(layoutParams);
                }
                // An empty name is prefilled with the hint string so the field never opens blank.
                if (TextUtils.isEmpty((CharSequence) formState.name.mValue)) {
                    final String errorMsg = getContext().getString(R.string.live_wifi_name_hint);
                    formState.name.set(errorMsg);
                }
                return;
            default:
                // Other modes only do base setup; mode 3's content was already set in the
                // constructor.
                super.onCreate(savedInstanceState);
                return;
        }
    }
}
