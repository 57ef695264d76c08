/*
 * Single no-argument action to run.
 */
package app.translation2;

public interface AppActionCallback {
    void execute();
}
