package app.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.ble.GlassesLink;
import app.db.dao.TaggedDelegate;
import app.live.VersionedLiveData;

import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.MsgNotifyInfo;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An incoming call rings on the glasses with the caller's number when the glasses let calls through. */
@RunWith(RobolectricTestRunner.class)
public class CallStateDispatcherTest {
    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    /** The MsgNotifyInfo frames ('M' 'Y' length[2] 6 12 payload) the app wrote to the glasses once the call has been handled. */
    static List<MsgNotifyInfo> sent(GlassesLink glasses) throws Exception {
        // The call state reaches the relay a second after the phone reports it.
        for (int i = 0; i < 75; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        CallStateDispatcher.worker.submit(() -> { }).get();
        glasses.settle();
        byte[] all = glasses.writes.toByteArray();
        glasses.writes.reset();
        glasses.notifyMy(0xFF, 0, new byte[0]);
        List<MsgNotifyInfo> found = new ArrayList<>();
        for (int at = 0; at + 6 <= all.length; at++) {
            int length = (all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8;
            if (all[at] == 'M' && all[at + 1] == 'Y' && all[at + 4] == 6 && all[at + 5] == 12 && at + 6 + length <= all.length) {
                found.add(MsgNotifyInfo.parseFrom(Arrays.copyOfRange(all, at + 6, at + 6 + length)));
                at += 5 + length;
            }
        }
        return found;
    }

    static void glassesReport(int callsSwitch) throws Exception {
        long stored = NotificationStateHolder.state.version;
        new TaggedDelegate(new VersionedLiveData(), 0).onNotificationConfig(MsgNotifyConfig.newBuilder()
                .setSupportMsg(ByteString.copyFrom(new byte[] {0, 1})).setMsgSwitch(ByteString.copyFrom(new byte[] {(byte) callsSwitch, 1}))
                .setTitleLen(32).setContentLen(64).build());
        for (int i = 0; i < 100 && NotificationStateHolder.state.version == stored; i++) {
            Thread.sleep(20);
        }
    }

    static void ring(String number) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    static void hangUp() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void ringingCallIsShownOnTheGlassesOnceWhileCallsAreOn() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fresh start of the relay on this phone (an earlier test's phone services are gone).
        CallStateDispatcher.receiverRegistered = false;
        CallStateDispatcher.listenerRegistered = false;
        CallStateDispatcher.register(RuntimeEnvironment.getApplication());
        glassesReport(1);
        // The phone is idle when the relay starts listening.
        sent(glasses);
        ring("+4930123456");
        List<MsgNotifyInfo> sent = sent(glasses);
        assertEquals(1, sent.size());
        assertEquals(0, sent.get(0).getType());
        assertEquals("+4930123456", sent.get(0).getStrTitle());
        hangUp();
        assertEquals(0, sent(glasses).size());

        // Calls turned off on the glasses: the next call stays on the phone.
        glassesReport(0);
        ring("+4930999999");
        assertEquals(0, sent(glasses).size());
        hangUp();
    }
}
