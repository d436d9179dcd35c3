package com.obnerel.terroir.vine;

/**
 * The year's weather — seeded and predetermined, not predicted. Each axis is
 * read from its own random draw, so a season has a personality: a warm
 * summer, a bloom that freezes, a month of harvest rain. Neutral values
 * (0 / {@link #NORMAL}) favour no one.
 */
public record YearWeather(double springFrost, double summerWarmth, double summerRain, double hail,
                          double harvestRain, double autumn, double winterCold) {

    public static final int FROST_DAY = 128;
    public static final int HAIL_DAY = 200;
    public static final int SUMMER_END = 240;
    public static final int HARVEST_RAIN_FROM = 250;
    public static final int AUTUMN_KNOWN = 300;
    public static final int WINTER_KNOWN = 335;

    /** A year without accident: nothing frozen, no rain at the worst
     *  moment — the baseline climate.*/
    public static final YearWeather NORMAL = new YearWeather(0.0, 0.0, 0.0, 0.0, 0.2, 0.0, 0.5);

    /**
     * The weather of a given year in a world with the given seed; the same
     * inputs always give the same year.
     */
    public static YearWeather of(long seed, int year) {
        // The seed and year set the start of the stream, so the same pair always yields the same
        // ten draws.
        long state = seed * -7046029254386353131L + year * -3335678366873096957L + 8279297L;
        double[] u = new double[10];
        for (int i = 0; i < u.length; i++) {
            state += -7046029254386353131L;
            long z = state;
            z = (z ^ (z >>> 30)) * -4658895280553007687L;
            z = (z ^ (z >>> 27)) * -7723592293110705685L;
            z = z ^ (z >>> 31);
            // The top 53 bits give a uniform draw in [0, 1).
            u[i] = (z >>> 11) * 0x1.0p-53;
        }
        // Frost strikes only when the draw exceeds 0.6, 40 per cent of years. A draw of 0.8 gives
        // 0.5.
        double springFrost = clamp((u[0] - 0.6) / 0.4, 0.0, 1.0);
        // The sum of two uniform draws minus 1 lies in (-1, 1), peaked at 0.
        double summerWarmth = u[1] + u[2] - 1.0;
        // A warm summer is made drier.
        double summerRain = clamp(0.8 * (u[3] + u[4] - 1.0) - 0.3 * summerWarmth, -1.0, 1.0);
        // Hail falls in 12 per cent of years. A draw of 0.94 gives 0.5.
        double hail = u[5] > 0.88 ? (u[5] - 0.88) / 0.12 : 0.0;
        // Squaring skews towards dry harvests: the mean is 1/3.
        double harvestRain = u[6] * u[6];
        double autumn = u[7] + u[8] - 1.0;
        return new YearWeather(springFrost, summerWarmth, summerRain, hail, harvestRain, autumn, u[9]);
    }

    /** This year's weather with every anomaly multiplied by {@code severity}
     *  and clamped to its range; winter cold stays as it is.*/
    public YearWeather scaled(double severity) {
        return new YearWeather(
                clamp(springFrost * severity, 0.0, 1.0),
                clamp(summerWarmth * severity, -1.0, 1.0),
                clamp(summerRain * severity, -1.0, 1.0),
                clamp(hail * severity, 0.0, 1.0),
                clamp(harvestRain * severity, 0.0, 1.0),
                clamp(autumn * severity, -1.0, 1.0),
                winterCold); // winter cold is not scaled
    }

    /**
     * What is known of the weather by a given day: spring frost, hail, harvest
     * rain, autumn and winter cold keep their normal values until their day
     * has come; summer warmth and rain are known throughout.
     */
    public YearWeather known(int day) {
        // Before its day each value is NORMAL's, so harvest rain reads 0.2 rather than 0.
        return new YearWeather(
                day >= FROST_DAY ? springFrost : NORMAL.springFrost,
                summerWarmth, summerRain,
                day >= HAIL_DAY ? hail : NORMAL.hail,
                day >= HARVEST_RAIN_FROM ? harvestRain : NORMAL.harvestRain,
                day >= AUTUMN_KNOWN ? autumn : NORMAL.autumn,
                day >= WINTER_KNOWN ? winterCold : NORMAL.winterCold);
    }

    /**
     * A crude rating of the year, 0–1: frost, hail, harvest rain and a wet
     * summer lower it, a good autumn and a warm summer raise it.
     */
    public double rating() {
        double r = 0.62
                - springFrost * 0.20
                - hail * 0.15
                - harvestRain * 0.30
                + autumn * 0.15
                + summerWarmth * 0.08
                - Math.max(0.0, summerRain) * 0.12;
        // NORMAL scores (0.62 - 0.06) / 0.85, about 0.66.
        return clamp(r / 0.85, 0.0, 1.0);
    }

    // Adding 0.0 turns a negative zero into a positive one.
    static double clamp(double v, double lo, double hi) {
        return (v < lo ? lo : Math.min(v, hi)) + 0.0;
    }
}
