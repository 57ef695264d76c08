package app.delegate;

import androidx.lifecycle.a0_2;

/**
 * Declares nothing of its own.
 */
public class NavViewModel extends a0_2 {}
