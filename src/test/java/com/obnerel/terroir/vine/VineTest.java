/*
 * Checks the vineyard model as plain calculations. It covers what a Site derives from slope, water
 * distance and neighbours, and Viticulture's slope score, phase dates and ripeness. It also checks
 * how Care lowers frost exposure, thirst and mildew, when grapes freeze, and how YearWeather is
 * seeded, revealed by day and scaled. The site helper fixes every value except slope, southward
 * aspect, water distance and neighbour count.
 */
package com.obnerel.terroir.vine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The vineyard's rules: the site, the season, care and the year's weather. */
class VineTest {

    /**
     * A water distance of -1 means no water nearby, as the waterNear check shows.
     */
    static Site site(double slope, double aspectSouth, int waterDistance, int neighbours) {
        return new Site(1.0, slope, aspectSouth, 0.0, 0.0, 0.8, 0.4, 5, SoilType.LOAM, SoilType.NONE,
                waterDistance, neighbours);
    }

    @Test
    void siteReadsSlopeWaterAndCrowding() {
        // Steepness fits slope / 0.3 held at 1: 0.15 gives 0.5 and 0.6 gives 1.0.
        assertEquals(0.5, site(0.15, 0, -1, 4).steepness(), 1e-9);
        assertEquals(1.0, site(0.6, 0, -1, 4).steepness(), 1e-9);
        assertFalse(site(0, 0, -1, 4).waterNear());
        // Water one block away gives wet feet; at three blocks it is near but not wet.
        assertTrue(site(0, 0, 1, 4).wetFeet());
        assertFalse(site(0, 0, 3, 4).wetFeet());
        assertTrue(site(0, 0, 3, 4).waterNear());
        // Eight neighbours cause no crowding; thirty saturate it at 1.0.
        assertEquals(0.0, site(0, 0, -1, 8).crowding(), 1e-9);
        assertEquals(1.0, site(0, 0, -1, 30).crowding(), 1e-9);
        // A steep south slope scores the full 0.6; facing north it still earns half; wet feet cost.
        assertEquals(1.0, Viticulture.slopeScore(site(0.3, 1, -1, 4)), 1e-9);
        assertEquals(0.7, Viticulture.slopeScore(site(0.3, -1, -1, 4)), 1e-9);
        assertEquals(0.25, Viticulture.slopeScore(site(0, 0, 0, 4)), 1e-9);
    }

    @Test
    void seasonRunsInOrderAndRipens() {
        // Day 50 falls before budbreak, so the vine is dormant and bears nothing.
        VineReport spring = Viticulture.evaluate(Variety.MERLOT, Site.PLAIN, YearWeather.NORMAL, Care.STANDARD, 50);
        assertEquals(Phase.DORMANT, spring.phase());
        assertFalse(spring.fruit());
        // The phases come in order, with at least 25 days from veraison to maturity.
        assertTrue(spring.budbreak() < spring.flowering() && spring.flowering() < spring.veraison()
                && spring.veraison() + 25 <= spring.maturity());
        VineReport ripe = Viticulture.evaluate(Variety.MERLOT, Site.PLAIN, YearWeather.NORMAL, Care.STANDARD, spring.maturity());
        assertEquals(1.0, ripe.ripeness(), 1e-9);
        assertTrue(ripe.fruit());
        VineReport late = Viticulture.evaluate(Variety.MERLOT, Site.PLAIN, YearWeather.NORMAL, Care.STANDARD, spring.maturity() + 40);
        // Ripeness keeps rising past 1 after maturity: 40 days later it reads 1.6.
        assertEquals(1.6, late.ripeness(), 1e-9);
        // Day 400, beyond a year's 365 days, reads as dormant.
        assertEquals(Phase.DORMANT, Viticulture.evaluate(Variety.MERLOT, Site.PLAIN, YearWeather.NORMAL, Care.STANDARD, 400).phase());
        // A vine planted this year bears nothing.
        assertFalse(Viticulture.evaluate(Variety.MERLOT, Site.PLAIN, YearWeather.NORMAL, new Care(0, 2, 0, 3), spring.maturity()).fruit());
        assertTrue(Viticulture.potential(Variety.MERLOT, Site.PLAIN) > 0);
    }

    @Test
    void careGuardsAgainstFrostDroughtAndMildew() {
        Care none = Care.STANDARD;
        Care candles = none.withCandles(5);
        // Five candles are held at 2.
        assertEquals(2, candles.candles());
        // The capped candles cut frost exposure to 20% of what the bare vine faces.
        assertEquals(Viticulture.frostExposure(Variety.MERLOT, Site.PLAIN) * 0.2,
                Viticulture.frostExposure(Variety.MERLOT, Site.PLAIN, candles), 1e-9);
        YearWeather dry = new YearWeather(0, 0, -1, 0, 0.2, 0, 0.5);
        double thirst = Viticulture.thirst(site(0, 0, -1, 4), dry, Training.TRELLIS);
        // With no water nearby, the dry year's thirst on a trellis is 0.5. Water four blocks away
        // cuts it to 30%, and a normal year on a plain site brings none.
        assertEquals(0.5, thirst, 1e-9);
        assertEquals(thirst * 0.3, Viticulture.thirst(site(0, 0, 4, 4), dry, Training.TRELLIS), 1e-9);
        assertEquals(0.0, Viticulture.thirst(Site.PLAIN, YearWeather.NORMAL, Training.TRELLIS), 1e-9);
        // Unpruned vines suffer more mildew; sprays buy it off.
        Care unpruned = new Care(5, 0, 0, 3);
        // The difference from standard care is 0.15 times the variety's mildew value.
        assertEquals(0.15 * Variety.MERLOT.mildew, Viticulture.pressure(Variety.MERLOT, Site.PLAIN, YearWeather.NORMAL, unpruned)
                - Viticulture.pressure(Variety.MERLOT, Site.PLAIN, YearWeather.NORMAL, none), 1e-9);
        // A last Care value of 2 gives 0.6 protection, and 9 is held at 0.9.
        assertEquals(0.6, new Care(5, 2, 0, 2).protection(), 1e-9);
        assertEquals(0.9, new Care(5, 2, 0, 9).protection(), 1e-9);
        // Three irrigations give full drought relief; a second Care value of -1 gives a pruning
        // yield of 0.7.
        assertEquals(1.0, none.withIrrigation(3).droughtRelief(), 1e-9);
        assertEquals(0.7, new Care(5, -1, 0, 0).pruningYield(), 1e-9);
        // A mild winter never freezes the grapes; a cold one does, late in the year.
        assertEquals(-1, Viticulture.iceDay(Site.PLAIN, YearWeather.NORMAL));
        // Unlike the helper's sites, its sixth value is 0.2 rather than 0.8.
        Site cold = new Site(1, 0, 0, 0, 0, 0.2, 0.4, 5, SoilType.LOAM, SoilType.NONE, -1, 4);
        int ice = Viticulture.iceDay(cold, new YearWeather(0, 0, 0, 0, 0.2, 0, 1));
        // In a year whose last weather value is 1, the freeze falls between day 335 and day 362.
        assertTrue(ice >= 335 && ice <= 362);
    }

    @Test
    void weatherIsFixedBySeedAndYearAndRevealedByDay() {
        // The same seed and year always give the same weather; the next year differs.
        assertEquals(YearWeather.of(42, 3), YearWeather.of(42, 3));
        assertNotEquals(YearWeather.of(42, 3), YearWeather.of(42, 4));
        YearWeather year = new YearWeather(0.7, 0.3, 0.2, 0.6, 0.9, 0.4, 0.8);
        // By day 100 the spring frost reads 0, while summer warmth and harvest rain keep their
        // values. By WINTER_KNOWN the whole year is shown unchanged.
        YearWeather spring = year.known(100);
        assertEquals(0.0, spring.springFrost());
        assertEquals(0.3, spring.summerWarmth());
        assertEquals(0.2, spring.harvestRain());
        assertEquals(year, year.known(YearWeather.WINTER_KNOWN));
        // Doubling caps spring frost at 1.0, while winter cold doubles plainly from 0.4 to 0.8.
        YearWeather doubled = year.scaled(2);
        assertEquals(1.0, doubled.springFrost());
        assertEquals(0.8, doubled.winterCold());
        // This year rates below the normal one.
        assertTrue(year.rating() < YearWeather.NORMAL.rating());
    }
}
