package hooks;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * A subscribe hook that puts each new subscription into a session's disposable bag, so ending the
 * session disposes of it. The kind is the hook's use; the device config loads pass 10.
 */
public final class BagConsumer implements Consumer<Disposable> {
    public final DisposableContainer bag;
    public final int kind;

    public BagConsumer(DisposableContainer bag, int kind) {
        this.bag = bag;
        this.kind = kind;
    }

    @Override
    public void accept(Disposable disposable) {
        bag.add(disposable);
    }
}
