/*
 * Maps an input to a result chosen by kind: kind 2 turns a builder's ranges into an immutable
 * range set, sorting them by lower bound, joining ranges that only touch and rejecting ranges that
 * overlap; kinds 3 and 4 read the range or range set a holder carries. Any other kind gives null.
 * The kind is fixed when the object is made, so one instance always takes the same branch.
 */
package auth;

import app.home.HomeViewModel;

import app.util.range.CollectionUtils;
import app.util.range.RangeHolder;
import app.util.range.ImmutableListFactory;
import app.util.range.RangeComparators;
import app.util.range.Range;
import app.util.range.Preconditions;
import app.util.range.RangeSetBuilder;
import app.util.range.ImmutableRangeSet;
import app.util.range.RangeSetHolder;
import app.util.range.PeekingIterator;
import app.util.range.Cut;
import app.util.range.ImmutableList;

import app.firmware.ota.ImageFileChecker;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.ImageStampCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import app.debug.actions.SettingFeature;

/**
 * Library code that R8 merged into {@link ConverterFunction}: Guava's ImmutableRangeSet building from
 * sorted ranges and its range/range-set accessors (served by Guava); nothing in the app creates these
 * kinds, so this file stays out of the build (build/excluded.txt).
 */
public final class ConverterFunctionLibraryInternals implements Function {
    /**
     * Picks the branch of apply; the input must be of the type that branch casts to, or the cast
     * throws ClassCastException.
     */
    public final int kind;

    public ConverterFunctionLibraryInternals(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.kind) {
            case 2: {
                RangeSetBuilder builder = (RangeSetBuilder) input;
                ArrayList ranges = builder.ranges;
                int length = ranges.size();
                // The output array starts with one slot per input range, and each emitted range
                // uses up at least one input, so the count written never goes above this size.
                Preconditions.checkNonnegative(length, "initialCapacity");
                Object[] elements = new Object[length];
                Range all = Range.ALL;
                // Sorting reorders the builder's own list in place, so each range only needs
                // comparing with the ones that follow it.
                Collections.sort(ranges, RangeComparators.LOWER_BOUND_ORDER);
                Iterator iterator = ranges.iterator();
                PeekingIterator peekingIterator;
                // A list iterator is wrapped so the next range can be looked at without being
                // taken.
                if (iterator instanceof PeekingIterator) {
                    peekingIterator = (PeekingIterator) iterator;
                } else {
                    peekingIterator = new PeekingIterator(iterator);
                }
                int i = 0;
                while (peekingIterator.hasNext()) {
                    Range range = (Range) peekingIterator.next();
                    // Merge every following range that touches the current one
                    while (peekingIterator.hasNext()) {
                        // Fills the peek slot directly from the underlying iterator, as a peek
                        // would, when nothing is held yet.
                        if (!peekingIterator.hasPeeked) {
                            peekingIterator.peekedElement = peekingIterator.iterator.next();
                            peekingIterator.hasPeeked = true;
                        }
                        Range nextRange = (Range) peekingIterator.peekedElement;
                        // Fails with a NullPointerException here if the list holds a null range.
                        range.getClass();
                        Cut nextUpper = nextRange.upperBound;
                        Cut lower = range.lowerBound;
                        // Two ranges are connected only when each one's lower bound is not above
                        // the other's upper bound; otherwise the current range is complete and is
                        // emitted.
                        if (lower.compareTo(nextUpper) > 0) {
                            break;
                        }
                        Cut intersectionLower = nextRange.lowerBound;
                        Cut upper = range.upperBound;
                        if (intersectionLower.compareTo(upper) > 0) {
                            break;
                        }
                        int lowerCompare = lower.compareTo(intersectionLower);
                        Cut intersectionUpper = nextRange.upperBound;
                        int upperCompare = upper.compareTo(intersectionUpper);
                        Range intersection;
                        // The intersection is the larger lower bound and the smaller upper bound;
                        // when one range contains the other, the inner range is used as it is.
                        if (lowerCompare >= 0 && upperCompare <= 0) {
                            intersection = range;
                        } else if (lowerCompare <= 0 && upperCompare >= 0) {
                            intersection = nextRange;
                        } else {
                            if (lowerCompare >= 0) {
                                intersectionLower = lower;
                            }
                            if (upperCompare <= 0) {
                                intersectionUpper = upper;
                            }
                            ImageFileChecker.checkArgument(intersectionLower.compareTo(intersectionUpper) <= 0,
                                    "intersection is undefined for disconnected ranges %s and %s", range, nextRange);
                            intersection = new Range(intersectionLower, intersectionUpper);
                        }
                        // Connected ranges may only meet at a point: [1,3) and [3,5) intersect in
                        // the empty [3,3) and pass, while [1,4) and [3,5) intersect in [3,4) and
                        // fail this check.
                        ImageFileChecker.checkArgument(intersection.lowerBound.equals(intersection.upperBound),
                                "Overlapping ranges not permitted but found %s overlapping %s", range, nextRange);
                        // The peeked range is now taken, and the current range grows to the span
                        // of both, so [1,3) and [3,5) become [1,5).
                        Range spanned = (Range) peekingIterator.next();
                        int spanLowerCompare = lower.compareTo(spanned.lowerBound);
                        Cut spannedUpper = spanned.upperBound;
                        int spanUpperCompare = upper.compareTo(spannedUpper);
                        // The current range already covers the taken one, so it stays unchanged.
                        if (spanLowerCompare <= 0 && spanUpperCompare >= 0) {
                            continue;
                        }
                        // The taken range covers the current one and replaces it.
                        if (spanLowerCompare >= 0 && spanUpperCompare <= 0) {
                            range = spanned;
                            continue;
                        }
                        if (spanLowerCompare > 0) {
                            lower = spanned.lowerBound;
                        }
                        if (spanUpperCompare < 0) {
                            upper = spannedUpper;
                        }
                        range = new Range(lower, upper);
                    }
                    range.getClass();
                    int currentLength = elements.length;
                    int i2 = i + 1;
                    // The array only grows when the next write index would pass its current
                    // length.
                    int iNewCapacity = CollectionUtils.newCapacity(currentLength, i2);
                    if (iNewCapacity > elements.length) {
                        elements = Arrays.copyOf(elements, iNewCapacity);
                    }
                    elements[i] = range;
                    i = i2;
                }
                ImmutableList list = ImmutableListFactory.construct(i, elements);
                // No ranges give the shared empty set, a single unbounded range gives the shared
                // all set, and any other list is wrapped in a new set.
                return list.isEmpty() ? ImmutableRangeSet.EMPTY : (list.size == 1 && ((Range) Preconditions.getLast(list)).equals(Range.ALL)) ? ImmutableRangeSet.ALL : new ImmutableRangeSet(list);
            }
            case 3:
                // Kinds 3 and 4 only unwrap a holder and build nothing.
                RangeHolder rangeHolder = (RangeHolder) input;
                return rangeHolder.getRange();
            case 4: {
                RangeSetHolder rangeSetHolder = (RangeSetHolder) input;
                return rangeSetHolder.getRangeSet();
            }
        }
        // Kinds without a branch, including 0 and 1, fall through to null.
        return null;
    }
}
