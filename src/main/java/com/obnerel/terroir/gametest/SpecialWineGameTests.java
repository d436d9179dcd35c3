/*
 * End-to-end game tests that take grapes from the vine through the cellar and check three wines
 * that need a process of their own: sparkling wine on the riddling rack, ice wine from frozen
 * grapes in a cold press, and sweet wine from a stopped fermentation. The helpers form a chain:
 * harvest, mash, press, ferment and bottle each return the ItemStack that the next one takes, a
 * pail or the bottles. Each machine sits at a fixed block next to VineGameTests.POS. The clock
 * moves only through VineGameTests.at, mostly through later, counted from a day captured once the
 * harvest is done. Each test body runs inside VineGameTests.pinned.
 */
package com.obnerel.terroir.gametest;

import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.cellar.BasketPressBlockEntity;
import com.obnerel.terroir.block.cellar.CrusherBlockEntity;
import com.obnerel.terroir.block.cellar.FermenterBlockEntity;
import com.obnerel.terroir.block.cellar.PneumaticPressBlockEntity;
import com.obnerel.terroir.block.cellar.RiddlingRackBlock;
import com.obnerel.terroir.block.cellar.RiddlingRackBlockEntity;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Style;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.VineReport;
import com.obnerel.terroir.vine.YearWeather;
import com.obnerel.terroir.world.CellarAir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The wines that need their own processes: sparkling wine on the riddling
 * rack, ice wine out of frozen grapes in the cold press, and sweetness from a
 * fermentation stopped in time.
 */
@GameTestHolder("terroir")
@PrefixGameTestTemplate(false)
public class SpecialWineGameTests {

    /**
     * The crusher sits on the base position, and each other machine sits on one neighbour of it,
     * so no two machines share a block.
     */
    private static final BlockPos VAT = VineGameTests.POS;
    /**
     * The basket press, pneumatic press and cold press all use this block; each
     * CellarGameTests.set call puts a new machine in place of the one before.
     */
    private static final BlockPos PRESS = VineGameTests.POS.west();
    private static final BlockPos FERMENTER = VineGameTests.POS.east();
    private static final BlockPos TABLE = VineGameTests.POS.south();
    private static final BlockPos RACK = VineGameTests.POS.north();

    private SpecialWineGameTests() {
    }

    /** Moves the clock to `days` days after day `offset` of year 12. */
    private static void later(int offset, int days) {
        // The day count is split into a year and a day of that year through Wine.YEAR, so a run of
        // days past the end of the year rolls into the next year.
        int total = 4380 + offset + days;
        VineGameTests.at(total / Wine.YEAR, total % Wine.YEAR);
    }

    /** Plants and raises a vine to ripeness and picks it; `frozen` picks frozen grapes. */
    private static ItemStack harvest(final GameTestHelper helper, final Player player, Variety variety, boolean frozen) {
        // The vine is raised and pruned on day 20 of year 12 before any report is read, and the
        // report then supplies both the budbreak date for spraying and the maturity date for
        // picking.
        GrapevineBlockEntity vine = VineGameTests.plant(helper, player, variety);
        vine.setPlanted(6);
        VineGameTests.at(12, 20);
        vine.prune(new VineCalendar.VineDate(12, 20), false);
        vine.prune(new VineCalendar.VineDate(12, 20), false);
        // A cold year, for the grapes to freeze on the vine.
        YearWeather cold = new YearWeather(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0);
        if (frozen) {
            // The override is set before the report, so budbreak and maturity are worked out under
            // the cold year when frozen grapes are wanted.
            VineCalendar.setWeatherOverride(cold);
        }
        VineReport report = vine.report(helper.getLevel(), new VineCalendar.VineDate(12, 20));
        for (int i = 0; i < 3; i++) {
            // Three sprays come 10 days apart, starting 5 days after budbreak; with budbreak on
            // day 100 they fall on days 105, 115 and 125.
            vine.spray(new VineCalendar.VineDate(12, report.budbreak() + 5 + i * 10));
        }
        int ripe = report.maturity();
        if (frozen) {
            // The first December day on which the grapes are frozen.
            ripe = -1;
            // Searches December days 335 to 362 and stops at the first day whose report shows
            // FROZEN grapes. If no such day is found, ripe stays -1 and the check below fails the
            // test.
            for (int day = 335; day <= 362 && ripe < 0; day++) {
                if (vine.report(helper.getLevel(), new VineCalendar.VineDate(12, day))
                        .condition() == GrapeData.Condition.FROZEN) {
                    ripe = day;
                }
            }
            VineGameTests.check(ripe > 0, "no frost day in december");
        }
        VineGameTests.at(12, ripe);
        if (frozen) {
            // The override is set once more after the clock moves, so the cold year is in force
            // when the grapes are picked.
            VineCalendar.setWeatherOverride(cold);
        }
        VineGameTests.use(helper, player, ItemStack.EMPTY); // picked, by hand
        GrapeData grapes = VineGameTests.firstGrapes(player);
        VineGameTests.check(grapes != null, "nothing was picked");
        // Frozen grapes must be wanted exactly when the picked grapes carry the FROZEN id, so a
        // frost on a normal harvest fails the test as well.
        VineGameTests.check(grapes.condition().equals(GrapeData.Condition.FROZEN.id()) == frozen,
                "the grapes are " + grapes.condition());
        VineGameTests.check(grapes.hand(), "not hand-picked");
        // The picked GrapeData is put on a fresh stack of 16 grapes, so later steps always start
        // from the same quantity, whatever the vine yielded.
        ItemStack basket = new ItemStack(ModItems.GRAPES.get(), 16);
        basket.set(ModComponents.GRAPES.get(), grapes);
        return basket;
    }

    /** Grapes into the vat, stomped, and the must into a pail. */
    private static ItemStack mash(final GameTestHelper helper, final Player player, ItemStack grapes) {
        CrusherBlockEntity vat = CellarGameTests.set(helper, VAT, ModBlocks.CRUSHER.get());
        CellarGameTests.click(helper, player, grapes, VAT);
        // Stomps until stomp returns false; the loop needs no body, and the pail check below then
        // expects a full 80 of must.
        while (vat.stomp(player)) {
        }
        ItemStack pail = new ItemStack(ModItems.PAIL.get());
        CellarGameTests.click(helper, player, pail, VAT);
        VineGameTests.check(PailItem.must(pail) != null && PailItem.amount(pail) == 80, "a pail of mash");
        return pail;
    }

    private static ItemStack press(final GameTestHelper helper, final Player player, ItemStack mash) {
        BasketPressBlockEntity press = CellarGameTests.set(helper, PRESS,
                ModBlocks.BASKET_PRESS.get());
        CellarGameTests.click(helper, player, mash, PRESS);
        // Four turns of the press, each sent as a TURN action, before the juice is drawn off into
        // an empty pail.
        for (int i = 0; i < 4; i++) {
            press.act(player, CellarActionPayload.TURN, 0); // press
        }
        ItemStack pail = new ItemStack(ModItems.PAIL.get());
        CellarGameTests.click(helper, player, pail, PRESS);
        VineGameTests.check(PailItem.amount(pail) > 0, "juice");
        return pail;
    }

    /** Juice into the fermenter; stopped at `stopAt` of a normal run, or run dry. */
    private static ItemStack ferment(final GameTestHelper helper, final Player player,
                                     ItemStack juice, int offset, double stopAt) {
        FermenterBlockEntity fermenter = CellarGameTests.set(helper, FERMENTER,
                ModBlocks.FERMENTER.get());
        CellarGameTests.click(helper, player, juice, FERMENTER);
        fermenter.act(player, CellarActionPayload.START, 0); // ferment
        VineGameTests.check(fermenter.fermenting(), "it ferments");
        // Rounds the nominal fermentation length at the fermenter's temperature up to whole days;
        // both branches are measured against it.
        int normal = (int) Math.ceil(Cellar.fermentDays(fermenter.temperature()));
        // A positive stopAt moves the clock to that fraction of the normal run and stops the
        // fermenter by hand. With normal 14 and stopAt 0.55, 14 × 0.55 = 7.7 is cut to 7 days
        // after offset.
        if (stopAt > 0.0) {
            later(offset, (int) (normal * stopAt));
            fermenter.act(player, CellarActionPayload.STOP, 0); // stop
            VineGameTests.check(!fermenter.fermenting(), "stopped");
        } else {
            // Otherwise the clock moves in 5-day steps from the normal length up to 40 times it,
            // and settle runs after each step until the fermenter stops on its own. If it never
            // stops, the loop just ends and the young-wine check below decides.
            for (int days = normal; days < normal * 40; days += 5) {
                later(offset, days);
                fermenter.settle();
                if (!fermenter.fermenting()) {
                    break;
                }
            }
        }
        ItemStack pail = new ItemStack(ModItems.PAIL.get());
        CellarGameTests.click(helper, player, pail, FERMENTER);
        VineGameTests.check(PailItem.wine(pail) != null, "young wine in the pail");
        return pail;
    }

    private static ItemStack bottle(final GameTestHelper helper, final Player player,
                                    ItemStack wine, int bottles) {
        helper.setBlock(TABLE, ModBlocks.BOTTLING_TABLE.get());
        CellarGameTests.click(helper, player, wine, TABLE);
        // Corks go straight into the inventory, and the empty bottles come with the click on the
        // table; the count of bottles filled is not checked here.
        player.getInventory().add(new ItemStack(ModItems.CORK.get(), bottles));
        CellarGameTests.click(helper, player, new ItemStack(ModItems.EMPTY_BOTTLE.get(), bottles), TABLE);
        // Returns the stack that lies in the inventory itself.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof WineBottleItem) {
                return stack;
            }
        }
        throw new AssertionError("no bottle in the inventory");
    }

    private static ItemStack firstBottle(final Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof WineBottleItem) {
                return stack;
            }
        }
        // ItemStack.EMPTY means no wine bottle is in the inventory.
        return ItemStack.EMPTY;
    }

    @GameTest(template = "empty")
    public static void sparklingWineFromTheVineToTheRack(final GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ItemStack grapes = harvest(helper, player, Variety.RIESLING, false);
            // The harvest day is the base for every fermentation day that later computes.
            int offset = VineCalendar.now(helper.getLevel()).day();
            ItemStack must = mash(helper, player, grapes);
            ItemStack juice = press(helper, player, must);
            ItemStack young = ferment(helper, player, juice, offset, 0.0);
            ItemStack bottles = bottle(helper, player, young, 8);
            Wine still = WineBottleItem.wine(bottles);
            // The still wine must be a dry white that Cellar.canSparkle accepts, or the rack steps
            // below do not apply.
            VineGameTests.check(Style.of(still) == Style.WHITE && Cellar.canSparkle(still),
                    "a dry still white: " + Style.of(still) + ", sugar " + still.sugar());
            final int bottleCount = bottles.getCount();

            // The riddling rack takes the bottles off the player's hand, one
            // click for all of them.
            helper.setBlock(RACK, ModBlocks.RIDDLING_RACK.get());
            RiddlingRackBlockEntity rack = (RiddlingRackBlockEntity) helper.getBlockEntity(RACK);
            // Rack days are counted from the day before loading, apart from the harvest-based
            // offset used by the fermenter.
            int base = VineCalendar.now(helper.getLevel()).day();
            CellarGameTests.click(helper, player, bottles, RACK);
            VineGameTests.check(bottles.isEmpty() && rack.count() == bottleCount,
                    "the bottles lie on the rack: " + rack.count());
            VineGameTests.check(helper.getBlockState(RACK).getValue(RiddlingRackBlock.FILL) == 1,
                    "the rack shows bottles");

            // Shift takes them back as still wine; then they are put back.
            player.setShiftKeyDown(true);
            later(base, 10);
            CellarGameTests.click(helper, player, ItemStack.EMPTY, RACK);
            ItemStack back = firstBottle(player);
            VineGameTests.check(back.getCount() == bottleCount
                    && !WineBottleItem.wine(back).sparkling(), "back as still wine");
            VineGameTests.check(rack.count() == 0
                    && helper.getBlockState(RACK).getValue(RiddlingRackBlock.FILL) == 0, "rack empty");
            player.setShiftKeyDown(false);
            later(base, 11);
            CellarGameTests.click(helper, player, back, RACK);
            VineGameTests.check(rack.count() == bottleCount, "loaded again");

            // Eight turns, a day apart — and one turn a day, only one.
            for (int i = 0; i < 8; i++) {
                // Each turn falls on its own day, from base + 12 to base + 19. The second click on
                // the same day must not count, so turns rises by exactly one each time.
                later(base, 12 + i);
                CellarGameTests.click(helper, player, ItemStack.EMPTY, RACK); // turn
                CellarGameTests.click(helper, player, ItemStack.EMPTY, RACK); // too soon
                VineGameTests.check(rack.turns() == i + 1,
                        "one turn a day: " + rack.turns() + " after " + (i + 1));
            }
            player.setShiftKeyDown(true);
            // Taken off on the day of the eighth turn, so the bottles have turns but too few days
            // on the rack, and they must still be still wine.
            CellarGameTests.click(helper, player, ItemStack.EMPTY, RACK);
            VineGameTests.check(!WineBottleItem.wine(firstBottle(player)).sparkling(), "turned but too young");
            player.setShiftKeyDown(false);

            // Loaded again, turned eight more times and left on the lees.
            ItemStack again = firstBottle(player);
            // Reloaded on day base + 41 and turned on days 42 to 49. Ready is checked on day 132,
            // which is 91 days after reloading and matches the lees check of at least 90 below.
            later(base, 41);
            CellarGameTests.click(helper, player, again, RACK);
            for (int i = 0; i < 8; i++) {
                later(base, 42 + i);
                CellarGameTests.click(helper, player, ItemStack.EMPTY, RACK);
            }
            later(base, 132);
            VineGameTests.check(rack.ready(), "ready after turns and days");

            player.setShiftKeyDown(true);
            CellarGameTests.click(helper, player, ItemStack.EMPTY, RACK);
            player.setShiftKeyDown(false);
            ItemStack sparkling = firstBottle(player);
            Wine fizz = WineBottleItem.wine(sparkling);
            VineGameTests.check(sparkling.getCount() == bottleCount && fizz.sparkling()
                    && Style.of(fizz) == Style.SPARKLING, "sparkling wine: "
                            + Style.of(fizz) + " x" + sparkling.getCount());
            VineGameTests.check(fizz.lees() >= 90,
                    "days on the lees: " + fizz.lees());
            // The sparkling wine must hold more alcohol than the still wine bottled earlier, which
            // shows the second fermentation on the rack.
            VineGameTests.check(fizz.alcohol() > still.alcohol(), "the second fermentation adds alcohol");
            // Sparkling bottles are not put back on the rack.
            CellarGameTests.click(helper, player, sparkling, RACK);
            VineGameTests.check(rack.count() == 0 && sparkling.getCount() == bottleCount,
                    "sparkling wine is not put back on the rack");
        });
    }

    @GameTest(template = "empty")
    public static void iceWineFromFrozenGrapesInTheColdPress(final GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Frozen grapes are picked once and then copied, so the warm press run and the cold
            // press run start from identical grapes.
            ItemStack frozen = harvest(helper, player, Variety.CABERNET_SAUVIGNON, true);
            // Both fermentations below count their days from this same harvest day.
            int offset = VineCalendar.now(helper.getLevel()).day();
            // The test cellar is warm: the ice melts on the way.
            VineGameTests.check(CellarAir.temperature(helper.getLevel(), helper.absolutePos(PRESS)) > 2.0,
                    "the test cellar is warmer than the ice");

            // In an ordinary press, the ice melts.
            ItemStack mash = mash(helper, player, frozen.copy());
            PneumaticPressBlockEntity press = CellarGameTests.set(helper, PRESS,
                    ModBlocks.PNEUMATIC_PRESS.get());
            // The pneumatic press draws power through the energy capability on its top face; power
            // checks that capability before the press gets 100000 units.
            power(helper, PRESS, press).receiveEnergy(100000, false);
            CellarGameTests.click(helper, player, mash, PRESS);
            press.act(player, CellarActionPayload.TURN, 0);
            // In the warm pneumatic press, the must must come out pressed, no longer frozen by
            // Cellar.frozen, and marked NORMAL.
            VineGameTests.check(press.pressed() && !Cellar.frozen(press.must())
                    && press.must().condition().equals(GrapeData.Condition.NORMAL.id()),
                    "the ice melted in the warm press");
            ItemStack juice = new ItemStack(ModItems.PAIL.get());
            CellarGameTests.click(helper, player, juice, PRESS);
            ItemStack young = ferment(helper, player, juice, offset, 0.0);
            // Fermented dry, the melted juice must not give the ICE style.
            VineGameTests.check(Style.of(PailItem.wine(young)) != Style.ICE, "no ice wine from melted grapes");

            // In the cold press, the ice holds and little is pressed out.
            mash = mash(helper, player, frozen.copy());
            press = CellarGameTests.set(helper, PRESS, ModBlocks.COLD_PRESS.get());
            // The cold press entity is held in the pneumatic press variable, so this check on its
            // block entity type is what shows a cold press is really in place.
            VineGameTests.check(press.getType() == ModBlockEntities.COLD_PRESS.get(), "a cold press");
            power(helper, PRESS, press).receiveEnergy(100000, false);
            CellarGameTests.click(helper, player, mash, PRESS);
            press.act(player, CellarActionPayload.TURN, 0);
            VineGameTests.check(press.pressed() && press.must().condition()
                    .equals(GrapeData.Condition.FROZEN.id()), "still frozen in the cold press");
            juice = new ItemStack(ModItems.PAIL.get());
            CellarGameTests.click(helper, player, juice, PRESS);
            int pressed = PailItem.amount(juice);
            // The frozen must must give some juice but less than 48, so the cold press yields a
            // small share of the mash.
            VineGameTests.check(pressed > 0 && pressed < 48, "little juice: " + pressed);

            young = ferment(helper, player, juice, offset, 0.0);
            ItemStack bottles = bottle(helper, player, young, 3);
            Wine ice = WineBottleItem.wine(bottles);
            // Even fermented until it stops by itself, the ice wine must stay sweet, with sugar of
            // at least 80 in the bottle.
            VineGameTests.check(Style.of(ice) == Style.ICE && ice.sugar() >= 80,
                    "ice wine in the bottle: " + Style.of(ice) + ", sugar " + ice.sugar());
            VineGameTests.check(!Cellar.canSparkle(ice), "a sweet wine takes no second fermentation");
        });
    }

    @GameTest(template = "empty")
    public static void sweetWineFromAStoppedFermentation(final GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ItemStack grapes = harvest(helper, player, Variety.RIESLING, false);
            int offset = VineCalendar.now(helper.getLevel()).day();
            ItemStack must = mash(helper, player, grapes);
            ItemStack juice = press(helper, player, must);
            // Fermentation is stopped at 55% of its normal length, which leaves sugar in the wine
            // so it comes out SWEET.
            ItemStack young = ferment(helper, player, juice, offset, 0.55);
            ItemStack bottles = bottle(helper, player, young, 4);
            Wine wine = WineBottleItem.wine(bottles);
            VineGameTests.check(Style.of(wine) == Style.SWEET, "sweet wine in the bottle: "
                    + Style.of(wine) + ", sugar " + wine.sugar());
            VineGameTests.check(!Cellar.canSparkle(wine), "and no second fermentation for it");
            // The rack takes none of it.
            helper.setBlock(RACK, ModBlocks.RIDDLING_RACK.get());
            // The click comes before the rack's block entity is looked up; a count of zero shows
            // the rack took none of the sweet bottles.
            CellarGameTests.click(helper, player, bottles, RACK);
            RiddlingRackBlockEntity rack = (RiddlingRackBlockEntity) helper.getBlockEntity(RACK);
            VineGameTests.check(rack.count() == 0, "the rack does not take a sweet wine");
        });
    }

    private static IEnergyStorage power(final GameTestHelper helper, BlockPos pos, PneumaticPressBlockEntity press) {
        // Looks up the energy storage at the absolute position of the test block, through its top
        // face, and fails the test unless the storage is there and can receive energy.
        IEnergyStorage power = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                helper.absolutePos(pos), Direction.UP);
        VineGameTests.check(power != null && power.canReceive(), "cables feed the press");
        return power;
    }
}
