/*
 * A Markwon plugin that colors rendered Markdown. Before the text is set it applies one base color
 * to the whole TextView. The theme is set so that no rule is drawn under headings. After the text
 * is set it scans the spans and gives each heading the highlight color and a fixed 15dp size.
 */
package app.text;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.HeadingSpan;

/** A Markwon plugin: plain text in one color, headings in the highlight color at 15dp. */
public final class HighlightTextStyle extends AbstractMarkwonPlugin {
    public final int textColor;
    public final int highlightColor;

    public HighlightTextStyle(int highlightColor, int textColor) {
        this.highlightColor = highlightColor;
        this.textColor = textColor;
    }

    @Override
    public final void beforeSetText(android.widget.TextView textView, Spanned markdown) {
        // Sets the base color for all text, so only the heading ranges restyled in afterSetText
        // differ from it.
        textView.setTextColor(this.textColor);
    }

    @Override
    public final void configureTheme(MarkwonTheme.Builder builder) {
        // No rule under the first two heading levels.
        builder.headingBreakHeight(0);
    }

    @Override
    public final void afterSetText(android.widget.TextView textView) {
        CharSequence text = textView.getText();
        // If the TextView holds non-spannable text, no heading spans can be found and nothing is
        // restyled.
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            int length = spannable.length();
            // Only HeadingSpan spans are restyled. Other text keeps its look.
            HeadingSpan[] spans = spannable.getSpans(0, length, HeadingSpan.class);
            int count = spans.length;
            for (int i = 0; i < count; i++) {
                HeadingSpan status = spans[i];
                int spanStart = spannable.getSpanStart(status);
                int spanEnd = spannable.getSpanEnd(status);
                // Levels 1 through 6 all get the same color and size, so heading levels are not
                // told apart by size; any other level falls to default untouched.
                switch (status.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at
                        // either edge of a heading does not take on its style.
                        spannable.setSpan(new ForegroundColorSpan(this.highlightColor), spanStart, spanEnd, 33);
                        // The true argument makes 15 a dip value, so the size scales with screen
                        // density.
                        spannable.setSpan(new AbsoluteSizeSpan(15, true), spanStart, spanEnd, 33);
                    default:
                        break;
                }
            }
        }
    }
}
