package com.dravelio.glasses.home.media;

import androidx.lifecycle.ViewModel;

/**
 * Empty subclass; it adds nothing to ViewModel.
 */
public class BaseMediaViewModel extends ViewModel {
}
