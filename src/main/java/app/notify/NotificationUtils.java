/*
 * Builds one display string from a posted Android Notification, and separately maps a notification
 * type to a setting result. extractNotificationText reads the title and body from the notification
 * extras. When no body is found, it falls back to values pulled by reflection from the
 * notification's RemoteViews, then joins title and body as "title:body". normalizeText cleans the
 * text lines it reads. resolveNotificationSetting picks a result from a list of stored
 * notification entries, falling back to the 0x80 entry when the requested type has none.
 */
package app.notify;

import android.app.Notification;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.log.AppLog;
import app.model.tagged.TaggedValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class NotificationUtils {

    public static final String[] APP_PACKAGES = {
            "android", "com.android.systemui", "com.android.contacts", "com.android.incallui", "com.samsung.android.incallui",
            "com.huawei.systemmanager",
            "com.android.chrome", "com.sec.android.app.sbrowser",
            "com.android.providers.downloads", "com.android.vending", "com.bbk.appstore",
            "com.mi.health", "com.miui.gallery", "com.xiaomi.bsp.gps.nps", "com.xiaomi.mi_connect_service", "com.miui.smsextra",
            "com.v2ray.ang", "com.github.shadowsocks",
            "com.dravelio.ring", "com.kuura.ring", "com.nova.ring"
    };

    public static final String[] MUSIC_PACKAGES = {
            "com.tencent.qqmusic", "fm.xiami.main", "com.netease.cloudmusic", "cn.kuwo.player",
            "cmccwm.mobilemusic", "com.douban.radio", "com.sing.client"
    };

    /**
     * Returns null for the package checked near the end when it carries a conversation title.
     * Otherwise it returns the joined title and body, the bare title when no body is found, or
     * null when neither exists.
     */
    public static String extractNotificationText(Notification notification, String packageName, String appName) {
        // content holds the body taken from extras, text holds the title, and content2 holds the
        // body finally used, later rebuilt into the returned string.
        String content = null;
        String text = null;
        String content2 = null;

        Bundle extras = notification.extras;
        if (extras != null) {
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE); // "android.title"
            if (title != null) {
                text = title.toString();
            }
            AppLog.logMessage("title: " + text);

            CharSequence[] textLines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES); // "android.textLines"
            if (textLines != null && textLines.length > 0) {
                if (TextUtils.equals(packageName, "com.google.android.gm")) { // Gmail 格式优化
                    // For this package only the first line is taken, even when it is empty.
                    content = normalizeText(textLines[0]);
                } else {
                    // Walks back from the last line and keeps the first one that is non-empty
                    // after normalizing, so ["a", "b", " "] yields "b".
                    for (int i = textLines.length - 1; i >= 0; i--) {
                        CharSequence line = normalizeText(textLines[i]);
                        AppLog.logMessage("msg: " + line);

                        if (!TextUtils.isEmpty(line)) {
                            content = line.toString();
                            break;
                        }
                    }
                }
            } else {
                CharSequence charSequence = extras.getCharSequence(Notification.EXTRA_TEXT); // "android.text"
                if (charSequence != null) {
                    content = charSequence.toString();
                }
                // Gmail 必须使用大文本内容
                if (TextUtils.isEmpty(content) || TextUtils.equals(packageName, "com.google.android.gm")) {
                    AppLog.logMessage("get EXTRA_BIG_TEXT");
                    // An empty body, or any body for the package above, is replaced by the big
                    // text, or by null when there is none.
                    CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT); // "android.bigText"
                    if (bigText != null) {
                        content = bigText.toString();
                    } else {
                        content = null;
                    }
                }
            }
        }
        AppLog.logMessage("content: " + content);

        if (TextUtils.isEmpty(content) && !TextUtils.equals(packageName, "com.whatsapp")) { // 过滤 WhatsApp
            // The expanded view is preferred, with the collapsed view used only when it is absent.
            RemoteViews bigView = notification.bigContentView;
            if (bigView == null) {
                bigView = notification.contentView;
            }
            if (bigView != null) {
                try {
                    // Reads the private mActions list of RemoteViews by reflection. Any failure,
                    // such as a missing field, lands in the catch below and leaves content2 null,
                    // so the title becomes the result.
                    Field mActions = bigView.getClass().getDeclaredField("mActions");
                    mActions.setAccessible(true);
                    @SuppressWarnings("unchecked") ArrayList<Parcelable> actions = (ArrayList<Parcelable>) mActions.get(bigView);
                    if (actions != null) {
                        for (Parcelable action : actions) {
                            Field[] fields = action.getClass().getDeclaredFields();
                            for (Field field : fields) {
                                field.setAccessible(true);
                                String fieldName = field.getName();
                                // Only a field named value is examined in each action. The first
                                // value, in action order, that passes every filter becomes
                                // content2.
                                switch (fieldName) {
                                    case "value":
                                        Object value = field.get(action);
                                        AppLog.logMessage("field value: " + value);

                                        // The last clause binds as a conditional: only for the
                                        // package named in it is a non-empty value containing an
                                        // arrow refused, and for every other package the clause is
                                        // true.
                                        if (value != null
                                                && !Pattern.compile("-?[0-9]+\\.?[0-9]*").matcher(value.toString()).matches() // 过滤数字和数字形式的字符串
                                                && !"true".equalsIgnoreCase(value.toString()) // 过滤 "true"（忽略大小写）
                                                && !"false".equalsIgnoreCase(value.toString()) // 过滤 "false"（忽略大小写）
                                                && (!TextUtils.isEmpty(value.toString())
                                                && TextUtils.equals(packageName, "com.huawei.mediacontroller")
                                                ? !value.toString().contains("→") : true)) { // 华为音乐等格式优化
                                            content2 = value.toString();
                                            // This break leaves only the switch; the check after
                                            // the field loop is what ends the action loop.
                                            break;
                                        }
                                }
                            }
                            if (content2 != null) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Otherwise the extras body is used as is, which may still be empty for the excluded
            // package.
            content2 = content;
        }

        if (TextUtils.equals(packageName, "com.whatsapp")) { // 带会话标题的 WhatsApp 通知不返回内容
            String conversationTitle = null;
            CharSequence title = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE); // "android.conversationTitle"
            if (title != null) {
                conversationTitle = title.toString();
            }
            if (!TextUtils.isEmpty(conversationTitle)) {
                return null;
            }
        }

        if (!TextUtils.isEmpty(content2)) {
            StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(text)
                    && !content2.startsWith(text) // 判断是否存在冗余内容
                    && !TextUtils.equals(text, appName) && !TextUtils.equals("WhatsApp", text)) { // 不保留 title 为: APP name 和 WhatsApp，即有用的 title
                String trimmedTitle = text.trim();
                // The title becomes a prefix ending in a colon with no space, so title "Bob" and
                // body "hi" give "Bob:hi", while a title of "Bob:" is not given a second colon.
                builder.append(trimmedTitle.endsWith(":") ? trimmedTitle : trimmedTitle + ":"); // 将 title 追加到内容
            }

            // 微信保留 title
            if (TextUtils.equals(packageName, "com.tencent.mm") && TextUtils.equals(text, appName)) {
                // This branch and the one above never both run, since one needs the title to equal
                // appName and the other forbids it.
                String trimmedTitle = text.trim();
                builder.append(trimmedTitle.endsWith(":") ? trimmedTitle : trimmedTitle + ":");
            }

            builder.append(content2.trim());

            content2 = builder.toString();
        } else {
            // With no usable body, the untrimmed title is returned, which may be null.
            content2 = text;
        }

        return content2;
    }

    /**
     * Returns null for null input. Otherwise it strips leading and trailing whitespace and
     * collapses each run of newlines to one, so "  a\n\n\nb " becomes "a\nb".
     */
    public static String normalizeText(CharSequence text) {
        if (text == null) {
            return null;
        }

        String normalized = text instanceof String ? (String) text : text.toString();
        normalized = normalized.replaceAll("(\\s+$|^\\s+)", "");
        normalized = normalized.replaceAll("\n+", "\n");

        return normalized;
    }

    /**
     * Uses the first entry whose type matches, otherwise the first 0x80 entry. Returns the
     * requested type when its entry is enabled, 0x80 when the fallback entry exists and is
     * enabled, and 0x99 in every other case. A null list or null elements count as absent. For
     * example, type 5 with only an enabled 0x80 entry gives 0x80, and with that entry disabled it
     * gives 0x99.
     */
    public static TaggedValue resolveNotificationSetting(int notificationType, List<com.dravelio.base.db.bean.Notification> notifications) {
        com.dravelio.base.db.bean.Notification preferred = null;
        if (notifications != null) {
            for (com.dravelio.base.db.bean.Notification notification : notifications) {
                // Later entries with the same type are ignored, even if their enabled flag
                // differs.
                if (notification != null && notification.getType() == notificationType) {
                    preferred = notification;
                    break;
                }
            }
        }

        if (preferred != null) {
            if (preferred.isEnabled()) {
                return new TaggedValue(notificationType, "preferred_enabled");
            } else {
                return new TaggedValue(0x99, "preferred_disabled");
            }
        }

        // A request for 0x80 itself has no further fallback.
        if (notificationType == 0x80) {
            return new TaggedValue(0x99, "others_unsupported");
        }

        com.dravelio.base.db.bean.Notification others = null;
        if (notifications != null) {
            for (com.dravelio.base.db.bean.Notification notification : notifications) {
                if (notification != null && notification.getType() == 0x80) {
                    others = notification;
                    break;
                }
            }
        }

        if (others == null) {
            return new TaggedValue(0x99, "preferred_and_others_unsupported");
        }

        if (!others.isEnabled()) {
            return new TaggedValue(0x99, "preferred_unsupported_others_disabled");
        }

        return new TaggedValue(0x80, "preferred_unsupported_fallback_others");
    }
}
