/*
 * Game tests that run the terroir cellar chain through block entities, items and the Cellar model.
 * Grape bunches go into a crusher vat, are trodden, drawn with a pail, pressed, fermented and aged
 * in an oak barrel, and the results are checked on item components, block states and the wine's
 * analysis. All helpers share one layout of four positions around VineGameTests.POS. youngWine
 * walks the vat-to-fermenter path in a fixed order that two tests build on. Every test after the
 * first runs its body inside VineGameTests.pinned.
 */
package com.obnerel.terroir.gametest;

import com.obnerel.terroir.block.cellar.BasketPressBlockEntity;
import com.obnerel.terroir.block.cellar.CrusherBlockEntity;
import com.obnerel.terroir.block.cellar.FermenterBlockEntity;
import com.obnerel.terroir.block.cellar.OakBarrelBlock;
import com.obnerel.terroir.block.cellar.OakBarrelBlockEntity;
import com.obnerel.terroir.block.cellar.VesselBlock;
import com.obnerel.terroir.block.cellar.VesselBlockEntity;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Style;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Vessel;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.BarrelItem;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Variety;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The template prefix is off, so the template name "empty" given in each GameTest is used as it
 * stands.
 */
@GameTestHolder("terroir")
@PrefixGameTestTemplate(false)
public class CellarGameTests {
    /**
     * The four vessels sit side by side so one test can pour from one into the next: the crusher
     * vat at the shared position, the press to its west, the fermenter to its east and the barrel
     * to its north.
     */
    private static final BlockPos VAT = VineGameTests.POS;
    private static final BlockPos PRESS = VineGameTests.POS.west();
    private static final BlockPos FERMENTER = VineGameTests.POS.east();
    private static final BlockPos BARREL = VineGameTests.POS.north();

    /**
     * Builds a must and a blended wine purely through Cellar calls, with no blocks, then
     * round-trips both through a saved item; equality after parsing shows the codecs keep every
     * field.
     */
    @GameTest(template = "empty")
    public static void mustAndWineSurviveSaving(GameTestHelper helper) {
        GrapeData grapes = GrapeData.of(Variety.PINOT_NOIR, 3, 94.0, 7.0, 1.0, 0.95, 0.8, GrapeData.Condition.NORMAL, true);
        Must must = Cellar.macerate(Cellar.crush(grapes, false), 6.5);
        // This aged pinot, not the blend, is the wine the style and ageing checks below use.
        Wine wine = Cellar.age(Cellar.malolactic(Cellar.ferment(must, 24.0, 1.0, Wine.day(3, 290))), Vessel.OAK_NEW, 150, true);
        // Two parts of the aged pinot are blended with one part of a crushed syrah fermented on
        // its own.
        Wine blend = Cellar.blend(wine, 2.0, Cellar.ferment(Cellar.crush(
            GrapeData.of(Variety.SYRAH, 4, 100.0, 6.0, 1.0, 1.0, 0.7, GrapeData.Condition.NORMAL, false), true), 26.0, 0.8, Wine.day(4, 290)), 1.0);
        // Paper only carries the two components; the item itself plays no part.
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(ModComponents.MUST.get(), must);
        stack.set(ModComponents.WINE.get(), blend);
        Tag saved = stack.save(helper.getLevel().registryAccess());
        ItemStack loaded = ItemStack.parse(helper.getLevel().registryAccess(), saved).orElse(ItemStack.EMPTY);
        VineGameTests.check(must.equals(loaded.get(ModComponents.MUST.get())),
            "must changed by saving: " + loaded.get(ModComponents.MUST.get()));
        VineGameTests.check(blend.equals(loaded.get(ModComponents.WINE.get())),
            "wine changed by saving: " + loaded.get(ModComponents.WINE.get()));
        // Checks the saved tag as text, so renaming the component id or the grape_quality key
        // fails here even if the values still load.
        VineGameTests.check(saved.toString().contains("terroir:wine") && saved.toString().contains("grape_quality"),
            "names in the save: " + saved);
        VineGameTests.check(Style.of(wine) == Style.RED, "pinot on its skins is a red: " + Style.of(wine));
        // Quality at the peak day must be strictly higher than on the day the wine was born.
        VineGameTests.check(Tasting.quality(wine, Tasting.peakDay(wine)) > Tasting.quality(wine, wine.born()),
            "the wine gains with age");
        helper.succeed();
    }

    // Grapes of the variety's usual sugar and acid, from year 12.
    private static GrapeData average(Variety variety) {
        return GrapeData.of(variety, 12, variety.sugar, variety.acid, 1.0, 1.0, 0.8, GrapeData.Condition.NORMAL, true);
    }

    /** A stack of grape bunches of average quality. */
    static ItemStack bunches(Variety variety, int count) {
        ItemStack stack = new ItemStack(ModItems.GRAPES.get(), count);
        // One GRAPES component covers the whole stack, so every bunch shares the same grape data.
        stack.set(ModComponents.GRAPES.get(), average(variety));
        return stack;
    }

    /** Uses the stack on the block the way a player would, falling back to the empty-hand use. */
    static void click(GameTestHelper helper, Player player, ItemStack stack, BlockPos pos) {
        // setItemInHand for the main hand writes into the selected hotbar slot, so slot 8 is
        // selected first. The same stack object goes to useItemOn, so count and pail changes made
        // by the block show up in the caller's stack.
        player.getInventory().selected = 8;
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos abs = helper.absolutePos(pos);
        ServerLevel level = helper.getLevel();
        BlockState state = level.getBlockState(abs);
        ItemInteractionResult result = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, VineGameTests.hit(abs));
        // Only a pass-to-default result leads to the empty-hand use; any other item result ends
        // the click.
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            state.useWithoutItem(level, player, VineGameTests.hit(abs));
        }
    }

    /**
     * The check only proves some VesselBlockEntity is there, failing on a missing one; the cast to
     * the caller's subtype is unchecked and takes effect where the result is assigned.
     */
    static <T extends VesselBlockEntity> T set(GameTestHelper helper, BlockPos pos, Block block) {
        helper.setBlock(pos, block);
        VineGameTests.check(helper.getBlockEntity(pos) instanceof VesselBlockEntity, "no vessel at " + pos);
        return (T) helper.getBlockEntity(pos);
    }

    /** The fill level the vessel block shows. */
    static int fill(GameTestHelper helper, BlockPos pos) {
        // Reads the block state, not the entity's amount. In the checks below 0 is empty, 1 is
        // whole grapes or resting liquid, and 2 is mash, pressed must or fermenting.
        return helper.getBlockState(pos).getValue(VesselBlock.FILL);
    }

    /** A pail of young wine, asserted along the way. */
    static ItemStack youngWine(GameTestHelper helper, Player player, Variety variety, int skinDays, int pressure) {
        // All three vessels must exist before the first click; the returned entities are read
        // directly for amounts.
        CrusherBlockEntity vat = set(helper, VAT, ModBlocks.CRUSHER.get());
        BasketPressBlockEntity press = set(helper, PRESS, ModBlocks.BASKET_PRESS.get());
        FermenterBlockEntity fermenter = set(helper, FERMENTER, ModBlocks.FERMENTER.get());
        // The day starts at 250 in year 12 and only grows; each step passes the new day to
        // VineGameTests.at before the next use.
        int day = 250;
        VineGameTests.at(12, day);
        ItemStack grapes = bunches(variety, 20);
        click(helper, player, grapes, VAT);
        // Twenty bunches are offered, sixteen are taken and four stay in the stack; an amount of
        // 160 means ten units per bunch.
        VineGameTests.check(grapes.getCount() == 4 && vat.amount() == 160, "the vat takes sixteen bunches: "
            + grapes.getCount() + " left, " + vat.amount());
        VineGameTests.check(fill(helper, VAT) == 1, "whole grapes show");
        ItemStack pail = new ItemStack(ModItems.PAIL.get());
        // Before treading, the pail must come back empty.
        click(helper, player, pail, VAT);
        VineGameTests.check(PailItem.isEmpty(pail), "untrodden grapes do not run into a pail");
        int jumps = 0;
        // stomp returns true while it treads something, so the loop counts jumps until it stops.
        // With 160 whole units and four jumps expected, each jump treads 40.
        while (vat.stomp(player)) {
            jumps++;
        }
        VineGameTests.check(jumps == 4 && vat.whole() == 0, "four jumps tread the vat: " + jumps);
        VineGameTests.check(fill(helper, VAT) == 2 && helper.getBlockState(VAT).getValue(VesselBlock.RED) == variety.red,
            "mash shows, in the colour of the grapes");
        // The mash waits skinDays in the vat; the drawn mash must report skin within one of ten
        // per day, e.g. 8 days gives 80.
        day += skinDays;
        VineGameTests.at(12, day);
        // One pail draws 80, half of the 160 in the vat.
        click(helper, player, pail, VAT);
        Must mash = PailItem.must(pail);
        VineGameTests.check(mash != null && PailItem.amount(pail) == 80 && vat.amount() == 80,
            "a pail of mash: " + PailItem.amount(pail));
        VineGameTests.check(Math.abs(mash.skin() - skinDays * 10) <= 1 && !mash.pressed(),
            "days on the skins: " + mash.skin());
        // The pail empties all 80 units into the press; a second click must draw nothing because
        // the spindle has not turned yet.
        click(helper, player, pail, PRESS);
        VineGameTests.check(PailItem.isEmpty(pail) && press.amount() == 80, "the mash is in the press");
        click(helper, player, pail, PRESS);
        VineGameTests.check(PailItem.isEmpty(pail), "nothing runs before the spindle is turned");
        // Pressure is set before turning. After four TURN actions the must is flagged pressed and
        // the juice lies strictly between 26 (80 / 3 in integer division) and 80.
        press.act(player, CellarActionPayload.PRESSURE, pressure);
        VineGameTests.check(press.pressure() == pressure, "pressure set: " + press.pressure());
        for (int i = 0; i < 4; i++) {
            press.act(player, CellarActionPayload.TURN, 0);
        }
        VineGameTests.check(press.must().pressed() && press.amount() < 80 && press.amount() > 80 / 3,
            "pressing gives less juice than mash: " + press.amount());
        VineGameTests.check(fill(helper, PRESS) == 2, "the pressed must shows");
        // juice is the reference amount that must pass unchanged into the pail, the fermenter and
        // back out as wine.
        int juice = press.amount();
        click(helper, player, pail, PRESS);
        VineGameTests.check(PailItem.amount(pail) == juice && press.amount() == 0 && press.turns() == 0,
            "the press is free again");
        click(helper, player, pail, FERMENTER);
        VineGameTests.check(PailItem.isEmpty(pail) && fermenter.amount() == juice && fill(helper, FERMENTER) == 1,
            "must in the vat");
        // START must switch the fermenter to fermenting and show fill 2. The temperature has to
        // lie between 5 and 34.
        fermenter.act(player, CellarActionPayload.START, 0);
        VineGameTests.check(fermenter.fermenting() && fill(helper, FERMENTER) == 2, "it ferments");
        double temp = fermenter.temperature();
        VineGameTests.check(temp > 5 && temp < 34, "a place yeast can live in: " + temp);
        // While it ferments, the pail is refused.
        click(helper, player, pail, FERMENTER);
        VineGameTests.check(PailItem.isEmpty(pail), "nothing is drawn while it ferments");
        // The day moves past the rounded-up fermentation length plus one, e.g. a length of 7 moves
        // it on by 8.
        day += (int) Math.ceil(Cellar.fermentDays(temp)) + 1;
        VineGameTests.at(12, day);
        // The wine drawn equals the juice amount and leaves the fermenter empty, so fermenting
        // loses no volume.
        click(helper, player, pail, FERMENTER);
        VineGameTests.check(PailItem.wine(pail) != null && PailItem.amount(pail) == juice
            && fermenter.amount() == 0, "young wine in the pail: " + PailItem.amount(pail));
        VineGameTests.check(fill(helper, FERMENTER) == 0, "the vat is empty again");
        return pail;
    }

    @GameTest(template = "empty")
    public static void grapesToWhiteWine(GameTestHelper helper) {
        // With zero skin days the mash is drawn the same day it is trodden, so the pressed
        // riesling has no skin time; that makes it a white.
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ItemStack pail = youngWine(helper, player, Variety.RIESLING, 0, 40);
            Wine wine = PailItem.wine(pail);
            VineGameTests.check(Style.of(wine) == Style.WHITE, "riesling pressed at once is a white: " + Style.of(wine));
            VineGameTests.check(wine.vintage() == 12 && wine.analysis().alcohol() > 80, "vintage and alcohol: " + wine);
            VineGameTests.check(wine.sugar() < 60, "fermented to the end it is dry: " + wine.sugar());
            VineGameTests.check(Tasting.quality(wine, Tasting.peakDay(wine)) > 40,
                "and worth drinking: " + Tasting.quality(wine, Tasting.peakDay(wine)));
        });
    }

    @GameTest(template = "empty")
    public static void grapesToRedWineInTheBarrel(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Eight skin days give the drawn mash a skin near 80 before it is pressed at 60.
            ItemStack pail = youngWine(helper, player, Variety.PINOT_NOIR, 8, 60);
            Wine young = PailItem.wine(pail);
            VineGameTests.check(Style.of(young) == Style.RED, "pinot from the skins is a red: " + Style.of(young));
            int amount = PailItem.amount(pail);
            OakBarrelBlockEntity barrel = set(helper, BARREL, ModBlocks.OAK_BARREL.get());
            // A freshly placed barrel is new wood; the USED property is expected to flip only once
            // wine has been drawn from it.
            VineGameTests.check(!barrel.used(), "a fresh barrel is new wood");
            click(helper, player, pail, BARREL);
            VineGameTests.check(PailItem.isEmpty(pail) && barrel.amount() == amount && fill(helper, BARREL) == 1
                && helper.getBlockState(BARREL).getValue(VesselBlock.RED), "the red is in the barrel");
            // MALO on the barrel must set the malo flag on the wine it holds.
            barrel.act(player, CellarActionPayload.MALO, 0);
            VineGameTests.check(barrel.wine().malo(), "malolactic fermentation in the barrel");
            // The day jumps to 60 of year 13, long after the young wine was made, before the now
            // empty pail draws the wine back out.
            VineGameTests.at(13, 60);
            click(helper, player, pail, BARREL);
            Wine aged = PailItem.wine(pail);
            // Oak extract must rise by more than 100 over the young wine, and oxidation must also
            // rise.
            VineGameTests.check(aged != null && aged.extract().oak() > young.extract().oak() + 100,
                "the wood shows: " + (aged == null ? null : aged.extract().oak()));
            VineGameTests.check(helper.getBlockState(BARREL).getValue(OakBarrelBlock.USED),
                "and the barrel is a used one now");
            VineGameTests.check(aged.faults().oxidation() > young.faults().oxidation(), "a barrel breathes");
        });
    }

    @GameTest(template = "empty")
    public static void stoppedFermentationStaysSweet(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            FermenterBlockEntity fermenter = set(helper, FERMENTER, ModBlocks.FERMENTER.get());
            VineGameTests.at(12, 250);
            // Riesling must is pressed at 0.4 directly through Cellar, so no crusher or press
            // blocks are needed; 80 units go in by pail.
            Must must = Cellar.press(Cellar.crush(average(Variety.RIESLING), true), 0.4).must();
            ItemStack pail = new ItemStack(ModItems.PAIL.get());
            PailItem.fill(pail, must, 80);
            click(helper, player, pail, FERMENTER);
            fermenter.act(player, CellarActionPayload.START, 0);
            // total is the rounded-up length of a full fermentation at the fermenter's
            // temperature. The day moves three quarters of the way in integer arithmetic, e.g. 10
            // days gives 250 + 7, before STOP.
            int total = (int) Math.ceil(Cellar.fermentDays(fermenter.temperature()));
            VineGameTests.at(12, 250 + total * 3 / 4);
            fermenter.act(player, CellarActionPayload.STOP, 0);
            Wine sweet = fermenter.wine();
            VineGameTests.check(sweet != null && !fermenter.fermenting(), "stopped");
            // dry is the same must fermented outside any block at the same temperature and birth
            // day. The stopped wine must keep over 15 more sugar and have less alcohol.
            Wine dry = Cellar.ferment(must, fermenter.temperature(), 1.0, sweet.born());
            VineGameTests.check(sweet.sugar() > dry.sugar() + 15 && sweet.analysis().alcohol() < dry.analysis().alcohol(),
                "sugar stays, alcohol is missing: " + sweet.sugar() + " against " + dry.sugar());
            // Standing until day 150 of year 13 and then settled, the stopped wine must gain over
            // 100 in oxidation.
            VineGameTests.at(13, 150);
            fermenter.settle();
            VineGameTests.check(fermenter.wine().faults().oxidation() > sweet.faults().oxidation() + 100,
                "the open vat oxidises: " + fermenter.wine().faults().oxidation());
        });
    }

    /** Mash fermented in the vat comes out red and is pressed off after. */
    @GameTest(template = "empty")
    public static void mashFermentsOnItsSkins(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            FermenterBlockEntity fermenter = set(helper, FERMENTER, ModBlocks.FERMENTER.get());
            VineGameTests.at(12, 250);
            // Crushed merlot mash, never pressed, goes straight into the fermenter.
            Must mash = Cellar.crush(average(Variety.MERLOT), true);
            ItemStack pail = new ItemStack(ModItems.PAIL.get());
            PailItem.fill(pail, mash, 80);
            click(helper, player, pail, FERMENTER);
            fermenter.act(player, CellarActionPayload.START, 0);
            // The fermenter is settled and read one day after its computed fermentation length.
            int days = Cellar.fermentDays(fermenter.temperature());
            VineGameTests.at(12, 250 + days + 1);
            fermenter.settle();
            Wine wine = fermenter.wine();
            VineGameTests.check(wine != null && Style.of(wine) == Style.RED, "fermented on its skins it is a red");
            // An amount below 80 but above 26 shows the mash was pressed off after fermenting.
            VineGameTests.check(fermenter.amount() < 80 && fermenter.amount() > 80 / 3,
                "pressed off after: less wine than mash, " + fermenter.amount());
            // blank is the same mash fermented outside the vat from the same birth day; its colour
            // is the baseline the vat's wine must exceed.
            Wine blank = Cellar.ferment(mash, fermenter.temperature(), 1.0, wine.born());
            VineGameTests.check(wine.extract().colour() > blank.extract().colour(), "the days in the vat gave colour");
        });
    }

    /** Every vessel keeps its contents through a save and load. */
    @GameTest(template = "empty")
    public static void vesselsSurviveSaving(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ServerLevel level = helper.getLevel();
            // Each of the four vessels is left with partial work, so saving has state to carry.
            VineGameTests.at(12, 250);
            CrusherBlockEntity vat = set(helper, VAT, ModBlocks.CRUSHER.get());
            // The default destem flag is recorded before the toggle, so the final check can tell
            // the kept flag from the default.
            boolean stems = vat.destem();
            vat.act(player, CellarActionPayload.DESTEM, 0); // toggles destemming
            // Ten syrah bunches make 100 units; one stomp treads 40 and leaves 60 whole, which the
            // final check expects.
            click(helper, player, bunches(Variety.SYRAH, 10), VAT);
            vat.stomp(player);
            BasketPressBlockEntity press = set(helper, PRESS, ModBlocks.BASKET_PRESS.get());
            // Whole bunches go directly into the press; pressure 80 and a single turn leave the
            // press mid-work with one turn counted.
            click(helper, player, bunches(Variety.CHARDONNAY, 12), PRESS);
            press.act(player, CellarActionPayload.PRESSURE, 80);
            press.act(player, CellarActionPayload.TURN, 0);
            FermenterBlockEntity fermenter = set(helper, FERMENTER, ModBlocks.FERMENTER.get());
            ItemStack pail = new ItemStack(ModItems.PAIL.get());
            // The fermenter gets 80 units of pressed riesling and is started, so its fermenting
            // state is saved too.
            PailItem.fill(pail, Cellar.press(Cellar.crush(average(Variety.RIESLING), true), 0.4).must(), 80);
            click(helper, player, pail, FERMENTER);
            fermenter.act(player, CellarActionPayload.START, 0);
            OakBarrelBlockEntity barrel = set(helper, BARREL, ModBlocks.OAK_BARREL.get());
            // The barrel gets riesling already fermented, born on day 240 of year 12.
            PailItem.fill(pail, Cellar.ferment(Cellar.crush(average(Variety.RIESLING), true), 18.0, 1.0, Wine.day(12, 240)), 80);
            click(helper, player, pail, BARREL);
            VineGameTests.at(12, 255);
            // settle runs before saving, so the compared report matches what was written. The copy
            // is a fresh entity of the same type, position and state, loaded from the tag and
            // given the level, and its report must equal the original's.
            for (VesselBlockEntity vessel : new VesselBlockEntity[]{vat, press, fermenter, barrel}) {
                vessel.settle();
                CompoundTag tag = vessel.saveWithoutMetadata(level.registryAccess());
                VesselBlockEntity copy = (VesselBlockEntity) vessel.getType().create(vessel.getBlockPos(), vessel.getBlockState());
                copy.loadWithComponents(tag, level.registryAccess());
                copy.setLevel(level);
                VineGameTests.check(copy.amount() > 0, "something was in it");
                VineGameTests.check(copy.report().equals(vessel.report()), "changed by saving: " + tag);
            }
            // The originals are checked last: 60 whole units and the toggled destem flag in the
            // vat, one turn at pressure 80 in the press.
            VineGameTests.check(vat.whole() == 60 && vat.destem() != stems,
                "the vat keeps what is untrodden and the stems");
            VineGameTests.check(press.turns() == 1 && press.pressure() == 80, "the press keeps its spindle");
        });
    }

    /** Hoppers feed the vat and the press, but not the fermenter. */
    @GameTest(template = "empty")
    public static void hopperFeedsVatAndPress(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            ServerLevel level = helper.getLevel();
            CrusherBlockEntity vat = set(helper, VAT, ModBlocks.CRUSHER.get());
            set(helper, PRESS, ModBlocks.BASKET_PRESS.get());
            set(helper, FERMENTER, ModBlocks.FERMENTER.get());
            // The handler is looked up on the top face, where a hopper above would insert.
            IItemHandler inlet = level.getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(VAT), Direction.UP);
            VineGameTests.check(inlet != null, "the vat takes items from a hopper");
            // The apple comes back whole, since insertItem returns what it does not accept.
            VineGameTests.check(inlet.insertItem(0, new ItemStack(Items.APPLE), false).getCount() == 1, "but only grapes");
            // Simulated insert: sixteen bunches would fit and four come back, but the vat stays at
            // 0.
            ItemStack rest = inlet.insertItem(0, bunches(Variety.MERLOT, 20), true);
            VineGameTests.check(rest.getCount() == 4 && vat.amount() == 0, "asking changes nothing: " + rest.getCount());
            rest = inlet.insertItem(0, bunches(Variety.MERLOT, 20), false);
            VineGameTests.check(rest.getCount() == 4 && vat.amount() == 160 && vat.whole() == 160,
                "sixteen bunches, still to be trodden");
            // extractItem gives nothing, so the handler only takes items in.
            VineGameTests.check(inlet.extractItem(0, 64, false).isEmpty(), "nothing comes back out");
            BlockState state = helper.getBlockState(VAT);
            // 160 units is a full vat and gives the comparator its maximum of 15.
            VineGameTests.check(state.getAnalogOutputSignal(level, helper.absolutePos(VAT)) == 15,
                "a comparator reads a full vat");
            VineGameTests.check(level.getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(PRESS), Direction.UP) != null,
                "the press takes whole bunches too");
            VineGameTests.check(level.getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(FERMENTER), Direction.UP) == null,
                "the fermenting vat takes no items");
        });
    }

    /** A barrel's drop remembers whether it has been used. */
    @GameTest(template = "empty")
    public static void usedBarrelStaysUsed(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            ServerLevel level = helper.getLevel();
            // The barrel is placed with USED already true and its drops are read from the block
            // state and entity; the single drop must carry the used flag. The default state placed
            // after it must drop an unused barrel.
            helper.setBlock(BARREL, ModBlocks.OAK_BARREL.get().defaultBlockState().setValue(OakBarrelBlock.USED, true));
            BlockPos abs = helper.absolutePos(BARREL);
            List<ItemStack> drops = Block.getDrops(level.getBlockState(abs), level, abs, level.getBlockEntity(abs));
            VineGameTests.check(drops.size() == 1 && BarrelItem.used(drops.get(0)), "the item remembers: " + drops);
            helper.setBlock(BARREL, ModBlocks.OAK_BARREL.get());
            drops = Block.getDrops(level.getBlockState(abs), level, abs, level.getBlockEntity(abs));
            VineGameTests.check(drops.size() == 1 && !BarrelItem.used(drops.get(0)), "a new barrel stays new: " + drops);
        });
    }
}
