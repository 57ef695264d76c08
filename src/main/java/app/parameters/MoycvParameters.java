/*
 * Owns a native runtime handle for one product and hardware identity and gates access to it behind
 * a one-time last-known-good load. The constructor validates the identity, loads the native
 * library and creates the runtime. loadLastKnownGood must then complete before getParameters hands
 * out the runtime, and close releases it. Every public state change is synchronized, and the
 * closed, lkgLoaded and lkgLoading flags decide which calls are allowed.
 */
package app.parameters;

import android.util.Log;

import com.dravelio.glasses.home.media.MediaTaskCallback;
import com.dravelio.glasses.media.MediaException;
import com.dravelio.glasses.media.internal.MoycvNative;

import app.delegate.DelegateHolder;
import app.ota.ReleaseInfo;
import library.ActionCallback;
import media.runtime.NativeRuntime;

import java.io.File;

public final class MoycvParameters implements AutoCloseable
{
    public final String product;
    public final String hardware;
    public final NativeRuntime store;
    public final ActionCallback closer;
    public final DelegateHolder lkgFile;
    public boolean lkgLoaded;
    public boolean lkgLoading;
    public Exception loadError;
    public boolean closed;

    public MoycvParameters(final String product, final String hardware, final File file, final MediaTaskCallback mediaTaskCallback) throws MediaException {
        super();
            this.product = product;
            this.hardware = hardware;
            // Null or empty identity strings are rejected before the native library is loaded.
            store = new NativeRuntime(); if (product == null || product.isEmpty() || hardware == null || hardware.isEmpty()) {
                throw new IllegalArgumentException("Product and hardware identity required");
            }
            MoycvNative.load();
            this.store.handle = MoycvNative.runtimeCreate(0, 0);
            this.closer = new ActionCallback(this,17);
            this.lkgFile = new DelegateHolder(file, 17);
        }

    /**
     * The read runs once; later calls return the cached outcome, which is null when no stored
     * release was found. The loading flag catches a reentrant call from the same thread, which
     * synchronized alone would let through.
     */
    public synchronized Exception loadLastKnownGood() {
        if (this.closed) {
            throw new IllegalStateException("Parameter store closed");
        }
        if (this.lkgLoaded) {
            return this.loadError;
        }
        if (this.lkgLoading) {
            throw new IllegalStateException("LKG load already in progress");
        }
        this.lkgLoading = true;
        try {
            final ReleaseInfo info;
            if ((info = this.lkgFile.readLastKnownGood()) != null) {
                this.checkBinding(info);
                throw null;
            }
        } catch (final Exception loadError) {
            this.loadError = loadError;
            // A failure while logging is swallowed so that the original error is still stored and
            // returned.
            try {
                Log.e("MoycvParameters", "LKG rejected; runtime remains BUILTIN", (Throwable)loadError);
            }
            catch (final RuntimeException ex) {}
        }
        finally {
            this.lkgLoading = false;
        }
        this.lkgLoaded = true;
        return this.loadError;
    }

    public synchronized NativeRuntime getParameters() {
        if (this.closed) {
            throw new IllegalStateException("Parameter store closed");
        }
        if (!this.lkgLoaded || this.lkgLoading) {
            throw new IllegalStateException("Load LKG and finish updates before processing");
        }
        return this.store;
    }

    // Always throws: the builtin runtime accepts no external parameter set
    public void checkBinding(final ReleaseInfo info) {
        final String first = info.first;
        // Example: with product P and hardware H, info (P, H) gives a SecurityException, while
        // info (P, X) or a null first value gives an IllegalArgumentException.
        if (this.product.equals(first) && this.hardware.equals(info.second)) {
            throw new SecurityException("BUILTIN has no external trust policy");
        }
        throw new IllegalArgumentException("Product/hardware binding mismatch");
    }

    @Override
    public synchronized void close() {
        // A second close does nothing; after close, both the load and getParameters throw.
        if (!this.closed) {
            ((MoycvParameters) this.closer.owner).store.close();
            this.closed = true;
        }
    }
}
