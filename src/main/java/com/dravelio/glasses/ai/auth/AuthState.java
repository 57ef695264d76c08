/*
 * Six authentication states, from UNINITIALIZED through READY and FAILED.
 */
package com.dravelio.glasses.ai.auth;

import androidx.annotation.Keep;

/**
 * Authentication state
 */

@Keep
public enum AuthState {
    UNINITIALIZED,
    IDLE,
    SUSPENDED,
    ACQUIRING,
    READY,
    FAILED;
}
