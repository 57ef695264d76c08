/*
 * Computes the next codec retry record for the path held in key, for use as a map remapping
 * function. The attempt count carries over only when a previous FileStamp exists and
 * AppUtils.isSameOrUnknown accepts its path with this key. Example: a previous size of 3 with a
 * matching path gives 4; no match gives 1.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.util3.AppUtils;

import java.util.function.BiFunction;

public final class CodecAttemptUpdater implements BiFunction {
    public final String key;

    public CodecAttemptUpdater(String str) {
        this.key = str;
    }

    @Override
    public final Object apply(Object key, Object previous) {
        long attempts = 0;
        String str = (String) key;
        FileStamp previousAttempt = (FileStamp) previous;
        String candidate = this.key;

        if (previousAttempt != null && AppUtils.isSameOrUnknown(previousAttempt.path, candidate)) {
            attempts = previousAttempt.size;
        }

        return new FileStamp(1 + attempts, System.currentTimeMillis(), candidate);
    }
}
