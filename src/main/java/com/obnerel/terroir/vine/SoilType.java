package com.obnerel.terroir.vine;

import java.util.Locale;

/**
 * The soils the simulation understands, each with its drainage, fertility
 * and warmth.
 */
public enum SoilType {
    /** Unknown: a scan that found nothing firm enough to call. */
    NONE(0.50, 0.15, 0.50),
    /** The default: balanced everything. */
    LOAM(0.50, 0.70, 0.40),
    /** Drains fast, low fertility. */
    SAND(0.90, 0.30, 0.60),
    /** The fastest drainage, warm. */
    GRAVEL(1.00, 0.25, 0.80),
    /** Holds water and nutrients. */
    CLAY(0.20, 0.80, 0.20),
    /** Good drainage, lean fertility. */
    LIMESTONE(0.70, 0.40, 0.50),
    /** Fast-draining and the warmest. */
    SLATE(0.80, 0.30, 0.90),
    /** Fertile, draining and warm. */
    VOLCANIC(0.70, 0.60, 0.80),
    /** Free-draining and lean. */
    GRANITE(0.80, 0.30, 0.60),
    /** The most fertile, slow-draining. */
    HUMUS(0.40, 1.00, 0.30);

    /** 0 never drains .. 1 drains instantly. */
    public final double drainage;
    /** Raw vigour the soil gives, 0..1. */
    public final double fertility;
    /** How warm the soil is, 0..1. */
    public final double warmth;

    SoilType(double drainage, double fertility, double warmth) {
        this.drainage = drainage;
        this.fertility = fertility;
        this.warmth = warmth;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * An unknown or null id gives NONE, the same value Site uses to mean no subsoil.
     */
    public static SoilType byId(String id) {
        for (SoilType s : values()) {
            if (s.id().equals(id)) return s;
        }
        return NONE;
    }
}
