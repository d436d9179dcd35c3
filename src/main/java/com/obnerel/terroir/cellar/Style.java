package com.obnerel.terroir.cellar;

import com.obnerel.terroir.vine.GrapeData;

import java.util.Locale;

/**
 * The finished wine's family, derived from what the wine is: sparkle, sugar, frozen grapes and
 * colour. The thresholds the tasting model reads live here.
 */
public enum Style {
    /**
     * The argument is baseYears, the longevity anchor that peakDays scales.
     */
    WHITE(1.5),
    ROSE(0.8),
    RED(4.0),
    SPARKLING(2.0),
    SWEET(8.0),
    ICE(10.0);

    /** At or above this residual sugar a still wine is sweet. */
    public static final int SWEET_FROM = 45;
    /** From frozen grapes at or above this residual sugar the wine is ICE rather than SWEET. */
    public static final int ICE_FROM = 80;

    /**
     * Colour thresholds on the 0..1 extract colour, i.e. 80 and 350 milles as stored.
     */
    public static final double ROSE_FROM = 0.08;
    public static final double RED_FROM = 0.35;

    /** Longevity anchor in years; varietal ageing and structure scale it. */
    public final double baseYears;

    Style(double baseYears) {
        this.baseYears = baseYears;
    }

    /** Wire id. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean sweet() {
        return this == SWEET || this == ICE;
    }

    /** Sparkle first, then ice and sweet by residual sugar, then colour. */
    public static Style of(Wine wine) {
        // Order matters. Sparkling wins over any sugar level. A frozen wine with 45..79 sugar is
        // SWEET, and an unfrozen one of 80 or more is SWEET too.
        if (wine.sparkling()) return SPARKLING;
        if (wine.sugar() >= ICE_FROM && GrapeData.Condition.byId(wine.condition()) == GrapeData.Condition.FROZEN) return ICE;
        if (wine.sugar() >= SWEET_FROM) return SWEET;
        double colour = Num.of(wine.extract().colour());
        if (colour >= RED_FROM) return RED;
        return colour >= ROSE_FROM ? ROSE : WHITE;
    }

    /** How sweet the wine reads, classified from its residual sugar. */
    public enum Sweetness {
        /**
         * Bounds are inclusive: sugar 9 is DRY and 10 is OFF_DRY.
         */
        DRY(9), OFF_DRY(18), MEDIUM(44), SWEET(Integer.MAX_VALUE);

        public final int upTo;

        Sweetness(int upTo) {
            this.upTo = upTo;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Sweetness of(int sugar) {
            // SWEET's bound is Integer.MAX_VALUE, so the loop always returns here.
            for (Sweetness b : values()) if (sugar <= b.upTo) return b;
            return SWEET;
        }
    }
}
