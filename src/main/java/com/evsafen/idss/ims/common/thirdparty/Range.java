/*
 * Immutable wrapper that hands every query to a commons-lang3 Range and adds only a half-open
 * containment check; range arguments are unwrapped before delegation.
 */
package com.evsafen.idss.ims.common.thirdparty;

import java.io.Serializable;

/**
 * Inclusive range of comparable elements, handed on to commons-lang3's Range, with
 * containsExcludeRight added for half-open checks.
 */
public final class Range<T> implements Serializable {

    private static final long serialVersionUID = 5326390167472263307L;

    private final org.apache.commons.lang3.Range<T> range;

    private Range(org.apache.commons.lang3.Range<T> range) {
        this.range = range;
    }

    /**
     * commons-lang3 orders the two bounds itself, so between(5, 1) is the range 1..5, and it
     * rejects a null bound with IllegalArgumentException.
     */
    public static <T extends Comparable<T>> Range<T> between(T fromInclusive, T toInclusive) {
        return new Range<>(org.apache.commons.lang3.Range.between(fromInclusive, toInclusive));
    }

    public T getMinimum() {
        return range.getMinimum();
    }

    public T getMaximum() {
        return range.getMaximum();
    }

    public boolean contains(T element) {
        return range.contains(element);
    }

    /**
     * minimum <= element < maximum; null gives false.
     */
    public boolean containsExcludeRight(T element) {
        // For 1..5, 4 gives true, and 5 gives false because isEndedBy matches the maximum. A
        // one-point range such as 3..3 contains nothing this way.
        return range.contains(element) && !range.isEndedBy(element);
    }

    /**
     * True when the whole range lies above the element.
     */
    public boolean isAfter(T element) {
        return range.isAfter(element);
    }

    public boolean isBefore(T element) {
        return range.isBefore(element);
    }

    public boolean isStartedBy(T element) {
        return range.isStartedBy(element);
    }

    public boolean isEndedBy(T element) {
        return range.isEndedBy(element);
    }

    /**
     * Gives -1 when the element is below the minimum, 0 inside, 1 above.
     */
    public int elementCompareTo(T element) {
        return range.elementCompareTo(element);
    }

    public boolean containsRange(Range<T> otherRange) {
        return range.containsRange(otherRange.range);
    }

    public boolean isAfterRange(Range<T> otherRange) {
        return range.isAfterRange(otherRange.range);
    }

    public boolean isBeforeRange(Range<T> otherRange) {
        return range.isBeforeRange(otherRange.range);
    }

    public boolean isOverlappedBy(Range<T> otherRange) {
        return range.isOverlappedBy(otherRange.range);
    }

    /**
     * commons-lang3 throws IllegalArgumentException when the two ranges do not overlap.
     */
    public Range<T> intersectionWith(Range<T> other) {
        return new Range<>(range.intersectionWith(other.range));
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another wrapper of this class whose inner ranges are equal.
        return o instanceof Range && range.equals(((Range<?>) o).range);
    }

    @Override
    public int hashCode() {
        return range.hashCode();
    }

    @Override
    public String toString() {
        return range.toString();
    }

    public String toString(String format) {
        return range.toString(format);
    }
}
