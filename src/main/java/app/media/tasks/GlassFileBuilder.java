package app.media.tasks;

import android.content.Context;

import app.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Lays a prompter script out for the glasses and writes it as the UTF-8 text file they are sent
 * (named by the safe file name given, "TITLE.txt"). english keeps the script as given, pinyin the text of the file (line breaks made
 * plain). lines are the file's lines, extras the byte offset in the file where each starts, and
 * rows the display rows ({start, end} in pinyin) after wrapping each line at the glasses' display
 * length. Offsets into pinyin map to a row and a file position with locate.
 */
public final class GlassFileBuilder {
    public Object english;
    public Object pinyin;
    public Object lines = new ArrayList<String>();
    public Object extras = new ArrayList<Integer>();
    /** Where each line starts in the text, in characters (the screen scrolls to these). */
    public Object lineOffsets = new ArrayList<Integer>();
    public Object rows = new ArrayList<int[]>();

    /** null when there is no text or the file cannot be written. */
    public final File generateFile(Context context, String text, String title, int displayLen) {
        if (text == null || context == null) {
            return null;
        }
        String glassText = text.replace("\r\n", "\n").replace('\r', '\n');
        this.english = text;
        this.pinyin = glassText;
        layout(glassText, Math.max(1, displayLen));
        File dir = new File(context.getFilesDir(), "prompter");
        File file = new File(dir, title);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            AppLog.logError("GlassFileBuilder", "create prompter directory failed");
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(glassText.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppLog.logError("GlassFileBuilder", "write prompter file failed: " + e.getMessage());
            return null;
        }
        return file;
    }

    public final void layout(String glassText, int displayLen) {
        ArrayList<String> lineList = new ArrayList<>();
        ArrayList<Integer> offsets = new ArrayList<>();
        ArrayList<Integer> charOffsets = new ArrayList<>();
        ArrayList<int[]> rowList = new ArrayList<>();
        int lineStart = 0;
        while (lineStart <= glassText.length()) {
            int lineEnd = glassText.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = glassText.length();
            }
            lineList.add(glassText.substring(lineStart, lineEnd));
            offsets.add(byteOffset(glassText, lineStart));
            charOffsets.add(lineStart);
            int rowStart = lineStart;
            do {
                int rowEnd = wrapEnd(glassText, rowStart, lineEnd, displayLen);
                rowList.add(new int[]{rowStart, rowEnd});
                rowStart = rowEnd;
            } while (rowStart < lineEnd);
            lineStart = lineEnd + 1;
        }
        this.lines = lineList;
        this.extras = offsets;
        this.lineOffsets = charOffsets;
        this.rows = rowList;
    }

    /** The end of a row from start: displayLen characters at most, cut after a space when there is one. */
    public static int wrapEnd(String text, int start, int lineEnd, int displayLen) {
        if (text.codePointCount(start, lineEnd) <= displayLen) {
            return lineEnd;
        }
        int end = text.offsetByCodePoints(start, displayLen);
        int space = text.lastIndexOf(' ', end - 1);
        return space > start ? space + 1 : end;
    }

    /** {row, offset within the row, position in the file} of a text offset. */
    public final int[] locate(int offset) {
        String text = (String) this.pinyin;
        ArrayList<int[]> rowList = (ArrayList<int[]>) this.rows;
        int clamped = text == null ? 0 : Math.max(0, Math.min(offset, text.length()));
        int row = 0;
        for (int i = 0; i < rowList.size(); i++) {
            if (rowList.get(i)[0] <= clamped) {
                row = i;
            } else {
                break;
            }
        }
        int rowStart = rowList.isEmpty() ? 0 : rowList.get(row)[0];
        return new int[]{row, clamped - rowStart, text == null ? 0 : byteOffset(text, clamped)};
    }

    /** Where a row starts in the file, in bytes; rows past the end give the file's length. */
    public final int fileOffset(int row) {
        String text = (String) this.pinyin;
        ArrayList<int[]> rowList = (ArrayList<int[]>) this.rows;
        if (text == null || rowList.isEmpty()) {
            return 0;
        }
        int index = Math.max(0, Math.min(row, rowList.size()));
        return byteOffset(text, index == rowList.size() ? text.length() : rowList.get(index)[0]);
    }

    public static int byteOffset(String text, int charOffset) {
        return text.substring(0, charOffset).getBytes(StandardCharsets.UTF_8).length;
    }
}
