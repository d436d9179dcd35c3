package com.obnerel.terroir.trade;

import com.obnerel.terroir.cellar.Style;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Wine;

import java.util.List;

/**
 * What a wine is worth, and what the market pays.
 *
 * <p>All amounts are integer cents.
 *
 * <p>A wine's {@link #shopValue worth} is a property of the bottle alone:
 * quality, style and the phase of its life. Sale prices scale that worth
 * by a lot rate and a caller-supplied multiplier.
 *
 * <p>The price climbs geometrically with quality: every
 * {@link #DOUBLING} points double it.
 */
public final class WinePrice {

    /** Worth of a quality-0 bottle before style and phase factors. */
    public static final double BASE = 150.0;

    /** Quality points that double the price of a bottle. */
    public static final double DOUBLING = 20.0;

    private WinePrice() {}

    /** How a batch of bottles is sold, with the share of shop value it fetches. */
    public enum Lot {
        /** A carton. */
        CARTON(0.70),
        /** A pallet. */
        PALLET(0.60);

        /**
         * Share of shop value one bottle fetches in this lot.
         */
        public final double rate;

        Lot(double rate) { this.rate = rate; }
    }

    /** The price multiplier for a wine style. */
    public static double styleFactor(Style style) {
        // There is no default branch, so every Style constant must be listed here for this to
        // compile.
        return switch (style) {
            case WHITE -> 1.00;
            case ROSE -> 0.85;
            case RED -> 1.10;
            case SPARKLING -> 1.35;
            case SWEET -> 1.70;
            case ICE -> 2.60;
        };
    }

    /**
     * Where in its life the wine stands. Young and fading wines sell for
     * less than wines at their peak; gone wines for half.
     */
    public static double phaseFactor(Tasting.Phase phase) {
        return switch (phase) {
            case YOUNG -> 0.85;
            case OPENING -> 0.95;
            case PEAK -> 1.00;
            case FADING -> 0.85;
            case GONE -> 0.50;
        };
    }

    /** What this bottle is worth on the given day, in cents. */
    public static long shopValue(Wine wine, int day) {
        int quality = Tasting.quality(wine, day);
        // For example, quality 60 gives 150 * 2^3 = 1200 cents; a red at its peak comes to 1320.
        // The division is in doubles, so every quality point counts.
        double value = BASE * Math.pow(2.0, quality / DOUBLING)
                * styleFactor(Style.of(wine))
                * phaseFactor(Tasting.phase(wine, day));
        return Math.round(value);
    }

    /** What one bottle fetches when sold as part of a lot. */
    public static long bottle(Wine wine, int day, Lot lot) {
        // Each bottle is rounded to whole cents before lot totals add them up, so a total can
        // differ by a few cents from rounding once.
        return Math.round(shopValue(wine, day) * lot.rate);
    }

    /** What a lot of bottles brings in. */
    public static long lot(List<Wine> bottles, int day, Lot lot, double multiplier) {
        long sum = 0;
        for (Wine wine : bottles) sum += bottle(wine, day, lot);
        // A negative multiplier counts as zero, so a lot never brings in a negative sum.
        return Math.round(sum * Math.max(0, multiplier));
    }

    /**
     * What a lot of mixed quality brings in: each bottle sells at its own
     * level, scaled by its factor, then the multiplier is applied to the
     * whole.
     *
     * @param factors per-bottle multiplier, parallel to the lot
     */
    public static long lot(List<Wine> bottles, List<Double> factors, int day, Lot lot, double multiplier) {
        double sum = 0;
        // factors must be at least as long as bottles. The factors themselves are not clamped,
        // unlike the multiplier.
        for (int i = 0; i < bottles.size(); i++) sum += bottle(bottles.get(i), day, lot) * factors.get(i);
        return Math.round(sum * Math.max(0, multiplier));
    }

    /** What one bottle costs on the shelf. */
    public static long retail(Wine wine, int day, double multiplier) {
        return Math.round(shopValue(wine, day) * Math.max(0, multiplier));
    }

    /**
     * Cents as emeralds, rounded to the nearest emerald but never below one
     * for a positive amount. Non-positive in, zero out.
     *
     * @param emeraldCents cents per emerald
     */
    public static int emeralds(long cents, long emeraldCents) {
        if (cents <= 0 || emeraldCents <= 0) return 0;
        // Adding half the divisor rounds half up: 250 cents at 100 a piece gives 3. Math.max(1, n)
        // then turns 30 cents into one emerald.
        long n = (cents + emeraldCents / 2) / emeraldCents;
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1, n));
    }
}
