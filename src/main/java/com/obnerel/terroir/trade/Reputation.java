package com.obnerel.terroir.trade;

import java.util.Locale;

/**
 * An estate's standing with buyers.
 *
 * <p>Every batch of bottles tasted moves a slow running average towards the
 * quality of those tastings. The average is turned into a price factor, so a
 * consistent estate earns a premium and an inconsistent one sells below
 * its wine's worth.
 *
 * <p>A small batch barely moves an established standing, while a large
 * batch moves it a long way.
 */
public final class Reputation {

    /** No record either way: the starting standing. */
    public static final double NEUTRAL = 50.0;

    /**
     * Weight of the existing standing, in bottles, against a new batch of
     * tastings. A batch of n bottles moves the standing by n/(n+60) of the
     * gap: a batch of twenty counts for a quarter.
     */
    public static final double HALF_WEIGHT = 60.0;

    /** The price factor at the lowest standing. */
    public static final double LOW_FACTOR = 0.85;

    /** The price factor at the highest standing. */
    public static final double HIGH_FACTOR = 1.15;

    private Reputation() {}

    /**
     * The standing as a price factor.
     *
     * @param reputation stored average, 0..100 ({@link #NEUTRAL} when no bottle sold yet)
     */
    public static double factor(double reputation) {
        // Clamping first keeps the factor within 0.85..1.15 whatever is stored. NEUTRAL 50 gives
        // exactly 1.00.
        double r = Math.max(0, Math.min(100, reputation));
        return LOW_FACTOR + (HIGH_FACTOR - LOW_FACTOR) * r / 100.0;
    }

    /**
     * The standing after more bottles have been tasted.
     *
     * @param bottles  how many bottles were just tasted
     * @param meanQuality mean 0..100 quality of those tastings
     */
    public static double after(double reputation, int bottles, double meanQuality) {
        // A zero or negative bottle count leaves the standing unchanged.
        if (bottles <= 0) return reputation;
        // For example, 20 bottles give a weight of 20/80 = 0.25, so a standing of 50 with a mean
        // of 90 becomes 60.
        double weight = bottles / (bottles + HALF_WEIGHT);
        double q = Math.max(0, Math.min(100, meanQuality));
        return Math.max(0, Math.min(100, reputation + (q - reputation) * weight));
    }

    /**
     * The key a reputation is kept under: per player and per estate.
     *
     * @return {@code null} when there is no estate name
     */
    public static String key(String player, String estate) {
        if (estate == null || estate.isBlank()) return null;
        // Stripping and root-locale lowercasing make case and surrounding spaces map to one estate
        // key. The player part is used exactly as given.
        return player + "|" + estate.strip().toLowerCase(Locale.ROOT);
    }
}
