/*
 * Text watcher shared by three screens, where kind picks the behaviour and listener holds the
 * owner that branch casts to. Kind 0 reports the live character count to a MemoryDetailFragment,
 * kind 1 updates a PopupDialog title editor after each edit, and any other kind size-checks
 * prompter text and debounces a delayed check.
 */
package app.listeners;

import app.databinding.TitleEditBinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;

import java.nio.charset.StandardCharsets;

public final class TextChangeListener implements TextWatcher {
    /**
     * The listener must be of the type its branch casts to, or a ClassCastException is thrown on
     * the first edit.
     */
    public final int kind;
    public final View.OnCreateContextMenuListener listener;

    public TextChangeListener(View.OnCreateContextMenuListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        View.OnCreateContextMenuListener onCreateContextMenuListener = this.listener;
        switch (this.kind) {
            case 0:
                int length = charSequence.length();
                MemoryDetailFragment owner = (MemoryDetailFragment) onCreateContextMenuListener;
                owner.updateCharCount(length);
                return;
            case 1:
                return;
            default:
                // Bytes are counted rather than chars, so non-ASCII text reaches the limit sooner:
                // 20,481 three-byte characters give 61,443 bytes and trigger the toast, while the
                // same count of ASCII does not. The toast repeats on every change while the text
                // stays over the limit.
                String text = charSequence.toString();
                PrompterEditActivity activity = (PrompterEditActivity) onCreateContextMenuListener;
                // Warn once the text exceeds 60 KiB in UTF-8.
                if (text != null && text.getBytes(StandardCharsets.UTF_8).length > 61440L) {
                    activity.showToast(activity.getString(R.string.prompter_file_too_large));
                }
                View input = activity.binding.inputOne;
                // Removing the pending callback before posting means only the last edit within 500
                // ms runs the content's language check (DispatchRunnable kind 4).
                input.removeCallbacks(activity.getDispatchRunnable());
                activity.binding.inputOne.postDelayed(activity.getDispatchRunnable(), 500L);
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                // The counter shows at 50 characters or more, so a 49-character title hides it and
                // a 50-character one shows it; the subtitle view is enabled only while the text is
                // non-empty.
                boolean z = 50 <= editable.toString().length();
                PopupDialog holder = (PopupDialog) this.listener;
                if (z) {
                    ((TitleEditBinding) holder.binding).counter.setVisibility(View.VISIBLE);
                } else {
                    ((TitleEditBinding) holder.binding).counter.setVisibility(View.GONE);
                }
                ((TitleEditBinding) holder.binding).subtitleView.setEnabled(editable.length() != 0);
                return;
            default:
                return;
        }
    }
}
