package app.time;

/** How the record names show their dates: mode 0 is the one pattern the app uses ("yyyy-MM-dd HH:mm:ss"). */
public final class DateFormatConfig {
    public static int mode = 0;

    private DateFormatConfig() {
    }
}
