package com.obnerel.terroir.cellar;

/** A wine's faults: bitterness, oxidation and volatile acidity, per-mille. */
public record Faults(int bitter, int oxidation, int va) {

  /**
   * All zero: no faults.
   */
  public static final Faults NONE = new Faults(0, 0, 0);

  /**
   * Package-private; only cellar code builds faults from fractions.
   */
  static Faults of(double bitter, double oxidation, double va) {
    return new Faults(Num.mille(bitter), Num.mille(oxidation), Num.mille(va));
  }
}
