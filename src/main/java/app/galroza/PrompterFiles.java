/*
 * Builds prompter file names and preview titles within a byte budget; names get reserved path
 * characters replaced by underscores and a .txt suffix, and both pass through UTF-8 truncation
 * that keeps whole characters.
 */
package app.galroza;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.format.LogFormatter;

import java.nio.charset.StandardCharsets;

public abstract class PrompterFiles {

    private static final int MAX_TXT_FILE_NAME_LEN = 31;

    /**
     * 31 minus the four bytes of ".txt" leaves 27 bytes for the name.
     */
    public static final int MAX_NAME_BYTES = MAX_TXT_FILE_NAME_LEN - ".txt".getBytes(StandardCharsets.UTF_8).length;

    public static String toSafeFileName(@Nullable String rawName) {
        String name = TextUtils.isEmpty(rawName) ? "prompter" : rawName.trim();
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        if (name.toLowerCase().endsWith(".txt")) {
            name = LogFormatter.trimSuffix(4, 0, name);
        }
        // Input of only spaces passes the first emptiness check but trims to "", and it lands
        // here.
        if (TextUtils.isEmpty(name)) {
            name = "prompter";
        }
        name = truncateUtf8(MAX_NAME_BYTES, name);
        if (TextUtils.isEmpty(name)) {
            name = "prompter";
        }
        return name + ".txt";
    }

    public static String previewTitle(@Nullable String text) {
        if (TextUtils.isEmpty(text)) return "";
        String t = text.trim();
        // Text over 40 characters keeps 37 and adds "...", giving 40, and the byte limit may then
        // cut it further.
        if (t.length() > 40) {
            t = t.substring(0, 37) + "...";
        }
        return truncateUtf8(MAX_NAME_BYTES, t);
    }

    public static String truncateUtf8(int maxBytes, @Nullable String input) {
        if (TextUtils.isEmpty(input) || maxBytes <= 0) return "";
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= maxBytes) return input;

        // step back so a multi-byte UTF-8 sequence is not cut in half
        int cut = maxBytes;
        // bytes[cut] is the first dropped byte; while it is a continuation byte (10xxxxxx) the cut
        // moves left to the start of that character.
        while (cut > 0 && (bytes[cut] & 0xC0) == 0x80) {
            cut--;
        }
        return new String(bytes, 0, cut, StandardCharsets.UTF_8);
    }
}
