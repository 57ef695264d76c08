/*
 * Tests whether a map entry's Long timestamp is older than a window before a fixed now: 2500 ms
 * for kind 0 and 10000 ms for any other kind.
 */
package app.galroza;

import java.util.Map;
import java.util.function.Predicate;

public final class ExpiryPredicate implements Predicate {
    public final int kind;
    public final long nowMs;

    public ExpiryPredicate(long nowMs, int kind) {
        this.kind = kind;
        this.nowMs = nowMs;
    }

    @Override
    public final boolean test(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        switch (kind) {
            case 0:
                long nowTime = nowMs;
                long recordedAt = ((Long) entry.getValue()).longValue();
                // With now 10000 and recorded 7400 the gap is 2600, which exceeds 2500, so the
                // entry is stale; a gap of exactly 2500 is kept.
                return (nowTime - recordedAt) > 2500L;
            default:
                return (nowMs - (Long) entry.getValue()) > 10000L;
        }
    }
}
