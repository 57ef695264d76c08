/*
 * Holds the shared PhotoCapture, set up with no pending retry and the recognition photo action.
 */
package vision.capture;

public abstract class PhotoHub {

    public static final PhotoCapture session;

    static {
        PhotoCapture capture = new PhotoCapture();
        capture.pending = false;
        capture.photoAction = new RecognitionPhotoAction();
        session = capture;
    }
}
