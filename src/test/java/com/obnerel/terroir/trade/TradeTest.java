/*
 * Checks WinePrice's shop, bottle, lot and retail prices, its rounding of cents to emeralds, and
 * Reputation's factor, update rule and estate key. All are plain calculations on one fixed merlot
 * wine, without starting the game.
 */
package com.obnerel.terroir.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.terroir.cellar.Analysis;
import com.obnerel.terroir.cellar.Extract;
import com.obnerel.terroir.cellar.Faults;
import com.obnerel.terroir.cellar.Share;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Wine;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Prices and reputation: what the wholesaler pays rests on these. */
class TradeTest {

    /**
     * One merlot wine used by every price check; WINE.born() serves as the early, off-peak day.
     */
    static final Wine WINE = new Wine(Share.single("merlot"), 5, Wine.day(5, 300), 80, "normal",
            new Analysis(2, 60, 130), new Extract(500, 400, 500, 300), Faults.NONE, false, true, 0);

    @Test
    void pricesFollowQualityLotAndMultiplier() {
        int day = Tasting.peakDay(WINE);
        long shop = WinePrice.shopValue(WINE, day);
        // A red at its peak: 150 cents doubled every 20 quality points, times 1.1.
        assertEquals(Math.round(150 * Math.pow(2, Tasting.quality(WINE, day) / 20.0) * 1.1), shop);
        assertTrue(WinePrice.shopValue(WINE, WINE.born()) < shop);
        long bottle = WinePrice.bottle(WINE, day, WinePrice.Lot.CARTON);
        // A bottle sold by the carton fetches 70% of the shop value; sold by the pallet, it
        // fetches less still.
        assertEquals(Math.round(shop * 0.7), bottle);
        assertTrue(WinePrice.bottle(WINE, day, WinePrice.Lot.PALLET) < bottle);
        // Six carton bottles at a multiplier of 2.0 come to 12 times one bottle.
        assertEquals(6 * bottle * 2, WinePrice.lot(List.of(WINE, WINE, WINE, WINE, WINE, WINE), day, WinePrice.Lot.CARTON, 2.0));
        // A negative multiplier, like the negative retail argument below, yields 0 rather than a
        // negative price.
        assertEquals(0, WinePrice.lot(List.of(WINE), day, WinePrice.Lot.CARTON, -1));
        // Per-bottle weights of 1.0 and 0.5 add up to 1.5 bottles.
        assertEquals(Math.round(bottle * 1.5), WinePrice.lot(List.of(WINE, WINE), List.of(1.0, 0.5), day, WinePrice.Lot.CARTON, 1));
        assertEquals(0, WinePrice.retail(WINE, day, -2));
    }

    @Test
    void centsRoundToEmeralds() {
        // Cents round half up. At 100 cents an emerald, 250 gives 3 and 249 gives 2. Any positive
        // sum gives at least 1, and 0 cents or a rate of 0 gives 0.
        assertEquals(3, WinePrice.emeralds(250, 100));
        assertEquals(2, WinePrice.emeralds(249, 100));
        assertEquals(1, WinePrice.emeralds(30, 100));
        assertEquals(0, WinePrice.emeralds(0, 100));
        assertEquals(0, WinePrice.emeralds(500, 0));
    }

    @Test
    void reputationMovesByBatchAndKeysByEstate() {
        assertEquals(1.0, Reputation.factor(Reputation.NEUTRAL), 1e-9);
        // The factor is clamped: 400 gives the high factor, -5 the low.
        assertEquals(Reputation.HIGH_FACTOR, Reputation.factor(400), 1e-9);
        assertEquals(Reputation.LOW_FACTOR, Reputation.factor(-5), 1e-9);
        // The expected numbers fit r + n/(n+60) × (min(mean, 100) − r): 50 + 20/80 × 40 = 60, and
        // n = 0 leaves 50.
        assertEquals(60.0, Reputation.after(50, 20, 90), 1e-9);
        assertEquals(50.0, Reputation.after(50, 0, 90), 1e-9);
        // The mean quality counts at most 100.
        assertEquals(99 + 1000 / 1060.0, Reputation.after(99, 1000, 300), 1e-9);
        // Estate names are trimmed and compared without case; a blank or missing name has no key.
        assertEquals(Reputation.key("Ann", "Clos Vert"), Reputation.key("Ann", "  clos VERT "));
        assertNull(Reputation.key("Ann", " "));
        assertNull(Reputation.key("Ann", null));
    }
}
