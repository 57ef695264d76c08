/*
 * Sets DEFAULT_MODE to 0 and, on class initialization, installs an AnalyticsTracker as RxJava's
 * global error handler.
 */
package startup;

import analytics.AnalyticsTracker;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public abstract class AppInitializer {

    public static final int DEFAULT_MODE;
    static {
        DEFAULT_MODE = 0;
        RxJavaPlugins.setErrorHandler(new AnalyticsTracker(2));
    }
}
