/*
 * Immutable generation request; waitForPhoto makes startWaitingPhoto take a photo, and stream is
 * carried alongside it.
 */
package vision.capture;

public final class GenerationRequest {

    public final long generation;
    public final boolean stream;
    public final boolean waitForPhoto;

    public GenerationRequest(long generation, boolean stream, boolean waitForPhoto) {
        this.generation = generation;
        this.stream = stream;
        this.waitForPhoto = waitForPhoto;
    }
}
