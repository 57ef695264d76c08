package app.firmware.ota;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The shared holder of the running update download: its subscription, kept so that the download's
 * end can dispose it.
 */
public final class PrintersPresenter {
    private static volatile PrintersPresenter instance;

    /** The download's Disposable while it runs. */
    public Object subscription;

    public static PrintersPresenter getInstance() {
        if (instance == null) {
            synchronized (PrintersPresenter.class) {
                if (instance == null) {
                    instance = new PrintersPresenter();
                }
            }
        }
        return instance;
    }

    /** Stops the running download, if any, by disposing its subscription. */
    public void cancelDownload() {
        Object current = subscription;
        if (current instanceof Disposable) {
            ((Disposable) current).dispose();
        }
    }
}
