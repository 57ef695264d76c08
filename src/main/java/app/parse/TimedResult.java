/*
 * Immutable pair of a timestamp and an integer result, readable through public final fields or
 * getters.
 */
package app.parse;

public final class TimedResult {
    public final long timestamp;
    public final int result;
    public TimedResult(long timestamp, int result) {
        this.timestamp = timestamp;
        this.result = result;

    }
    public int getResult() {
        return result;
    }
    public long getTimestamp() {
        return timestamp;
    }

}
