package com.obnerel.terroir.vine;

/**
 * A plot's fixed terroir: what lies above, beside and beneath the block,
 * handed to the simulation as plain data.
 *
 * <p>{@link #PLAIN} is the neutral site: full sun, flat ground, loam alone.
 */
public record Site(
        /** Unobstructed sky above the block, 0..1. */
        double sun,
        /** Slope of the ground. */
        double slope,
        /** South-facing exposure. */
        double aspectSouth,
        /** East-facing exposure. */
        double aspectEast,
        /** Frost hollow, 0..1. */
        double hollow,
        /** Mean temperature, 0..1. */
        double temperature,
        /** Mean humidity, 0..1. */
        double humidity,
        /** Height of the block. */
        int altitude,
        SoilType topsoil,
        /** The rock or earth right under the surface; NONE when there is none. */
        SoilType subsoil,
        /** Distance to the nearest water, -1 when there is none. */
        int waterDistance,
        /** Vines nearby. */
        int neighbours
) {
    /** The neutral site. */
    public static final Site PLAIN = new Site(
            1.0, 0.0, 0.0, 0.0, 0.0, 0.8, 0.4, 5,
            SoilType.LOAM, SoilType.NONE, -1, 4);

    /** The soil the vines grow in: the subsoil if there is one, else the topsoil. */
    public SoilType soil() {
        // A subsoil replaces the topsoil entirely here rather than being blended with it.
        return subsoil != SoilType.NONE ? subsoil : topsoil;
    }

    /** How fast water leaves the block: subsoil and topsoil both count. */
    public double drainage() {
        // For example, loam over gravel drains at (0.50 + 1.00) / 2 = 0.75.
        return subsoil != SoilType.NONE
                ? (topsoil.drainage + subsoil.drainage) / 2.0 : topsoil.drainage;
    }

    /** Fertility of topsoil and subsoil, the topsoil weighted more. */
    public double fertility() {
        // Loam over gravel gives 0.42 + 0.10 = 0.52.
        return subsoil != SoilType.NONE
                ? topsoil.fertility * 0.6 + subsoil.fertility * 0.4 : topsoil.fertility;
    }

    /** Warmth of topsoil and subsoil, averaged. */
    public double warmth() {
        // Without a subsoil, the topsoil's warmth alone is used.
        return subsoil != SoilType.NONE
                ? (topsoil.warmth + subsoil.warmth) / 2.0 : topsoil.warmth;
    }

    /** Slope scaled to 0..1, full at 0.3. */
    public double steepness() {
        return Math.max(0.0, Math.min(1.0, slope / 0.3));
    }

    /** Water anywhere the scan reached, wet feet included. */
    public boolean waterNear() {
        return waterDistance >= 0;
    }

    /** Water beside or under the vine: the roots stand wet. */
    public boolean wetFeet() {
        // Distance 0 is water in the vine's own column, 1 the columns around it.
        return waterDistance >= 0 && waterDistance <= 1;
    }

    /** Crowding 0..1: none up to 8 neighbours, full at 24, a fully planted layer. */
    public double crowding() {
        return Math.max(0.0, Math.min(1.0, (neighbours - 8) / 16.0));
    }
}
