/*
 * Holds an address, a label and a timestamp, each set once by the constructor and never changed.
 */
package app.bluetooth.state;

public final class DeviceKey
{
  public final String address;
  public final String label;
  public final long timestamp;
  
  public DeviceKey(String address, String label, long timestamp)
  {
    this.address = address;
    this.label = label;
    this.timestamp = timestamp;
  }
}
