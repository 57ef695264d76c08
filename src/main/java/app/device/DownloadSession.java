package app.device;

/**
 * One process-wide download session, guarded by the class lock. generation is 1 when idle and 4
 * while a token is active.
 */
public abstract class DownloadSession {
    public static int generation = 1;
    public static long nextToken = 1L;
    public static long activeToken;
    public static SessionToken downloadHandle;
    public static int downloadGeneration;

    public static synchronized long acquireToken() {
        // State 2 with a still usable handle: reuse the current token.
        if (generation == 2 && ToastUtils.isValid(downloadHandle)) {
            generation = 4;
            // Wraps to 1 after Integer.MAX_VALUE so it never reads as 0, which
            // getDownloadGeneration returns for no session.
            downloadGeneration = downloadGeneration != Integer.MAX_VALUE ? downloadGeneration + 1 : 1;
            return activeToken;
        }
        // Any state other than 1, or 2 with a usable handle, gives 0, and 0 is never a valid
        // token.
        if (generation != 1) return 0L;
        SessionToken handle = ToastUtils.acquire(TransferOwner.MEDIA_DOWNLOAD);
        if (handle == null) return 0L;

        downloadHandle = handle;
        long token = nextToken;
        nextToken += 1L;
        activeToken = token;
        generation = 4;
        downloadGeneration = downloadGeneration != Integer.MAX_VALUE ? downloadGeneration + 1 : 1;
        return token;
    }

    /** Ends the session of the matching active token and releases its handle. */
    public static synchronized boolean releaseToken(long token) {
        if (!isActiveToken(token)) return false;

        generation = 1;
        activeToken = 0L;
        ToastUtils.release(downloadHandle);
        downloadHandle = null;
        return true;
    }

    public static synchronized boolean isActiveToken(long token) {
        return token != 0L && token == activeToken;
    }

    /** Zero unless the token is active and the session is in state 4. */
    public static synchronized int getDownloadGeneration(long token) {
        return generation == 4 && isActiveToken(token) ? downloadGeneration : 0;
    }
}
