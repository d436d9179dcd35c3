package com.obnerel.terroir.vine;

import java.util.List;

/**
 * One day on a block of vines.
 *
 * @param day            day of the season
 * @param phase          the phenological stage today
 * @param heat           heat today
 * @param fruit          whether the block carries fruit
 * @param bunches        bunches per plant
 * @param ripeness       0..1
 * @param sugar          degrees Oechsle
 * @param acid           grams per litre
 * @param health         0..1
 * @param character      0..1, how strongly the site shows
 * @param condition      what happened to the grapes on the vine
 * @param frostLoss      share of the crop lost to frost
 * @param pressure       mildew pressure
 * @param factors        the named factor scores behind the report
 */
public record VineReport(
        int day,
        Phase phase,
        int budbreak,
        int flowering,
        int veraison,
        int maturity,
        double heat,
        boolean fruit,
        int bunches,
        double ripeness,
        double sugar,
        double acid,
        double health,
        double concentration,
        double character,
        GrapeData.Condition condition,
        double frostLoss,
        double pressure,
        List<Factor> factors
) {

    /** A named factor score. */
    public record Factor(String key, double score) {
    }

    /** The grapes as they would be picked at this point of the season. */
    public GrapeData grapes(Variety variety, int vintage, boolean hand) {
        // Ripeness, health and character are multiplied by 100 and acid by 10 when stored, so they
        // must arrive here as fractions and g/l.
        return GrapeData.of(variety, vintage, sugar, acid, ripeness, health,
                character, condition, hand);
    }

    /** The score of the named factor, or 0 when there is none. */
    public double score(String key) {
        // The first matching key wins. A missing factor and a factor scoring 0 look the same.
        for (Factor f : factors) if (f.key().equals(key)) return f.score();
        return 0;
    }
}
