/*
 * Predicate that tests whether an Integer argument equals the value given at construction; both
 * modes compare the same way.
 */
package app.media.inspiration;

import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

import java.util.function.Predicate;

public final class IntegerMatcher implements Predicate {
    public final int mode;
    public final int value;

    /**
     * Arguments arrive as value then mode, e.g. new IntegerMatcher(5, 0) accepts only 5.
     */
    public IntegerMatcher(int n, int index) {
        this.mode = index;
        this.value = n;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object argument) {
        int i = this.mode;
        int expected = this.value;
        // A null argument fails on unboxing with a NullPointerException.
        Integer actual = (Integer) argument;
        switch (i) {
            case 0:
                int i2 = InspirationSelectImageActivity.DEFAULT_INDEX;
                return actual.intValue() == expected;
            default:
                return actual.intValue() == expected;
        }
    }
}
