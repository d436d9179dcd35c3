package com.obnerel.terroir.vine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The wild vines: which varieties a site offers, chosen by how close their
 * heat need lies to the local climate.
 */
public final class WildVines {

    private WildVines() {
    }

    /** The number of candidate varieties a site offers. */
    public static final int CHOICE = 3;

    /** The {@link #CHOICE} varieties whose heat need is closest to the local
     * climate, ties broken by declaration order.*/
    public static List<Variety> candidates(double climate) {
        List<Variety> all = new ArrayList<>(List.of(Variety.values()));
        // Ordering by ordinal makes the result the same for equal distances. Variety needs at
        // least CHOICE constants, or subList throws.
        all.sort(Comparator.comparingDouble((Variety v) -> Math.abs(v.heatNeed - climate))
                .thenComparingInt(Enum::ordinal));
        return List.copyOf(all.subList(0, CHOICE));
    }

    /** One of the candidates, chosen by a hash of {@code salt}. */
    public static Variety pick(double climate, long salt) {
        List<Variety> list = candidates(climate);
        // A fixed multiply and shift, so the same salt and climate always pick the same variety.
        long h = salt * -7046029254386353131L;
        h ^= h >>> 29;
        // floorMod keeps the index non-negative when the hash is negative.
        return list.get((int) Math.floorMod(h, (long) list.size()));
    }
}
