/*
 * Immutable snapshot of a device's Bluetooth profile state: BLE link, pairing flags, capability,
 * HFP and A2DP states, and where the profile data came from. Its toString renders the two coded
 * fields as names for logging.
 */
package app.bluetooth.state;


public final class ProfileSnapshot
{
  public final boolean bleConnected;
  public final boolean currentPhonePaired;
  public final int a2dpState;
  public final int capability;
  public final int hfpState;
  public final boolean pairedByOtherPhone;
  public final int profileSource;
  
  /**
   * Parameter order differs from field order: the capability, the two states and the source come
   * first, then the three booleans.
   */
  public ProfileSnapshot(int capability, int hfpState, int a2dpState, int profileSource, boolean bleConnected, boolean currentPhonePaired, boolean pairedByOtherPhone)
  {
    this.bleConnected = bleConnected;
    this.currentPhonePaired = currentPhonePaired;
    this.capability = capability;
    this.hfpState = hfpState;
    this.a2dpState = a2dpState;
    this.profileSource = profileSource;
    this.pairedByOtherPhone = pairedByOtherPhone;
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("BtProfileState{bleConnected=");
    builder.append(bleConnected);
    builder.append(", currentPhonePaired=");
    builder.append(currentPhonePaired);
    builder.append(", capability=");
    // Capability codes: 1 prints UNKNOWN, 2 SUPPORTED, 3 UNSUPPORTED, and any other value prints
    // the text null.
    String str;
    if (capability != 1)
    {
      if (capability != 2)
      {
        if (capability != 3) {
          str = "null";
        } else {
          str = "UNSUPPORTED";
        }
      }
      else {
        str = "SUPPORTED";
      }
    }
    else {
      str = "UNKNOWN";
    }
    builder.append(str);
    builder.append(", hfpState=");
    builder.append(hfpState);
    builder.append(", a2dpState=");
    builder.append(a2dpState);
    builder.append(", profileSource=");
    // Source codes: 1 prints DEVICE, 2 LOCAL, and anything else prints the text null; str is
    // reused from the capability step.
    if (profileSource != 1)
    {
      if (profileSource != 2) {
        str = "null";
      } else {
        str = "LOCAL";
      }
    }
    else {
      str = "DEVICE";
    }
    builder.append(str);
    builder.append(", pairedByOtherPhone=");
    return builder.append(pairedByOtherPhone).append('}').toString();
  }
}
