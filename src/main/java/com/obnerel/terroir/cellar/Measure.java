package com.obnerel.terroir.cellar;

/**
 * Capacities and other fixed amounts of the cellar apparatus.
 */
public final class Measure {

  public static final int GRAPES = 10;

  public static final int CRUSHER = 160;

  public static final int PRESS = 160;

  public static final int FERMENTER = 320;

  public static final int BARREL = 160;

  public static final int STEEL_TANK = 640;

  public static final int DESTEMMER = 320;

  /**
   * 8 * GRAPES, which is 80.
   */
  public static final int PAIL = 8 * GRAPES;

  /**
   * 32 * GRAPES, which is 320.
   */
  public static final int PNEUMATIC = 32 * GRAPES;

  public static final int STOMP = 40;

  public static final int TURNS = 4;

  /** The pressure slider's range and step. */
  public static final int PRESSURE_MIN = 10;
  public static final int PRESSURE_MAX = 100;
  public static final int PRESSURE_STEP = 10;

  /** Days a top-up keeps a barrel cared for. */
  public static final int TOP_UP_DAYS = 90;

  public static final int TOP_UP = 2;

  /**
   * The share of its capacity a vessel must hold for topping up to protect
   * the wine.
   */
  public static final double TOP_UP_FILL = .5;

  public static final int BARREL_NEW_DAYS = 60;

  private Measure() {}

  /** What a press gives a pile of mash: at least something, given mash at all. */
  public static int juice(int mash, double yield) {
    // Mash 1 at yield 0.3 rounds to 0 but gives 1.
    return mash <= 0 ? 0 : Math.max(1, (int) Math.round(mash * Num.unit(yield)));
  }

  /**
   * How many of the coming days a vessel is cared for: none when it is too
   * empty, otherwise those still inside the last top-up's span.
   */
  public static int caredDays(int days, int sinceTopUp, int amount, int capacity) {
    // Below half the cask admits air rather than holding it out.
    if (amount < capacity * TOP_UP_FILL) return 0;

    // With 80 days since the last top-up and 30 days coming, 10 are cared.
    return Math.max(0, Math.min(days, TOP_UP_DAYS - Math.max(0, sinceTopUp)));
  }

  /**
   * The share of a run that has passed when it is stopped on the given day,
   * at least a fifth; a run of no length counts as complete.
   */
  public static double stopShare(int day, int total) {
    // Day 0 gives 0.2, and a day past the total gives 1.
    return total <= 0 ? 1 : Num.clamp(day / (double) total, 0.2, 1);
  }

  /** Signal strength 0 to 15 for a fill level; any contents give at least 1. */
  public static int signal(int amount, int capacity) {
    // Contents over capacity still give 15. 10 in 640 rounds down to 0 but signals 1.
    return amount > 0 && capacity > 0 ? Math.max(1, Math.min(15, amount * 15 / capacity)) : 0;
  }
}
