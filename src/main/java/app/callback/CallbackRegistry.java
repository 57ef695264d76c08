package app.callback;

/**
 * The AI vision session's callback bindings (kind 3), which the vision binder keeps and its
 * callback guard checks for.
 */
public final class CallbackRegistry {
    public final int kind;

    public CallbackRegistry(int kind) {
        this.kind = kind;
    }
}
