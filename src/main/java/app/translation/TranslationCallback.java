package app.translation;

import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.ai.translation.TranslationEndResponse;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.ai.translation.TranslationStartResponse;

/**
 * What a translation connection reports: the session start, each chunk of translated text, the
 * end, an error, and the connection closing.
 */
public interface TranslationCallback {
    void onTranslationStart(TranslationStartResponse response);

    void onTranslationChunk(TranslationChunkResponse response);

    void onTranslationEnd(TranslationEndResponse response);

    void onTranslationError(TranslationErrorResponse response);

    void onConnectionClosed();
}
