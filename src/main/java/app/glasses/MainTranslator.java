package app.glasses;

import com.dravelio.glasses.MainActivity;

/**
 * The main screen as the translation helper's listener: a voice command's translation prepare
 * asks the record permission on this activity (TranslationHelper.translator).
 */
public final class MainTranslator {
    public final MainActivity activity;

    public MainTranslator(MainActivity activity) {
        this.activity = activity;
    }
}
