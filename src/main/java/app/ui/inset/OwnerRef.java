package app.ui.inset;

/* Holds a reference to the presenter that owns it. */
public final class OwnerRef {
    /**
     * The presenter that created this reference; it cannot change afterwards.
     */
    public final InsetsPresenter owner;

    public OwnerRef(InsetsPresenter owner) {
        this.owner = owner;
    }
}
