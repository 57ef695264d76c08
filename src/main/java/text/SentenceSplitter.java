package text;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits text into sentences by the rules of its language (a BCP 47 tag such as "zh-CN" or "en";
 * empty or null uses the default locale). The pieces keep their punctuation and spaces, so they
 * join back into the text; the last piece may be a sentence still being written.
 */
public final class SentenceSplitter {
    private SentenceSplitter() {
    }

    public static ArrayList<String> split(String text, String language) {
        ArrayList<String> sentences = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return sentences;
        }
        Locale locale = language == null || language.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(language);
        BreakIterator iterator = BreakIterator.getSentenceInstance(locale);
        iterator.setText(text);
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            sentences.add(text.substring(start, end));
        }
        return sentences;
    }
}
