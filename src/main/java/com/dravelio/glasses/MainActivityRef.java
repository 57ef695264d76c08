package com.dravelio.glasses;

/**
 * The main screen as the tab bar's binding sees it: a click on a tab calls back into activity.
 */
public final class MainActivityRef {
    public final MainActivity activity;

    public MainActivityRef(MainActivity activity) {
        this.activity = activity;
    }
}
