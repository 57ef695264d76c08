package mediadownload;

import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

import ui.dialog.ClickHandler;

/**
 * The download notice's buttons: kind 0 (Start) starts the download, kind 1 (Later) leaves it.
 */
public final class NoticeClickListener implements ClickHandler {
    public final MediaDownloadView view;
    public final Runnable startDownload;
    public final int kind;

    public NoticeClickListener(MediaDownloadView view, Runnable startDownload, int kind) {
        this.view = view;
        this.startDownload = startDownload;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        if (kind == 0) {
            startDownload.run();
        }
    }
}
