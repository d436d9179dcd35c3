/*
 * Game tests for the filler, labeller and cartoner block entities, built from helpers in the other
 * game test classes. Each test runs inside pinned, places a machine in the empty template and
 * feeds it items and energy. It then calls work(player) directly and checks the count returned,
 * the per-slot counts, status constants, stored energy and saved NBT. The filler tests first pour
 * wine into an oak barrel above the filler, from which it draws. Item handlers are also fetched by
 * face to check that the east side accepts input and the face below only gives output.
 */
package com.obnerel.terroir.gametest;

import static com.obnerel.terroir.gametest.CellarGameTests.click;
import static com.obnerel.terroir.gametest.CellarGameTests.set;
import static com.obnerel.terroir.gametest.CellarGameTests.youngWine;
import static com.obnerel.terroir.gametest.VineGameTests.POS;
import static com.obnerel.terroir.gametest.VineGameTests.check;
import static com.obnerel.terroir.gametest.VineGameTests.pinned;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.block.cellar.CartonerBlockEntity;
import com.obnerel.terroir.block.cellar.FillerBlockEntity;
import com.obnerel.terroir.block.cellar.LabellerBlockEntity;
import com.obnerel.terroir.block.cellar.OakBarrelBlockEntity;
import com.obnerel.terroir.block.cellar.PalletiserBlockEntity;
import com.obnerel.terroir.cellar.Bottling;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.Variety;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The bottling line: {@code filler -> labeller -> cartoner -> palletiser}.
 */
@GameTestHolder("terroir")
@PrefixGameTestTemplate(false)
public class LineGameTests {
	private static final BlockPos LOW = POS.south(); // the machine itself
	private static final BlockPos HIGH = LOW.above(); // the vessel the filler draws from
	private static final BlockPos LABELLER = POS.south(2); // the machine of the labeller and cartoner tests

	/**
	 * Looks up the block's item handler capability at the absolute position for the given face;
	 * the face decides which slots accept or give items, and the result can be null, which the
	 * filler and cartoner tests check for.
	 */
	private static IItemHandler items(GameTestHelper helper, BlockPos pos, Direction side) {
		return helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(pos), side);
	}

	@GameTest(template = "empty")
	public static void fillerBottlesFromTheVesselAbove(GameTestHelper helper) {
		pinned(helper, () -> {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			ItemStack pail = youngWine(helper, player, Variety.RIESLING, 0, 40);
			Wine wine = PailItem.wine(pail);
			// The poured amount is kept so the next check can confirm that the barrel received the
			// whole pail.
			int poured = PailItem.amount(pail);
			FillerBlockEntity filler = set(helper, LOW, ModBlocks.FILLER.get());
			OakBarrelBlockEntity barrel = set(helper, HIGH, ModBlocks.OAK_BARREL.get());
			click(helper, player, pail, HIGH);

			check(barrel.amount() == poured, "the barrel holds the wine");
			int cost = Config.FILLER_ENERGY_PER_BOTTLE.get();

			// No bottles yet: the filler waits.
			check(filler.status() == FillerBlockEntity.NO_BOTTLES, "no bottles yet: " + filler.status());

			// Bottles go in, corks do not: still waiting.
			click(helper, player, new ItemStack(ModItems.EMPTY_BOTTLE.get(), 10), LOW);
			// Slot 0 holds empty bottles, slot 1 corks and slot 2 the filled bottles, as the later
			// counts show.
			check(filler.count(0) == 10, "ten empties");
			check(filler.status() == FillerBlockEntity.NO_CORKS, "no corks: " + filler.status());

			filler.insert(1, new ItemStack(ModItems.CORK.get(), 4), false);
			check(filler.status() == FillerBlockEntity.NO_ENERGY, "no energy: " + filler.status());
			// work returns the number of bottles made in one call; with no energy it makes none
			// and the output stays empty.
			check(filler.work(player) == 0 && filler.count(2) == 0, "no energy, no work");

			// Energy for slightly more than three bottles.
			IEnergyStorage power = helper.getLevel().getCapability(
					Capabilities.EnergyStorage.BLOCK,
					helper.absolutePos(LOW), Direction.NORTH);
			// Three and a half bottles' worth: with a cost of 100 this is 350, enough for three
			// bottles but not a fourth, so the next work call stops at three.
			check(power != null && power.receiveEnergy(3 * cost + cost / 2, false) > 0, "energy goes in");

			int before = barrel.amount();
			int made = filler.work(player);
			check(made == 3, "energy for three bottles: " + made);
			// Ten empties minus three leaves seven, and four corks minus three leaves one.
			check(filler.count(2) == 3
					&& filler.count(0) == 7
					&& filler.count(1) == 1, "compartments follow");
			// The barrel's drop is compared with Bottling.wine(3), the volume of three bottles, so
			// no wine is lost or created.
			check(before - barrel.amount() == Bottling.wine(3), "3 x 0.8 l left the barrel");

			ItemStack out = filler.stack(2);
			check(out.getItem() instanceof WineBottleItem, "wine bottles");
			Wine got = WineBottleItem.wine(out);
			// Only the vintage is compared, which is enough to tie the bottle to the barrel's
			// wine.
			check(got != null && got.vintage() == wine.vintage(), "it is the wine of the barrel");

			// Automation: corks in from the side, bottles out from below.
			IItemHandler down = items(helper, LOW, Direction.DOWN);
			IItemHandler side = items(helper, LOW, Direction.EAST);
			check(down != null && side != null, "item handlers exist");
			// Inserting into slot 1 through the east side adds two corks to the one left, giving
			// three.
			check(side.insertItem(1, new ItemStack(ModItems.CORK.get(), 2), false).isEmpty(),
					"side takes corks");
			check(filler.count(1) == 3, "corks arrived");
			// The face below accepts nothing, so the whole stack of two comes back.
			check(down.insertItem(1, new ItemStack(ModItems.CORK.get(), 2), false).getCount() == 2,
					"below takes nothing in");
			check(side.extractItem(2, 5, false).isEmpty(), "the side gives nothing out");
			// Asking for 64 returns only the three bottles present and empties slot 2.
			ItemStack taken = down.extractItem(2, 64, false);
			check(taken.getCount() == 3 && filler.count(2) == 0, "below gives the bottles");

			// Plenty of energy: three corks make three more bottles.
			power.receiveEnergy(100 * cost, false);
			// Seven empties and ample energy remain, so the three corks are the limit and three
			// bottles are made.
			check(filler.work(player) == 3, "three corks, three bottles");
			check(filler.status() != FillerBlockEntity.READY, "nothing more to do: " + filler.status());

			// The slots are saved.
			CompoundTag saved = filler.saveWithFullMetadata(helper.getLevel().registryAccess());
			// The filler stores its slots under keys such as SlotA and Out.
			check(saved.contains("SlotA") && saved.contains("Out"), "slots are saved: " + saved);

			helper.succeed();
		});
	}

	@GameTest(template = "empty")
	public static void fillerStopsWhenWineRunsOut(GameTestHelper helper) {
		pinned(helper, () -> {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			ItemStack pail = youngWine(helper, player, Variety.RIESLING, 0, 40);
			FillerBlockEntity filler = set(helper, LOW, ModBlocks.FILLER.get());
			OakBarrelBlockEntity barrel = set(helper, HIGH, ModBlocks.OAK_BARREL.get());
			click(helper, player, pail, HIGH);
			// possible is the number of bottles the barrel's wine can fill, the upper bound on
			// what work may make.
			int possible = Bottling.bottles(barrel.amount());

			// More than enough of everything, as far as capacity goes.
			filler.insert(0, new ItemStack(ModItems.EMPTY_BOTTLE.get(), 64), false);
			filler.insert(1, new ItemStack(ModItems.CORK.get(), 64), false);
			IEnergyStorage power = helper.getLevel().getCapability(
					Capabilities.EnergyStorage.BLOCK,
					helper.absolutePos(LOW), Direction.NORTH);
			power.receiveEnergy(Config.FILLER_BUFFER.get(), false); // a full buffer: only the wine is missing

			int made = filler.work(player);
			// Bottles, corks and energy are plentiful, so the count is bounded only by the wine
			// and by what one work call makes.
			check(made > 0 && made <= possible, "bottled " + made + " of at most " + possible);
			check(filler.count(2) == made, "all in the output");
			// Fewer than sixteen bottles: the filler must have stopped.
			if (made < 16) {
				// Either too little wine is left for another bottle, or the filler reports a
				// status other than READY.
				check(Bottling.bottles(barrel.amount()) == 0 || filler.status() != FillerBlockEntity.READY,
						"nothing more to do");
			}

			helper.succeed();
		});
	}

	@GameTest(template = "empty")
	public static void labellerLabelsWithPaperCredit(GameTestHelper helper) {
		pinned(helper, () -> {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			// One bottle stack from the bottling tests, copied below to twelve unlabelled bottles.
			ItemStack bottle = BottlingGameTests.bottles(helper, player, 12);
			LabellerBlockEntity labeller = set(helper, LABELLER, ModBlocks.LABELLER.get());
			int cost = Config.LABELLER_ENERGY_PER_BOTTLE.get();

			// Setup: bottles and a sheet of paper, but no text and no energy yet.
			ItemStack twelve = bottle.copyWithCount(12);
			labeller.insert(0, twelve, false);
			labeller.insert(1, new ItemStack(Items.PAPER, 1), false);
			// Bottles and paper are present, but with no label text set work labels nothing.
			check(labeller.work(player) == 0, "no text, no label");

			labeller.set("Weingut Sonnenhang", "Nord");
			check(labeller.work(player) == 0, "no energy, no label");

			IEnergyStorage power = helper.getLevel().getCapability(
					Capabilities.EnergyStorage.BLOCK,
					helper.absolutePos(LABELLER), Direction.NORTH);
			power.receiveEnergy(100 * cost, false);

			// One sheet makes eight labels: four of the bottles wait for the next sheet.
			int n = labeller.work(player);
			// Twelve bottles and one sheet: the sheet's eight labels are all used, eight bottles
			// go to slot 2 and four stay in slot 0.
			check(n == 8, "one sheet makes eight labels: " + n);
			check(labeller.count(1) == 0 && labeller.credit() == 0, "sheet used, no credit left");
			check(labeller.count(2) == 8 && labeller.count(0) == 4,
					"eight out, four wait");
			ItemStack out = labeller.stack(2);
			check(new Label("Weingut Sonnenhang", "Nord").equals(WineBottleItem.label(out)), "label on the bottle");
			check(WineBottleItem.wine(out).equals(WineBottleItem.wine(bottle)), "the wine is untouched");

			// Another sheet labels the other four; its remaining four labels stay as credit.
			labeller.insert(1, new ItemStack(Items.PAPER, 1), false);
			// The second sheet gives eight labels; four are used on the waiting bottles, which
			// leaves a credit of four.
			check(labeller.work(player) == 4, "four more labels");
			check(labeller.credit() == 4, "the other four labels stay as credit: " + labeller.credit());

			// Labelled bottles pass through, and cost nothing.
			int stored = labeller.energy().stored();
			// Emptying the output is needed for the later check of exactly three bottles in slot
			// 2.
			labeller.takeOut(player);
			labeller.insert(0, out.copyWithCount(3), false);
			// work counts labels applied, not bottles moved, so already labelled bottles give
			// zero.
			check(labeller.work(player) == 0 && labeller.energy().stored() == stored, "no cost for labelled bottles");
			check(labeller.count(2) == 3, "they pass through");

			// The text and the credit are saved.
			CompoundTag saved = labeller.saveWithFullMetadata(helper.getLevel().registryAccess());
			// The estate text is stored under Estate and the label credit under Labels.
			check(saved.getString("Estate").equals("Weingut Sonnenhang") && saved.getInt("Labels") == 4,
					"estate and credit are saved: " + saved);

			helper.succeed();
		});
	}

	@GameTest(template = "empty")
	public static void cartonerPacksSixLabelledBottles(GameTestHelper helper) {
		pinned(helper, () -> {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			ItemStack bare = BottlingGameTests.bottles(helper, player, 12);
			ItemStack labelled = bare.copyWithCount(12);
			labelled.set(ModComponents.LABEL.get(), new Label("Weingut Sonnenhang", "Nord"));
			CartonerBlockEntity cartoner = set(helper, LABELLER, ModBlocks.CARTONER.get());
			int cost = Config.CARTONER_ENERGY_PER_CARTON.get();

			// Unlabelled bottles are not taken in.
			check(cartoner.insert(0, bare.copyWithCount(6), false) == 0,
					"bottles without a label are refused");

			// Seven labelled bottles: six fill one carton and one is left over.
			cartoner.insert(0, labelled.copyWithCount(7), false);
			check(cartoner.status() == CartonerBlockEntity.NO_CARTONS,
					"no carton: " + cartoner.status());
			ItemStack full = new ItemStack(ModBlocks.CARTON_ITEM.get());
			// A carton whose container component already holds bottles counts as filled and is
			// refused in the carton slot.
			full.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(labelled.copyWithCount(6))));
			check(cartoner.insert(1, full, false) == 0, "a filled carton is refused");

			cartoner.insert(1, new ItemStack(ModBlocks.CARTON_ITEM.get(), 2), false);
			check(cartoner.status() == CartonerBlockEntity.NO_ENERGY,
					"no energy: " + cartoner.status());
			check(cartoner.work(player) == 0 && cartoner.count(2) == 0, "no energy, no work");

			// Three cartons' worth of energy, but bottles for only one carton.
			IEnergyStorage power = helper.getLevel().getCapability(
					Capabilities.EnergyStorage.BLOCK,
					helper.absolutePos(LABELLER), Direction.NORTH);
			// The buffer must take all three cartons' worth, or the stored-energy check after the
			// first carton would not hold.
			check(power != null && power.receiveEnergy(3 * cost, false) == 3 * cost, "energy goes in");

			// There is energy for three cartons, but seven bottles fill only one.
			check(cartoner.work(player) == 1, "one carton");
			// Three cartons' worth minus one carton's cost leaves two cartons' worth.
			check(cartoner.energy().stored() == 2 * cost, "15 FE per carton");
			check(cartoner.count(0) == 1
					&& cartoner.count(1) == 1, "one bottle waits, one carton is left");
			ItemStack out = cartoner.stack(2);
			// filledCarton is the palletiser's own test for an acceptable carton.
			check(PalletiserBlockEntity.filledCarton(out), "the palletiser takes it");
			// The carton's container component, reduced to its non-empty stacks, should be a
			// single stack of six.
			List<ItemStack> contents = out.get(DataComponents.CONTAINER).nonEmptyStream().toList();
			check(contents.size() == 1 && contents.get(0).getCount() == 6
					&& contents.get(0).getItem() instanceof WineBottleItem
					&& WineBottleItem.wine(contents.get(0)).equals(WineBottleItem.wine(labelled)),
					"six bottles of the one wine");

			// One bottle left: nothing to do.
			check(cartoner.work(player) == 0 && cartoner.status() == CartonerBlockEntity.NO_BOTTLES,
					"one bottle is not enough: " + cartoner.status());

			// Automation end to end: bottles in from the side, the carton out from below.
			IItemHandler down = items(helper, LABELLER, Direction.DOWN);
			IItemHandler side = items(helper, LABELLER, Direction.EAST);
			// Five more bottles from the side join the one waiting, giving six, enough for a
			// carton.
			check(side.insertItem(0, labelled.copyWithCount(5), false).isEmpty(),
					"the side takes bottles");
			check(down.insertItem(0, labelled.copyWithCount(1), false).getCount() == 1,
					"below takes nothing in");
			check(side.extractItem(2, 1, false).isEmpty(), "the side gives nothing out");
			// The first carton still fills slot 2, so no new carton is packed.
			check(cartoner.work(player) == 0, "the output is still full");
			check(down.extractItem(2, 1, false).getCount() == 1, "below gives the carton");
			// With the output empty, the six bottles and the last empty carton make the second
			// carton.
			check(cartoner.work(player) == 1, "the second carton");

			// The energy and the compartments are saved.
			CompoundTag saved = cartoner.saveWithFullMetadata(helper.getLevel().registryAccess());
			// Stored energy is saved under Energy and the output slot under Out.
			check(saved.contains("Energy") && saved.contains("Out"), "slots are saved: " + saved);

			helper.succeed();
		});
	}
}
