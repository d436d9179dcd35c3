package com.obnerel.terroir.cellar;

import java.util.Locale;

/**
 * Where a wine rests: the steel tank or an oak barrel, used or new. Each vessel has how much oak
 * it gives, over how many days, its daily oxidation and aroma loss, and its mellowing time.
 */
public enum Vessel {
    // {oak}{oakDays}{oxidation}{aromaLoss}{mellowing}
    STEEL(0, 1, 0.00005, 0.0001, 1500),
    /**
     * Columns as in the header: oak given, days to give it, daily oxidation, daily aroma loss,
     * mellowing days.
     */
    OAK_USED(0.35, 500, 0.0002, 0.00015, 400),
    OAK_NEW(1, 300, 0.0002, 0.0002, 400);

    public static final double UNTOPPED_OXIDATION = 0.0012;
    public static final double UNTOPPED_VA = 0.0006;

    public final double oak;
    public final double oakDays;
    public final double oxidation;
    public final double aromaLoss;
    public final double mellowing;

    Vessel(double oak, double oakDays, double oxidation, double aromaLoss, double mellowing) {
        this.oak = oak;
        this.oakDays = oakDays;
        this.oxidation = oxidation;
        this.aromaLoss = aromaLoss;
        this.mellowing = mellowing;
    }

    public boolean wood() {
        // Every vessel except STEEL counts as wood.
        if (this == STEEL) return false;
        return true;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Vessel byId(String id) {
        // An unknown or null id falls back to STEEL, since equals(null) is false.
        for (Vessel v : values()) if (v.id().equals(id)) return v;
        return Vessel.STEEL;
    }
}
