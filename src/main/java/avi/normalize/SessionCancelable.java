package avi.normalize;

/** A download session's pending work, cancelled once when the session is torn down. */
public interface SessionCancelable {
    void cancel();
}
