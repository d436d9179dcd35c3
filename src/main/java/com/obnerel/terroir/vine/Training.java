package com.obnerel.terroir.vine;

import java.util.Locale;

/**
 * How the canopy is trained.
 *
 * <p>Every number is a multiplier on what the simulation would do anyway,
 * anchored at {@link #TRELLIS}, except {@link #mildew}, which is zero there.
 */
public enum Training {
    /** The default: trellis. */
    TRELLIS(1.00, 1.00, 1.00, 1.00, 1.00, 0.00),
    /** Pergola: vines overhead on a frame. Higher yield, less sun, more mildew. */
    PERGOLA(1.30, 1.12, 0.80, 0.60, 1.15, 0.08),
    /** Bush vines trained low. Lower yield, more frost exposure, less drought stress. */
    BUSH(0.65, 0.85, 1.05, 1.30, 0.50, 0.04);

    /** Crop yield multiplier. */
    public final double yield;
    /** Growth tempo multiplier. */
    public final double vigour;
    /** Multiplier on the site's own sun. */
    public final double sun;
    /** Multiplier on frost. */
    public final double frost;
    /** Multiplier on drought. */
    public final double drought;
    /** Extra mildew exposure from the canopy. */
    public final double mildew;

    /**
     * The argument order matches the field order. TRELLIS passes 1.0 for every multiplier and 0
     * for mildew.
     */
    Training(double yield, double vigour, double sun, double frost, double drought,
             double mildew) {
        this.yield = yield;
        this.vigour = vigour;
        this.sun = sun;
        this.frost = frost;
        this.drought = drought;
        this.mildew = mildew;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * How far this training moves the heat reading away from trellis.
     *
     * @return a signed shift derived from the sun multiplier
     */
    public double heatShift() {
        // PERGOLA gives -0.06, BUSH +0.015 and TRELLIS 0.
        return (sun - 1.0) * 0.30;
    }

    public static Training byId(String id) {
        // An unknown or null id falls back to TRELLIS.
        for (Training t : values()) if (t.id().equals(id)) return t;
        return TRELLIS;
    }
}
