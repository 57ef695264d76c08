/*
 * Boolean condition that always reports false, for code that expects a BooleanSupplier.
 */
package app.binding2;

import java.util.function.BooleanSupplier;

public final class AlwaysFalseCondition implements BooleanSupplier {
    @Override
    public final boolean getAsBoolean() {
        return false;
    }
}
