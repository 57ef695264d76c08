package app.db;

/**
 * Why the stabilize worker's process ended: crashed for a native crash, detail the exit record's
 * reason and status (or why there is none), code the exit kind the worker connection gives.
 */
public final class ExitReason {
    public final boolean crashed;
    public final String detail;
    public final int code;

    public ExitReason(boolean crashed, String detail, int code) {
        this.crashed = crashed;
        this.detail = detail;
        this.code = code;
    }
}
