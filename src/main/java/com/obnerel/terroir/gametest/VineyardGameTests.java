/*
 * Game tests for grapevine training, frost candles, irrigation, wild vines, cuttings, the backpack
 * sprayer and the advancement set, each built on the "empty" template. Each test hands its body as
 * a lambda to VineGameTests.pinned, acts through a mock survival player and asserts through
 * VineGameTests.check, whose message is the failure text. Vines come from VineGameTests.plant at
 * VineGameTests.POS or from the local grown helper. Dates are set with VineGameTests.at before
 * block actions, while vine reports take an explicit VineDate, so the day a butt or candle acts on
 * can differ from the day a report reads. The weather override is set again before each report so
 * every comparison reads the same made-up year. The helpers dropped and clearDrops count and
 * remove item entities around a position so that one step's drops do not leak into the next.
 */
package com.obnerel.terroir.gametest;

import com.obnerel.terroir.block.FrostCandleBlock;
import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.IrrigatorBlock;
import com.obnerel.terroir.block.WildVineBlock;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.item.BackpackSprayerItem;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.Training;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.VineReport;
import com.obnerel.terroir.vine.WildVines;
import com.obnerel.terroir.vine.YearWeather;
import com.obnerel.terroir.world.Advance;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the vineyard tools and blocks: pergola and bush training,
 * frost candles, irrigation, wild vines, cuttings, the backpack sprayer and
 * the advancements.
 */
@GameTestHolder("terroir")
@PrefixGameTestTemplate(false)
public final class VineyardGameTests {

    /**
     * Holds only static tests, so no instance is ever made.
     */
    private VineyardGameTests() {}

    /**
     * Two blocks east of the shared vine position. The candle and irrigator tests put their block
     * here, and the sprayer test's far vine sits at the same offset, just outside the sprayer's
     * 3x3 reach.
     */
    private static final BlockPos SIDE = VineGameTests.POS.east(2);

    /**
     * Returns the stacks, not the entities, of vine cuttings lying within 2 blocks of the relative
     * position, converted to world coordinates. Each dropped entity gives one list entry whatever
     * its count, so a caller checks size for entities and getCount for items, and any other
     * dropped item is ignored.
     */
    private static List<ItemStack> dropped(GameTestHelper helper, BlockPos rel) {
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(helper.absolutePos(rel)).inflate(2.0))
                .stream()
                .map(ItemEntity::getItem)
                .filter(stack -> stack.is(ModItems.VINE_CUTTING.get()))
                .toList();
    }

    /** Leftovers from earlier steps must not be counted twice. */
    private static void clearDrops(GameTestHelper helper, BlockPos rel) {
        // The 3-block reach is wider than the 2 blocks dropped looks at, so nothing dropped can
        // count survives. Every item entity goes, not only cuttings.
        helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(rel)).inflate(3.0)).forEach(Entity::discard);
    }

    /** A grown vine on the ground, for neighbors. */
    private static GrapevineBlockEntity grown(GameTestHelper helper, BlockPos rel, Variety variety) {
        // Dirt underneath gives the vine soil to stand on, and the Z axis matches the pergola used
        // elsewhere in these tests.
        helper.setBlock(rel.below(), net.minecraft.world.level.block.Blocks.DIRT);
        helper.setBlock(rel, ModBlocks.GRAPEVINE.get().defaultBlockState().setValue(GrapevineBlock.AXIS, Direction.Axis.Z));
        GrapevineBlockEntity vine = (GrapevineBlockEntity) helper.getBlockEntity(rel);
        // The 7 is the same value the tests pass to setPlanted on their main vines, so neighbors
        // built here are set up like the vine they flank.
        vine.plant(variety, 7);
        return vine;
    }

    /**
     * Checks three outcomes of using a cutting: on a pergola, on open soil and on rock. The same
     * player and soil position carry through all three steps.
     */
    @GameTest(template = "empty")
    public static void pergolaAndBush(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ServerLevel level = helper.getLevel();

            // A cutting used on a pergola turns it into a pergola vine.
            helper.setBlock(VineGameTests.FLOOR.below(), net.minecraft.world.level.block.Blocks.STONE);
            // Dirt at the floor under the pergola gives the converted pergola vine soil below it.
            helper.setBlock(VineGameTests.FLOOR, net.minecraft.world.level.block.Blocks.DIRT);
            helper.setBlock(VineGameTests.POS,
                ModBlocks.PERGOLA.get().defaultBlockState().setValue(com.obnerel.terroir.block.TrellisBlock.AXIS, net.minecraft.core.Direction.Axis.Z));
            // The cutting's variety is carried to the block entity, which the check on variety
            // below confirms.
            player.setItemInHand(InteractionHand.MAIN_HAND, VineCuttingItem.of(Variety.SYRAH));
            // The click aims at the pergola block itself, so the cutting turns that block into a
            // pergola vine instead of placing a new block.
            player.getMainHandItem()
                .useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, VineGameTests.hit(helper.absolutePos(VineGameTests.POS))));
            VineGameTests.check(helper.getBlockState(VineGameTests.POS).is(ModBlocks.PERGOLA_VINE.get()),
                "no vine on the pergola: " + helper.getBlockState(VineGameTests.POS));
            GrapevineBlockEntity onPergola = (GrapevineBlockEntity) helper.getBlockEntity(VineGameTests.POS);
            VineGameTests.check(onPergola.variety() == Variety.SYRAH, "pergola: " + onPergola.variety());
            // The training mode is read from care for the current calendar date, not from the
            // block type, so both the block swap and the vine's record are checked.
            VineGameTests.check(onPergola.care(VineCalendar.now(level)).training() == Training.PERGOLA,
                "not trained as a pergola");

            // A cutting used on open soil plants a bush vine and is used up.
            BlockPos soil = VineGameTests.FLOOR.east(2);
            // Stone under the soil and air above give a clean column, so the only place the bush
            // can appear is the air block above the dirt.
            helper.setBlock(soil.below(), net.minecraft.world.level.block.Blocks.STONE);
            helper.setBlock(soil, net.minecraft.world.level.block.Blocks.DIRT);
            helper.setBlock(soil.above(), net.minecraft.world.level.block.Blocks.AIR);
            player.setItemInHand(InteractionHand.MAIN_HAND, VineCuttingItem.of(Variety.TEMPRANILLO));
            BlockPos abs = helper.absolutePos(soil);
            // The hit point sits on the top face of the dirt (centre plus 0.5) with face UP, so
            // the vine is placed one block above the clicked soil.
            player.getMainHandItem()
                .useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(abs).add(0, 0.5, 0), Direction.UP, abs, false)));
            VineGameTests.check(helper.getBlockState(soil.above()).is(ModBlocks.BUSH_VINE.get()),
                "no bush on the soil: " + helper.getBlockState(soil.above()));
            GrapevineBlockEntity bush = (GrapevineBlockEntity) helper.getBlockEntity(soil.above());
            VineGameTests.check(bush.care(VineCalendar.now(level)).training() == Training.BUSH,
                "not trained as a bush");
            // In survival the one-item stack shrinks to zero and the hand becomes empty; in
            // creative this check would not hold.
            VineGameTests.check(player.getMainHandItem().isEmpty(), "the cutting was not used up");

            // On rock the cutting does nothing.
            helper.setBlock(soil.above(), net.minecraft.world.level.block.Blocks.AIR);
            // The same world position abs is reused, now stone, so only the ground material
            // differs from the bush step.
            helper.setBlock(soil, net.minecraft.world.level.block.Blocks.STONE);
            player.setItemInHand(InteractionHand.MAIN_HAND, VineCuttingItem.of(Variety.TEMPRANILLO));
            InteractionResult onRock = player.getMainHandItem()
                .useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false)));
            // Both a non-consuming result and an untouched air block are required, so a use that
            // claims success but places nothing also fails here.
            VineGameTests.check(!onRock.consumesAction() && helper.getBlockState(soil.above()).isAir(),
                "a bush grew on rock");

            // The hand is emptied so the stack does not stay with the mock player after the test
            // body ends.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        });
    }

    /**
     * Measures frost loss on one vine with no candle, one candle and two candles, then the next
     * year. Each loss is reported on the same day under the same weather override.
     */
    @GameTest(template = "empty")
    public static void frostCandle(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ServerLevel level = helper.getLevel();
            GrapevineBlockEntity vine = VineGameTests.plant(helper, player, Variety.CHARDONNAY);
            // The same planting value as the other grown vines, so the frost loss comes from an
            // established vine.
            vine.setPlanted(7);

            // A frosty year; the loss without candles is the baseline.
            YearWeather frost = new YearWeather(1.0, 0.0, 0.0, 0.0, 0.2, 0.0, 0.5);
            // Day 138 lies after both lighting days used below (110 and 120), so every report on
            // this day sees the candles already burning.
            int after = 138;
            VineCalendar.setWeatherOverride(frost);
            // Read before any candle exists, this is the reference loss the ratios below compare
            // against.
            double bare = vine.report(level,
                new VineCalendar.VineDate(12, after)).frostLoss();
            // A baseline above 0.1 keeps the relative checks meaningful. A near-zero baseline
            // would make the 65% and 30% limits trivial.
            VineGameTests.check(bare > 0.1, "the frost takes nothing here: " + bare);

            // In winter a candle does not light.
            helper.setBlock(SIDE.below(), net.minecraft.world.level.block.Blocks.DIRT);
            // Two candles stand side by side east of the vine, each on dirt. The second is three
            // blocks from the vine.
            helper.setBlock(SIDE, ModBlocks.FROST_CANDLE.get());
            helper.setBlock(SIDE.east().below(), net.minecraft.world.level.block.Blocks.DIRT);
            helper.setBlock(SIDE.east(), ModBlocks.FROST_CANDLE.get());
            BlockPos first = helper.absolutePos(SIDE);
            BlockPos second = helper.absolutePos(SIDE.east());

            // The step's comment places day 60 in winter. A refused light returns -1 and leaves
            // BURN at 0, the unlit value.
            VineGameTests.at(12, 60);
            VineGameTests.check(FrostCandleBlock.light(level, first) == -1,
                "a candle burns in winter");
            VineGameTests.check(helper.getBlockState(SIDE)
                .getValue(FrostCandleBlock.BURN) == 0, "lit too early");

            // In spring it lights once and covers the vine.
            VineGameTests.at(12, 110);
            // In spring the call returns 1, which the message ties to reaching the vine. BURN then
            // goes to 1, the burning value.
            VineGameTests.check(FrostCandleBlock.light(level, first) == 1,
                "the candle did not reach the vine");
            VineGameTests.check(helper.getBlockState(SIDE)
                .getValue(FrostCandleBlock.BURN) == 1, "the candle does not burn");
            // A candle already at BURN 1 refuses with -1, so one candle cannot be counted twice.
            VineGameTests.check(FrostCandleBlock.light(level, first) == -1,
                "a burning candle was lit again");

            VineGameTests.at(12, after);
            VineCalendar.setWeatherOverride(frost);
            double one = vine.report(level, new VineCalendar.VineDate(12, after)).frostLoss();
            // One candle must cut the loss below 65% of the baseline without removing it. For
            // example, a baseline of 0.40 needs a result under 0.26 and above 0.
            VineGameTests.check(one < bare * 0.65 && one > 0, "one candle: " + one + " against " + bare);

            // A second candle covers the same vine as well.
            VineGameTests.at(12, 120);
            // The second candle is lit on a later spring day than the first. Its reaching the vine
            // is checked the same way.
            VineGameTests.check(FrostCandleBlock.light(level, second) == 1,
                "the second candle did not reach the vine");
            VineGameTests.at(12, after);
            VineCalendar.setWeatherOverride(frost);
            double two = vine.report(level, new VineCalendar.VineDate(12, after)).frostLoss();
            // With both candles the loss must fall below 30% of the baseline. A baseline of 0.40
            // needs under 0.12.
            VineGameTests.check(two < bare * 0.3, "two candles: " + two + " against " + bare);
            // The vine keeps its own count of candles for that date, checked separately from the
            // frost figure.
            VineGameTests.check(vine.care(new VineCalendar.VineDate(12, after)).candles() == 2,
                "candles not counted");

            // A candle that burns down is spent.
            FrostCandleBlock.burnDown(level, first,
                level.getBlockState(first));
            VineGameTests.check(helper.getBlockState(SIDE)
                .getValue(FrostCandleBlock.BURN) == 2, "the candle burns on in summer");

            // Next year the frost is as bad as without candles.
            VineGameTests.at(13, after);
            VineCalendar.setWeatherOverride(frost);
            double next = vine.report(level, new VineCalendar.VineDate(13, after)).frostLoss();
            VineGameTests.check(Math.abs(next - bare) < 0.001, "last year's candles still warm: " + next);
        });
    }

    /**
     * Follows one butt through filling, daily and yearly limits, and its effect on the water
     * score, bunches, sugar and concentration over two years.
     */
    @GameTest(template = "empty")
    public static void irrigation(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ServerLevel level = helper.getLevel();
            GrapevineBlockEntity vine = VineGameTests.plant(helper, player, Variety.MERLOT);
            vine.setPlanted(7);

            helper.setBlock(SIDE.below(), net.minecraft.world.level.block.Blocks.DIRT);
            helper.setBlock(SIDE, ModBlocks.IRRIGATOR.get());
            BlockPos butt = helper.absolutePos(SIDE);
            // A separate made-up year for the irrigation checks, set as the override before each
            // report.
            YearWeather dry = new YearWeather(0.0, 0.2, -1.0, 0.0, 0.2, 0.0, 0.5);

            // An empty butt holds nothing to give.
            VineGameTests.at(12, 180);
            // With no water in the butt the call refuses with -1, unlike the 0 returned later when
            // water is there but nothing is done.
            VineGameTests.check(IrrigatorBlock.water(level, butt) == -1,
                "an empty butt gave water");

            // A water bucket fills the butt and leaves an empty bucket.
            player.getInventory().selected = 8;
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
            // The interaction goes straight to the block state's useItemOn with a hit on the butt,
            // without going through the item's own use.
            level.getBlockState(butt).useItemOn(player.getMainHandItem(), level, player,
                InteractionHand.MAIN_HAND, VineGameTests.hit(butt));
            // One water bucket fills the butt to WATER 4, and the player keeps an empty bucket in
            // hand.
            VineGameTests.check(helper.getBlockState(SIDE)
                .getValue(IrrigatorBlock.WATER) == 4, "the bucket did not fill the butt");
            VineGameTests.check(player.getMainHandItem().is(Items.BUCKET), "the bucket is gone");

            // A dry summer shows in the water score; the butt waters once a day.
            VineCalendar.setWeatherOverride(dry);
            // Taken before any watering has happened, this is the reference water score for the
            // dry year on day 230.
            VineReport thirsty = vine.report(level, new VineCalendar.VineDate(12, 230));
            VineGameTests.check(thirsty.score("water") < 0.9,
                "a dry summer does not show: " + thirsty.score("water"));

            // The water call acts on the current calendar day (180), not the report's day 230. One
            // watering returns 1 and lowers WATER from 4 to 3.
            VineGameTests.check(IrrigatorBlock.water(level, butt) == 1, "the vine was not watered");
            VineGameTests.check(helper.getBlockState(SIDE)
                .getValue(IrrigatorBlock.WATER) == 3, "no water used");
            // A second call on the same day returns 0 and leaves WATER at 3, so the daily limit
            // spends no water.
            VineGameTests.check(IrrigatorBlock.water(level, butt) == 0, "watered twice on one day");
            VineGameTests.check(helper.getBlockState(SIDE)
                .getValue(IrrigatorBlock.WATER) == 3, "water used for nothing");

            // A second watering on day 200 brings the level to 2. Both waterings lie before the
            // report on day 230.
            VineGameTests.at(12, 200);
            VineGameTests.check(IrrigatorBlock.water(level, butt) == 1, "the second watering failed");

            // Watered, the vine fares better in the same dry summer.
            VineGameTests.at(12, 230);
            VineCalendar.setWeatherOverride(dry);
            // Same dry year and same day 230 as the thirsty report, so any change comes only from
            // the two waterings.
            VineReport watered = vine.report(level, new VineCalendar.VineDate(12, 230));
            // The score must rise by more than 0.05. For example, a thirsty 0.60 needs the watered
            // score above 0.65.
            VineGameTests.check(watered.score("water") > thirsty.score("water") + 0.05,
                "watering does not help: " + watered.score("water") + " against " + thirsty.score("water"));
            VineGameTests.check(watered.bunches() >= thirsty.bunches(), "watered vines carry less");

            // A sleeping vine takes nothing.
            VineGameTests.at(13, 20);
            VineGameTests.check(IrrigatorBlock.water(level, butt) == 0, "watered a sleeping vine");

            // At most three waterings a year; they bring more bunches but a thinner must.
            VineReport plain = vine.report(level, new VineCalendar.VineDate(13, 270));
            // The level is set back to 4 (two was left), so the yearly limit, not an empty butt,
            // decides the fourth call.
            helper.setBlock(SIDE, ModBlocks.IRRIGATOR.get().defaultBlockState().setValue(IrrigatorBlock.WATER, 4));
            // Three waterings on days 150, 170 and 190 each return 1 and leave WATER at 1.
            for (int day : new int[]{150, 170, 190}) {
                VineGameTests.at(13, day);
                VineGameTests.check(IrrigatorBlock.water(level, butt) == 1, "watering on day " + day + " failed");
            }

            VineGameTests.at(13, 210);
            // With water still in the butt, day 210 returns 0, so three waterings is the yearly
            // cap.
            VineGameTests.check(IrrigatorBlock.water(level, butt) == 0, "a fourth watering in one year");

            VineGameTests.at(13, 270);
            VineReport soaked = vine.report(level, new VineCalendar.VineDate(13, 270));
            // Against the unwatered reference on the same day, the soaked vine must carry strictly
            // more bunches. Its sugar and concentration must both be strictly lower.
            VineGameTests.check(soaked.bunches() > plain.bunches(),
                "water gives no more grapes: " + soaked.bunches() + " / " + plain.bunches());
            VineGameTests.check(soaked.sugar() < plain.sugar() && soaked.concentration() < plain.concentration(),
                "water does not thin the must: sugar " + soaked.sugar() + " / " + plain.sugar());
        });
    }

    /**
     * Checks cutting a wild vine with shears, its need for soil, the biomes the placed feature is
     * added to, and what the configured feature places on grass.
     */
    @GameTest(template = "empty")
    public static void wildVine(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ServerLevel level = helper.getLevel();

            // A 5x5 patch of grass with air above in relative coordinates, as ground for the shear
            // step and for the feature placement later in the test.
            for (int x = 0; x < 5; x++) {
                for (int z = 0; z < 5; z++) {
                    helper.setBlock(new BlockPos(x, 1, z), net.minecraft.world.level.block.Blocks.GRASS_BLOCK);
                    helper.setBlock(new BlockPos(x, 2, z), net.minecraft.world.level.block.Blocks.AIR);
                }
            }

            // Shears give one cutting, and the vine itself stays.
            clearDrops(helper, VineGameTests.POS);
            helper.setBlock(VineGameTests.POS, ModBlocks.WILD_VINE.get());
            BlockPos abs = helper.absolutePos(VineGameTests.POS);
            // The candidate varieties come from the site climate at the vine's world position, and
            // exactly three are expected for this test site.
            List<Variety> fitting = WildVines.candidates(com.obnerel.terroir.world.SiteScanner.climate(level, abs));
            VineGameTests.check(fitting.size() == 3, "candidates: " + fitting);

            VineGameTests.use(helper, player, new ItemStack(Items.SHEARS));
            List<ItemStack> cut = dropped(helper, VineGameTests.POS);
            // One entity holding one item, and its variety must be among the candidates for the
            // site.
            VineGameTests.check(cut.size() == 1 && cut.get(0).getCount() == 1, "shears gave " + cut);
            VineGameTests.check(fitting.contains(VineCuttingItem.variety(cut.get(0))),
                "a variety that does not grow here: " + VineCuttingItem.variety(cut.get(0)) + " not in " + fitting);
            // PICKED marks the cut on the block, which stays a wild vine.
            VineGameTests.check(helper.getBlockState(VineGameTests.POS)
                .getValue(WildVineBlock.PICKED), "the wild vine does not show the cut");

            // Once cut, it gives no more.
            VineGameTests.use(helper, player, new ItemStack(Items.SHEARS));
            // The first cutting is not cleared, so a size of 1 means the second cut dropped
            // nothing new.
            VineGameTests.check(dropped(helper, VineGameTests.POS).size() == 1, "a cut vine gave another cutting");
            clearDrops(helper, VineGameTests.POS);

            // A wild vine cannot stand on rock.
            helper.setBlock(VineGameTests.POS, Blocks.AIR);
            helper.setBlock(VineGameTests.FLOOR, net.minecraft.world.level.block.Blocks.STONE);
            // The block is not placed here. canSurvive is asked directly with stone below, then
            // the grass is restored for the feature step.
            VineGameTests.check(!ModBlocks.WILD_VINE.get().defaultBlockState()
                .canSurvive(level, abs), "a wild vine on rock");
            helper.setBlock(VineGameTests.FLOOR, net.minecraft.world.level.block.Blocks.GRASS_BLOCK);

            // The placed feature is in the plains and savanna, not in the desert.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("terroir", "wild_vine");
            Holder<PlacedFeature> placed = level.registryAccess()
                .registryOrThrow(net.minecraft.core.registries.Registries.PLACED_FEATURE)
                .getHolderOrThrow(ResourceKey.create(net.minecraft.core.registries.Registries.PLACED_FEATURE, id));
            Registry<Biome> biomes = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME);
            // Each biome is checked by whether the placed feature's holder appears in any of its
            // generation steps.
            VineGameTests.check(has(biomes.getOrThrow(Biomes.PLAINS), placed), "no wild vines in the plains");
            VineGameTests.check(has(biomes.getOrThrow(Biomes.SAVANNA), placed), "no wild vines in the savanna");
            VineGameTests.check(!has(biomes.getOrThrow(Biomes.DESERT), placed), "wild vines in the desert");

            // The configured feature places uncut vines on grass.
            var patch = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE)
                .getOrThrow(ResourceKey.create(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE, id));
            // A fixed seed makes the random spots repeat from run to run.
            net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(7);
            // Four placements at the vine's position raise the chance that at least one vine
            // lands.
            for (int i = 0; i < 4; i++) { // these patches pick their spots at random
                patch.place(level, level.getChunkSource().getGenerator(), random, abs);
            }
            int grown = 0;
            // Searches a 9x5x9 box around the position, wide enough for the feature's scatter.
            for (BlockPos p : BlockPos.betweenClosed(abs.offset(-4, -2, -4), abs.offset(4, 2, 4))) {
                BlockState state = level.getBlockState(p);
                if (state.is(ModBlocks.WILD_VINE.get())) {
                    // Every placed vine must be uncut and stand on grass.
                    VineGameTests.check(!state.getValue(WildVineBlock.PICKED), "a wild vine grew already cut");
                    VineGameTests.check(level.getBlockState(p.below()).is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK),
                        "a wild vine in the air");
                    grown++;
                    // Each vine found is removed with update flag 3 after it is counted.
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                }
            }
            // Between 1 and 20 vines over four placements counts as success.
            VineGameTests.check(grown >= 1 && grown <= 20, "the feature placed " + grown + " vines");
        });
    }

    /**
     * Biome features are grouped per generation step. The result is true when any step contains
     * the given holder, false when none do.
     */
    private static boolean has(Biome biome, Holder<PlacedFeature> feature) {
        return biome.getGenerationSettings().features().stream()
            .anyMatch(step -> step.contains(feature));
    }

    /**
     * Prunes the player's own vine in its first year, then again as a grown vine, and checks what
     * cuttings drop.
     */
    @GameTest(template = "empty")
    public static void cuttingFromOwnVine(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);

            // This vine is not given setPlanted before the first prune, unlike the grown vines
            // elsewhere.
            GrapevineBlockEntity vine = VineGameTests.plant(helper, player, Variety.PINOT_NOIR);

            // A vine planted this year gives no cutting.
            clearDrops(helper, VineGameTests.POS);
            // Pruning with the mod's pruning shears must drop no cutting for a vine planted this
            // year.
            VineGameTests.at(12, 20);
            VineGameTests.use(helper, player, new ItemStack(ModItems.PRUNING_SHEARS.get()));
            VineGameTests.check(dropped(helper, VineGameTests.POS).isEmpty(),
                "a vine planted this year gave a cutting");

            // A grown vine gives a cutting of its own variety.
            vine.setPlanted(9);
            VineGameTests.at(13, 20);
            VineGameTests.use(helper, player, new ItemStack(ModItems.PRUNING_SHEARS.get()));
            List<ItemStack> cut = dropped(helper, VineGameTests.POS);
            VineGameTests.check(cut.size() == 1, "pruning a grown vine gave " + cut.size() + " cuttings");
            // The cutting must carry the parent's variety.
            VineGameTests.check(VineCuttingItem.variety(cut.get(0)) == Variety.PINOT_NOIR,
                "the cutting is another variety");

            // After a second cut at once, exactly one cutting stack is still expected near the
            // vine before the area is cleared.
            VineGameTests.use(helper, player, new ItemStack(ModItems.PRUNING_SHEARS.get()));
            VineGameTests.check(dropped(helper, VineGameTests.POS).size() == 1, "every cut gives a cutting");
            clearDrops(helper, VineGameTests.POS);
        });
    }

    /**
     * Checks that the sprayer reaches a vine's 3x3 neighbors, spends one spray item and one point
     * of durability per use, and refuses a second use on the same day.
     */
    @GameTest(template = "empty")
    public static void backpackSprayer(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ServerLevel level = helper.getLevel();
            // The middle vine stands at POS, with one neighbor each side and a far vine two blocks
            // east, at the same spot SIDE uses.
            GrapevineBlockEntity middle = VineGameTests.plant(helper, player, Variety.RIESLING);
            middle.setPlanted(7);

            // Neighbors within reach of the sprayer and one beyond it; the day
            // is set shortly after this variety's budbreak.
            GrapevineBlockEntity left = grown(helper, VineGameTests.POS.west(), Variety.RIESLING);
            GrapevineBlockEntity right = grown(helper, VineGameTests.POS.east(), Variety.RIESLING);
            GrapevineBlockEntity far = grown(helper, VineGameTests.POS.east(2), Variety.RIESLING);

            // The day comes from the year-12 report's budbreak plus 12. For example, a budbreak on
            // day 95 gives day 107.
            int day = middle.report(level, new VineCalendar.VineDate(12, 60)).budbreak() + 12;
            VineGameTests.at(12, day);
            VineCalendar.VineDate date = new VineCalendar.VineDate(12, day);

            // The sprayer sits in hotbar slot 8 and the spray goes into slot 0, so the sprayer
            // must find its charge elsewhere in the inventory.
            player.getInventory().selected = 8;
            ItemStack sprayer = new ItemStack(ModItems.BACKPACK_SPRAYER.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, sprayer);
            UseOnContext click = new UseOnContext(
                player, InteractionHand.MAIN_HAND, VineGameTests.hit(helper.absolutePos(VineGameTests.POS)));

            // Without spray the sprayer fails.
            VineGameTests.check(sprayer.useOn(click) == InteractionResult.FAIL, "sprayed without spray");
            VineGameTests.check(middle.care(date).sprays() == 0, "sprayed from an empty tank");

            // With spray: all three vines at once, and only one charge.
            player.getInventory().setItem(0, new ItemStack(ModItems.COPPER_SPRAY.get(), 2));
            VineGameTests.check(sprayer.useOn(click).consumesAction(), "the sprayer did nothing");
            VineGameTests.check(middle.care(date).sprays() == 1 && left.care(date).sprays() == 1
                && right.care(date).sprays() == 1, "not all three vines sprayed");
            // The far vine is outside the 3x3 reach, so its spray count must stay 0.
            VineGameTests.check(far.care(date).sprays() == 0, "sprayed beyond 3x3");
            VineGameTests.check(player.getInventory().countItem(ModItems.COPPER_SPRAY.get()) == 1,
                "spray used: " + player.getInventory().countItem(ModItems.COPPER_SPRAY.get()));
            // Each successful use adds one point of damage to the sprayer.
            VineGameTests.check(sprayer.getDamageValue() == 1, "the sprayer does not wear");

            // And on the same day it has no effect a second time.
            VineGameTests.check(sprayer.useOn(click) == InteractionResult.FAIL, "sprayed twice on one day");
            VineGameTests.check(player.getInventory().countItem(ModItems.COPPER_SPRAY.get()) == 1,
                "spray used for nothing");

            // A direct call to the static spray on the same position is expected to give 0 in the
            // first element of its result.
            VineGameTests.check(BackpackSprayerItem.spray(level, helper.absolutePos(VineGameTests.POS))[0] == 0,
                "static spray ignores the gap");
        });
    }

    /**
     * Loads each listed advancement from the server and checks that it exists and has a display.
     */
    @GameTest(template = "empty")
    public static void advancements(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            var advancements = helper.getLevel().getServer().getAdvancements();
            // Eight names are checked, from root to fine_harvest.
            for (String name : new String[]{"root", "wild_vine", "plant", "prune", "spray", "harvest", "propagate", "fine_harvest"}) {
                // Advance.id turns each short name into the advancement's full id.
                var holder = advancements.get(Advance.id(name));
                VineGameTests.check(holder != null, "advancement missing: " + name);
                // A missing holder fails on the check before it, so holder.value() is only reached
                // for advancements that exist.
                VineGameTests.check(holder.value().display().isPresent(), "advancement without display: " + name);
                // Every advancement but the root needs a "done" criterion so code can grant it.
                VineGameTests.check(name.equals("root") || holder.value().criteria().containsKey("done"),
                    "advancement cannot be granted from code: " + name);
            }
        });
    }
}
