package com.obnerel.terroir.cellar;

/**
 * Bottling arithmetic: bottles, cartons, pallets, and the labels and papers
 * they are labelled from.
 *
 * <p>All of it is integer arithmetic, since every quantity here ends up in an
 * inventory slot.
 */
public final class Bottling {

  /** Share of its aroma a wine keeps when bottled by machine. */
  public static final double MACHINE_AROMA = 0.97;

  /** The wine as it comes out of a machine filler: a little aroma lost. */
  public static Wine byMachine(Wine wine) {
    // Only the aroma changes; the other extracts are re-read unchanged.
    Extract x = wine.extract();
    return wine.with(
        wine.analysis(),
        Extract.of(Num.of(x.colour()), Num.of(x.tannin()), Num.of(x.aroma()) * MACHINE_AROMA, Num.of(x.oak())),
        wine.faults());
  }

  /** Wine in one bottle. */
  public static final int BOTTLE = 8;

  /** Twenty bottles' worth of wine. */
  public static final int TABLE = 20 * BOTTLE;

  /** Bottles to a carton. */
  public static final int CARTON = 6;

  /** Cartons to a pallet. */
  public static final int PALLET = 60;

  /** Labels one paper makes. */
  public static final int LABELS_PER_PAPER = 8;

  public static final int LABEL_LENGTH = 24;

  /** What the wine in a vat can fill, in bottles. */
  public static int bottles(int amount) {
    // Integer division leaves the remainder in the vat. 20 units fill 2 bottles and leave 4, and a
    // negative amount fills none.
    return Math.max(0, amount) / BOTTLE;
  }

  /** What the vat, the glass and the corks can between them finish. */
  public static int fillable(int amount, int empties, int corks) {
    // The scarcest of wine, glass and corks decides. A negative count of either supply gives 0.
    return Math.max(0, Math.min(bottles(amount), Math.min(empties, corks)));
  }

  /** Wine that many bottles hold. */
  public static int wine(int bottles) {
    // Not clamped; negative input gives negative wine.
    return bottles * BOTTLE;
  }

  /** Bottles one operation fills, capped by output room and by what the stored supply pays for. */
  public static int batch(int amount, int empties, int corks, int room, int stored, int cost) {
    // Room caps the batch before the supply is charged, so energy is never counted for bottles
    // with nowhere to go.
    int n = Math.min(fillable(amount, empties, corks), Math.max(0, room));
    return Machine.affordable(stored, cost, n);
  }

  /** Cartons one operation packs, capped by empties, room and stored supply. */
  public static int cartons(int bottles, int empties, int room, int stored, int cost) {
    // Only whole cartons count: 13 bottles pack 2.
    int n = Math.min(Math.max(0, bottles) / CARTON, Math.min(Math.max(0, empties), Math.max(0, room)));
    return Machine.affordable(stored, cost, n);
  }

  /** Papers needed for the bottles that label credit does not already cover. */
  public static int paperFor(int bottles, int credit) {
    // 20 bottles with a credit of 5 leave 15 to cover, which is 2 papers.
    return paper(Math.max(0, bottles - Math.max(0, credit)));
  }

  /** Bottles one operation may label: the credit plus what the papers make. */
  public static int labellable(int wanted, int credit, int paper) {
    // A credit of 3 and 2 papers label up to 19 bottles, and fewer if fewer are wanted.
    return Math.max(0, Math.min(wanted, Math.max(0, credit) + Math.max(0, paper) * LABELS_PER_PAPER));
  }

  /** Papers needed to label that many bottles, rounded up. */
  public static int paper(int bottles) {
    // Rounds up, so 9 bottles take 2 papers.
    return bottles <= 0 ? 0 : (bottles + LABELS_PER_PAPER - 1) / LABELS_PER_PAPER;
  }

  /* ---- the line --------------------------------------------------------- */

  /** Bottles on a full pallet. */
  public static int bottlesPerPallet() {
    // 60 cartons of 6, which is 360 bottles.
    return PALLET * CARTON;
  }

  private Bottling() {}
}
