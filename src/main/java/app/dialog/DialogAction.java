package app.dialog;

import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.Session;

import ui.dialog.ClickHandler;

/**
 * A dialog button that only closes its dialog: the dialog dismisses itself once the button's
 * handler has run. kind tells the buttons apart (1 the cancel buttons, 2 the confirm ones). Kind 26
 * is the video normalizer's FFmpeg complete callback, which needs no work: the normalizer polls
 * the session's return code.
 */
public final class DialogAction implements ClickHandler, FFmpegSessionCompleteCallback {
    public final int kind;

    public DialogAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick() {
    }

    @Override
    public void apply(Session session) {
    }
}
