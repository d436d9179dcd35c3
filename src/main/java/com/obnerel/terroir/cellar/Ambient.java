package com.obnerel.terroir.cellar;

/**
 * The temperature of a winery room: the outdoors pulled toward the cellar
 * mean the more the room is covered, then raised by heaters and lowered by
 * coolers.
 */
public final class Ambient {

  /** The temperature a deep, covered cellar settles at. */
  public static final double CELLAR = 13.0;

  /** The share of the outdoor swing a fully covered cellar still feels. */
  public static final double DEEP_SHARE = 0.15;

  /** Cover at which a room counts as fully covered. */
  public static final int DEEP = 8;

  /** Degrees each heat source lifts the room. */
  public static final double PER_HEAT = 4.0;

  /** Degrees each cold source takes off the room. */
  public static final double PER_COLD = 3.0;

  /** The most heat sources, and the most cold sources, that count. */
  public static final int MAX_SOURCES = 4;

  private Ambient() {}

  /** Outdoor temperature for a biome temperature value, clamped. */
  public static double outdoors(double biome) {
    // Biome 0 gives 5 degrees and biome 1 gives 27, held within -5..38.
    return Num.clamp(5 + (22 * biome), -5, 38);
  }

  /**
   * The room, given its biome, how covered it is, and what is heating or
   * cooling it. Rounded to a tenth of a degree.
   */
  public static double temperature(double biome, int cover, int heat, int cold) {
    // Cover counts up to DEEP; a fully covered room keeps only DEEP_SHARE of
    // the outdoor swing around the cellar mean.
    double share = 1 - 0.85 * Num.unit(cover / (double) DEEP);
    // 0.85 is 1 - DEEP_SHARE and must change with it. For biome 1 (27 degrees) and cover 4, the
    // share is 0.575 and the room is 13 + 14 * 0.575 = 21.05.
    double warmth = CELLAR + (outdoors(biome) - CELLAR) * share;

    // Each heater and each cooler counts, up to MAX_SOURCES of each.
    warmth += Math.min(MAX_SOURCES, Math.max(0, heat)) * PER_HEAT;
    // Negative counts add nothing.
    warmth -= Math.min(MAX_SOURCES, Math.max(0, cold)) * PER_COLD;

    // The clamp comes after the sources, so heaters cannot lift a room past 45.
    return Math.round(Num.clamp(warmth, 0, 45) * 10) / 10.0;
  }
}
