package com.obnerel.terroir.cellar;

/** What the skins and the wood gave: colour, tannin, aroma and oak, per-mille. */
public record Extract(int colour, int tannin, int aroma, int oak) {

  /**
   * All zero: no colour, tannin, aroma or oak.
   */
  public static final Extract NONE = new Extract(0, 0, 0, 0);

  /**
   * Package-private; only cellar code builds extracts from fractions.
   */
  static Extract of(double colour, double tannin, double aroma, double oak) {
    return new Extract(Num.mille(colour), Num.mille(tannin), Num.mille(aroma), Num.mille(oak));
  }
}
