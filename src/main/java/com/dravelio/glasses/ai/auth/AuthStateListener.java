package com.dravelio.glasses.ai.auth;

import androidx.annotation.Keep;

/**
 * Listener for authentication state changes.
 */

@Keep
public interface AuthStateListener {

    /**
     * Called when the authentication state changes.
     *
     * @param newState    new state
     * @param message     description
     */
    void onAuthStateChanged(AuthState newState, String message, long retryAtTime);
}
