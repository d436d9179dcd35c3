package com.obnerel.terroir.cellar;

/** Small numeric helpers shared across cellar. No state, no dependencies. */
final class Num {
    private Num() {}

    static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    static double unit(double v) {
        return clamp(v, 0, 1);
    }

    /** 0..1 fraction -> integer milles, for storage. */
    static int mille(double v) {
        // Rounds to the nearest mille after clamping, e.g. 0.1234 -> 123 and 1.7 -> 1000.
        return (int) Math.round(clamp(v, 0, 1) * 1000);
    }

    /** Integer milles -> 0..1 fraction. */
    static double of(int mille) {
        return mille / 1000.0;
    }

    /** 1 at the plateau (b..c), fading to 0 along a->b and c->d. */
    static double tent(double x, double a, double b, double c, double d) {
        // Both outer feet score 0, so x == a and x == d fall outside the tent.
        if (x <= a || x >= d) return 0;
        if (x < b) return (x - a) / (b - a);
        if (x <= c) return 1;
        return (d - x) / (d - c);
    }

    /** Saturating 0..1 from an accumulator: 0 at zero, ~63% at one constant, nearly 1 with many. */
    static double approach(double x, double tau) {
        // With tau 400, an accumulator of 400 gives about 0.63 and 1200 gives about 0.95.
        return x <= 0 ? 0 : 1 - Math.exp(-x / tau);
    }
}
