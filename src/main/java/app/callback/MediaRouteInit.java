package app.callback;

import collect.FrozenArrayList;
import collect.FrozenList;
import collect.FrozenListIterator;

/**
 * The static block runs once on class load and builds an empty discovery preference.
 */
public final class MediaRouteInit {

    // Touches the route discovery classes once when this class is loaded
    static {
        SdkCompat.warmUp();
        FrozenListIterator emptyIterator = FrozenList.EMPTY_ITERATOR;
        SdkCompat.newDiscoveryPreferenceBuilder(FrozenArrayList.EMPTY).build();
    }
}
