package comicpoll;

/**
 * The waiter of one comic poll: the inspiration listener's handler, whose callback learns why the
 * wait ended when the poll gives up (the reminder dispatcher's timeout step fails it).
 */
public final class WaitTaskHandler {

    /** Told once, with the reason, when the poll ends without a result. */
    public interface WaitCallback {
        void fail(String reason);
    }

    public final WaitCallback waitCallback;

    public WaitTaskHandler(WaitCallback waitCallback) {
        this.waitCallback = waitCallback;
    }
}
