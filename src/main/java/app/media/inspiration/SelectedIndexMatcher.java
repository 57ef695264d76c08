/*
 * Predicate that accepts an Integer equal to the entry at the stored position in the activity's
 * allImages, read afresh on each test so later changes are seen; Objects.equals lets null match
 * null.
 */
package app.media.inspiration;

import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

import java.util.Objects;
import java.util.function.Predicate;

public final class SelectedIndexMatcher implements Predicate {
    public final InspirationSelectImageActivity activity;
    public final int position;

    public SelectedIndexMatcher(InspirationSelectImageActivity inspirationSelectImageActivity, int n) {
        activity = inspirationSelectImageActivity;
        position = n;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object argument) {
        return Objects.equals((Integer) argument, activity.allImages.get(position));
    }
}
