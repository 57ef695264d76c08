/*
 * A SpannableStringBuilder subtype that adds nothing; SpannedTextAccumulator checks for it to pick
 * the order in which spans are copied.
 */
package app.text2;

import android.text.SpannableStringBuilder;

public final class SpannableBuilder extends SpannableStringBuilder {

    public SpannableBuilder(CharSequence charSequence) {
        super(charSequence);
    }
}
