/*
 * Checks the notification-kinds screen against the config the glasses report and the config sent
 * back. A MsgNotifyConfig is fed in through TaggedDelegate, and the test waits for
 * NotificationStateHolder's version to change before opening NotificationActivity. Leaving the
 * screen writes frames to the GlassesLink buffer, and configsSent scans that buffer to recover the
 * config sent. A second test shows that the other-apps switch sends the user to the
 * notification-access settings and falls back off if access is still missing on return.
 */
package com.dravelio.glasses.device.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.Switch;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ble.GlassesLink;
import app.db.dao.TaggedDelegate;
import app.live.VersionedLiveData;
import app.notification.adapter.NotificationViewHolder;
import app.notify.NotificationStateHolder;

import com.dravelio.base.ble.cmd.notification.listener.service.NotificationCollectorService;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.device.notification.data.bean.NotificationItem;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import permission.PermissionViewModel;

/** The notification settings: the kinds the glasses take, each with its switch; leaving saves them and tells the glasses. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @After
    public void glassesGone() {
        // The glasses link is static, so it is dropped after each test.
        GlassesLink.disconnect();
    }

    /**
     * Makes at most 150 rounds of idling and 20 ms sleeps, about 3 seconds, with no failure on
     * timeout. The final idle runs work posted after the last check.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The MsgNotifyConfig frames ('M' 'Y' length[2] 6 11 payload) the app wrote to the glasses. */
    static List<MsgNotifyConfig> configsSent(GlassesLink glasses) throws Exception {
        // Scans every byte offset for a frame header. The length is little-endian in bytes 2 and
        // 3: bytes 0x05, 0x00 give length 5, so the payload spans at+6 to at+11.
        byte[] all = glasses.writes.toByteArray();
        List<MsgNotifyConfig> found = new ArrayList<>();
        for (int at = 0; at + 6 <= all.length; at++) {
            int length = (all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8;
            // A frame counts only when its whole payload fits in the buffer; a truncated tail is
            // skipped.
            if (all[at] == 'M' && all[at + 1] == 'Y' && all[at + 4] == 6 && all[at + 5] == 11 && at + 6 + length <= all.length) {
                found.add(MsgNotifyConfig.parseFrom(Arrays.copyOfRange(all, at + 6, at + 6 + length)));
                // Adding 5 + length, plus the loop's own increment, moves the scan to the first
                // byte after the payload.
                at += 5 + length;
            }
        }
        return found;
    }

    /**
     * Returns the first view of the given type, depth-first, including the root itself, or null if
     * there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void kindsAreListedWithTheirSwitchAndLeavingSavesThem() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        // Calls and messages allowed, and this app may read notifications.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionViewModel.callPermissions);
        // Permissions alone do not cover reading notifications. The secure setting below lists
        // this app's collector service as an enabled listener, which supplies that access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionViewModel.smsPermissions);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                RuntimeEnvironment.getApplication().getPackageName() + "/" + NotificationCollectorService.class.getName());
        // The glasses take calls (on), messages (off) and other apps (on).
        long stored = NotificationStateHolder.state.version;
        // The version is recorded before the config is delivered so the wait can tell when the
        // state holder has applied it. Position i of msgSwitch is the switch for the kind at
        // position i of supportMsg: {1,0,1} against the three kinds gives calls on, messages off
        // and others on.
        new TaggedDelegate(new VersionedLiveData(), 0).onNotificationConfig(MsgNotifyConfig.newBuilder()
                .setSupportMsg(ByteString.copyFrom(new byte[] {0, 1, (byte) 0x80}))
                .setMsgSwitch(ByteString.copyFrom(new byte[] {1, 0, 1})).setTitleLen(32).setContentLen(64).build());
        waitFor(() -> NotificationStateHolder.state.version != stored);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The adapter fills asynchronously from the stored state; the test waits for all three
        // rows.
        waitFor(() -> activity.adapter.getItemCount() == 3);
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        list.measure(0, 0);
        // A fixed layout makes the RecyclerView bind the three rows so their holders can be read.
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        List<Boolean> switches = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            NotificationItem item = (NotificationItem) activity.adapter.getItems().get(i);
            names.add((String) item.name.mValue);
            Switch toggle = ((NotificationViewHolder) list.findViewHolderForAdapterPosition(i)).binding.notificationSwitch;
            switches.add(toggle.isChecked());
        }
        assertEquals(List.of("Phone calls", "Messages", activity.getString(com.dravelio.glasses.R.string.notification_app_other)), names);
        assertEquals(List.of(true, false, true), switches);

        // The user turns messages on and other apps off, then leaves.
        for (int i : new int[] {1, 2}) {
            // Each tap is preceded by idling and a fresh layout, so the holder found reflects
            // anything the previous tap posted.
            ShadowLooper.idleMainLooper();
            list.layout(0, 0, 1080, 1920);
            Switch toggle = ((NotificationViewHolder) list.findViewHolderForAdapterPosition(i)).binding.notificationSwitch;
            // The switch is marked pressed before the click, as a finger touch would leave it.
            toggle.setPressed(true);
            toggle.performClick();
        }
        // Frames written before leaving are discarded, so only the config sent on back is parsed.
        glasses.writes.reset();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        // settle and parse errors count as "not yet" so polling continues.
        waitFor(() -> {
            try {
                glasses.settle();
                return !configsSent(glasses).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        MsgNotifyConfig sent = configsSent(glasses).get(0);
        // The supported kinds go back unchanged. Only the switches differ: {1,1,0} is messages
        // turned on and other apps turned off.
        assertEquals(ByteString.copyFrom(new byte[] {0, 1, (byte) 0x80}), sent.getSupportMsg());
        assertEquals(ByteString.copyFrom(new byte[] {1, 1, 0}), sent.getMsgSwitch());
    }

    @Test
    public void otherAppsNeedNotificationAccessElseTheySwitchBackOff() throws Exception {
        GlassesLink.connectMyReady();
        // Here only other apps (0x80) is supported, with its switch off, and no notification
        // access is set up.
        long stored = NotificationStateHolder.state.version;
        new TaggedDelegate(new VersionedLiveData(), 0).onNotificationConfig(MsgNotifyConfig.newBuilder()
                .setSupportMsg(ByteString.copyFrom(new byte[] {(byte) 0x80})).setMsgSwitch(ByteString.copyFrom(new byte[] {0}))
                .setTitleLen(32).setContentLen(64).build());
        waitFor(() -> NotificationStateHolder.state.version != stored);
        // The controller is kept so the screen can be paused and resumed as if the user came back
        // from settings.
        org.robolectric.android.controller.ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity activity = screen.get();
        waitFor(() -> activity.adapter.getItemCount() == 1);
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        list.layout(0, 0, 1080, 1920);
        Switch toggle = ((NotificationViewHolder) list.findViewHolderForAdapterPosition(0)).binding.notificationSwitch;
        toggle.setPressed(true);
        toggle.performClick();
        // This app may not read notifications yet: the system's access settings open.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Back without granting it: the switch goes off again.
        screen.pause().resume();
        // Lets the check made on resume update the row before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, ((NotificationItem) activity.adapter.getItems().get(0)).enable.mValue);
    }
}
