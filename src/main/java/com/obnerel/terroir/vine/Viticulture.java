package com.obnerel.terroir.vine;

import java.util.ArrayList;
import java.util.List;

/**
 * The season, simulated. {@link #evaluate} determines a year for one vine from
 * its variety, its site, the year's {@link YearWeather} and the farmer's
 * {@link Care}, by the day: budbreak, fruit set, veraison, the rot race, the
 * chance of noble rot or ice wine, and the character inputs.
 */
public final class Viticulture {

    /**
     * Holds only static season rules and constants, so it is never instantiated.
     */
    private Viticulture() {
    }

    /** The year's number of days — the calendar every other constant is
     *  anchored to, and the hard ceiling no season runs past.*/
    public static final int YEAR_DAYS = 365;
    /** The day the vine goes dormant for winter. */
    public static final int WINTER = 345;

    /** The warmth below which a vine bears no fruit. */
    public static final double MIN_HEAT = 0.3;
    /** The fixed conversion from the vine's load to its crop. */
    public static final double CROP_SCALE = 2.0;
    public static final int SPRAY_GAP = 10;
    public static final int IRRIGATION_GAP = 15;

    /** Past leaf fall the hanging crop falls away. */
    public static final int LEAF_FALL = 315;

    /** Crop gained per unit of surplus water. */
    public static final double SURPLUS_CROP = 0.08;
    /** Concentration lost per unit of surplus water. */
    public static final double SURPLUS_DILUTION = 0.07;
    public static final int CANDLE_FROM = 95;

    /**
     * How favourable the overall conditions are — the "climate" of a site.
     * Temperature counts fully up to 1 and only a fifth above it; altitude
     * subtracts. This single value drives ripeness, the climate fit and the
     * phenology alike, so they all move together when a site climbs a hill.
     */
    public static double climate(Site site) {
        double t = Math.max(-0.5, site.temperature());
        // Above 1, warmth counts a fifth: temperature 1.5 gives 1.1. Altitude 100 then takes 0.3
        // off, giving 0.8. A negative altitude never adds warmth.
        double c = t <= 1.0 ? t : 1.0 + (t - 1.0) * 0.2;
        return c - Math.max(0, site.altitude()) * 0.003;
    }

    /**
     * Relative warmth for a site in a given year's summer. The slope term
     * weights aspect by steepness, so only terrain that looks south warms;
     * the climate sets the baseline, and sun, warmth, nearby water and the
     * year's summer modify it.
     */
    public static double heat(Site site, YearWeather weather) {
        return climate(site)
                + (site.sun() - 1.0) * 0.5
                + site.aspectSouth() * site.steepness() * 0.15
                + (site.warmth() - 0.5) * 0.1
                + (site.waterNear() ? 0.02 : 0.0)
                + weather.summerWarmth() * 0.12;
    }

    /**
     * 1 when the site's warmth sits close to a variety's heat need, then
     * fading away on either side.
     */
    public static double climateFit(Variety variety, double heat) {
        return GrapeData.tent(heat - variety.heatNeed, -0.35, -0.03, 0.12, 0.5, 0.0);
    }

    /** Drainage plus the slope, weighted towards south-facing steep ground,
     *  0–1; wet feet cost. */
    public static double slopeScore(Site site) {
        // A steep slope facing due south adds the full 0.6. A north-facing slope still earns half,
        // because a negative aspect is floored at 0. Flat ground with drainage 0.5 scores 0.4.
        double s = 0.4 + 0.6 * site.steepness() * (0.5 + 0.5 * Math.max(0.0, site.aspectSouth()))
                + (site.drainage() - 0.5) * 0.2
                - (site.wetFeet() ? 0.15 : 0.0);
        return clamp(s, 0.0, 1.0);
    }

    /** The day the grapes freeze on the vine this winter, or -1 if the winter
     *  stays too mild. */
    public static int iceDay(Site site, YearWeather weather) {
        double coldness = 0.9 - climate(site) + weather.winterCold() * 0.5;
        if (coldness < 0.4) {
            return -1;
        }
        // Coldness 0.4 freezes on day 362 and each further 0.1 of coldness is 6 days earlier. The
        // clamp keeps the day within 335–362, so a valid ice day is always positive. Example:
        // climate 0.75 and winter cold 0.5 give coldness 0.4, so day 362.
        return (int) Math.round(clamp(362.0 - (coldness - 0.4) * 60.0, 335.0, 362.0));
    }

    /** Mildew pressure, 0–1: damp, crowded, unpruned and watered vines suffer
     *  more; sun, slope and thinning help; the variety scales it. */
    public static double pressure(Variety variety, Site site, YearWeather weather, Care care) {
        double p = 0.12 + site.humidity() * 0.45 + Math.max(0.0, weather.summerRain()) * 0.35
                + site.crowding() * 0.25
                + (site.wetFeet() ? 0.15 : 0.0)
                + (site.waterNear() ? 0.05 : 0.0)
                + (care.pruning() == 0 ? 0.15 : 0.0)
                - site.sun() * 0.12
                - site.steepness() * 0.08
                - care.thinned() * 0.03
                + care.training().mildew
                + care.irrigation() * 0.03;
        // The variety multiplies the raw pressure before the clamp, so a sensitive variety can
        // reach 1 sooner.
        return clamp(p * variety.mildew, 0.0, 1.0);
    }

    /**
     * The share, 0–1, of a spring frost that reaches this variety's shoots on
     * this site: hollows collect cold air, steep slopes and nearby water shed
     * it, hardy varieties resist it, and a warm climate lessens it.
     */
    public static double frostExposure(Variety variety, Site site) {
        double e = 0.55 + site.hollow() * 0.6
                - site.steepness() * 0.35
                - (site.waterNear() ? 0.15 : 0.0)
                - (variety.frostHardiness - 0.5) * 0.6;
        // The climate factor is 1.0 up to climate 0.5 and falls to its floor of 0.3 from climate
        // 1.2 up.
        return clamp(e, 0.0, 1.0) * clamp(1.5 - climate(site), 0.3, 1.0);
    }

    /** The frost exposure including the farmer's care. */
    public static double frostExposure(Variety variety, Site site, Care care) {
        // Training changes the exposure; frost protection removes its share.
        return clamp(frostExposure(variety, site) * care.training().frost, 0.0, 1.0)
                * (1.0 - care.frostGuard());
    }

    /**
     * How much water the vine is short (0–1) — drought dwindling its yield.
     * Only a dry summer counts, scaled by the soil's drainage; a vine with
     * water at hand suffers less, and the training system changes it too.
     */
    public static double thirst(Site site, YearWeather weather, Training training) {
        // Only a summer drier than -0.3 counts. Rain -0.65 gives a shortfall of 0.5 and rain -1
        // gives 1, before drainage scales it.
        double shortfall = clamp((-weather.summerRain() - 0.3) / 0.7, 0.0, 1.0) * site.drainage();
        // A negative waterDistance counts as no water at hand, so the shortfall passes in full.
        double shielded = shortfall * (site.waterDistance() >= 0 ? 0.3 : 1.0);
        return clamp(shielded * training.drought, 0.0, 1.0);
    }

    /**
     * How well a training system suits a variety on a site, 0–1.
     */
    public static double trainingFit(Training training, Variety variety,
                                     Site site, YearWeather weather) {
        return switch (training) {
            // The average compromise: the same everywhere.
            case TRELLIS -> 0.75;
            // Rewards heat above the variety's need, suffers in humid air.
            case PERGOLA ->
                clamp(0.5 + (heat(site, weather) - variety.heatNeed) * 1.6
                        - Math.max(0.0, site.humidity() - 0.5) * 0.6,
                        0.0, 1.0);
            // Likes drained, dry ground and avoids hollows.
            case BUSH -> clamp(0.4 + site.drainage() * 0.3
                    + (0.5 - site.humidity()) * 0.6
                    - site.hollow() * 0.3,
                    0.0, 1.0);
        };
    }

    /** The grape quality of a vine in a normal year with standard care,
     *  picked at maturity (or at leaf fall, if that comes first). Every driver
     *  works through {@link #evaluate}, so the rating follows the rules.*/
    public static int potential(Variety variety, Site site) {
        VineReport atStart = evaluate(variety, site, YearWeather.NORMAL, Care.STANDARD, 1);
        // The phenology does not depend on the day, so the first call serves only to learn the
        // maturity day. The second call picks on that day, but never past leaf fall.
        VineReport ripe = evaluate(variety, site, YearWeather.NORMAL, Care.STANDARD, Math.min(atStart.maturity(), LEAF_FALL));
        return ripe.fruit() ? ripe.grapes(variety, 0, true).quality() : 0;
    }

    /**
     * Evaluate a year's growing season for one vine, to a given day.
     *
     * @param day How far the season has run (clamped to 1–{@link #YEAR_DAYS}) —
     *            everything that has not yet happened by then stays hidden.
     */
    public static VineReport evaluate(Variety variety, Site site,
                                      YearWeather weather, Care care, int day) {
        // Any day outside 1–365 is pulled into range, so a day of 0 or 400 is valid input.
        int t = (int) clamp(day, 1.0, YEAR_DAYS);
        // The training system shifts the vine's heat.
        Training training = care.training();
        // A warmer vine buds, flowers and ripens earlier.
        double heat = heat(site, weather) + training.heatShift();
        // Heat 0.75 is the neutral point. Heat 1.0 moves every stage 10 days earlier, and the
        // shift is capped at 20 days later and 25 days earlier.
        double shift = clamp((heat - 0.75) * 40.0, -20.0, 25.0);

        // — Phenology —
        int budbreak = (int) Math.round(100 - shift + (variety.frostHardiness - 0.5) * 16);
        int flowering = (int) Math.round(160 - shift);
        int fruitSet = flowering + 14;
        int veraison = (int) Math.round(222 - shift + (variety.maturityDay - 270) * 0.4);
        // Maturity stays at least 25 days after veraison, which keeps the divisor below positive.
        int maturity = Math.max(veraison + 25, (int) Math.round(
                variety.maturityDay - (heat - variety.heatNeed) * 60));

        // Ripening stops counting at leaf fall. Before veraison the progress is negative, and the
        // clamp turns it into 0.
        double progress = (double) (Math.min(t, LEAF_FALL) - veraison) / (maturity - veraison);
        double ripeness = clamp(progress, 0.0, 1.0);
        // Past maturity the grapes overripen, up to 160 per cent of ripe.
        if (progress >= 1.0 && t > maturity) {
            // Each 40 days past maturity adds 1.0, so the 1.6 cap is reached 24 days after
            // maturity.
            ripeness = Math.min(1.6, 1.0 + (t - maturity) / 40.0);
        }

        // — Weather damage (the personality of the year) —
        boolean frostFell = t >= YearWeather.FROST_DAY && budbreak < YearWeather.FROST_DAY;
        double frostLoss = frostFell ? weather.springFrost() * frostExposure(variety, site, care) * 0.9 : 0.0;
        boolean hailFell = t >= YearWeather.HAIL_DAY;
        double hailLoss = hailFell ? weather.hail() * 0.5 : 0.0;

        // Thirst is only counted from HAIL_DAY.
        double thirst = t >= YearWeather.HAIL_DAY ? thirst(site, weather, training) : 0.0;       // observed only while the fruit hangs
        double drought = thirst * (1.0 - care.droughtRelief());                                  // irrigation eases the shortfall
        // Watering beyond what the thirst needs is surplus.
        double surplus = Math.max(0.0, care.irrigation() - thirst * 2);

        // — Crop —
        // The pruned, thinned vine's crop, reduced by frost, hail, crowding
        // and drought, raised a little by surplus water.
        double load = care.pruningYield() * care.thinningYield() * (0.6 + 0.6 * site.fertility())
                * training.vigour;
        // Vigour is multiplied into load and divided out again here. Crop therefore follows
        // training.yield, while load, and through it concentration, follows vigour.
        double crop = variety.yield * CROP_SCALE * load
                * (training.yield / training.vigour) * care.ageYield()
                * (1.0 - frostLoss) * (1.0 - hailLoss)
                * (1.0 - 0.25 * site.crowding())
                * (1.0 - 0.3 * drought)
                * (1.0 + surplus * SURPLUS_CROP);
        if (t > LEAF_FALL) {
            // After leaf fall the hanging crop drops away day by day.
            crop *= Math.max(0.0, 1.0 - (t - LEAF_FALL) / 100.0);
        }

        // — Disease —
        double pressure = pressure(variety, site, weather, care);
        // Mildew builds from flowering to veraison. The max(1, …) prevents a division by zero if
        // the two days coincide.
        double mildewTime = clamp((double) (t - flowering) / Math.max(1, veraison - flowering), 0.0, 1.0);
        double loss = pressure * (1.0 - care.protection()) * mildewTime;
        if (hailFell) {
            // Broken berries let disease in.
            loss += weather.hail() * 0.25;
        }
        // Too much heat late in the summer bakes the grapes, worse in a warm year.
        double baked = t >= YearWeather.SUMMER_END ? Math.min(0.3, Math.max(0.0, heat - variety.heatNeed - 0.3) * 0.5
                * (1.0 + Math.max(0.0, weather.summerWarmth()))) : 0.0;
        loss += baked;
        loss += Math.max(0.0, drought - 0.7) * 0.5; // only a true drought ruins the crop, not merely thins it
        // Frost and hail reduce the crop above; health depends only on disease, hail, baking and
        // drought.
        double beforeRot = clamp(1.0 - loss, 0.0, 1.0);

        // — Rot —
        double rotRate = 0.004 + site.humidity() * 0.006 + weather.harvestRain() * 0.014
                + site.crowding() * 0.004 + (site.wetFeet() ? 0.004 : 0.0);
        rotRate *= variety.rot;
        // Rot counts every day past maturity, and before that only the days of
        // harvest rain from rainFrom on.
        int rainFrom = Math.max(YearWeather.HARVEST_RAIN_FROM, veraison + 15);
        double rotDays = Math.max(0, t - maturity)
                + 0.7 * Math.max(0, Math.min(t, maturity) - rainFrom) * weather.harvestRain();
        double rot = rotRate * rotDays;

        // — Noble rot / ice wine, the accidents —
        GrapeData.Condition condition = GrapeData.Condition.NORMAL;
        // Ripeness 1.3 means at least 12 days past maturity.
        boolean noble = variety.noble > 0
                && ripeness >= 1.3
                && weather.harvestRain() <= 0.5
                && weather.autumn() > 0.05
                && (site.waterNear() || site.humidity() >= 0.6)
                && beforeRot >= 0.6;
        if (noble) {
            condition = GrapeData.Condition.NOBLE;
            // This runs before health is taken, so noble 1.0 leaves 15 per cent of the ordinary
            // rot.
            rot *= 1.0 - variety.noble * 0.85; // noble rot holds back ordinary rot
        }
        double health = clamp(beforeRot - rot, 0.0, 1.0);

        int iceDay = iceDay(site, weather);
        // Freezing replaces a noble condition, so only the ice wine multipliers then apply.
        if (iceDay > 0 && t >= iceDay && health >= 0.5) {
            condition = GrapeData.Condition.FROZEN;
        }

        // — Concentration (what becomes flavour) —
        double concentration = clamp(0.5 + (1.0 - load) * 0.6
                + care.ageConcentration()
                + Math.min(drought, 0.7) * 0.12
                - Math.max(0.0, weather.summerRain()) * 0.08
                - (t >= YearWeather.HARVEST_RAIN_FROM ? weather.harvestRain() * 0.12 : 0.0)
                + (site.neighbours() >= 4 && site.neighbours() <= 8 ? 0.05 : 0.0)
                - site.crowding() * 0.15
                - (care.pruning() == 0 ? 0.10 : 0.0)
                - surplus * SURPLUS_DILUTION, 0.0, 1.0);

        // — Sugar and acid —
        double over = Math.max(0.0, ripeness - 1.0);
        double diff = heat - variety.heatNeed;
        // Sugar rises with ripeness and overripeness, concentration and warmth.
        double sugar = variety.sugar * (0.45 + 0.55 * Math.min(ripeness, 1.0) + 0.3 * over)
                * (0.88 + 0.24 * concentration)
                * (1.0 + clamp(diff, -0.2, 0.4) * 0.15);
        // Acid falls with ripeness and heat, and altitude keeps some of it.
        double acid = variety.acid * (2.0 - Math.min(ripeness, 1.0))
                * (1.0 - 0.3 * over)
                * clamp(1.0 - diff * 0.9, 0.55, 1.4)
                * (1.0 + Math.min(Math.max(site.altitude(), 0), 150) * 0.0008);

        if (condition == GrapeData.Condition.NOBLE) {
            sugar *= 1.35;            // botrytis concentrates
            acid *= 1.1;
            // The crop here is already cut by frost, hail and leaf fall.
            crop *= 0.5;              // the grapes shrivel
        } else if (condition == GrapeData.Condition.FROZEN) {
            sugar *= 1.5;             // concentrated and frozen
            acid *= 1.25;
            crop *= 0.35;             // frozen grapes give little juice
        }

        // Harvest rain dilutes the sugar.
        if (t >= rainFrom) {
            sugar *= 1.0 - 0.08 * weather.harvestRain();
        }
        // Surplus water dilutes it too.
        sugar *= 1.0 - 0.03 * surplus;
        // Acid never drops below 2.5, however ripe or hot.
        acid = Math.max(2.5, acid);

        // — Terroir character —
        double soilMatch = variety.soilMatch(site.soil());
        double fit = climateFit(variety, heat);
        double slopeScore = slopeScore(site);
        double character = clamp(0.30 * soilMatch + 0.20 * fit + 0.12 * site.sun()
                + 0.08 * slopeScore + 0.30 * concentration
                - (site.wetFeet() ? 0.08 : 0.0), 0.0, 1.0);

        // — The crop —
        boolean bears = care.ageYield() > 0 && heat >= MIN_HEAT;
        if (health < 0.25) {
            // This comes after every crop factor, so no earlier factor can bring it back.
            crop = 0; // a vine this sick bears nothing
        }
        // A crop under 0.5 rounds to no bunches, and then fruit is false.
        int bunches = bears && t >= fruitSet ? (int) Math.round(crop) : 0;
        boolean fruit = bunches > 0;

        // — Phase, for the inspector —
        Phase phase;
        // Dormancy is tested first, so from WINTER on the phase is DORMANT even though the day is
        // past LEAF_FALL.
        if (t < budbreak || t >= WINTER) {
            phase = Phase.DORMANT;
        } else if (t >= LEAF_FALL) {
            phase = Phase.LEAF_FALL;
        } else if (t < budbreak + 20) {
            phase = Phase.BUDBREAK;
        } else if (t < flowering) {
            phase = Phase.GROWTH;
        } else if (t < fruitSet) {
            phase = Phase.FLOWERING;
        } else if (t < veraison) {
            phase = Phase.FRUIT_SET;
        } else if (ripeness < 1.0) {
            phase = Phase.RIPENING;
        } else {
            // RIPE lasts to ripeness 1.25, which is 10 days past maturity.
            phase = ripeness <= 1.25 ? Phase.RIPE : Phase.OVERRIPE;
        }

        // — Factors, for the inspector's review page —
        List<VineReport.Factor> factors = new ArrayList<>();
        factors.add(new VineReport.Factor("climate", fit));
        factors.add(new VineReport.Factor("sun", clamp(site.sun(), 0.0, 1.0)));
        factors.add(new VineReport.Factor("slope", slopeScore));
        factors.add(new VineReport.Factor("soil", soilMatch));
        factors.add(new VineReport.Factor("water",
                clamp((site.wetFeet() ? 0.2 : site.waterNear() ? 0.8 : 0.5)
                        + (thirst > 0 ? 0.3 * care.droughtRelief() : 0.0)
                        - 0.4 * drought - 0.15 * surplus, 0.0, 1.0)));
        // too tight: crowding; a sociable row: full marks; too open: less
        factors.add(new VineReport.Factor("density",
                site.neighbours() > 8 ? 1.0 - site.crowding() * 0.8 : site.neighbours() >= 4 ? 1.0 : 0.7));
        factors.add(new VineReport.Factor("training",
                trainingFit(training, variety, site, weather)));
        factors.add(new VineReport.Factor("age",
                care.age() < 1 ? 0.2 : care.age() == 1 ? 0.4
                        : care.age() >= 20 ? 1.0 : care.age() >= 10 ? 0.9 : 0.7));
        factors.add(new VineReport.Factor("pruning",
                switch (care.pruning()) { case 0 -> 0.2; case 1 -> 0.6; case 2 -> 0.8; default -> 1.0; }));
        factors.add(new VineReport.Factor("thinning",
                care.thinned() == 0 ? 0.5 : care.thinned() == 1 ? 0.8 : 1.0));
        factors.add(new VineReport.Factor("protection",
                clamp(1.0 - pressure * (1.0 - care.protection()), 0.0, 1.0)));
        factors.add(new VineReport.Factor("frost", 1.0 - frostLoss));
        // timing: how close the ripeness is to the ideal picking point
        factors.add(new VineReport.Factor("timing", t < veraison
                ? 0.0 : GrapeData.tent(ripeness, 0.5, 0.95, 1.12, 1.6, 0.2)));

        // The factor list is copied into an unmodifiable one, so a report's factors cannot be
        // changed afterwards.
        return new VineReport(t, phase, budbreak, flowering, veraison, maturity, heat,
                fruit, bunches, ripeness, sugar, acid, health, concentration, character,
                condition, frostLoss, pressure, List.copyOf(factors));
    }

    static double clamp(double v, double lo, double hi) {
        // A NaN input passes through as NaN, because the comparison is false and Math.min returns
        // NaN.
        return v < lo ? lo : Math.min(v, hi);
    }
}
