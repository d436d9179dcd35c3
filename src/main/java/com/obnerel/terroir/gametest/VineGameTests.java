/*
 * Game tests that drive grapevines through the server the way play would: planting cuttings on a
 * trellis, stages that follow the calendar, frost, pruning, spraying and thinning, harvest, saving
 * and loading, the site scanner, the vineyard gauge and the fallback calendar. Most tests run
 * inside pinned, which fixes the VineCalendar date and weather through static overrides and always
 * hands them back in a finally block, so a failed check cannot leave a date pinned for the next
 * test. Within a test, at moves the pinned date, and stage and use read and act on the vine at the
 * fixed relative POS that plant fills. The scanner tests build their own ground high above the
 * template in absolute coordinates and clear it again.
 */
package com.obnerel.terroir.gametest;

import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.TrellisBlock;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.item.VineyardGaugeItem;
import com.obnerel.terroir.network.SiteReportPayload;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.Care;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Site;
import com.obnerel.terroir.vine.SoilType;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.VineReport;
import com.obnerel.terroir.vine.Viticulture;
import com.obnerel.terroir.vine.YearWeather;
import com.obnerel.terroir.world.SiteScanner;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Grapevines in the world. */
@GameTestHolder("terroir")
@PrefixGameTestTemplate(false)
public final class VineGameTests {
    /**
     * Structure template name shared by every test in the class.
     */
    static final String TEMPLATE = "empty";
    /**
     * FLOOR is the relative ground block under the vine; POS, one block up, holds the trellis and
     * then the vine that plant puts there.
     */
    static final BlockPos FLOOR = new BlockPos(2, 1, 2);
    static final BlockPos POS = FLOOR.above();
    /**
     * The pinned year; vines planted under pinned record it, and tests set older planting years as
     * offsets from it.
     */
    static final int YEAR = 12;

    private VineGameTests() {
    }

    /**
     * Throws GameTestAssertException, which the framework reports as a failure with the message.
     * Inside pinned the throw still passes through the finally block, so the overrides are
     * released.
     */
    static void check(boolean ok, String message) {
        if (!ok) {
            throw new GameTestAssertException(message);
        }
    }

    /**
     * Each call also resets the weather to NORMAL. A test that needs other weather must set it
     * again after every call to at, as frozenGrapesShowIce does after each date change.
     */
    static void at(int year, int day) {
        VineCalendar.setOverride(new VineCalendar.VineDate(year, day));
        VineCalendar.setWeatherOverride(YearWeather.NORMAL);
    }

    /**
     * Hands null to both override setters; pinned relies on this to undo whatever at and
     * setWeatherOverride have set.
     */
    static void release() {
        VineCalendar.setOverride(null);
        VineCalendar.setWeatherOverride(null);
    }

    /** Runs {@code body} on a pinned date and weather, and releases the pin afterwards. */
    static void pinned(GameTestHelper helper, Runnable body) {
        // The body starts on day 60 of YEAR. succeed is reached only when the body returns
        // normally; a thrown check skips it after release has run.
        try {
            at(YEAR, 60);
            body.run();
        } finally {
            release();
        }
        helper.succeed();
    }

    /**
     * The hit targets the block's centre on its north face with inside set to false. It serves
     * both useOn, when planting, and useItemOn, when working the vine.
     */
    static BlockHitResult hit(BlockPos abs) {
        return new BlockHitResult(Vec3.atCenterOf(abs), Direction.NORTH, abs, false);
    }

    /** Plants a cutting by hand, the way a player would. */
    static GrapevineBlockEntity plant(GameTestHelper helper, Player player, Variety variety) {
        // Stone goes under dirt so the cutting has soil to root in. noVineOnRock shows a stone
        // floor is refused. The trellis is laid along Z, and plantOnTrellis expects the vine to
        // keep that axis.
        helper.setBlock(FLOOR.below(), Blocks.STONE);
        helper.setBlock(FLOOR, Blocks.DIRT);
        helper.setBlock(POS, ModBlocks.TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, Direction.Axis.Z));
        player.setItemInHand(InteractionHand.MAIN_HAND, VineCuttingItem.of(variety));
        BlockPos abs = helper.absolutePos(POS);
        // The cutting goes through ItemStack.useOn as a player's right click would, so the item's
        // own placement rules decide whether a vine appears.
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(abs)));
        check(helper.getBlockEntity(POS) instanceof GrapevineBlockEntity, "the cutting did not become a vine");
        // Empties the hand so each test starts working the vine with nothing held.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return (GrapevineBlockEntity) helper.getBlockEntity(POS);
    }

    /** A hand on the vine, as the server sees it. */
    static void use(GameTestHelper helper, Player player, ItemStack stack) {
        // The selected hotbar slot is set to 8 before setItemInHand, so the stack is written into
        // that slot.
        player.getInventory().selected = 8;
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos abs = helper.absolutePos(POS);
        ServerLevel level = helper.getLevel();
        BlockState state = level.getBlockState(abs);
        // The caller's own stack is passed to useItemOn, so any wear or use lands on the caller's
        // reference. The shears-damage and spray-count checks read it from there.
        ItemInteractionResult result = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit(abs));
        // Mirrors the server's order: when the item has nothing to do here, the empty-hand
        // interaction runs. This is how ItemStack.EMPTY picks grapes.
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            state.useWithoutItem(level, player, hit(abs));
        }
    }

    static int stage(GameTestHelper helper) {
        // The block is refreshed before STAGE is read, because tests move the pinned date between
        // reads and expect the stage to follow it.
        GrapevineBlock.refresh(helper.getLevel(), helper.absolutePos(POS));
        return helper.getBlockState(POS).getValue(GrapevineBlock.STAGE);
    }

    static int count(Player player) {
        // Counts grape items across the whole inventory; harvest compares this count with the
        // reported number of bunches.
        return player.getInventory().countItem(ModItems.GRAPES.get());
    }

    /**
     * Scans slots in index order and returns the data of the first grape stack found, or null when
     * there is none. Callers check for null, or compare against it, before use.
     */
    static GrapeData firstGrapes(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModItems.GRAPES.get())) {
                return GrapesItem.data(stack);
            }
        }
        return null;
    }

    @GameTest(template = TEMPLATE)
    public static void plantOnTrellis(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            GrapevineBlockEntity vine = plant(helper, player, Variety.MERLOT);
            BlockState state = helper.getBlockState(POS);

            check(vine.variety() == Variety.MERLOT, "wrong variety: " + vine.variety());
            // planted is YEAR because pinned fixes the date at YEAR when plant runs.
            check(vine.planted() == YEAR, "planted in " + vine.planted());
            // Merlot is expected to set the RED property on the block state.
            check(state.getValue(GrapevineBlock.RED), "a red variety shows white");
            check(state.getValue(GrapevineBlock.AXIS) == Direction.Axis.Z, "the row turned");
            check(player.getMainHandItem().isEmpty(), "the cutting was not used up");
        });
    }

    @GameTest(template = TEMPLATE)
    public static void noVineOnRock(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // A stone floor under the trellis; the cutting must not take, and the check below
            // expects it to stay in hand with a count of 1.
            helper.setBlock(FLOOR, Blocks.STONE);
            helper.setBlock(POS, ModBlocks.TRELLIS.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, VineCuttingItem.of(Variety.RIESLING));
            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(helper.absolutePos(POS))));

            check(helper.getBlockState(POS).is(ModBlocks.TRELLIS.get()), "a vine grew on bare rock");
            check(player.getMainHandItem().getCount() == 1, "the cutting is gone");
        });
    }

    @GameTest(template = TEMPLATE)
    public static void lookFollowsCalendar(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            GrapevineBlockEntity vine = plant(helper, player, Variety.RIESLING);
            // Planted five years earlier, so the vine is old enough to bear in YEAR.
            vine.setPlanted(YEAR - 5);

            // Old enough to bear; pruned in winter.
            at(YEAR, 20);
            // Two winter cuts on day 20, done directly on the block entity rather than through
            // use.
            vine.prune(new VineCalendar.VineDate(YEAR, 20), false);
            vine.prune(new VineCalendar.VineDate(YEAR, 20), false);

            // The report made in winter gives this year's budbreak, flowering, veraison and
            // maturity days. Each later at lands a few days inside one phase so that the expected
            // stage is clear of its boundaries.
            VineReport r = vine.report(helper.getLevel(), new VineCalendar.VineDate(YEAR, 20));

            check(stage(helper) == 0, "winter: stage " + stage(helper));
            at(YEAR, r.budbreak() + 3);
            check(stage(helper) == 1, "budbreak: stage " + stage(helper));
            at(YEAR, r.flowering() - 5);
            check(stage(helper) == 2, "growth: stage " + stage(helper));
            at(YEAR, r.flowering() + 3);
            check(stage(helper) == 3, "flowering: stage " + stage(helper));
            at(YEAR, r.veraison() - 5);
            check(stage(helper) == 4, "green grapes: stage " + stage(helper));
            at(YEAR, r.maturity() + 2);
            check(stage(helper) == 5, "ripe: stage " + stage(helper));

            // Left unpicked past maturity, the grapes still show as ripe or overripe.
            at(YEAR, Math.min(r.maturity() + 20, 314));
            int late = stage(helper);
            check(late == 5 || late == 6, "late: stage " + late);

            // A bare hand picks the grapes, and the harvest is what lets autumn show stage 7.
            // December then returns to stage 0.
            use(helper, player, ItemStack.EMPTY);
            check(count(player) > 0, "nothing picked");
            at(YEAR, 320);
            check(stage(helper) == 7, "autumn after the harvest: stage " + stage(helper));
            at(YEAR, 355);
            check(stage(helper) == 0, "december: stage " + stage(helper));
        });
    }

    /** At frost the crop freezes onto the vine, and the first pick is harvested as ice. */
    @GameTest(template = TEMPLATE)
    public static void frozenGrapesShowIce(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Set up like lookFollowsCalendar: a five-year-old vine with two winter cuts on day
            // 20.
            GrapevineBlockEntity vine = plant(helper, player, Variety.CABERNET_SAUVIGNON);
            vine.setPlanted(YEAR - 5);

            at(YEAR, 20);
            vine.prune(new VineCalendar.VineDate(YEAR, 20), false);
            vine.prune(new VineCalendar.VineDate(YEAR, 20), false);

            // A year cold enough to freeze the crop.
            final YearWeather severe = new YearWeather(0, 0, 0, 0, 0, 0, 1);
            // The weather must be set before the report, so the phase days come from the severe
            // year.
            VineCalendar.setWeatherOverride(severe);
            VineReport r = vine.report(helper.getLevel(), new VineCalendar.VineDate(YEAR, 20));
            for (int i = 0; i < 3; i++) {
                // Three sprays ten days apart, starting five days after budbreak; aYearOfCare
                // shows a ten-day gap is accepted as a new spray.
                vine.spray(new VineCalendar.VineDate(YEAR, r.budbreak() + 5 + i * 10));
            }

            // Just ripe, the grapes show no ice yet.
            at(YEAR, r.maturity() + 2);
            // at has just reset the weather to NORMAL, so the severe year is set again before
            // stage is read.
            VineCalendar.setWeatherOverride(severe);
            check(stage(helper) == 5, "ripe: stage " + stage(helper));
            check(!helper.getBlockState(POS).getValue(GrapevineBlock.FROZEN), "ripe grapes show ice");

            // Find the first December day the crop is frozen.
            int frost = -1;
            // The loop walks days 335 to 362 and stops at the first FROZEN report, because frost <
            // 0 is part of the loop test. If none is found, december keeps the day-362 report for
            // the failure message.
            VineReport december = null;
            for (int day = 335; day <= 362 && frost < 0; day++) {
                december = vine.report(helper.getLevel(), new VineCalendar.VineDate(YEAR, day));
                if (december.condition() == GrapeData.Condition.FROZEN) {
                    frost = day;
                }
            }
            check(frost > 0, "december: " + december.condition()
                    + ", health " + december.health() + ", fruit " + december.fruit());

            at(YEAR, frost);
            VineCalendar.setWeatherOverride(severe);
            // stage is called only for its refresh, so that FROZEN on the block state matches the
            // new date.
            stage(helper);
            check(helper.getBlockState(POS).getValue(GrapevineBlock.FROZEN), "frozen grapes show no ice");

            // The first pick after frost takes the frozen crop; afterwards the block must no
            // longer show ice.
            use(helper, player, ItemStack.EMPTY);
            check(count(player) > 0, "nothing picked");
            stage(helper);
            check(!helper.getBlockState(POS).getValue(GrapevineBlock.FROZEN), "ice stays after the ice harvest");
        });
    }

    @GameTest(template = TEMPLATE)
    public static void aYearOfCare(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            GrapevineBlockEntity vine = plant(helper, player, Variety.CHARDONNAY);
            vine.setPlanted(YEAR - 5);
            ServerLevel level = helper.getLevel();

            // Winter pruning with the pruning shears; the fourth cut counts no more.
            at(YEAR, 25);
            VineCalendar.VineDate winter = new VineCalendar.VineDate(YEAR, 25);
            ItemStack shears = new ItemStack(ModItems.PRUNING_SHEARS.get());
            for (int i = 0; i < 4; i++) {
                // Four uses of the pruning shears. Only three count and only three wear the
                // shears, so the fourth use neither prunes nor costs durability.
                use(helper, player, shears);
            }
            check(vine.care(winter).pruning() == 3, "pruning " + vine.care(winter).pruning());
            check(shears.getDamageValue() == 3, "shears wear " + shears.getDamageValue());

            // Pruning drops cuttings as item entities, so the search looks for cutting items
            // within three blocks of the vine.
            List<ItemEntity> pruned = level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(helper.absolutePos(POS)).inflate(3),
                    e -> e.getItem().is(ModItems.VINE_CUTTING.get()));
            check(!pruned.isEmpty(), "pruning gave no cutting");

            // A spray five days after budbreak.
            VineReport r = vine.report(level, winter);
            // Five days after budbreak, using the phase days from the winter report.
            int day = r.budbreak() + 5;
            at(YEAR, day);
            ItemStack spray = new ItemStack(ModItems.COPPER_SPRAY.get(), 8);
            // Starting from 8 sprays, the first use takes one (8 to 7), the same-day repeat takes
            // none, and the use ten days later takes another (7 to 6).
            use(helper, player, spray);
            use(helper, player, spray); // a second go-around the same day changes nothing
            check(vine.care(new VineCalendar.VineDate(YEAR, day)).sprays() == 1, "sprayed twice on one day");
            check(spray.getCount() == 7, "spray left: " + spray.getCount());

            at(YEAR, day + 10);
            use(helper, player, spray); // ten days later it counts again
            check(vine.care(new VineCalendar.VineDate(YEAR, day + 10)).sprays() == 2, "second spray refused");

            // Summer thinning with vanilla shears; the third cut thins no more.
            int summer = r.flowering() + 20;
            // Twenty days after flowering. Three uses of vanilla shears thin only twice and put no
            // grapes in the inventory.
            at(YEAR, summer);
            ItemStack vanilla = new ItemStack(Items.SHEARS);
            use(helper, player, vanilla);
            use(helper, player, vanilla);
            use(helper, player, vanilla);
            check(vine.care(new VineCalendar.VineDate(YEAR, summer)).thinned() == 2,
                    "thinned " + vine.care(new VineCalendar.VineDate(YEAR, summer)).thinned());
            check(count(player) == 0, "thinning gave grapes");

            // No spraying once the grapes colour.
            at(YEAR, r.veraison() + 5);
            // Five days after veraison the spray is refused, so the count stays at the 6 left
            // after the second spray.
            use(helper, player, spray);
            check(spray.getCount() == 6, "sprayed on ripening grapes");

            // Pruning late in December counts for the next year.
            at(YEAR, 350);
            // Cuts made on day 350 are credited to YEAR + 1. A day-10 reading of the next year
            // shows pruning 2, fresh thinning and spray counts, and an age of 6, from planting in
            // YEAR - 5 to YEAR + 1.
            use(helper, player, shears);
            use(helper, player, shears);
            Care next = vine.care(new VineCalendar.VineDate(YEAR + 1, 10));
            check(next.pruning() == 2, "late pruning lost: " + next.pruning());
            check(next.thinned() == 0 && next.sprays() == 0, "last year's care stuck");
            check(next.age() == 6, "age " + next.age());
        });
    }

    @GameTest(template = TEMPLATE)
    public static void harvest(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            GrapevineBlockEntity vine = plant(helper, player, Variety.PINOT_NOIR);
            // Six years old, with the same two winter cuts as the other bearing tests.
            vine.setPlanted(YEAR - 6);
            ServerLevel level = helper.getLevel();

            // Winter pruning.
            VineCalendar.VineDate winter = new VineCalendar.VineDate(YEAR, 20);
            at(YEAR, 20);
            vine.prune(winter, false);
            vine.prune(winter, false);
            VineReport r = vine.report(level, winter);

            at(YEAR, r.veraison() + 4);
            // Four days past veraison the grapes are coloured but not ripe, and a bare hand takes
            // nothing.
            use(helper, player, ItemStack.EMPTY);
            check(count(player) == 0, "a bare hand picked unripe grapes");

            at(YEAR, r.maturity());
            VineReport ripe = vine.report(level, new VineCalendar.VineDate(YEAR, r.maturity()));
            check(ripe.fruit() && ripe.bunches() >= 2, "no crop on a grown vine: " + ripe.bunches());

            // A bare hand picks the ripe crop.
            use(helper, player, ItemStack.EMPTY);
            // Each bunch becomes one grape item, so the picked count must equal the bunches in the
            // maturity report.
            check(count(player) == ripe.bunches(), "picked " + count(player) + " of " + ripe.bunches());

            GrapeData data = firstGrapes(player);
            check(data != null, "grapes without data");
            // The variety is stored as its id string, not the enum.
            check(data.variety().equals("pinot_noir"), "variety " + data.variety());
            check(data.vintage() == YEAR, "vintage " + data.vintage());
            check(data.hand(), "not hand-picked");
            check(data.ripeness() >= 95, "ripeness " + data.ripeness());
            check(data.quality() >= 40, "quality " + data.quality());
            check(vine.harvested(), "the vine does not know it was picked");

            // One harvest a year, and the grapes show only while they hang.
            check(stage(helper) == 2, "grapes still show: stage " + stage(helper));
            use(helper, player, ItemStack.EMPTY);
            // Neither a bare hand nor vanilla shears can take a second crop in the same year.
            use(helper, player, new ItemStack(Items.SHEARS));
            check(count(player) == ripe.bunches(), "a second harvest in one year");

            // The new year resets the harvest.
            at(YEAR + 1, r.maturity());
            // care is asked about a date in YEAR + 1 before harvested is read; the check depends
            // on that call coming first.
            vine.care(new VineCalendar.VineDate(YEAR + 1, r.maturity()));
            check(!vine.harvested(), "the new year did not reset the harvest");
        });
    }

    /** Pruning shears pick grapes before they are ripe. */
    @GameTest(template = TEMPLATE)
    public static void earlyPickTakesShears(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            GrapevineBlockEntity vine = plant(helper, player, Variety.CHARDONNAY);
            vine.setPlanted(YEAR - 6);
            // No pruning here; only the phase days are needed.
            VineReport r = vine.report(helper.getLevel(), new VineCalendar.VineDate(YEAR, 20));

            // Halfway between veraison and maturity: coloured, short of ripe.
            int day = (r.veraison() + r.maturity()) / 2;
            // Integer division floors the midpoint; for example, veraison 200 and maturity 241
            // give day 220.
            at(YEAR, day);

            // Pruning shears pick where a bare hand would not (compare harvest, where a bare hand
            // took nothing after veraison), and the grapes keep a ripeness below 90.
            use(helper, player, new ItemStack(ModItems.PRUNING_SHEARS.get()));
            GrapeData data = firstGrapes(player);
            check(data != null, "shears did not pick early grapes");
            check(data.ripeness() < 90, "early grapes are ripe: " + data.ripeness());
        });
    }

    @GameTest(template = TEMPLATE)
    public static void youngVineWaits(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Without setPlanted the vine keeps YEAR, the pinned year at planting.
            GrapevineBlockEntity vine = plant(helper, player, Variety.RIESLING);
            ServerLevel level = helper.getLevel();

            // No grapes in the year of planting.
            VineReport first = vine.report(level, new VineCalendar.VineDate(YEAR, 290));
            // Reports are made for the given dates directly; the pinned date is not moved.
            check(!first.fruit(), "grapes in the year of planting");

            VineReport second = vine.report(level, new VineCalendar.VineDate(YEAR + 1, 290));
            check(second.fruit(), "no grapes in the second year");

            // An older vine carries more bunches.
            VineReport fifth = vine.report(level, new VineCalendar.VineDate(YEAR + 4, 290));
            // Year YEAR + 4 against YEAR + 1, both on day 290, so the bunch count must grow with
            // age.
            check(fifth.bunches() > second.bunches(), "a grown vine carries no more than a young one");
        });
    }

    @GameTest(template = TEMPLATE)
    public static void survivesSaving(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            GrapevineBlockEntity vine = plant(helper, player, Variety.SYRAH);
            vine.setPlanted(YEAR - 3);
            VineCalendar.VineDate date = new VineCalendar.VineDate(YEAR, 30);
            vine.prune(date, false);

            ServerLevel level = helper.getLevel();
            // The site is read with true on the original vine; the copy below must give back an
            // equal site when read with false.
            Site site = vine.site(level, true);
            VineCalendar.VineDate may = new VineCalendar.VineDate(YEAR, 130);
            vine.spray(may);
            // The save happens after the spray, so the spray on day 130 is in the tag that is
            // loaded.
            CompoundTag tag = vine.saveWithoutMetadata(level.registryAccess());

            // A fresh block entity at the same position and state, filled only from the tag.
            GrapevineBlockEntity copy = new GrapevineBlockEntity(vine.getBlockPos(), vine.getBlockState());
            copy.loadWithComponents(tag, level.registryAccess());
            check(copy.variety() == Variety.SYRAH, "variety lost");
            check(copy.planted() == YEAR - 3, "planting year lost");
            check(copy.care(may).equals(vine.care(may)), "care lost: " + copy.care(may));
            // lastSpray holds the day number of the spray, 130, the same day as may.
            check(copy.lastSpray() == 130, "last spray lost");

            // The loaded copy keeps the site that was recorded.
            copy.setLevel(level);
            check(copy.site(level, false).equals(site), "site lost");
        });
    }

    // — The site scanner ————————————————————————————————————————————————

    /** Lays an 11 by 11 patch of ground, shaped by {@code height}, with {@code top} over {@code below}. */
    static void ground(ServerLevel level, BlockPos centre, IntBinaryOperator height,
                       Block top, Block below) {
        // An 11 by 11 patch, dx and dz each from -5 to 5. Each column runs from four blocks below
        // centre up to its height h, with top at h and below under it. A height under -4 leaves
        // the column empty. Flag 2 only tells clients of the change and does not update
        // neighbours, so the dirt and water stay as placed.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                int h = height.applyAsInt(dx, dz);
                for (int dy = -4; dy <= h; dy++) {
                    level.setBlock(centre.offset(dx, dy, dz), (dy == h ? top : below).defaultBlockState(), 2);
                }
            }
        }
    }

    /** Clears the patch, ground included, so the next reading starts from air. */
    static void clear(ServerLevel level, BlockPos centre) {
        // The box spans four blocks below centre to eight above, which covers every ground, wall,
        // roof and trellis that these tests place above their centres.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-5, -4, -5), centre.offset(5, 8, 5))) {
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        }
    }

    @GameTest(template = TEMPLATE)
    public static void scannerReadsFlatLand(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The centre sits forty blocks above the template so that the template's own blocks stay
        // out of the scan.
        BlockPos centre = helper.absolutePos(new BlockPos(2, 40, 2));
        ground(level, centre, (dx, dz) -> 0, Blocks.DIRT, Blocks.DEEPSLATE);

        BlockPos foot = centre.above();
        // Water replaces the surface dirt five blocks east of centre, so waterDistance should read
        // 5.
        level.setBlock(centre.offset(5, 0, 0), Blocks.WATER.defaultBlockState(), 2);
        // Two vines beside the scanned foot, at (1, 0) and (-2, 2), give neighbours 2.
        level.setBlock(foot.offset(1, 0, 0), ModBlocks.GRAPEVINE.get().defaultBlockState(), 2);
        level.setBlock(foot.offset(-2, 0, 2), ModBlocks.GRAPEVINE.get().defaultBlockState(), 2);

        // The scan runs before clear, since clear removes everything the scanner reads.
        Site site = SiteScanner.scan(level, foot);
        clear(level, centre);

        check(site.sun() > 0.99, "open land is shaded: " + site.sun());
        check(site.slope() < 0.03, "flat land slopes: " + site.slope());
        check(site.topsoil() == SoilType.LOAM, "topsoil " + site.topsoil());
        check(site.subsoil() == SoilType.SLATE, "subsoil " + site.subsoil());
        // Dirt on top reads as LOAM and deepslate below as SLATE, and the soil's character is
        // expected to come from the subsoil.
        check(site.soil() == SoilType.SLATE, "the subsoil does not give the character");
        check(site.waterDistance() == 5, "water " + site.waterDistance());
        check(site.neighbours() == 2, "neighbours " + site.neighbours());
        check(site.hollow() < 0.05, "hollow " + site.hollow());

        helper.succeed();
    }

    /** Ground rising toward -z faces south; toward +z, north; toward -x, east. */
    @GameTest(template = TEMPLATE)
    public static void scannerTellsSouthFromNorth(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Each shape is built, scanned and cleared in turn at the same centre, so no shape sees
        // the one before it.
        BlockPos centre = helper.absolutePos(new BlockPos(2, 60, 2));

        // floorDiv(-dz, 2) climbs one block for every two toward -z, which is north: dz = -4 gives
        // 2 and dz = 4 gives -2. The slope is near 0.5, and the ground faces south (+z).
        ground(level, centre, (dx, dz) -> Math.floorDiv(-dz, 2), Blocks.DIRT, Blocks.STONE);
        Site south = SiteScanner.scan(level, centre.above());
        clear(level, centre);

        ground(level, centre, (dx, dz) -> Math.floorDiv(dz, 2), Blocks.DIRT, Blocks.STONE);
        Site north = SiteScanner.scan(level, centre.above());
        clear(level, centre);

        // Rising toward -x (west), so the face turns east, and aspectSouth should stay near zero.
        ground(level, centre, (dx, dz) -> Math.floorDiv(-dx, 2), Blocks.DIRT, Blocks.STONE);
        Site east = SiteScanner.scan(level, centre.above());
        clear(level, centre);

        check(south.slope() > 0.35 && south.slope() < 0.65, "slope " + south.slope());
        check(south.aspectSouth() > 0.9, "south slope reads " + south.aspectSouth());
        check(north.aspectSouth() < -0.9, "north slope reads " + north.aspectSouth());
        check(east.aspectEast() > 0.9 && Math.abs(east.aspectSouth()) < 0.2, "east slope reads " + east.aspectEast());

        // On the two mirrored slopes, Viticulture should score the south face above the north.
        check(Viticulture.slopeScore(south) > Viticulture.slopeScore(north),
                "a south slope is worth no more than a north slope");

        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void scannerSeesShadeAndHollows(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = helper.absolutePos(new BlockPos(2, 80, 2));
        ground(level, centre, (dx, dz) -> 0, Blocks.DIRT, Blocks.STONE);
        BlockPos foot = centre.above();

        // A wall to the east shades the morning.
        for (int dy = 0; dy < 6; dy++) {
            level.setBlock(foot.offset(2, dy, 0), Blocks.STONE.defaultBlockState(), 2);
        }
        Site wall = SiteScanner.scan(level, foot);

        // A roof overhead shades the whole day.
        for (int dx = -5; dx <= 5; dx++) {
            level.setBlock(foot.offset(dx, 3, 0), Blocks.STONE.defaultBlockState(), 2);
        }
        Site roof = SiteScanner.scan(level, foot);
        clear(level, centre);

        // A glasshouse roof leaks sun, and the trellis under it grows no shade of its own.
        ground(level, centre, (dx, dz) -> 0, Blocks.DIRT, Blocks.STONE);
        for (int dx = -5; dx <= 5; dx++) {
            level.setBlock(foot.offset(dx, 3, 0), Blocks.GLASS.defaultBlockState(), 2);
        }
        level.setBlock(foot.above(), ModBlocks.TRELLIS.get().defaultBlockState(), 2);
        Site glass = SiteScanner.scan(level, foot);
        clear(level, centre);

        // A bowl: flat, but every headland a few blocks out.
        ground(level, centre, (dx, dz) -> Math.max(Math.abs(dx), Math.abs(dz)) >= 3 ? 2 : 0, Blocks.DIRT, Blocks.STONE);
        Site bowl = SiteScanner.scan(level, foot);
        clear(level, centre);

        check(wall.sun() > 0.4 && wall.sun() < 0.8, "wall in the east: sun " + wall.sun());
        check(roof.sun() < 0.15, "under a roof: sun " + roof.sun());
        check(glass.sun() > 0.99, "glass shades: " + glass.sun());
        check(bowl.hollow() > 0.8, "bowl: hollow " + bowl.hollow());
        check(bowl.slope() < 0.05, "a bowl is no slope: " + bowl.slope());

        helper.succeed();
    }

    // — The gauge, end to end ———————————————————————————————————————————

    /**
     * What the gauge promises must be what the harvest gives.
     *
     * The promise is evaluated from the payload after a round trip through its
     * codec, so the payload has to survive the trip unchanged.
     */
    @GameTest(template = TEMPLATE)
    public static void gaugeSaysWhatTheHarvestGives(GameTestHelper helper) {
        pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            GrapevineBlockEntity vine = plant(helper, player, Variety.RIESLING);
            // Four years old, with no pruning before the reading.
            vine.setPlanted(YEAR - 4);
            ServerLevel level = helper.getLevel();

            // Measure on the day of maturity.
            VineReport r = vine.report(level, new VineCalendar.VineDate(YEAR, 20));
            // Phase days come from a report on day 20. Measuring and picking both happen on the
            // maturity day under the NORMAL weather that at sets.
            at(YEAR, r.maturity());

            SiteReportPayload sent = VineyardGaugeItem.measure(level, helper.absolutePos(POS));

            // The payload must survive its codec.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            // The round trip goes through a fresh unpooled buffer; equality after decoding is the
            // proof that the codec kept every field.
            SiteReportPayload.STREAM_CODEC.encode(buf, sent);
            SiteReportPayload got = SiteReportPayload.STREAM_CODEC.decode(buf);
            check(got.equals(sent), "the packet changed on the way");

            // The promise is built from decoded fields only, so anything the codec lost or changed
            // would show up as a different GrapeData.
            VineReport shown = Viticulture.evaluate(Variety.byId(got.variety()), got.site(),
                    got.weather(), got.care(), got.day());
            GrapeData promised = shown.grapes(Variety.RIESLING, got.year(), true);

            // Now pick by hand under the same sky.
            use(helper, player, ItemStack.EMPTY);
            // If nothing was picked, firstGrapes returns null and equals fails, so an empty
            // harvest also fails this check.
            check(promised.equals(firstGrapes(player)),
                    "gauge said " + promised + ", harvest gave " + firstGrapes(player));

            // A place without a vine names no variety.
            SiteReportPayload bare = VineyardGaugeItem.measure(level, helper.absolutePos(FLOOR).east());
            check(bare.variety().isEmpty(), "a place without a vine names a variety");
        });
    }

    // — The fallback calendar ———————————————————————————————————————————

    @GameTest(template = TEMPLATE)
    public static void fallbackCalendar(GameTestHelper helper) {
        // Inputs to VineCalendar.fallback: len, rest and first. At 0 ticks the date is year first
        // on day rest.
        int len = 36;
        int rest = 60;
        int first = 1;

        VineCalendar.VineDate start = VineCalendar.fallback(0L, len, rest, first);
        check(start.year() == first && start.day() == rest, "start " + start);

        // 432000 is half of 864000. The day moves from 60 to 242, which is 182 days on, in the
        // same year.
        VineCalendar.VineDate later = VineCalendar.fallback(432000L, len, rest, first);
        check(later.year() == first && later.day() == 242, "half a year later: " + later);

        // 864000 is 36 times 24000 ticks, the same count as len, and it returns to day rest in
        // year first + 1.
        VineCalendar.VineDate next = VineCalendar.fallback(864000L, len, rest, first);
        check(next.year() == first + 1 && next.day() == rest, "a year later: " + next);

        // 744000 is 31/36 of that span. It lands past the year's end, so the year is first + 1
        // with an early day between 1 and 12.
        VineCalendar.VineDate wrapped = VineCalendar.fallback(744000L, len, rest, first);
        check(wrapped.year() == first + 1 && wrapped.day() >= 1 && wrapped.day() <= 12, "new year: " + wrapped);
        helper.succeed();
    }
}
