package app.enhance;

/** The names that the photo parameter log lines give PhotoParameterCache's states. */
public final class ParameterStates {
    private ParameterStates() {
    }

    public static String nameOf(int state) {
        switch (state) {
            case 1:
                return "DISABLED";
            case 2:
                return "DOWNLOADING";
            case 3:
                return "READY";
            case 4:
                return "INVALID";
            default:
                return "UNKNOWN";
        }
    }
}
