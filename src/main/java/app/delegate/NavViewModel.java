package app.delegate;

import androidx.lifecycle.ViewModel;

/**
 * Declares nothing of its own.
 */
public class NavViewModel extends ViewModel {}
