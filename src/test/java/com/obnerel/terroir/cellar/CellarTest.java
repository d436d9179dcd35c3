/*
 * Tests the cellar arithmetic by calling the Cellar, Share, Style, Tasting, Riddling, Bottling,
 * Machine and Measure methods directly and comparing what they return. The covered steps are
 * pressing and maceration, frozen must, fermentation limits, malolactic, ageing by vessel, sparkle
 * and riddling, blend shares, style and tasting curves, and bottling and machine helpers. Two
 * builders make the inputs. grapes gives Riesling grape data with a chosen sugar and condition;
 * wine gives a finished single-variety Riesling with a chosen sugar, colour, sparkle and
 * condition. assertSame is used where a step must hand back the very same object when it has
 * nothing to change.
 */
package com.obnerel.terroir.cellar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Variety;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The cellar's rules: pressing, fermentation, ageing, blending and sparkle. */
class CellarTest {

    /**
     * Every grape value except sugar and condition is fixed, so each test varies only those two.
     */
    static GrapeData grapes(double sugar, GrapeData.Condition condition) {
        return GrapeData.of(Variety.RIESLING, 5, sugar, 8.0, 1.0, 1.0, 0.8, condition, true);
    }

    /**
     * Each wine here is a Riesling of vintage 5, born on Wine.day(5, 280), with grape quality 70
     * and no faults. Sugar goes into the Analysis, and colour goes into the Extract that Style.of
     * sorts red, rosé and white by.
     */
    static Wine wine(int sugar, int colour, boolean sparkling, String condition) {
        return new Wine(Share.single("riesling"), 5, Wine.day(5, 280), 70, condition,
                new Analysis(sugar, 70, 120), new Extract(colour, 100, 500, 0), Faults.NONE,
                sparkling, false, 0);
    }

    @Test
    void pressingYieldsByPressureSkinsStemsAndPress() {
        // The must is crushed with true and soaked two days. Pressed at 0.6 it yields 0.72 through
        // Cellar.press and 0.77 through pressPneumatic. The unsoaked must crushed with false
        // yields 0.63 at the same pressure.
        Must soaked = Cellar.macerate(Cellar.crush(grapes(90, GrapeData.Condition.NORMAL), true), 2.0);
        assertEquals(2.0, soaked.skinDays(), 1e-9);
        assertEquals(0.72, Cellar.press(soaked, 0.6).yield(), 1e-9);
        assertEquals(0.77, Cellar.pressPneumatic(soaked, 0.6).yield(), 1e-9);
        Must stems = Cellar.crush(grapes(90, GrapeData.Condition.NORMAL), false);
        assertEquals(0.63, Cellar.press(stems, 0.6).yield(), 1e-9);
        // Pressed must takes nothing more from the skins and yields nothing a second time.
        Must pressed = Cellar.press(soaked, 0.6).must();
        // After pressing, maceration returns the same object and a second press yields 0, so
        // neither step can be repeated for gain.
        assertSame(pressed, Cellar.macerate(pressed, 3));
        assertEquals(0, Cellar.press(pressed, 0.6).yield());
        // The harder press draws more bitterness.
        assertTrue(Cellar.press(soaked, 1.0).must().faults().bitter() > pressed.faults().bitter());
    }

    @Test
    void frozenMustPressesColdOrThaws() {
        // Sugar 200 with condition FROZEN gives must that Cellar.frozen reports as frozen.
        Must ice = Cellar.crush(grapes(200, GrapeData.Condition.FROZEN), true);
        assertTrue(Cellar.frozen(ice));
        // With a last argument of 0 the frozen must presses cold: the yield is 0.68 times
        // ICE_YIELD and the sugar stays at 200. With 5 it thaws: the full 0.68 yield, sugar 156,
        // and the condition back to normal.
        Cellar.Pressed cold = Cellar.pressAt(ice, 0.6, false, 0);
        assertEquals(0.68 * Cellar.ICE_YIELD, cold.yield(), 1e-9);
        assertEquals(200, cold.must().sugar());
        Cellar.Pressed warm = Cellar.pressAt(ice, 0.6, false, 5);
        assertEquals(0.68, warm.yield(), 1e-9);
        assertEquals(156, warm.must().sugar());
        assertEquals("normal", warm.must().condition());
    }

    @Test
    void fermentationStopsAtTheTightestLimit() {
        // Pins the conversions: sugar 90 gives 12.0 potential alcohol, tolerance is 12.5 at 140
        // but 9.0 at 200, and fermentDays is 14 at 20 and 4 at 40.
        assertEquals(12.0, Cellar.potentialAlcohol(90), 1e-9);
        assertEquals(12.5, Cellar.yeastTolerance(140), 1e-9);
        assertEquals(9.0, Cellar.yeastTolerance(200), 1e-9);
        assertEquals(14, Cellar.fermentDays(20));
        assertEquals(4, Cellar.fermentDays(40));
        // Rich must: the yeast gives up at 14.5 % and leaves 25.5 g/l.
        Wine rich = Cellar.ferment(Cellar.crush(grapes(120, GrapeData.Condition.NORMAL), true), 20, 1, 100);
        assertEquals(14.5, rich.alcohol(), 1e-9);
        // The sugar check expects 26, so the 25.5 left over rounds up.
        assertEquals(26, rich.sugar());
        // Cold: the ferment stalls at 60 % and picks up volatile acidity for the sugar left.
        Must must = Cellar.crush(grapes(90, GrapeData.Condition.NORMAL), true);
        // dry and cold share one must and differ only in the second argument, 20 against 5. So the
        // fall from 12.0 to 7.2 alcohol (60 %) and the extra 150 of volatile acidity come from
        // that argument alone.
        Wine dry = Cellar.ferment(must, 20, 1, 100);
        Wine cold = Cellar.ferment(must, 5, 1, 100);
        assertEquals(12.0, dry.alcohol(), 1e-9);
        assertEquals(0, dry.sugar());
        assertEquals(7.2, cold.alcohol(), 1e-9);
        assertEquals(150, cold.faults().va() - dry.faults().va());
        // Stopped early: less alcohol, and a little aroma lost.
        Wine stopped = Cellar.ferment(must, 20, 0.5, 100);
        // Passing 0.5 in place of 1 halves the alcohol, from 12.0 to 6.0.
        assertEquals(6.0, stopped.alcohol(), 1e-9);
        assertTrue(stopped.extract().aroma() < dry.extract().aroma());
        // Malolactic softens the acid once only.
        Wine malo = Cellar.malolactic(dry);
        // The acid falls to 85 % and is rounded, and a second malolactic returns the same object.
        assertEquals(Math.round(dry.analysis().acid() * 0.85), malo.analysis().acid());
        assertSame(malo, Cellar.malolactic(malo));
    }

    @Test
    void ageingFollowsTheVesselAndCare() {
        Wine wine = wine(2, 0, false, "normal");
        // Zero days of ageing give back the input object itself.
        assertSame(wine, Cellar.age(wine, Vessel.OAK_NEW, 0, true));
        // Steel adds no oak; 300 days in new oak adds more than 600.
        assertEquals(0, Cellar.age(wine, Vessel.STEEL, 300, true).extract().oak());
        assertTrue(Cellar.age(wine, Vessel.OAK_NEW, 300, true).extract().oak() > 600);
        // An untopped barrel oxidises at the exposed rate; steel never counts as neglected.
        assertEquals(120, Cellar.age(wine, Vessel.OAK_USED, 100, false).faults().oxidation());
        assertEquals(20, Cellar.age(wine, Vessel.OAK_USED, 100, true).faults().oxidation());
        assertEquals(5, Cellar.age(wine, Vessel.STEEL, 100, false).faults().oxidation());
        assertEquals(Cellar.exposed(wine, 100).faults(), Cellar.age(wine, Vessel.OAK_USED, 100, false).faults());
        // Kept: the cared days topped, the rest untopped.
        assertEquals(70, Cellar.keep(wine, Vessel.OAK_USED, 100, 50).faults().oxidation());
        // Pins two results of caredDays: one with 10 days counted as cared, and one with none.
        assertEquals(10, Measure.caredDays(30, 80, 100, 160));
        assertEquals(0, Measure.caredDays(30, 0, 79, 160));
    }

    @Test
    void sparkleOnlyForDryStillWine() {
        Wine dry = wine(8, 0, false, "normal");
        // Sparkle with 120 sets the flag, the analysis then reads 133 alcohol, and 120 is stored
        // as lees. Sparkling an already sparkling wine returns the same object.
        Wine sparkling = Cellar.sparkle(dry, 120);
        assertTrue(sparkling.sparkling());
        assertEquals(133, sparkling.analysis().alcohol());
        assertEquals(120, sparkling.lees());
        assertSame(sparkling, Cellar.sparkle(sparkling, 200));
        // One over SPARKLE_MAX_SUGAR, and disgorge returns the wine untouched.
        Wine sweet = wine(Cellar.SPARKLE_MAX_SUGAR + 1, 0, false, "normal");
        assertSame(sweet, Riddling.disgorge(sweet, 120));
        // A turn is refused at 40 of 40, and refused once TURNS turns are made; it is allowed at 3
        // turns with 39 of 40.
        assertFalse(Riddling.canTurn(3, 40, 40));
        assertFalse(Riddling.canTurn(Riddling.TURNS, 39, 40));
        assertTrue(Riddling.canTurn(3, 39, 40));
        // ready needs at least MIN_LEES_DAYS together with all TURNS made; one day short fails.
        assertFalse(Riddling.ready(Riddling.MIN_LEES_DAYS - 1, Riddling.TURNS));
        assertTrue(Riddling.ready(Riddling.MIN_LEES_DAYS, Riddling.TURNS));
    }

    @Test
    void blendsWeighByParts() {
        // 300 parts of x to 100 of y gives 75 % and 25 %.
        List<Share> merged = Share.merge(Share.single("x"), 300, Share.single("y"), 100);
        assertEquals(List.of(new Share("x", 75), new Share("y", 25)), merged);
        // Merging a and b at 1:1, then that blend at 2 against c at 1, weighs all three alike. The
        // percents must still add up to exactly 100 even though 100 does not split into whole
        // thirds.
        List<Share> thirds = Share.merge(Share.merge(Share.single("a"), 1, Share.single("b"), 1), 2,
                Share.single("c"), 1);
        assertEquals(100, thirds.stream().mapToInt(Share::percent).sum());
        // When both sides have zero parts, the result is the first share alone.
        assertEquals(Share.single("a"), Share.merge(Share.single("a"), 0, Share.single("b"), 0));

        Wine a = wine(0, 400, true, "normal");
        Wine b = new Wine(Share.single("syrah"), 6, Wine.day(6, 10), 90, "frozen",
                new Analysis(20, 60, 140), new Extract(0, 300, 300, 0), Faults.NONE, false, true, 0);
        // At three parts of a to one of b: the mixed vintages 5 and 6 give 0, born is b's, and
        // quality is (70 × 3 + 90) / 4 = 75. The condition is a's, sparkle is lost, and malo is
        // false at 3:1 but true at 1:1.
        Wine blend = Cellar.blend(a, 3, b, 1);
        assertEquals(0, blend.vintage());
        assertEquals(b.born(), blend.born());
        assertEquals(75, blend.grapeQuality());
        assertEquals("normal", blend.condition());
        assertFalse(blend.sparkling());
        assertFalse(blend.malo());
        assertTrue(Cellar.blend(a, 1, b, 1).malo());
    }

    @Test
    void styleAndTasting() {
        // Sparkle is decided before sugar and colour: sugar 200 with colour 500 is still
        // SPARKLING.
        assertEquals(Style.SPARKLING, Style.of(wine(200, 500, true, "frozen")));
        // ICE_FROM is the lowest sugar that counts as ICE for frozen grapes; one below it is
        // SWEET.
        assertEquals(Style.ICE, Style.of(wine(Style.ICE_FROM, 0, false, "frozen")));
        assertEquals(Style.SWEET, Style.of(wine(Style.ICE_FROM - 1, 0, false, "frozen")));
        // Colour 350 is red, 80 is rosé and 79 is white, so 80 is the rosé threshold.
        assertEquals(Style.RED, Style.of(wine(0, 350, false, "normal")));
        assertEquals(Style.ROSE, Style.of(wine(0, 80, false, "normal")));
        assertEquals(Style.WHITE, Style.of(wine(0, 79, false, "normal")));
        // Sweetness changes from DRY to OFF_DRY between 9 and 10.
        assertEquals(Style.Sweetness.DRY, Style.Sweetness.of(9));
        assertEquals(Style.Sweetness.OFF_DRY, Style.Sweetness.of(10));

        Wine wine = wine(2, 0, false, "normal");
        int peak = Tasting.peakDays(wine);
        // The wine is YOUNG before its born day, at PEAK at born plus peakDays, and GONE at three
        // times that span. By four times the span, maturity has fallen to FLOOR.
        assertTrue(peak >= 146);
        assertEquals(Tasting.Phase.YOUNG, Tasting.phase(wine, wine.born() - 10));
        assertEquals(Tasting.Phase.PEAK, Tasting.phase(wine, wine.born() + peak));
        assertEquals(Tasting.Phase.GONE, Tasting.phase(wine, wine.born() + peak * 3));
        assertEquals(Tasting.FLOOR, Tasting.maturity(wine, peak * 4), 1e-9);
        // The rise meets the plateau without a step.
        assertEquals(Tasting.maturity(wine, peak), Tasting.maturity(wine, peak - 1), 1e-4);
        assertTrue(Tasting.quality(wine, Tasting.peakDay(wine)) > Tasting.quality(wine, wine.born()));
        // Quality at the peak day may not go above the grape quality 70 times 1.1, rounded: 77.
        assertTrue(Tasting.quality(wine, Tasting.peakDay(wine)) <= Math.round(wine.grapeQuality() * 1.1));
        // Faults cost soundness.
        Wine faulty = wine.with(wine.analysis(), wine.extract(), new Faults(500, 500, 400));
        // Faults of 500, 500 and 400 bring soundness below that of the fault-free wine.
        assertTrue(Tasting.soundness(faulty) < Tasting.soundness(wine));
    }

    @Test
    void bottlingAndMachineArithmetic() {
        assertEquals(2, Bottling.bottles(20));
        // A negative volume gives 0 bottles, not a negative count.
        assertEquals(0, Bottling.bottles(-8));
        assertEquals(3, Bottling.fillable(80, 3, 5));
        assertEquals(2, Bottling.paperFor(20, 5));
        assertEquals(19, Bottling.labellable(100, 3, 2));
        assertEquals(2, Bottling.paper(9));
        assertEquals(0, Bottling.paper(0));
        assertEquals(2, Bottling.cartons(13, 5, 5, 100, 0));
        assertEquals(1, Bottling.batch(80, 10, 10, 1, 100, 5));
        assertEquals(2, Bottling.batch(80, 10, 10, 10, 10, 5));
        assertEquals(30, Machine.coolingEnergy(20, 12, 3, 2, 1));
        // affordable(10, 3, 5) is 3. With 0 and 0 the result is the cap, 5, and a negative first
        // argument gives 0.
        assertEquals(3, Machine.affordable(10, 3, 5));
        assertEquals(5, Machine.affordable(0, 0, 5));
        assertEquals(0, Machine.affordable(-4, 3, 5));
        // The target snaps to the tank range: 125 becomes 120, 130 becomes 140, and 10 is raised
        // to 80.
        assertEquals(120, Machine.clampTarget(125, Machine.TANK_MIN, Machine.TANK_MAX));
        assertEquals(140, Machine.clampTarget(130, Machine.TANK_MIN, Machine.TANK_MAX));
        assertEquals(80, Machine.clampTarget(10, Machine.TANK_MIN, Machine.TANK_MAX));
        assertEquals(1, Measure.juice(1, 0.3));
        assertEquals(0, Measure.juice(0, 0.9));
        assertEquals(0.2, Measure.stopShare(0, 10), 1e-9);
        assertEquals(1.0, Measure.stopShare(5, 0), 1e-9);
        // signal gives 1 for 10 of 640, 15 for 700 of 640, and 0 for 0.
        assertEquals(1, Measure.signal(10, 640));
        assertEquals(15, Measure.signal(700, 640));
        assertEquals(0, Measure.signal(0, 640));
    }
}
