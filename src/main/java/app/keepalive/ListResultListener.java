/*
 * Receives the three outcomes that ListCallbackAdapter routes from list results.
 */
package app.keepalive;

import java.util.ArrayList;

public interface ListResultListener {
    void onComplete2();

    void onEmpty();

    void onPartial(ArrayList data, ArrayList extra);
}
