package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.ai.chat.bean.GallaLinInfo;

/**
 * Told of the glasses' AI memory (GallaLin) events: a photo with its prompt, or a text.
 */
public interface CRPAIMemoryChangeListener {
    void onImageEventChange(GallaLinInfo info, String imagePath);

    void onTextEventChange(GallaLinInfo info);
}
