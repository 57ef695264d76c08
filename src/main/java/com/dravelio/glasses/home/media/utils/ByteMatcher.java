/*
 * Predicate that reports whether a byte array matches.
 */
package com.dravelio.glasses.home.media.utils;

public interface ByteMatcher {
    boolean matches(byte[] data);
}
