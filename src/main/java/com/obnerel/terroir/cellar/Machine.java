package com.obnerel.terroir.cellar;

/**
 * Rules for the cellar machines, kept apart from the block entities that run
 * them: cooling energy, what stored supply can pay for, and the target
 * temperature.
 */
public final class Machine {

  /** Lowest and highest tank target, in whole degrees. */
  public static final int TANK_MIN = 8;
  public static final int TANK_MAX = 30;

  private Machine() {}

  /**
   * Energy to hold a target for some days: a base cost per day, plus more per
   * day for every degree the room is away from the target.
   */
  public static int coolingEnergy(double ambient, double target, int days, int perDay, int perDegreeDay) {
    double away = Math.abs(ambient - target);
    // A room at 20 degrees held at 12 for 3 days, at 2 per day and 1 per degree-day, costs 3 * (2
    // + 8) = 30. Fractions round up.
    return (int) Math.ceil(Math.max(0, days) * (perDay + perDegreeDay * away));
  }

  /**
   * How many of the wanted operations the stored supply pays for; a cost of
   * zero or less pays for all of them.
   */
  public static int affordable(int stored, int cost, int wanted) {
    // Stored 10 at cost 3 pays for 3 of 5 wanted. A negative store pays for none.
    return wanted <= 0 ? 0 : cost <= 0 ? wanted : Math.min(wanted, Math.max(0, stored) / cost);
  }

  /**
   * The target in tenths of a degree, snapped to two-degree steps and held
   * between {@code min} and {@code max} degrees.
   */
  public static int clampTarget(int tenths, int min, int max) {
    // Rounds to the nearest 20 tenths, halves up: 125 becomes 120 and 130 becomes 140. The min and
    // max are applied after snapping.
    int snapped = Math.round(tenths / 20f) * 20;
    return Math.max(min * 10, Math.min(max * 10, snapped));
  }
}
