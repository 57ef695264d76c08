package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a notification becomes on the glasses, and which stored switch lets a kind through. */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
    private static com.dravelio.base.db.bean.Notification row(int type, boolean enabled) {
        return new com.dravelio.base.db.bean.Notification(type, enabled);
    }

    private static Notification posted(String title, String text, CharSequence... lines) {
        Notification notification = new Notification();
        Bundle extras = new Bundle();
        extras.putCharSequence(Notification.EXTRA_TITLE, title);
        extras.putCharSequence(Notification.EXTRA_TEXT, text);
        if (lines.length > 0) {
            extras.putCharSequenceArray(Notification.EXTRA_TEXT_LINES, lines);
        }
        notification.extras = extras;
        return notification;
    }

    @Test
    public void aKindsOwnSwitchDecidesElseOtherAppsDo() {
        List<com.dravelio.base.db.bean.Notification> stored = List.of(row(0, true), row(1, false), row(0x80, true));
        assertEquals(0, NotificationUtils.resolveNotificationSetting(0, stored).key);
        assertEquals(0x99, NotificationUtils.resolveNotificationSetting(1, stored).key);
        // A kind the glasses do not list falls back to other apps.
        assertEquals(0x80, NotificationUtils.resolveNotificationSetting(5, stored).key);
        assertEquals(0x99, NotificationUtils.resolveNotificationSetting(5, List.of(row(0x80, false))).key);
        assertEquals(0x99, NotificationUtils.resolveNotificationSetting(5, List.of(row(0, true))).key);
        assertEquals(0x99, NotificationUtils.resolveNotificationSetting(0x80, List.of(row(0, true))).key);
    }

    @Test
    public void textIsTheTitleBeforeTheBodyUnlessRedundant() {
        assertEquals("Ann:See you", NotificationUtils.extractNotificationText(posted("Ann", "See you"), "com.example.chat", "Chat"));
        // A title that is the app's name or that the body repeats is left out.
        assertEquals("See you", NotificationUtils.extractNotificationText(posted("Chat", "See you"), "com.example.chat", "Chat"));
        assertEquals("Ann says hi", NotificationUtils.extractNotificationText(posted("Ann", "Ann says hi"), "com.example.chat", "Chat"));
        // WeChat keeps its title even when it is the app's name.
        assertEquals("WeChat:hi", NotificationUtils.extractNotificationText(posted("WeChat", "hi"), "com.tencent.mm", "WeChat"));
        // Of several lines the last one that is not blank is the body.
        assertEquals("Ann:second", NotificationUtils.extractNotificationText(posted("Ann", "2 messages", "first", "second", "  "), "com.example.chat", "Chat"));
        // No body: the title alone.
        assertEquals("Ann", NotificationUtils.extractNotificationText(posted("Ann", null), "com.example.chat", "Chat"));
    }

    @Test
    public void whatsAppGroupConversationsAreNotSent() {
        Notification group = posted("Family", "Ann: hi");
        group.extras.putCharSequence(Notification.EXTRA_CONVERSATION_TITLE, "Family");
        assertNull(NotificationUtils.extractNotificationText(group, "com.whatsapp", "WhatsApp"));
        assertEquals("Ann:hi", NotificationUtils.extractNotificationText(posted("Ann", "hi"), "com.whatsapp", "WhatsApp"));
    }
}
