package app.ai.history;

import A0.I_2;
import A0.O_2;
import A0.x_2;

/**
 * Library code that R8 merged into {@link DelayedTask}: media3's player step that reports the first
 * rendered frame to its analytics collector and listeners (kind 3, served by media3-exoplayer);
 * nothing in the app creates this kind, so this file stays out of the build (build/excluded.txt).
 */
public final class DelayedTaskLibraryInternals implements Runnable {
    public final int kind;
    public final long token;
    public final Object target;
    public final Object payload;

    public DelayedTaskLibraryInternals(Object target, long token, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                ea.b_2 dispatcher = (ea.b_2) this.target;
                String sdkValue = w0.D_2.a;
                O_2 player = ((I_2) dispatcher.c).a;
                B0.f_2 analyticsCollector = player.t;
                B0.a_2 eventTime = analyticsCollector.L();
                long renderTime = this.token;
                Object output = this.payload;
                analyticsCollector.M(eventTime, 26, new A5.a_2(eventTime, output, renderTime));
                // The second event goes out only while this output is still the one the player
                // holds.
                if (player.W == output) {
                    x_2 firstFrameEvent = new x_2(1);
                    player.n.e(26, firstFrameEvent);
                }
                break;
        }
    }
}
