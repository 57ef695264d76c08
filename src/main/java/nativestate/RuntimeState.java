package nativestate;

/**
 * What the photo enhancer's native runtime reports about itself (MoycvNative.runtimeState): the
 * source its parameters came from, the parameter package's name and the runtime's generation. The
 * photo task logs it before each enhance.
 */
public final class RuntimeState {
    public final int source;
    public final Object packageName;
    public final long generation;

    public RuntimeState(Object[] state) {
        this.source = ((Number) state[0]).intValue();
        this.packageName = state[1];
        this.generation = ((Number) state[2]).longValue();
    }
}
