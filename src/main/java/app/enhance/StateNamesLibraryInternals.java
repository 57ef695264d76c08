package app.enhance;

// A helper R8 merged into app.enhance.StateNames that nothing in the app calls: it puts two keyed
// values into a library's session object, commits it and returns a new one of kind 6. This file is
// left out of the build (build/excluded.txt).
import app.db.dao.BatchCallback;

final class StateNamesLibraryInternals {
    public static BatchCallback configureSession(BatchCallback session, int keyCode1, String value1, int keyCode2, String value2) {
        // The given session is committed. The returned value is a different, new BatchCallback.
        session.put(keyCode1, value1);
        session.put(keyCode2, value2);
        session.commit();
        return new BatchCallback(6);
    }
}
