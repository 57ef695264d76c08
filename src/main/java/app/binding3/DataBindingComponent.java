package app.binding3;

/** Hands bindings the adapters they need; this app's bindings need none of their own. */
public interface DataBindingComponent {
}
