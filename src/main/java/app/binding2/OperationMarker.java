/*
 * An empty interface; BleWriteRequest keeps an instance in its marker field.
 */
package app.binding2;

public interface OperationMarker {
}
