/*
 * Starts interpretation in two hops: kind 0 wraps a kind 1 copy in AppUtils.runWithFlagSet, and
 * kind 1 or any other non-zero kind calls beginInterpretation with the stored flag.
 */
package app.simultaneous;

import app.util.AppUtils;

/**
 * @noinspection ExtractMethodRecommender
 */
public final class FlagTask implements Runnable {
    public final int kind;
    public final SimultaneousFragment fragment;
    public final boolean enabled;

    public FlagTask(SimultaneousFragment fragment, boolean enabled, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                AppUtils.runWithFlagSet(new FlagTask(fragment, enabled, 1));
            }
            default -> {
                fragment.beginInterpretation(enabled);
            }
        }
    }
}
