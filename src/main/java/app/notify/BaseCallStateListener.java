/*
 * Combines TelephonyCallback with its CallStateListener interface as one base type for subclasses.
 */
package app.notify;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyCallback.CallStateListener;

public abstract class BaseCallStateListener extends TelephonyCallback implements CallStateListener {}
