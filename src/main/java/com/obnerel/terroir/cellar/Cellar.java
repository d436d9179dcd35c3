package com.obnerel.terroir.cellar;

import com.obnerel.terroir.vine.GrapeData;

/**
 * Winemaking, as arithmetic: crushing grapes into must, macerating skins into
 * colour and tannin, pressing, fermenting, and keeping the wine.
 *
 * <p>Stored values are integer units — per-mille for fractions, g/l for
 * sugar and acid.
 */
public final class Cellar {

  /** Oechsle degrees per percent of potential alcohol. */
  public static final double OECHSLE_PER_PERCENT = 7.5;

  /** Grams per litre of residual sugar per percent of alcohol left unfermented. */
  public static final double SUGAR_PER_PERCENT = 17.0;

  /** Pressure used when unpressed must goes to fermentation. */
  public static final double DEFAULT_PRESSURE = 0.6;

  /** Most residual sugar a wine may have and still sparkle. */
  public static final int SPARKLE_MAX_SUGAR = 12;

  /** Extra alcohol (%) the secondary fermentation adds. */
  public static final double SPARKLE_ALCOHOL = 1.3;

  /**
   * The pneumatic press: extra yield, the most it yields, and how much of the
   * pressing bitterness it lets through.
   */
  public static final double PNEUMATIC_YIELD = 0.05;

  public static final double PNEUMATIC_YIELD_MAX = 0.95;

  public static final double PNEUMATIC_BITTER = 0.6;

  public static final double ICE_PRESS_MAX = 2.0;

  /** Share of the usual yield pressed from grapes that are still frozen. */
  public static final double ICE_YIELD = 0.6;

  /** Shares of sugar and acid kept when frozen grapes thaw before pressing. */
  public static final double THAW_SUGAR = 0.78;

  public static final double THAW_ACID = 0.9;

  public static final double COLD_PRESS = -7.0;

  /** Aroma kept when grapes in a special condition are crushed by machine. */
  public static final double MACHINE_SPECIAL_AROMA = 0.88;

  private Cellar() {}

  /**
   * Crushes grapes into unpressed must. Rot costs aroma and adds volatile
   * acidity; hand-picked grapes gain aroma and take half the volatile acidity.
   * Destemming leaves the stems out.
   */
  public static Must crush(GrapeData grapes, boolean destem) {
    // Ripeness is a percentage; 100 reads as 1.0.
    double r = grapes.ripeness() / 100.0;
    double rot = rot(grapes.health(), grapes.condition());
    // With health 100, ripeness 100 and hand picking, aroma is 0.55 + 0.3 + 0.1 = 0.95. Normal
    // grapes at ripeness 125 lose a further 0.03.
    boolean normal = grapes.conditionType() == GrapeData.Condition.NORMAL;
    // Normal grapes hung past about 1.15x ripeness lose aroma; grapes in a
    // special condition do not.
    double aroma = 0.55 + 0.3 * Math.min(1, r)
        + (grapes.hand() ? 0.1 : 0) - rot * 0.4
        - (normal ? Math.max(0, r - 1.15) * 0.3 : 0);
    // Hand picking halves the volatile acidity that rot brings.
    double va = rot * 0.25 * (grapes.hand() ? 0.5 : 1);
    // A fresh must has no skin time, keeps stems unless destemmed, and is unpressed.
    return new Must(
        Share.single(grapes.variety()),
        grapes.vintage(),
        grapes.quality(),
        grapes.sugar(),
        grapes.acid(),
        grapes.ripeness(),
        grapes.health(),
        grapes.condition(),
        Extract.of(0, 0, aroma, 0),
        Faults.of(0, 0, va),
        0,
        !destem,
        false);
  }

  /**
   * Machine crushing always destems, and costs grapes in a special condition
   * some of their aroma.
   */
  public static Must crushMachine(GrapeData grapes) {
    Must must = crush(grapes, true);
    // Normal grapes are the same as a destemmed crush.
    if (grapes.conditionType() == GrapeData.Condition.NORMAL) return must;

    Extract x = must.extract();
    return must.with(
        Extract.of(
            Num.of(x.colour()),
            Num.of(x.tannin()),
            Num.of(x.aroma()) * MACHINE_SPECIAL_AROMA,
            Num.of(x.oak())), must.faults(), must.skin(), must.pressed());
  }

  /** Share of rot from the grapes' health; noble rot counts for less. */
  private static double rot(int health, String condition) {
    double rot = 1 - health / 100.0;
    // Noble rot counts at 30%: health 60 gives 0.4 rot, which counts as 0.12.
    return GrapeData.Condition.byId(condition) == GrapeData.Condition.NOBLE ? rot * .3 : rot;
  }

  /**
   * Leaves the must on its skins for more days. Colour, tannin, aroma and
   * bitterness follow their curves from the days already soaked to the new
   * total; rot adds volatile acidity per day.
   */
  public static Must macerate(Must must, double days) {
    // Pressed must no longer takes anything from the skins, and a zero or negative span changes
    // nothing.
    if (must.pressed() || days <= 0) return must;

    Profile p = Profile.of(must.blend());
    // The curves are read at the old and new totals, so several short soaks add up to one long
    // soak, apart from rounding.
    double from = must.skinDays();
    double to = from + days;
    double ripeness = must.ripeness() / 100.0;

    Extract x = must.extract();
    Faults f = must.faults();

    double colour = Num.of(x.colour()) + colourAt(p, must.stems(), to) - colourAt(p, must.stems(), from);
    double tannin = Num.of(x.tannin()) + tanninAt(p, must.stems(), to) - tanninAt(p, must.stems(), from);
    double aroma = Num.of(x.aroma()) + aromaAt(p, to) - aromaAt(p, from);
    double bitter = Num.of(f.bitter()) + bitterAt(p, must.stems(), ripeness, to)
        - bitterAt(p, must.stems(), ripeness, from);
    // Rot adds volatile acidity in step with the days, with no curve.
    double va = Num.of(f.va()) + rot(must.health(), must.condition()) * days * 0.02;

    // Skin time is kept in tenths of a day: 2.35 days is stored as 24.
    return must.with(
        Extract.of(colour, tannin, aroma, Num.of(x.oak())),
        Faults.of(bitter, Num.of(f.oxidation()), va),
        (int) Math.round(to * 10),
        false);
  }

  private static double colourAt(Profile p, boolean stems, double d) {
    // Stems take 8% off the colour at any stage.
    return p.colour() * Num.approach(d, 4) * (stems ? 0.92 : 1);
  }

  private static double tanninAt(Profile p, boolean stems, double d) {
    // Stems add up to 0.15 tannin on their own six-day curve.
    return p.tannin() * Num.approach(d, 10) + (stems ? 0.15 * Num.approach(d, 6) : 0);
  }

  /** Aromatic varieties gain aroma over the first half day; past twelve days it fades. */
  private static double aromaAt(Profile p, double d) {
    // An aromatic of 1 reaches 0.08 at half a day. By day 20 it is down to 0.08 - 0.064 = 0.016.
    return p.aromatic() * 0.08 * Math.min(d, 0.5) / 0.5 - Math.max(0, d - 12) * 0.008;
  }

  /**
   * Bitterness from green stems (more the less ripe the grapes), from seeds
   * after twenty days, and from skin contact on pale grapes.
   */
  private static double bitterAt(Profile p, boolean stems, double ripeness, double d) {
    // Stem bitterness is full at ripeness 75 and below, and none at 105 and above.
    double green = stems ? 0.6 * Num.unit((1.05 - ripeness) / 0.3) * Num.approach(d, 6) : 0;
    double seeds = Math.max(0, d - 20) * 0.012;
    // Grapes with a colour of 0.3 or more get none of this. For pale grapes it starts after half a
    // day and reaches 0.6 by day 5.5.
    double whiteSkins = (1 - Math.min(1, p.colour() / 0.3)) * Num.clamp((d - .5) * 0.12, 0, 0.6);
    return green + seeds + whiteSkins;
  }

  /** Pressed must and the share of the mash it yielded. */
  public record Pressed(Must must, double yield) {}

  public static Pressed press(Must must, double pressure) {
    return press(must, pressure, false);
  }

  /**
   * The pneumatic press: a little more yield, and less bitterness drawn from
   * the skins.
   */
  public static Pressed pressPneumatic(Must must, double pressure) {
    return press(must, pressure, true);
  }

  private static Pressed press(Must must, double pressure, boolean air) {
    // Pressing twice yields nothing and leaves the must as it is.
    if (must.pressed()) return new Pressed(must, 0);
    double p = Num.unit(pressure);
    Profile profile = Profile.of(must.blend());

    Extract x = must.extract();
    Faults f = must.faults();

    // At pressure 0.6, with 2 skin days and no stems, the yield is 0.5 + 0.18 + 0.04 = 0.72. A
    // standard press tops out at 0.9.
    double yield = 0.5 + 0.3 * p + Math.min(0.1, must.skinDays() * 0.02) - (must.stems() ? 0.05 : 0);
    if (air) yield = Math.min(PNEUMATIC_YIELD_MAX, yield + PNEUMATIC_YIELD);

    // Bitterness grows with the square of the force; a pneumatic press or
    // stems left in the mash soften it.
    double soft = air ? PNEUMATIC_BITTER : must.stems() ? 0.5 : 1;
    double bitter = Num.of(f.bitter()) + p * p * 0.35 * soft;
    double tannin = Num.of(x.tannin()) + p * 0.08 * profile.tannin();
    double aroma = Num.of(x.aroma()) - p * 0.06;

    Must juice = must.with(
        Extract.of(Num.of(x.colour()), tannin, aroma, Num.of(x.oak())),
        Faults.of(bitter, Num.of(f.oxidation()), Num.of(f.va())), must.skin(), true);
    return new Pressed(juice, yield);
  }

  /** Unpressed must from frozen grapes. */
  public static boolean frozen(Must must) {
    return !must.pressed() && GrapeData.Condition.byId(must.condition()) == GrapeData.Condition.FROZEN;
  }

  public static Must thaw(Must must) {
    if (!frozen(must)) return must;
    // The condition becomes NORMAL, so a thawed must is no longer frozen. Sugar 200 becomes 156.
    return new Must(
        must.blend(),
        must.vintage(),
        must.grapeQuality(),
        (int) Math.round(must.sugar() * THAW_SUGAR),
        (int) Math.round(must.acid() * THAW_ACID),
        must.ripeness(),
        must.health(),
        GrapeData.Condition.NORMAL.id(),
        must.extract(),
        must.faults(),
        must.skin(),
        must.stems(),
        false);
  }

  /**
   * Presses at a given temperature. Frozen must above two degrees thaws first,
   * losing some sugar and acid; still frozen, it gives only part of its yield.
   */
  public static Pressed pressAt(Must must, double pressure, boolean air, double temp) {
    if (!frozen(must)) return press(must, pressure, air);
    // At 2 degrees or below the must stays frozen. It keeps its sugar and acid, but gives only
    // ICE_YIELD of the usual yield.
    if (temp > ICE_PRESS_MAX) return press(thaw(must), pressure, air);

    Pressed out = press(must, pressure, air);
    return new Pressed(out.must(), out.yield() * ICE_YIELD);
  }

  /** Mixes two musts in the given parts. */
  public static Must mix(Must a, double partsA, Must b, double partsB) {
    // The weights are shares of the total parts: 3 and 1 give 0.75 and 0.25.
    double wa = partsA / (partsA + partsB), wb = 1 - wa;
    // A mixed vintage becomes 0 and a mixed condition becomes NORMAL. The mix has stems if either
    // must does, and counts as pressed only if both do.
    return new Must(
        Share.merge(a.blend(), partsA, b.blend(), partsB),
        a.vintage() == b.vintage() ? a.vintage() : 0,
        avg(a.grapeQuality(), wa, b.grapeQuality(), wb),
        avg(a.sugar(), wa, b.sugar(), wb),
        avg(a.acid(), wa, b.acid(), wb),
        avg(a.ripeness(), wa, b.ripeness(), wb),
        avg(a.health(), wa, b.health(), wb),
        a.condition().equals(b.condition()) ? a.condition() : GrapeData.Condition.NORMAL.id(),
        avg(a.extract(), wa, b.extract(), wb),
        avg(a.faults(), wa, b.faults(), wb),
        avg(a.skin(), wa, b.skin(), wb),
        a.stems() || b.stems(),
        a.pressed() && b.pressed());
  }

  /* ---- fermentation ------------------------------------------------- */

  /** Potential alcohol (%) of must at the given Oechsle. */
  public static double potentialAlcohol(int oechsle) {
    // 90 Oe gives 12%.
    return oechsle / OECHSLE_PER_PERCENT;
  }

  /**
   * The most alcohol (%) the yeast reaches: 15.5, lowered by sugar stress above
   * 110 Oe, but never below 9.
   */
  public static double yeastTolerance(int oechsle) {
    // 140 Oe gives 12.5%, and from 175 Oe on the tolerance stays at 9.
    return Num.clamp(15.5 - Math.max(0, oechsle - 110) * 0.1, 9, 15.5);
  }

  /** Days a ferment takes: faster when warmer, between 4 and 30. */
  public static int fermentDays(double temp) {
    // 20 degrees takes 14 days.
    return (int) Math.round(Num.clamp(34 - temp, 4, 30));
  }

  /**
   * Ferments must into wine, pressing it first if needed. {@code stop} is the
   * share of the ferment allowed to run.
   */
  public static Wine ferment(Must must, double temp, double stop, int day) {
    // Unpressed must goes through the standard press at DEFAULT_PRESSURE, and the yield from that
    // pressing is not used here.
    Must juice = must.pressed() ? must : press(must, DEFAULT_PRESSURE).must();
    Extract x = juice.extract();
    Faults f = juice.faults();

    // The sugar is read as Oechsle here. The 0.1 floor keeps the next line from dividing by zero.
    double ceiling = Math.max(0.1, potentialAlcohol(juice.sugar()));
    // The tolerance becomes a share of the ceiling. At 120 Oe the ceiling is 16% and the share is
    // 14.5 / 16 = 0.906.
    double tolerance = yeastTolerance(juice.sugar()) / ceiling;

    // Below 10 °C and above 32 °C the ferment stalls short of dry; heat also
    // raises volatile acidity.
    double stallCap = 1;
    double va = Num.of(f.va());
    // Continuous at 10 degrees, where the cap is 1.0. It is 0.6 at 5 degrees and reaches its 0.2
    // floor at 0. At 35 degrees the cap is 0.64 and volatile acidity rises by 0.15.
    if (temp < 10) stallCap = Num.clamp(0.6 + (temp - 5) * 0.08, 0.2, 1.0);
    else if (temp > 32) {
      stallCap = Num.clamp(1 - (temp - 32) * 0.12, 0.2, 1.0);
      va += (temp - 32) * 0.05;
    }

    double limit = Num.clamp(stop, 0.2, 1.0);
    // The tightest of stop, stall and yeast tolerance sets how far the ferment runs.
    double attenuation = Math.min(1, Math.min(limit, Math.min(stallCap, tolerance)));
    double alcohol = ceiling * attenuation;
    // At 120 Oe stopped by tolerance, this is 14.5% alcohol and 1.5% left over, which is 25.5 g/l.
    double sugar = (ceiling - alcohol) * SUGAR_PER_PERCENT;

    // Warm ferments extract more colour and tannin but burn off aroma,
    // aromatic varieties faster.
    double warmth = Num.unit((temp - 16) / 12);
    double burn = 0.010 + 0.012 * Profile.of(juice.blend()).aromatic();
    // Never burns off more than half the aroma.
    double aroma = Num.of(x.aroma()) * Num.clamp(1 - Math.max(0, temp - 16) * burn, 0.5, 1);

    // Stopping the ferment early costs a little aroma; a stalled ferment that
    // leaves sugar behind picks up volatile acidity.
    if (limit < Math.min(stallCap, Math.min(1, tolerance))) aroma *= 0.97;
    else if (stallCap < Math.min(1, tolerance) && sugar > 4) va += 0.15;

    return new Wine(
        juice.blend(),
        juice.vintage(),
        day,
        juice.grapeQuality(),
        juice.condition(),
        // acid drops slightly during fermentation
        new Analysis((int) Math.round(sugar), (int) Math.round(juice.acid() * 0.95), (int) Math.round(alcohol * 10)),
        // warmer ferments keep more colour and tannin
        Extract.of(Num.of(x.colour()) * (0.7 + 0.3 * warmth), Num.of(x.tannin()) * (0.8 + 0.2 * warmth), aroma,
            Num.of(x.oak())),
        Faults.of(Num.of(f.bitter()), Num.of(f.oxidation()), va),
        false,
        false,
        0);
  }

  /** Run an extra bacterial fermentation, converting malic to lactic. */
  public static Wine malolactic(Wine wine) {
    // A wine goes through malolactic fermentation once at most.
    if (wine.malo()) return wine;
    Profile p = Profile.of(wine.blend());
    Extract x = wine.extract();
    Faults f = wine.faults();

    // Residual sugar feeds the bacteria too, raising volatile acidity.
    double va = Num.of(f.va()) + (wine.sugar() > 4 ? .15 * Math.min(1, wine.sugar() / 30.0) : 0);

    return new Wine(
        wine.blend(),
        wine.vintage(),
        wine.born(),
        wine.grapeQuality(),
        wine.condition(),
        new Analysis(
            wine.sugar(),
            (int) Math.round(wine.analysis().acid() * 0.85),
            wine.analysis().alcohol()),
        Extract.of(
            Num.of(x.colour()),
            Num.of(x.tannin()),
            Num.of(x.aroma()) * (1 - 0.25 * p.aromatic()),
            Num.of(x.oak())), Faults.of(Num.of(f.bitter()) * .8, Num.of(f.oxidation()), va),
        wine.sparkling(),
        true,
        wine.lees());
  }

  /**
   * Ages wine in a vessel: oak rises toward the vessel's level, aroma fades,
   * bitterness mellows and oxidation builds.
   */
  public static Wine age(Wine wine, Vessel vessel, int days, boolean topped) {
    // Zero or negative days leave the wine unchanged.
    if (days <= 0) return wine;
    Extract x = wine.extract();
    Faults f = wine.faults();

    // Untopped wooden vessels oxidise faster and gain volatile acidity.
    boolean neglected = vessel.wood() && !topped;

    double oak = Num.of(x.oak());
    // Oak only rises toward the vessel's level; wine already above it keeps its oak.
    if (oak < vessel.oak) oak = vessel.oak - (vessel.oak - oak) * Math.exp(-days / vessel.oakDays);

    double aroma = Num.of(x.aroma()) - days * vessel.aromaLoss;
    double bitter = Num.of(f.bitter()) * Math.exp(-days / vessel.mellowing);
    // A neglected vessel uses the same fixed rates as exposed() in place of its own oxidation
    // rate.
    double oxidation = Num.of(f.oxidation()) + days * (neglected ? Vessel.UNTOPPED_OXIDATION : vessel.oxidation);
    double va = Num.of(f.va()) + (neglected ? days * Vessel.UNTOPPED_VA : 0);

    return wine.with(
        wine.analysis(), Extract.of(Num.of(x.colour()), Num.of(x.tannin()), aroma, oak),
        Faults.of(bitter, oxidation, va));
  }

  /** Ages the wine, the first {@code cared} days topped and the rest untopped. */
  public static Wine keep(Wine wine, Vessel vessel, int days, int cared) {
    // The cared days are held within 0..days and aged first, topped, and the remainder is aged
    // untopped.
    int good = Math.max(0, Math.min(days, cared));
    return age(age(wine, vessel, good, true), vessel, days - good, false);
  }

  /** Wine standing uncovered: it oxidises and gains volatile acidity, with no oak. */
  public static Wine exposed(Wine wine, int days) {
    if (days <= 0) return wine;
    Faults f = wine.faults();
    // These are the same daily rates as a neglected wooden vessel.
    return wine.with(
        wine.analysis(), wine.extract(),
        Faults.of(Num.of(f.bitter()), Num.of(f.oxidation()) + days * Vessel.UNTOPPED_OXIDATION,
            Num.of(f.va()) + days * Vessel.UNTOPPED_VA));
  }

  public static boolean canSparkle(Wine wine) {
    // Sparkling wine cannot sparkle again.
    return !wine.sparkling() && wine.sugar() <= SPARKLE_MAX_SUGAR;
  }

  /**
   * Second fermentation in the bottle, for dry still wine only: it adds
   * alcohol and time on the lees.
   */
  public static Wine sparkle(Wine wine, int leesDays) {
    if (!canSparkle(wine)) return wine;

    Analysis a = wine.analysis();
    // This adds 13 to the stored alcohol, which is 1.3% at ten units per percent.
    return new Wine(
        wine.blend(),
        wine.vintage(),
        wine.born(),
        wine.grapeQuality(),
        wine.condition(),
        new Analysis(a.sugar(), a.acid(), a.alcohol() + (int) Math.round(SPARKLE_ALCOHOL * 10)),
        wine.extract(),
        wine.faults(),
        true,
        wine.malo(),
        Math.max(0, leesDays));
  }

  /** Blends two wines in the given parts. */
  public static Wine blend(Wine a, double partsA, Wine b, double partsB) {
    double wa = partsA / (partsA + partsB), wb = 1 - wa;
    Analysis x = a.analysis(), y = b.analysis();

    // A blend takes the later birth day. It is sparkling only if both wines are, and counts as
    // malolactic when at least half of it is.
    return new Wine(
        Share.merge(a.blend(), partsA, b.blend(), partsB),
        a.vintage() == b.vintage() ? a.vintage() : 0,
        Math.max(a.born(), b.born()),
        avg(a.grapeQuality(), wa, b.grapeQuality(), wb),
        a.condition().equals(b.condition()) ? a.condition() : GrapeData.Condition.NORMAL.id(),
        new Analysis(
            avg(x.sugar(), wa, y.sugar(), wb),
            avg(x.acid(), wa, y.acid(), wb),
            avg(x.alcohol(), wa, y.alcohol(), wb)),
        avg(a.extract(), wa, b.extract(), wb),
        avg(a.faults(), wa, b.faults(), wb),
        a.sparkling() && b.sparkling(),
        (a.malo() ? wa : 0) + (b.malo() ? wb : 0) >= 0.5,
        avg(a.lees(), wa, b.lees(), wb));
  }

  private static int avg(int a, double wa, int b, double wb) {
    // Rounds half up to whole units.
    return (int) Math.round(a * wa + b * wb);
  }

  private static Extract avg(Extract a, double wa, Extract b, double wb) {
    return new Extract(avg(a.colour(), wa, b.colour(), wb),
            avg(a.tannin(), wa, b.tannin(), wb),
            avg(a.aroma(), wa, b.aroma(), wb),
            avg(a.oak(), wa, b.oak(), wb));
  }

  private static Faults avg(Faults a, double wa, Faults b, double wb) {
    return new Faults(avg(a.bitter(), wa, b.bitter(), wb),
            avg(a.oxidation(), wa, b.oxidation(), wb),
            avg(a.va(), wa, b.va(), wb));
  }
}
