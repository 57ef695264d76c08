/*
 * Module implementation that declares no members of its own.
 */
package app.dispatch;

public final class EmptyModule implements modules.Module {
}
