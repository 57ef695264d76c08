/*
 * Pairs an integer notification type with an enabled flag, and lists the known type codes as int
 * constants. Both fields are set once in the constructor and only have getters, so a Notification
 * cannot be changed after it is built. The codes are plain ints rather than an enum, so any int
 * can be passed as a type, including one that matches no constant.
 */
package com.dravelio.base.db.bean;

public class Notification {

    /**
     * The values 0 through 62 are each used exactly once, with 45 declared out of numeric order
     * here near the top, and 121, 128 and 129 stand apart from that run. No two constants share a
     * value, so a code maps back to at most one name.
     */
    public static final int NOTIFICATION_TYPE_PHONE = 0;
    public static final int NOTIFICATION_TYPE_MISS_CALL = 45;
    public static final int NOTIFICATION_TYPE_SMS = 1;
    public static final int NOTIFICATION_TYPE_WECHAT = 2;
    public static final int NOTIFICATION_TYPE_QQ = 3;
    public static final int NOTIFICATION_TYPE_FACEBOOK = 4;
    public static final int NOTIFICATION_TYPE_TWITTER = 5;
    public static final int NOTIFICATION_TYPE_INSTAGRAM = 6;
    public static final int NOTIFICATION_TYPE_SKYPE = 7;
    public static final int NOTIFICATION_TYPE_WHATSAPP = 8;
    public static final int NOTIFICATION_TYPE_LINE = 9;
    public static final int NOTIFICATION_TYPE_KAKAO = 10;
    public static final int NOTIFICATION_TYPE_EMAIL = 11;
    public static final int NOTIFICATION_TYPE_MESSENGER = 12;
    public static final int NOTIFICATION_TYPE_ZALO = 13;
    public static final int NOTIFICATION_TYPE_TELEGRAM = 14;
    public static final int NOTIFICATION_TYPE_VIBER = 15;
    public static final int NOTIFICATION_TYPE_NATEON = 16;
    public static final int NOTIFICATION_TYPE_GMAIL = 17;
    public static final int NOTIFICATION_TYPE_CALENDA = 18;
    public static final int NOTIFICATION_TYPE_DAILYHUNT = 19;
    public static final int NOTIFICATION_TYPE_OUTLOOK = 20;
    public static final int NOTIFICATION_TYPE_YAHOO = 21;
    public static final int NOTIFICATION_TYPE_INSHORTS = 22;
    public static final int NOTIFICATION_TYPE_PHONEPE = 23;
    public static final int NOTIFICATION_TYPE_GPAY = 24;
    public static final int NOTIFICATION_TYPE_PAYTM = 25;
    public static final int NOTIFICATION_TYPE_SWIGGY = 26;
    public static final int NOTIFICATION_TYPE_ZOMATO = 27;
    public static final int NOTIFICATION_TYPE_UBER = 28;
    public static final int NOTIFICATION_TYPE_OLA = 29;
    public static final int NOTIFICATION_TYPE_REFLEX_APP = 30;
    public static final int NOTIFICATION_TYPE_SNAPCHAT = 31;
    public static final int NOTIFICATION_TYPE_YT_MUSIC = 32;
    public static final int NOTIFICATION_TYPE_YOUTUBE = 33;
    public static final int NOTIFICATION_TYPE_LINKEDIN = 34;
    public static final int NOTIFICATION_TYPE_AMAZON = 35;
    public static final int NOTIFICATION_TYPE_FLIPKART = 36;
    public static final int NOTIFICATION_TYPE_NETFLIX = 37;
    public static final int NOTIFICATION_TYPE_HOTSTAR = 38;
    public static final int NOTIFICATION_TYPE_AMAZON_PRIME = 39;
    public static final int NOTIFICATION_TYPE_GOOGLE_CHAT = 40;
    public static final int NOTIFICATION_TYPE_WYNK = 41;
    public static final int NOTIFICATION_TYPE_GOOGLE_DRIVE = 42;
    public static final int NOTIFICATION_TYPE_DUNZO = 43;
    public static final int NOTIFICATION_TYPE_GAANA = 44;
    public static final int NOTIFICATION_TYPE_WHATSAPP_BUSINESS = 46;
    public static final int NOTIFICATION_TYPE_DINGTALK = 47;
    public static final int NOTIFICATION_TYPE_TIKTOK = 48;
    public static final int NOTIFICATION_TYPE_LYFT = 49;
    public static final int NOTIFICATION_TYPE_MAIL = 50;
    public static final int NOTIFICATION_TYPE_GOOGLE_MAPS = 51;
    public static final int NOTIFICATION_TYPE_SLACK = 52;
    public static final int NOTIFICATION_TYPE_MICROSOFT_TEAMS = 53;
    public static final int NOTIFICATION_TYPE_MORMAII_SMARTWATCHES = 54;
    public static final int NOTIFICATION_TYPE_REDDIT = 55;
    public static final int NOTIFICATION_TYPE_DISCORD = 56;
    public static final int NOTIFICATION_TYPE_CALENDAR = 57;
    public static final int NOTIFICATION_TYPE_GOJEK = 58;
    public static final int NOTIFICATION_TYPE_LARK = 59;
    public static final int NOTIFICATION_TYPE_GARB = 60;
    public static final int NOTIFICATION_TYPE_SHOPEE = 61;
    public static final int NOTIFICATION_TYPE_TOKOPEDIA = 62;
    /**
     * These last three values lie outside 0..62, so a range check on 0..62 alone would reject
     * them.
     */
    public static final int NOTIFICATION_TYPE_CALL_OFF_HOOK = 129;
    public static final int NOTIFICATION_TYPE_MISSED_CALL = 121;
    public static final int NOTIFICATION_TYPE_OTHERS = 128;

    /**
     * Private with no setters; changing the type or the flag means creating a new Notification.
     */
    private int type;
    private boolean enabled;

    /**
     * Neither argument is checked: new Notification(200, true) is accepted although no constant
     * equals 200.
     */
    public Notification(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public final int getType() {
        return type;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
