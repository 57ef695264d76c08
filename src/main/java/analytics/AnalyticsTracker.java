package analytics;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The handler the app installs at start for RxJava errors that no subscriber can take (kind 2):
 * each goes to the log instead of ending the process.
 */
public final class AnalyticsTracker implements Consumer<Throwable> {
    public final int kind;

    public AnalyticsTracker(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        Log.e("RxJava", "undeliverable error", error);
    }
}
