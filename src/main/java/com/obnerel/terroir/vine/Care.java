package com.obnerel.terroir.vine;

/**
 * What this particular plot had done to it this season.
 *
 * <p>These are per-block decisions: pruning and thinning change the yield,
 * sprays buy protection against mildew, candles against frost and
 * irrigation against drought.
 */
public record Care(
        int age,            // years the plot has been in production
        int pruning,        // 0 minimal .. 3 hard
        int thinned,        // 0 none, 1 partial, 2 strict
        int sprays,         // protective treatments this season
        Training training,  // how the canopy is trained
        int candles,        // candles lit this season, 0..2
        int irrigation      // irrigation this season, 0..3
) {

    public static final int MAX_PRUNING = 3;
    public static final int MAX_THINNED = 2;
    /** Sprays for full mildew protection. */
    public static final int FULL_SPRAYS = 3;
    /** Upper limit for candles. */
    public static final int MAX_CANDLES = 2;
    /** Upper limit for irrigation. */
    public static final int MAX_IRRIGATION = 3;
    /** Irrigation level that gives full drought relief. */
    public static final int FULL_IRRIGATION = 2;

    /**
     * Five-year vines with pruning 2 and no thinning give yield multipliers of 1.0 each, and full
     * sprays give 0.9 protection.
     */
    public static final Care STANDARD = new Care(5, 2, 0, FULL_SPRAYS);

    /** Trellis training and no candles or irrigation. */
    public Care(int age, int pruning, int thinned, int sprays) {
        this(age, pruning, thinned, sprays, Training.TRELLIS, 0, 0);
    }

    /**
     * Only candles and irrigation are clamped here. Null training becomes TRELLIS. Age, pruning,
     * thinned and sprays are kept as given, and the yield switches absorb stray values in their
     * defaults.
     */
    public Care {
        training = training == null ? Training.TRELLIS : training;
        candles = Math.max(0, Math.min(MAX_CANDLES, candles));
        irrigation = Math.max(0, Math.min(MAX_IRRIGATION, irrigation));
    }

    /** The same care record with a different training. */
    public Care with(Training other) {
        return new Care(age, pruning, thinned, sprays, other, candles, irrigation);
    }

    /** The same care record with a different number of candles. */
    public Care withCandles(int n) {
        // n passes through the canonical constructor, so it is clamped to 0..MAX_CANDLES.
        return new Care(age, pruning, thinned, sprays, training, n, irrigation);
    }

    /** The same care record with a different irrigation level. */
    public Care withIrrigation(int n) {
        // n is clamped to 0..MAX_IRRIGATION by the canonical constructor.
        return new Care(age, pruning, thinned, sprays, training, candles, n);
    }

    /** How much of a frost this block's candles avert, 0..0.8. */
    public double frostGuard() {
        // Candles are clamped on construction, so only 0, 1 or 2 reach here.
        return candles >= 2 ? 0.80 : candles == 1 ? 0.45 : 0.0;
    }

    /** How much of a dry summer this block's irrigation undoes, 0..1. */
    public double droughtRelief() {
        // Irrigation 1 gives 0.5, and 2 gives full relief. Level 3 adds nothing beyond level 2.
        return Math.min(1.0, irrigation / (double) FULL_IRRIGATION);
    }

    /** The yield multiplier the plot's pruning decides. */
    public double pruningYield() {
        // Any value outside 0..2, negative ones included, is treated as hard pruning.
        return switch (pruning) {
            case 0 -> 1.35;
            case 1 -> 1.15;
            case 2 -> 1.00;
            default -> 0.70;
        };
    }

    /** The yield multiplier the plot's thinning decides. */
    public double thinningYield() {
        // Any value other than 0 or 1, negative ones included, counts as strict thinning.
        return switch (thinned) {
            case 0 -> 1.00;
            case 1 -> 0.70;
            default -> 0.50;
        };
    }

    /**
     * Young vines produce little and old vines produce less again; full
     * yield lies between.
     */
    public double ageYield() {
        // Ages 2 to 9 give full yield.
        if (age < 1) return 0.0;
        if (age == 1) return 0.50;
        if (age >= 20) return 0.65;
        if (age >= 10) return 0.80;
        return 1.0;
    }

    /**
     * How much concentration the plot's age adds (plus) or takes away
     * (minus) from the grapes. Young vines lose concentration; old vines
     * gain it.
     *
     * @return a signed shift applied to concentration, -0.2..+0.18
     */
    public double ageConcentration() {
        if (age <= 1) return -0.20;
        if (age >= 20) return 0.18;
        if (age >= 10) return 0.10;
        return 0.0;
    }

    /**
     * How much of the mildew risk the season's sprays buy off, 0..0.9.
     * Caps at full treatment.
     */
    public double protection() {
        // Two sprays give 2/3 * 0.9 = 0.6. More than three add nothing.
        return Math.min(1.0, sprays / (double) FULL_SPRAYS) * 0.9;
    }
}
