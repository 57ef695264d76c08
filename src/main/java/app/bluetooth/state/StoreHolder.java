/*
 * Creates one BtConnectionStateStore when this class is initialized and shares it through a static
 * field.
 */
package app.bluetooth.state;

public abstract class StoreHolder
{
  public static final BtConnectionStateStore store = new BtConnectionStateStore();
}
