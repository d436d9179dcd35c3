package com.obnerel.terroir.vine;

import java.util.Locale;

/**
 * A harvest of grapes reduced to plain numbers.
 *
 * <p>Sugar is stored in steps of two, acidity in tenths (steps of five),
 * ripeness, health and character as percentages (steps of five). The
 * record knows nothing about items, worlds or files; quality 0..100 is
 * computed here too.
 */
public record GrapeData(
        String variety,
        int vintage,
        int sugar,
        int acid,
        int ripeness,
        int health,
        int character,
        String condition,
        boolean hand
) {

    /** What happened to the bunches on the vine. */
    public enum Condition {
        /** Ripe, merely. */
        NORMAL,
        /** Noble rot. */
        NOBLE,
        /** Frozen on the vine. */
        FROZEN;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Condition byId(String id) {
            // An unknown or null id falls back to NORMAL rather than failing.
            for (Condition c : values()) if (c.id().equals(id)) return c;
            return NORMAL;
        }
    }

    /** Quality multiplier for special harvests that were not picked by hand. */
    public static final double MACHINE_SPECIAL_QUALITY = 0.8;

    /** A season rounded to the stored steps. */
    public static GrapeData of(Variety variety, int vintage, double sugar, double acid,
                               double ripeness, double health, double character,
                               Condition condition, boolean hand) {
        // Acid is kept in tenths, so 7.34 g/l becomes 73.4 and is stored as 75.
        return new GrapeData(
                variety.id(), vintage,
                step(sugar, 2), step(acid * 10, 5), step(ripeness * 100, 5),
                step(health * 100, 5), step(character * 100, 5),
                condition.id(), hand);
    }

    /** Rounded to the nearest multiple of a step, in the units the variable holds. */
    private static int step(double value, int step) {
        // For example, step(87.3, 5) gives 85. The division is in doubles, so the value is rounded
        // before being scaled back up.
        return (int) Math.round(value / step) * step;
    }

    public Variety varietyOrNull() {
        return Variety.byId(variety);
    }

    public Condition conditionType() {
        return Condition.byId(condition);
    }

    /**
     * Quality 0..100. Sugar, acid, ripeness and health are combined, then
     * scaled by the site's character and again by health, so poor health
     * ruins a harvest whatever the sugar did.
     */
    public int quality() {
        Variety v = varietyOrNull();
        // An unknown variety id gives quality 0.
        if (v == null) return 0;
        double h = health / 100.0;
        double sugarScore;
        double acidScore;
        double ripeScore;
        if (conditionType() == Condition.NORMAL) {
            // Sugar is scored against the variety's optimum. Full marks are for 95%..112% of it,
            // and beyond 145% it drops to 0.30.
            sugarScore = tent(sugar / v.sugar, 0.72, 0.95, 1.12, 1.45, 0.30);
            acidScore = tent(acid / 10.0 / v.acid, 0.50, 0.85, 1.20, 1.90, 0.0);
            ripeScore = tent(ripeness / 100.0, 0.50, 0.95, 1.12, 1.60, 0.20);
        } else {
            // Special harvests are graded on absolute sugar and acid;
            // ripeness does not count against them.
            sugarScore = clamp((sugar - 95) / 45.0, 0.0, 1.0);
            acidScore = clamp((acid / 10.0 - 3.5) / 3.0, 0.20, 1.0);
            ripeScore = 1.0;
        }
        // The weights sum to 1.0, so grown stays within 0..1 when each score and h do.
        double grown = 0.30 * sugarScore + 0.25 * acidScore + 0.20 * ripeScore + 0.25 * h;
        // Special harvests not picked by hand lose quality.
        if (!hand && conditionType() != Condition.NORMAL) grown *= MACHINE_SPECIAL_QUALITY;
        // The site's character scales the result, with a floor of 0.1.
        double site = 0.10 + 0.90 * Math.pow(character / 100.0, 1.6);
        // Health counts a second time here. At h = 0.5 the result is multiplied by a further 0.7.
        return (int) Math.round(clamp(100 * grown * site * (0.4 + 0.6 * h), 0, 100));
    }

    /**
     * Band the numeric quality into grades: 5 excellent (>=90) .. 0
     * generic (<30).
     */
    public static int grade(int quality) {
        if (quality >= 90) return 5;
        if (quality >= 78) return 4;
        if (quality >= 64) return 3;
        if (quality >= 48) return 2;
        return quality >= 30 ? 1 : 0;
    }

    /** 0 up to a, rising to 1 at b, plateau to c, falling to end at d and beyond. */
    static double tent(double x, double a, double b, double c, double d, double end) {
        // Past d the result is end. Between c and d it falls linearly from 1 to end.
        if (x <= a) return 0.0;
        if (x < b) return (x - a) / (b - a);
        if (x <= c) return 1.0;
        if (x >= d) return end;
        return 1.0 - (1.0 - end) * (x - c) / (d - c);
    }

    static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
