package com.obnerel.terroir.vine;

import java.util.Locale;

/**
 * The phenological stage of a vine.
 */
public enum Phase {
    /** Asleep. */
    DORMANT,
    /** Buds swelling into leaf. */
    BUDBREAK,
    GROWTH,
    /** Blossom. */
    FLOWERING,
    /** Berries setting. */
    FRUIT_SET,
    /** Berries softening and colouring. */
    RIPENING,
    /** Technically ripe. */
    RIPE,
    /** Left hanging past ripeness. */
    OVERRIPE,
    LEAF_FALL;

    /**
     * The id is the lowercased constant name, so renaming a constant changes its id.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
