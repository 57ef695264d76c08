package app.bridge;

import java.util.concurrent.atomic.AtomicBoolean;

import u4.k_2;
import u4.l_2;
import u4.s_2;

public abstract class TaskCombiner {
    public static final F1.c_2 NO_OP_HANDLER = new F1.c_2(0);

    /**
     * Both tasks share one handler and flag, so extra.a() runs only when the second of them
     * reaches the last branch of then.
     */
    public static s_2 combine(final k_2 first, final k_2 second) {
        final u4.b_2 cancellation = new u4.b_2();
        final l_2 completion = new l_2(cancellation.a);
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        final MultiTaskHandler multiTaskHandler = new MultiTaskHandler(completion, atomicBoolean, cancellation, 0);
        final F1.c_2 handler = TaskCombiner.NO_OP_HANDLER;
        first.f(handler, multiTaskHandler);
        second.f(handler, multiTaskHandler);
        return completion.a;
    }
}
