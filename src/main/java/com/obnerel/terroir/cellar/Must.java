package com.obnerel.terroir.cellar;

import java.util.List;

/**
 * Must: one lot of crushed grapes on its way through the cellar, from crush through skin contact
 * to pressing.
 *
 * <p>{@code skin} is the skin contact in tenths of a day; {@code pressed} tells whether the lot
 * has been pressed yet.
 */
public record Must(
        List<Share> blend,
        int vintage,
        int grapeQuality,
        int sugar,
        int acid,
        int ripeness,
        int health,
        String condition,
        Extract extract,
        Faults faults,
        int skin,
        boolean stems,
        boolean pressed) {

    public Must {
        // Immutable copy, so later changes to the caller's list never reach the must. A null list
        // or a null share throws.
        blend = List.copyOf(blend);
    }

    /** Skin contact in days; the stored value is in tenths of a day. */
    public double skinDays() {
        return skin / 10.0;
    }

    /**
     * Only extraction, faults, skin contact and the pressed flag move in the cellar. Blend, grape
     * numbers, condition and stems carry over unchanged.
     */
    Must with(Extract extract, Faults faults, int skin, boolean pressed) {
        return new Must(this.blend, this.vintage, this.grapeQuality, this.sugar, this.acid, this.ripeness, this.health, this.condition,
                extract, faults, skin, this.stems, pressed);
    }
}
