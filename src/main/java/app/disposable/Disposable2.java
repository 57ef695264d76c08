package app.disposable;

/* A subscription or task that can be cancelled once; disposing twice does nothing more. */
public interface Disposable2 {
    void dispose();

    boolean isDisposed();
}
