/*
 * A queue entry that pairs a generation number with a mutable done flag.
 */
package vision.capture;

public final class GenerationRecord {

    public final long generation;
    public boolean done;

    public GenerationRecord(long generation, boolean done) {
        this.generation = generation;
        this.done = done;
    }
}
