package app.platform;

/* Values of the running system that log text is built with. */
public final class SystemInfo {
    public static final String lineSeparator = System.lineSeparator();

    private SystemInfo() {
    }
}
