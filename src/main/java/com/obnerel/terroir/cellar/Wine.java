package com.obnerel.terroir.cellar;

import java.util.List;

/**
 * A wine in the cellar: blend, vintage, the grape quality it was made from, and the numbers its
 * life has moved so far.
 *
 * <p>{@code analysis} holds acid and alcohol in tenths, and the residual sugar. {@code born} is a
 * day number (year × 365 + dayOfYear).
 */
public record Wine(
        List<Share> blend,
        int vintage,
        int born,
        int grapeQuality,
        String condition,
        Analysis analysis,
        Extract extract,
        Faults faults,
        boolean sparkling,
        boolean malo,
        int lees) {
    /** Days in a year. */
    public static final int YEAR = 365;

    public Wine {
        // Immutable copy, so the caller's list cannot change the wine. A null list or a null share
        // throws.
        blend = List.copyOf(blend);
    }

    /** Day number: year × {@value #YEAR} + dayOfYear. */
    public static int day(int year, int dayOfYear) {
        // 365-day years with no leap days. E.g. year 3, day 10 is 1105.
        return year * YEAR + dayOfYear;
    }

    /** Acid, stored as tenths. */
    public double acid() {
        // Stored 65 reads as 6.5.
        return analysis.acid() / 10.0;
    }

    /** Alcohol by volume, stored as tenths. */
    public double alcohol() {
        return analysis.alcohol() / 10.0;
    }

    /**
     * Residual sugar is stored whole, not in tenths.
     */
    public int sugar() {
        return analysis.sugar();
    }

    /**
     * Blend, vintage, birth day, grape quality, condition, sparkle, malo and lees are carried
     * over. Only the analysis, extract and faults change.
     */
    Wine with(Analysis analysis, Extract extract, Faults faults) {
        return new Wine(this.blend, this.vintage, this.born, this.grapeQuality, this.condition,
                analysis, extract, faults, this.sparkling, this.malo, this.lees);
    }

}
