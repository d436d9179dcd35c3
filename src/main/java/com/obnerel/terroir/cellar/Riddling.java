package com.obnerel.terroir.cellar;

/**
 * Lees ageing and riddling of bottle-fermented sparkling wine: rack capacity, the number of turns,
 * and the minimum time on lees before disgorging.
 */
public final class Riddling {

    public static final int TURNS = 8;
    public static final int MIN_LEES_DAYS = 90;
    public static final int CAPACITY = 12;

    private Riddling() {}

    /** Days on lees from tirage until now. */
    public static int leesDays(int tirageDay, int now) {
        // A tirage day later than now counts as zero days, never negative.
        return Math.max(0, now - tirageDay);
    }

    /** At most one turn a day, up to the full count. */
    public static boolean canTurn(int turns, int lastTurnDay, int now) {
        // Equal days block a second turn on the same day. Once TURNS is reached, no more turns are
        // allowed.
        return turns < TURNS && lastTurnDay != now;
    }

    /** All turns done and the minimum time on lees reached. */
    public static boolean ready(int leesDays, int turns) {
        // Both conditions must hold: eight turns alone or ninety days alone are not enough.
        return leesDays >= MIN_LEES_DAYS && turns >= TURNS;
    }

    /** Disgorging: the wine becomes sparkling, with its time on lees. */
    public static Wine disgorge(Wine sparkling, int leesDays) {
        return Cellar.sparkle(sparkling, leesDays);
    }
}
