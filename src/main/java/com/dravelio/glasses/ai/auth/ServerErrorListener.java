package com.dravelio.glasses.ai.auth;

import androidx.annotation.Keep;

/**
 * Server error listener
 */

@Keep
public interface ServerErrorListener {
    /**
     * Invoked when the server reports an error
     *
     * @param errorMessage error message
     */
    void onServerError(String errorMessage);
}
