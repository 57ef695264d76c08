package app.ble;

import java.util.ArrayList;

/**
 * Hears the outcome of a request that answers with two lists (for example granted and denied
 * permissions); completed means everything asked for was given.
 */
public interface BleListCallback {
    void onResult(boolean completed, ArrayList data, ArrayList extra);
}
