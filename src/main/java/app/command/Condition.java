/*
 * Gate checked through Command.checkCondition; a null condition counts as satisfied.
 */
package app.command;

public interface Condition {
    boolean isSatisfied();
}
