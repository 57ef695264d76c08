package app.firmware.ota;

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
}
