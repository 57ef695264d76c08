/*
 * Callback that receives a list of records as a raw List.
 */
package com.dravelio.glasses.home.ai.memory.data;

import java.util.List;

public interface ResultCallback {
    void onResult(List records);
}
