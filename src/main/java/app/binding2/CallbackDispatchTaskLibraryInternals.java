package app.binding2;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.IBinder;
import android.os.IInterface;
import android.os.SystemClock;
import android.util.Log;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.bean.CRPCameraOrientationInfo;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPAIMemoryReminderCallback;
import com.dravelio.glasses.conn.callback.CRPAiButtonModeCallback;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationInfoCallback;
import com.dravelio.glasses.conn.callback.CRPConfigValueCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPNotificationConfigCallback;
import com.dravelio.glasses.conn.callback.CRPScreenConfigCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;
import com.dravelio.glasses.conn.listener.CRPMediaFileChangeListener;
import com.dravelio.glasses.conn.protocol.bk.payload.BkDeviceStatePayload;
import com.dravelio.glasses.conn.protos.AiButtonMode;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.ConfigValue;
import com.dravelio.glasses.conn.protos.DeviceUuid;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.NewBtState;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import app.command.Command;
import app.command.CommandId;
import app.command.DeviceSession;
import app.command.Packet;
import app.command.ResponsePolicy;
import app.device.MediaImportSession;
import app.bluetooth.state.BondSession;
import app.ble.queue.CommandPriority;
import app.recording.playback.PendingState;
import app.enhance.StateNames;
import app.avi.util.CommonHelpers;
import app.log.AppLog;
import app.p2p.NetworkBinder;
import media.download.MediaDownloadSession;
import media.download.DownloadStatus;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Library code that R8 merged into {@link CallbackDispatchTask}'s run(), served by those libraries
 * and used by nothing in the app (kept out of the build, build/excluded.txt): RxJava's scheduled
 * direct task and timed-task removal, play-services' GoogleApiManager connection result, listener
 * notification and sign-in response steps.
 */
public final class CallbackDispatchTaskLibraryInternals implements Runnable {
    public int callbackType;
    public Object target;
    public Object payload;

    @Override
    public void run() {
        switch (callbackType) {
            case 24: {
                Ub.g delayedTask = (Ub.g) target;
                Jb.a_2 direct = delayedTask.b;
                Disposable disposable = ((Scheduler) payload).scheduleDirect(delayedTask);
                Jb.b_2.c(direct, disposable);
                break;
            }
            case 25: {
                ((Ub.y_2) target).d = true;
                ((Ub.z_2) payload).a.remove((Ub.y_2) target);
                break;
            }
            case 26: {
                G5.u_2 connection = (G5.u_2) payload;
                V3.m_2 apiClientEntry = (V3.m_2) ((V3.e_2) connection.g_2).j.get((V3.b_2) connection.d);
                // A result for a client with no entry is dropped.
                if (apiClientEntry != null) {
                    T3.b_2 connectionResult = (T3.b_2) target;
                    if (connectionResult.b == 0) {
                        connection.b = true;
                        U3.c_2 apiClient = (U3.c_2) connection.c;
                        if (apiClient.m()) {
                            if (connection.b) {
                                W3.j_2 accountAccessor = (W3.j_2) connection.e;
                                if (accountAccessor != null) {
                                    apiClient.i(accountAccessor, (Set) connection.f);
                                }
                            }
                        } else {
                            try {
                                // A SecurityException here is logged, and the entry then receives
                                // a new result built with code 10.
                                apiClient.i(null, apiClient.b());
                            } catch (SecurityException securityException) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", securityException);
                                apiClient.c("Failed to get service from broker.");
                                apiClientEntry.n(new T3.b_2(10), null);
                            }
                        }
                    } else {
                        // A nonzero result is passed to the entry unchanged.
                        apiClientEntry.n(connectionResult, null);
                    }
                }
                break;
            }
            case 27: {
                C5.b_2 listenerHolder = (C5.b_2) target;
                V3.h connectionHub = (V3.h) payload;
                l4.d_2 listener = (l4.d_2) listenerHolder.b;
                if (listener != null) {
                    connectionHub.m(listener);
                }
                return;
            }
            case 28: {
                t4.f_2 signInResponse = (t4.f_2) target;
                T3.b_2 status = signInResponse.b;
                V3.w_2 signInCoordinator = (V3.w_2) payload;
                if (status.b == 0) {
                    W3.u_2 resolveAccountResponse = signInResponse.c;
                    W3.A_2.h(resolveAccountResponse);
                    T3.b_2 resolveStatus = resolveAccountResponse.c;
                    if (resolveStatus.b != 0) {
                        String str4 = String.valueOf(resolveStatus);
                        Exception exception = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(str4), exception);
                        signInCoordinator.j.p(resolveStatus);
                        signInCoordinator.i.a();
                        return;
                    }
                    G5.u_2 connection = signInCoordinator.j;
                    IBinder accessorBinder = resolveAccountResponse.b;
                    W3.j_2 accountAccessor = null;
                    if (accessorBinder != null) {
                        int accessorStubId = W3.a_2.d;
                        // queryLocalInterface returns the local object when the binder lives in
                        // this process. Otherwise the binder is wrapped in a proxy.
                        IInterface localInterface = accessorBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (localInterface instanceof W3.j_2) {
                            accountAccessor = (W3.j_2) localInterface;
                        } else {
                            accountAccessor = new W3.N_2(accessorBinder, "com.google.android.gms.common.internal.IAccountAccessor", 2);
                        }
                    }
                    Set scopes;
                    // Both an accessor and scopes are needed. Without them, the connection gets a
                    // result built with code 4.
                    if (accountAccessor != null && (scopes = signInCoordinator.g) != null) {
                        connection.e = accountAccessor;
                        connection.f = scopes;
                        if (connection.b) {
                            ((U3.c_2) connection.c).i(accountAccessor, scopes);
                        }
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        connection.p(new T3.b_2(4));
                    }
                } else {
                    signInCoordinator.j.p(status);
                }
                // Both the success and the failure path, like the early return above, end with the
                // same call on signInCoordinator.i.
                signInCoordinator.i.a();
                break;
            }
        }
    }
}
