package com.dravelio.glasses.home.media;

import androidx.lifecycle.a0_2;

/**
 * Empty subclass; it adds nothing to a0_2.
 */
public class BaseMediaViewModel extends a0_2 {
}
