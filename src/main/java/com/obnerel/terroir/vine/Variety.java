package com.obnerel.terroir.vine;

import java.util.Locale;
import java.util.Set;

/**
 * The grape varieties, and the numbers the simulation carries about them.
 */
public enum Variety {
    /**
     * The arguments are red, heatNeed, maturityDay, sugar in Oechsle, acid in g/l, frostHardiness,
     * mildew, rot, noble and yield, then the favourite soil followed by the good soils.
     */
    RIESLING(false, 0.55, 282, 88, 8.5, 0.8, 0.9, 0.9, 1.0, 5,
            SoilType.SLATE, SoilType.GRANITE, SoilType.VOLCANIC),
    CHARDONNAY(false, 0.68, 262, 95, 7.0, 0.4, 1.1, 1.0, 0.3, 5,
            SoilType.LIMESTONE, SoilType.CLAY, SoilType.LOAM),
    SAUVIGNON_BLANC(false, 0.68, 260, 90, 7.5, 0.5, 1.0, 1.2, 0.6, 6,
            SoilType.GRAVEL, SoilType.LIMESTONE, SoilType.SAND),
    PINOT_GRIS(false, 0.62, 258, 96, 6.0, 0.6, 0.9, 1.2, 0.5, 5,
            SoilType.VOLCANIC, SoilType.LOAM, SoilType.LIMESTONE),
    GEWURZTRAMINER(false, 0.62, 264, 100, 5.0, 0.5, 0.8, 1.0, 0.8, 4,
            SoilType.LOAM, SoilType.CLAY, SoilType.GRANITE),
    CHENIN_BLANC(false, 0.75, 276, 94, 8.5, 0.4, 1.0, 1.1, 1.0, 6,
            SoilType.LIMESTONE, SoilType.SLATE, SoilType.SAND),

    /**
     * Every red variety has a noble rot tendency of 0.0.
     */
    PINOT_NOIR(true, 0.62, 262, 94, 7.0, 0.5, 1.2, 1.3, 0.0, 4,
            SoilType.LIMESTONE, SoilType.CLAY, SoilType.VOLCANIC),
    MERLOT(true, 0.80, 266, 98, 6.0, 0.3, 1.1, 1.1, 0.0, 6,
            SoilType.CLAY, SoilType.LIMESTONE, SoilType.LOAM),
    CABERNET_SAUVIGNON(true, 0.95, 284, 100, 6.5, 0.6, 0.8, 0.6, 0.0, 5,
            SoilType.GRAVEL, SoilType.SAND, SoilType.VOLCANIC),
    SYRAH(true, 1.05, 274, 100, 6.0, 0.5, 0.9, 0.9, 0.0, 5,
            SoilType.GRANITE, SoilType.SLATE, SoilType.GRAVEL),
    TEMPRANILLO(true, 1.05, 266, 98, 5.5, 0.6, 1.0, 0.8, 0.0, 6,
            SoilType.CLAY, SoilType.LIMESTONE, SoilType.SAND),
    SANGIOVESE(true, 0.90, 280, 96, 7.5, 0.4, 1.0, 1.0, 0.0, 6,
            SoilType.SLATE, SoilType.LIMESTONE, SoilType.CLAY);

    public final boolean red;
    /** Warmth this variety needs. */
    public final double heatNeed;
    /** Typical maturity day. */
    public final int maturityDay;
    /** Sugar at optimal ripeness, degrees Oechsle. */
    public final double sugar;
    /** Acidity at optimal ripeness, grams per litre. */
    public final double acid;
    /** 0 tender .. 1 hardy against frost. */
    public final double frostHardiness;
    /** Susceptibility to mildew. */
    public final double mildew;
    /** Susceptibility to rot. */
    public final double rot;
    /** Tendency to noble rot, 0..1. */
    public final double noble;
    /** Base yield. */
    public final int yield;
    /** The soil this variety likes best. */
    public final SoilType favourite;
    /** Other soils it takes to well. */
    public final Set<SoilType> good;

    Variety(boolean red, double heatNeed, int maturityDay, double sugar, double acid,
            double frostHardiness, double mildew, double rot, double noble, int yield,
            SoilType favourite, SoilType... good) {
        this.red = red;
        this.heatNeed = heatNeed;
        this.maturityDay = maturityDay;
        this.sugar = sugar;
        this.acid = acid;
        this.frostHardiness = frostHardiness;
        this.mildew = mildew;
        this.rot = rot;
        this.noble = noble;
        this.yield = yield;
        this.favourite = favourite;
        // Set.of rejects duplicates and nulls, so listing one soil twice here fails when the enum
        // is initialised. The resulting set cannot be modified.
        this.good = Set.of(good);
    }

    /** How this variety takes to a soil, 0.25..1. */
    public double soilMatch(SoilType soil) {
        // The favourite is checked first, so it scores 1.00 even if it is also listed among the
        // good soils.
        if (soil == favourite) return 1.00;
        if (good.contains(soil)) return 0.72;
        // Any other soil is middling; humus and unknown soil are worst.
        return soil == SoilType.HUMUS || soil == SoilType.NONE ? 0.25 : 0.45;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Variety byId(String id) {
        for (Variety v : values()) if (v.id().equals(id)) return v;
        // Unlike the other byId methods, this returns null for an unknown id, so callers must
        // check for it.
        return null;
    }
}
