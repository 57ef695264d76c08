/*
 * Tests which phone notifications the app forwards to connected glasses, decided by the settings
 * the glasses report. glassesReport builds an MsgNotifyConfig from type/switch pairs and a title
 * limit, feeds it through TaggedDelegate, and waits for NotificationStateHolder's version to
 * change. Each test then calls NotificationHelper.handleNotification, and sent() scans the bytes
 * written to the link for notification frames. Each test connects through GlassesLink before
 * reporting settings, and the @After disconnects.
 */
package notify;

import static org.junit.Assert.assertEquals;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

import app.ble.GlassesLink;
import app.db.dao.TaggedDelegate;
import app.live.VersionedLiveData;
import app.notify.CallStateDispatcher;
import app.notify.NotificationStateHolder;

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

/** Which phone notifications go to the glasses: the glasses' stored settings decide. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private GlassesLink glasses;

    /** The MsgNotifyInfo frames ('M' 'Y' length[2] 6 12 payload) the app wrote to the glasses. */
    private List<MsgNotifyInfo> sent() throws Exception {
        // An empty task is submitted to the dispatcher's worker and awaited, as a barrier before
        // the link's writes are read.
        CallStateDispatcher.worker.submit(() -> { }).get();
        glasses.settle();
        byte[] all = glasses.writes.toByteArray();
        // The glasses acknowledge what they got, so the link's next command goes out.
        glasses.notifyMy(0xFF, 0, new byte[0]);
        List<MsgNotifyInfo> found = new ArrayList<>();
        // Tries every offset, since frames of other kinds sit between notification frames in the
        // written bytes.
        for (int at = 0; at + 6 <= all.length; at++) {
            // The length is two bytes, low byte first, masked so a negative byte does not
            // sign-extend; bytes 0x05 and 0x01 give 5 + 256 = 261.
            int length = (all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8;
            // A frame whose payload would run past the written bytes is skipped rather than
            // parsed.
            if (all[at] == 'M' && all[at + 1] == 'Y' && all[at + 4] == 6 && all[at + 5] == 12 && at + 6 + length <= all.length) {
                found.add(MsgNotifyInfo.parseFrom(Arrays.copyOfRange(all, at + 6, at + 6 + length)));
                // Together with the loop's own increment this moves 6 + length bytes, to just past
                // the payload; a 20-byte payload at offset 0 resumes the scan at 26.
                at += 5 + length;
            }
        }
        return found;
    }

    private static Notification chat(String title, String text) {
        return new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "chat").setContentTitle(title).setContentText(text).build();
    }

    /** The glasses' notification settings as they report them: types with their switches, title and text limits. */
    private static void glassesReport(int titleLength, int... typeAndSwitch) throws Exception {
        // Pairs are read as type then switch, and an odd trailing value is dropped; (12, 0,1, 1,1,
        // 0x80,1) gives types {0, 1, 0x80}, all switched on.
        byte[] types = new byte[typeAndSwitch.length / 2];
        byte[] switches = new byte[types.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = (byte) typeAndSwitch[2 * i];
            switches[i] = (byte) typeAndSwitch[2 * i + 1];
        }
        MsgNotifyConfig config = MsgNotifyConfig.newBuilder().setSupportMsg(ByteString.copyFrom(types))
                .setMsgSwitch(ByteString.copyFrom(switches)).setTitleLen(titleLength).setContentLen(64).build();
        // The version before the report, so the wait below can tell when the new settings are in.
        long stored = NotificationStateHolder.state.version;
        new TaggedDelegate(new VersionedLiveData(), 0).onNotificationConfig(config);
        // The settings are stored on a worker.
        for (int i = 0; i < 100 && NotificationStateHolder.state.version == stored; i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    @Test
    public void appNotificationGoesToTheGlassesWhileOtherAppsAreOn() throws Exception {
        glasses = GlassesLink.connectMyReady();
        // Type 0x80 is reported and switched on, so the chat app's notification is sent.
        glassesReport(12, 0, 1, 1, 1, 0x80, 1);
        NotificationHelper.handleNotification(RuntimeEnvironment.getApplication(), chat("Ann", "See you at noon"), "com.example.chat");
        List<MsgNotifyInfo> sent = sent();
        assertEquals(1, sent.size());
        assertEquals(0x80, sent.get(0).getType());
        // The title is the app's name (its package here), cut to the glasses' 12 bytes.
        assertEquals("com.example.", sent.get(0).getStrTitle());
        // The message text is the notification's title and text joined by a colon with no space.
        assertEquals("Ann:See you at noon", sent.get(0).getStrMsg());
    }

    @Test
    public void otherAppsOffOrPhoneAndPlayerNotificationsStayOnThePhone() throws Exception {
        glasses = GlassesLink.connectMyReady();
        // Same types as above, but 0x80 switched off, so nothing goes to the glasses.
        glassesReport(32, 0, 1, 1, 1, 0x80, 0);
        NotificationHelper.handleNotification(RuntimeEnvironment.getApplication(), chat("Ann", "See you at noon"), "com.example.chat");
        assertEquals(0, sent().size());
        glassesReport(32, 0x80, 1);
        // With 0x80 on, notifications from system UI, a music player's package and this app's own
        // package are still not sent.
        for (String phoneOrPlayer : new String[] {"com.android.systemui", "com.netease.cloudmusic", RuntimeEnvironment.getApplication().getPackageName()}) {
            NotificationHelper.handleNotification(RuntimeEnvironment.getApplication(), chat("Ann", "See you at noon"), phoneOrPlayer);
        }
        assertEquals(0, sent().size());
    }
}
