package popup;

import app.recording.playback.MorePopupWindow;

/**
 * The popup window that CopyDialogBinding's rows act on (binding variable 7): a row click reads
 * the window's anchor callback and closes the window.
 */
public final class PopupHolder {
    public final MorePopupWindow dialog;

    public PopupHolder(MorePopupWindow dialog) {
        this.dialog = dialog;
    }
}
