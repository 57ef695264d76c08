/*
 * An empty abstract class with no members, so it cannot be instantiated directly.
 */
package app.transfer;

public abstract class FileTransStateMapping {
}
