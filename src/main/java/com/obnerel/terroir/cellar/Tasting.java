package com.obnerel.terroir.cellar;

import java.util.Locale;

/**
 * How a cellared wine tastes now, and when it is at its best: the quality it was made with,
 * scaled by a maturity curve that rises while young, holds a plateau around its peak, then fades
 * to a floor.
 */
public final class Tasting {

    /** Maturity curve: top of the plateau is 1 + gain, capped by this ceiling. */
    public static final double CEILING = 1.1;

    /**
     * Maturity floor, and the plateau end and decline end as multiples of peak days.
     */
    public static final double FLOOR = 0.35;
    public static final double PLATEAU = 1.5;
    public static final double GONE = 3.5;

    /** Reach factor for rosé. */
    public static final double ROSE_REACH = 0.92;

    private Tasting() {}

    /** Where a bottle sits in its life at a given date. */
    public enum Phase {
        YOUNG,
        OPENING,
        PEAK,
        FADING,
        GONE;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Craft, 0..1: a weighted mean of balance, extraction, aroma, oak fit, texture and (for
     * sparkling) lees. A small complexity bonus is added for blends with more than one partner of
     * at least 15%.
     */
    public static double craft(Wine wine) {
        Style style = Style.of(wine);
        Profile p = Profile.of(wine.blend());
        double tannin = Num.of(wine.extract().tannin());
        double aroma = Num.of(wine.extract().aroma());
        double wBalance = 0.35;
        // Extraction matters most for reds, and aroma weighs more for aromatic varieties, up to
        // 0.35.
        double wExtract = style == Style.RED ? 0.30 : style == Style.ROSE ? 0.20 : 0.10;
        double wAroma = 0.15 + 0.20 * p.aromatic();
        double wOak = 0.15;
        double wTexture = 0.10;
        double wLees = style == Style.SPARKLING ? 0.15 : 0;
        double sum = wBalance * balance(wine, style)
                + wExtract * extraction(wine, style, p)
                + wAroma * aroma
                + wOak * oakFit(wine, style, p)
                + wTexture * texture(wine, style, p)
                + wLees * Num.approach(wine.lees(), 400); // lees flavour counts only for sparkling
        // Dividing by the weight sum keeps craft in 0..1 whether or not the lees term is active.
        double craft = sum / (wBalance + wExtract + wAroma + wOak + wTexture + wLees);
        int partners = 0;
        for (Share s : wine.blend()) if (s.percent() >= 15) partners++;
        // Two partners of 15% or more add 0.02, three or more add the cap of 0.04. A single
        // variety adds nothing.
        double complexity = Math.min(0.04, Math.max(0, partners - 1) * 0.02);
        // A red with little tannin earns no complexity bonus.
        return Num.unit(craft + (style == Style.RED && tannin < 0.2 ? 0 : complexity));
    }

    /** Balance of felt acidity (acid less a twelfth of the residual sugar) and alcohol against
     * the style's ideal bands. Sweet styles judge acid and sugar instead. */
    static double balance(Wine wine, Style style) {
        double acid = wine.acid();
        double alc = wine.alcohol();
        // Residual sugar masks acidity. E.g. acid 6.0 with sugar 24 feels like 4.0.
        double felt = acid - wine.sugar() / 12.0;
        double acidScore;
        double alcScore;
        switch (style) {
            case RED -> {
                acidScore = Num.tent(felt, 3.8, 4.6, 6.0, 7.5);
                alcScore = Num.tent(alc, 10.5, 12.5, 14.5, 16.0);
            }
            case ROSE -> {
                acidScore = Num.tent(felt, 4.6, 5.5, 7.8, 10.0);
                alcScore = Num.tent(alc, 9.0, 11.0, 13.0, 14.5);
            }
            case SPARKLING -> {
                acidScore = Num.tent(felt, 6.0, 7.0, 9.5, 11.5);
                alcScore = Num.tent(alc, 9.5, 11.3, 12.8, 14.0);
            }
            case SWEET -> {
                // Sweet wines need acidity; merit also climbs with the residual sugar.
                acidScore = 0.6 * Num.unit((acid - 4.5) / 3) + 0.4 * Num.clamp((wine.sugar() - 45) / 100.0, 0.3, 1);
                alcScore = Num.tent(alc, 5.0, 7.0, 13.0, 15.5);
            }
            case ICE -> {
                acidScore = 0.6 * Num.unit((acid - 4.5) / 3) + 0.4 * Num.clamp((wine.sugar() - 45) / 100.0, 0.3, 1);
                alcScore = Num.tent(alc, 5.0, 6.5, 12.0, 14.0);
            }
            default -> {
                acidScore = Num.tent(felt, 4.6, 5.5, 7.8, 10.0);
                alcScore = Num.tent(alc, 7.0, 9.5, 13.5, 15.5);
            }
        }
        return 0.6 * acidScore + 0.4 * alcScore;
    }

    /** Extraction fit: for reds, colour and tannin relative to the varietal's own; for rosé, a
     * colour band; for the rest, tannin costs. */
    static double extraction(Wine wine, Style style, Profile p) {
        double colour = Num.of(wine.extract().colour());
        double tannin = Num.of(wine.extract().tannin());
        return switch (style) {
            case RED -> {
                // The 0.05 floor avoids dividing by zero for varieties with no colour. A ratio of
                // 0.35 to the varietal scores 0 and 0.80 scores 1.
                double colourFit = Num.unit(((colour / Math.max(0.05, p.colour())) - 0.35) / 0.45);
                double tanninFit = Num.tent(tannin / Math.max(0.05, p.tannin()), 0.20, 0.45, 1.0, 1.4);
                yield 0.5 * colourFit + 0.5 * tanninFit;
            }
            case ROSE -> Num.tent(colour, 0.06, 0.14, 0.28, 0.4);
            // Tannin costs linearly, up to 0.6 at 0.25 tannin and beyond.
            case WHITE, SWEET, ICE, SPARKLING -> 1.0 - 0.6 * Num.unit(tannin / 0.25);
        };
    }

    /** Oak fit against how much oak the style and the varietal want. */
    static double oakFit(Wine wine, Style style, Profile p) {
        double want = switch (style) {
            case RED -> 0.80 * p.oak();
            case WHITE -> 0.55 * Math.max(0, p.oak() - 0.1);
            case SWEET -> 0.20 * Math.max(0, p.oak() - 0.1);
            case ROSE, SPARKLING, ICE -> 0;
        };
        double oak = Num.of(wine.extract().oak());
        // E.g. a white Riesling wants 0.55 × max(0, 0.1 − 0.1) = 0, so any oak lowers the score
        // until 0.40 scores 0.
        if (want < 0.02) return Num.unit(1.0 - oak / 0.40); // unwanted: any oak costs
        // Below 60% of the wanted oak, the penalty for falling short grows with how much oak was
        // wanted.
        if (oak <= want * 0.6) {
            double shortfall = Num.unit((oak - want * 0.1) / (want * 0.5));
            return 1.0 - (1.0 - shortfall) * Math.min(1.0, want / 0.40);
        }
        // Full marks up to 10% over the want, then down to 0 at 0.40 beyond that. At oak = 0.6 ×
        // want both branches give 1.
        return Num.unit(1.0 - (oak - want * 1.1) / 0.40);
    }

    /** Texture by style: whether malolactic fermentation suits the wine. */
    static double texture(Wine wine, Style style, Profile p) {
        boolean malo = wine.malo();
        return switch (style) {
            case RED -> malo ? 1.0 : 0.5;
            case SPARKLING -> 1.0;
            case ROSE -> malo ? 0.7 : 1.0;
            case SWEET, ICE -> malo ? 0.5 : 1.0;
            case WHITE -> p.aromatic() >= 0.8 ? (malo ? 0.6 : 1.0)
                    : p.oak() >= 0.6 ? (malo ? 1.0 : 0.75)
                    : (malo ? 0.85 : 0.9);
        };
    }

    /** Soundness 0..1 from the wine's faults: oxidation (weighed more in light styles, less in
     * sweet ones), volatile acidity and bitterness (tolerated a little more in reds). */
    public static double soundness(Wine wine) {
        Style style = Style.of(wine);
        Faults f = wine.faults();
        // Oxidation counts from 0.12 and reaches its full 0.7 at 0.62. The light-style factor of
        // 1.3 can push it to 0.91.
        double oxidation = Num.unit((Num.of(f.oxidation()) - 0.12) / 0.50) * 0.7;
        oxidation *= style == Style.WHITE || style == Style.ROSE || style == Style.SPARKLING ? 1.3
                : style.sweet() ? 0.6 : 1.0;
        double va = Num.unit((Num.of(f.va()) - 0.10) / 0.40) * 0.8;
        double bitter = Num.unit((Num.of(f.bitter()) - (style == Style.RED ? 0.15 : 0.05)) / 0.70) * 0.5;
        // The 0.9 cap keeps the oxidation factor at 0.1 or more. Volatile acidity can still reach
        // 0.8 and bitterness 0.5.
        return (1.0 - Math.min(0.9, oxidation)) * (1.0 - va) * (1.0 - bitter);
    }

    /** Reach factor by style: rosé is capped, whites lose up to the same amount the more
     * coloured their varieties are. Returns 1 for other styles. */
    public static double reach(Wine wine) {
        Style style = Style.of(wine);
        if (style == Style.ROSE) return ROSE_REACH;
        if (style == Style.WHITE) {
            double ideal = Profile.of(wine.blend()).colour();
            // A white from varieties of colour 0.20 or less keeps 1. Colour 0.60 or more drops it
            // to ROSE_REACH.
            return 1.0 - (1.0 - ROSE_REACH) * Num.unit((ideal - 0.20) / 0.40);
        }
        return 1.0;
    }

    /** Quality as made: grape quality scaled by craft, soundness and reach. */
    public static double made(Wine wine) {
        // Even zero craft keeps 35% of the grape quality before soundness and reach.
        return wine.grapeQuality() * (0.35 + 0.65 * craft(wine)) * soundness(wine) * reach(wine);
    }

    /**
     * Days from birth to peak: the style's base years, scaled by the varietal ageing, the wine's
     * structure (tannin, oak, acid, and sugar for sweet styles), grape quality, and reduced by
     * oxidation.
     */
    public static int peakDays(Wine wine) {
        Style style = Style.of(wine);
        Profile p = Profile.of(wine.blend());
        double structure = 0.6
                + 0.4 * Num.of(wine.extract().tannin())
                + 0.25 * Num.of(wine.extract().oak())
                + 0.2 * Num.unit((wine.acid() - 5.0) / 4.0)
                + (style.sweet() ? 0.2 * Math.min(1.0, wine.sugar() / 150.0) : 0);
        // Grape quality 70 is neutral, and 280 doubles the years. The max(1, …) keeps the root
        // above zero. Full oxidation reduces the years to zero.
        double years = style.baseYears * p.ageing() * structure
                * Math.sqrt(Math.max(1, wine.grapeQuality()) / 70.0)
                * (1.0 - Num.of(wine.faults().oxidation()));
        // Time on lees lengthens a sparkling wine's life, by up to half.
        if (style == Style.SPARKLING) years *= 1.0 + 0.5 * Num.approach(wine.lees(), 400);
        // At least 0.4 year (146 days), which also keeps peakDays positive for the divisions in
        // maturity and phase.
        return (int) Math.round(Math.max(0.4, years) * Wine.YEAR);
    }

    /** How far above its made quality the wine rises at peak, growing with its peak time. */
    static double gain(Wine wine) {
        // Peak at 2190 days (six years) gives 0.10, which is also the cap CEILING − 1. Short-lived
        // wines still gain 0.03.
        return Num.clamp(0.03 + 0.07 * peakDays(wine) / 2190.0, 0.03, CEILING - 1.0);
    }

    /** Maturity factor at an age: a sine rise to the peak (starting lower for tannic reds), a
     * plateau, a linear decline, then the floor. */
    public static double maturity(Wine wine, int ageDays) {
        double peak = peakDays(wine);
        double gain = gain(wine);
        double tannin = Style.of(wine) == Style.RED ? Num.of(wine.extract().tannin()) : 0;
        // E.g. gain 0.1 and red tannin 0.5 start at 1 − 0.12 − 0.025 = 0.855.
        double start = 1.0 - 1.2 * gain - 0.05 * tannin;
        double t = Math.max(0, ageDays) / peak;
        // The sine reaches exactly 1 + gain at t = 1, so the curve meets the plateau without a
        // step.
        if (t < 1.0) return start + (1.0 + gain - start) * Math.sin(Math.PI / 2 * t); // rising
        if (t <= PLATEAU) return 1.0 + gain; // plateau
        // A linear decline from 1 + gain at t = 1.5 to 0.35 at t = 3.5, continuous at both ends.
        if (t < GONE) return 1.0 + gain - (1.0 + gain - FLOOR) * (t - PLATEAU) / 2; // fading
        return FLOOR; // gone
    }

    /** Where the bottle sits in its life at a given date. */
    public static Phase phase(Wine wine, int day) {
        // Phase thresholds are independent of maturity's, and days before birth count as age zero.
        double t = (double) Math.max(0, day - wine.born()) / peakDays(wine);
        if (t < 0.4) return Phase.YOUNG;
        if (t < 0.9) return Phase.OPENING;
        if (t <= 1.5) return Phase.PEAK;
        return t < 2.8 ? Phase.FADING : Phase.GONE;
    }

    /** Quality on a given day, 0..100: made quality × maturity, capped at 10% over the grape
     * quality. */
    public static int quality(Wine wine, int day) {
        double q = made(wine) * maturity(wine, day - wine.born());
        // The maturity gain cannot lift quality past 110% of the grape quality. The result is also
        // kept within 0..100.
        return (int) Math.round(Num.clamp(Math.min(q, wine.grapeQuality() * 1.1), 0, 100));
    }

    /** Day the wine reaches its peak. */
    public static int peakDay(Wine wine) {
        return wine.born() + peakDays(wine);
    }
}
