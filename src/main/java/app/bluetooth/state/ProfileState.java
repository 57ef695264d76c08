/*
 * Local HFP and A2DP states with flags saying whether each was verified, plus static checks that
 * the recovery code uses to judge them.
 */
package app.bluetooth.state;

public final class ProfileState
{
  public final int a2dpState;
  public final boolean a2dpVerified;
  public final boolean hfpConnected;
  public final int hfpState;
  public final boolean hfpVerified;
  
  public ProfileState(int hfpState, int a2dpState, boolean hfpConnected, boolean hfpVerified, boolean a2dpVerified)
  {
    this.hfpConnected = hfpConnected;
    this.hfpState = hfpState;
    this.hfpVerified = hfpVerified;
    this.a2dpState = a2dpState;
    this.a2dpVerified = a2dpVerified;
  }
  
  /**
   * True when either profile passes the store's isConnectedState check with its own verified flag;
   * one connected profile is enough.
   */
  public static boolean isConnected(ProfileState state)
  {
    return (BtConnectionStateStore.isConnectedState(state.hfpState, state.hfpVerified)) || (BtConnectionStateStore.isConnectedState(state.a2dpState, state.a2dpVerified));
  }
  
  /**
   * Needs both states equal to 2 and ignores the verified flags.
   */
  public static boolean isBothSettled(ProfileState state)
  {
    return (state.hfpState == 2) && (state.a2dpState == 2);
  }
}
