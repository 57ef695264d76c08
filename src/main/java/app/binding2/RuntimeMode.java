/*
 * Labels the response owner of a write arbiter; a new arbiter starts at NONE.
 */
package app.binding2;

public enum RuntimeMode {
    NONE,
    NEW_RUNTIME,
    LEGACY
}
