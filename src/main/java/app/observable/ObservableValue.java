package app.observable;

import Z.o;

public final class ObservableValue extends o {
    
    public ObservableValue(Object initialValue) {
        super(initialValue);
    }

    @Override
    public final void g(Object newValue) {
        // Also notifies when the same value is set again
        boolean hasChanged = this.b == newValue;
        // b is read before super.g runs, so d() fires only when newValue is the same reference
        // already held.
        super.g(newValue);
        if (hasChanged) {
            d();
        }
    }
}
