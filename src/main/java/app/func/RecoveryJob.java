package app.func;

/* Action without argument or result, run for example when a source completes. */
public interface RecoveryJob {
    void run() throws Exception;
}
