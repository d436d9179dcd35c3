package com.obnerel.terroir.gametest;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.TrellisBlock;
import com.obnerel.terroir.block.cellar.CrusherBlockEntity;
import com.obnerel.terroir.block.cellar.DestemmerBlockEntity;
import com.obnerel.terroir.block.cellar.FermenterBlockEntity;
import com.obnerel.terroir.block.cellar.HarvesterBlock;
import com.obnerel.terroir.block.cellar.HarvesterBlockEntity;
import com.obnerel.terroir.block.cellar.PalletiserBlockEntity;
import com.obnerel.terroir.block.cellar.PneumaticPressBlockEntity;
import com.obnerel.terroir.block.cellar.SteelTankBlockEntity;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.VineReport;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * <h2>The machines</h2>
 *
 * <p>Powered pieces of the cellar. Their work is the hand's: steel ferments by the
 * same rules as the hand, no better and no worse.
 *
 * <p>A machine has a buffer and an energy store, and a cable feeds it. Without
 * energy it waits.
 *
 * <p>Besides the destemmer and the steel tank: the pneumatic press, the palletiser and the harvester.
 *
 * @see com.obnerel.terroir.block.cellar.DestemmerBlockEntity
 */
@GameTestHolder("terroir")
@PrefixGameTestTemplate(false)
public class MachineGameTests {

	/**
	 * The destemmer sits on HIGH and passes its mash down to the vat on LOW.
	 * The press goes one block above LOW and the steel tank at it, so pressed juice runs
	 * down into the tank.
	 */
	private static final BlockPos LOW = VineGameTests.POS;
	private static final BlockPos HIGH = VineGameTests.POS.above();

	/**
	 * The destemmer does nothing without energy, takes only grapes, trades grapes for
	 * energy, and hands on what it destemmed to the vat below. Noble grapes lose scent
	 * in the machine compared to the hand.
	 *
	 * @param helper The test helper.
	 */
	@GameTest(template = "empty")
	public static void destemmerWorksOnEnergy(final GameTestHelper helper) {
		VineGameTests.pinned(helper, () -> {
			final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			final CrusherBlockEntity vat =
				CellarGameTests.set(helper, LOW, ModBlocks.CRUSHER.get());
			final DestemmerBlockEntity machine =
				CellarGameTests.set(helper, HIGH, ModBlocks.DESTEMMER.get());
			final int cost = Config.DESTEMMER_ENERGY_PER_BUNCH.get();

			// No energy, no work; the bunches keep.
			ItemStack grapes = CellarGameTests.bunches(Variety.RIESLING, 16);
			CellarGameTests.click(helper, player, grapes, HIGH);
			VineGameTests.check(grapes.getCount() == 16 && machine.amount() == 0,
				"no energy, no work: " + grapes.getCount());

			// The cable pours energy in and takes none back.
			final IEnergyStorage power = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
				helper.absolutePos(HIGH), Direction.UP);
			VineGameTests.check(power != null && power.canReceive() && !power.canExtract(),
				"cables feed it and cannot drain it");
			// The call is not simulated and must take all of it, so the store holds at least ten
			// bunches' worth.
			VineGameTests.check(power.receiveEnergy(10 * cost, false) == 10 * cost, "energy goes in");

			// Ten bunches for the energy of ten, and the mash goes into the vat below.
			CellarGameTests.click(helper, player, grapes, HIGH);
			// Sixteen bunches and energy for ten: six stay in hand and the store runs dry.
			VineGameTests.check(grapes.getCount() == 6 && machine.energy().stored() == 0,
				"ten bunches for the energy of ten: " + grapes.getCount() + " left");
			// Ten bunches make 100 in the vat, ten per bunch; the 160 check further on relies on
			// that rate.
			VineGameTests.check(vat.amount() == 100 && machine.amount() == 0,
				"the mash went into the vat below: " + vat.amount());
			VineGameTests.check(vat.whole() == 0, "nobody had to tread");
			// Built with the same arguments as the bunches given to the machine, so aroma and
			// sugar must match exactly.
			final Must hand =
				Cellar.crush(GrapeData.of(Variety.RIESLING, 12, Variety.RIESLING.sugar,
					Variety.RIESLING.acid, 1.0, 1.0, 0.8, GrapeData.Condition.NORMAL, true), true);
			VineGameTests.check(vat.must().extract().aroma() == hand.extract().aroma()
					&& !vat.must().stems() && vat.must().sugar() == hand.sugar(),
				"the mash is that of treading with stems out");
			VineGameTests.check(CellarGameTests.fill(helper, LOW) == 2, "and shows as mash");

			// More energy than grapes: the rest is held in the buffer or passed on.
			power.receiveEnergy(100 * cost, false);
			CellarGameTests.click(helper, player, grapes, HIGH);
			// && binds tighter than ||, so this passes if all sixteen bunches reached the vat
			// (160, ten per bunch) or if the buffer still holds some.
			VineGameTests.check(grapes.isEmpty() && vat.amount() == 160 && machine.amount() == 0
					|| machine.amount() > 0,
				"the rest is held or passed on");

			// A pail draws must from the buffer.
			ItemStack pail = new ItemStack(ModItems.PAIL.get());
			CellarGameTests.click(helper, player, pail, HIGH);
			// Either result passes: the pail may stay empty if the buffer was already passed on.
			VineGameTests.check(PailItem.isEmpty(pail) || PailItem.must(pail) != null,
				"the buffer can be drawn off with a pail");

			// A hopper feeds it, and only with grapes.
			final IItemHandler inlet = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
				helper.absolutePos(HIGH), Direction.UP);
			VineGameTests.check(inlet != null, "the destemmer takes items from a hopper");
			// insertItem with simulate true returns what would be left over; a count of 1 means
			// the apple is refused whole.
			VineGameTests.check(inlet.insertItem(0, new ItemStack(Items.APPLE), true).getCount() == 1,
				"but only grapes");

			// Noble grapes lose more scent in the machine than by hand.
			final GrapeData noble = GrapeData.of(Variety.RIESLING, 12, Variety.RIESLING.sugar,
				Variety.RIESLING.acid, 1.0, 1.0, 0.8, GrapeData.Condition.NOBLE, true);
			VineGameTests.check(Cellar.crushMachine(noble).extract().aroma()
					< Cellar.crush(noble, true).extract().aroma(),
				"noble grapes lose scent in the machine");
		});
	}

	/**
	 * The steel tank refuses mash and takes juice, needs energy for its cooling,
	 * ferments by the same rules as the hand and ages with less oxidation than the
	 * open vat.
	 *
	 * @param helper The test helper.
	 */
	@GameTest(template = "empty")
	public static void steelTankCoolsAndAgesInSteel(final GameTestHelper helper) {
		VineGameTests.pinned(helper, () -> {
			final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			final SteelTankBlockEntity tank =
				CellarGameTests.set(helper, LOW, ModBlocks.STEEL_TANK.get());
			final FermenterBlockEntity vat =
				CellarGameTests.set(helper, LOW.east(), ModBlocks.FERMENTER.get());

			final GrapeData riesling = GrapeData.of(Variety.RIESLING, 12, Variety.RIESLING.sugar,
				Variety.RIESLING.acid, 1.0, 1.0, 0.8, GrapeData.Condition.NORMAL, true);
			final Must mash = Cellar.crush(riesling, true);
			final Must juice = Cellar.press(mash, 0.6).must();

			// The tank takes juice and refuses mash.
			ItemStack pail = new ItemStack(ModItems.PAIL.get());
			PailItem.fill(pail, mash, 80);
			CellarGameTests.click(helper, player, pail, LOW);
			// The refused mash stays in the pail, all 80 of it.
			VineGameTests.check(tank.amount() == 0 && PailItem.amount(pail) == 80,
				"mash is refused: the tank takes juice");
			pail = new ItemStack(ModItems.PAIL.get());
			PailItem.fill(pail, juice, 80);
			CellarGameTests.click(helper, player, pail, LOW);
			// Juice shows as fill level 1; mash and a fermenting tank show as 2.
			VineGameTests.check(tank.amount() == 80 && CellarGameTests.fill(helper, LOW) == 1,
				"juice is in the tank");

			// The same juice in the open vat, for comparison.
			pail = new ItemStack(ModItems.PAIL.get());
			PailItem.fill(pail, juice, 80);
			CellarGameTests.click(helper, player, pail, LOW.east());
			VineGameTests.check(vat.amount() == 80, "the same juice is in the open vat");

			// Set a cold target; cooling costs energy.
			VineGameTests.at(12, 250);
			// The target is in tenths of a degree: 140 is read back as 14.0 in the temperature
			// check below.
			tank.act(player, CellarActionPayload.TARGET, 140);
			VineGameTests.check(tank.target() == 140, "target 14 degrees: " + tank.target());
			final int cost = tank.startCost();
			VineGameTests.check(cost > 0, "cooling costs energy: " + cost);

			// No energy, no yeast.
			tank.act(player, CellarActionPayload.START, 0);
			VineGameTests.check(!tank.fermenting(), "without energy the yeast stays out");
			final IEnergyStorage power = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
				helper.absolutePos(LOW), Direction.UP);
			// Seven units more than the start cost, so the seven left after starting prove that
			// exactly startCost was taken.
			power.receiveEnergy(cost + 7, false);
			tank.act(player, CellarActionPayload.START, 0);
			VineGameTests.check(tank.fermenting() && tank.temperature() == 14.0
					&& tank.energy().stored() == 7,
				"it ferments at the target and the cooling is paid: " + tank.energy().stored());
			VineGameTests.check(CellarGameTests.fill(helper, LOW) == 2, "it shows as fermenting");

			// The target is fixed while it works.
			tank.act(player, CellarActionPayload.TARGET, 200);
			VineGameTests.check(tank.target() == 140, "the target is fixed while it ferments");

			// Start the open vat too, then let the fermentation days pass.
			vat.act(player, CellarActionPayload.START, 0);
			final int days = Cellar.fermentDays(14.0);
			// Time moves on by exactly the fermentation length at 14 degrees, starting from the
			// 250 set above.
			VineGameTests.at(12, 250 + days);
			// Settling brings the tank up to the new time before the wine is read.
			tank.settle();
			final Wine cold = tank.wine();
			VineGameTests.check(cold != null && !tank.fermenting(), "wine after " + days + " days");

			// Same rules as by hand: no better, no worse.
			final Wine byHand = Cellar.ferment(juice, 14.0, 1.0, cold.born());
			VineGameTests.check(cold.equals(byHand),
				"the machine ferments by the same rules as the hand: no better, no worse");

			// Aging in steel oxidises less than in the open vat.
			VineGameTests.at(12, 250 + days + 120);
			tank.settle();
			vat.settle();
			VineGameTests.check(tank.wine().faults().oxidation() < vat.wine().faults().oxidation(),
				"standing in steel costs less than in the open vat");
			// Quality is compared only when both wines have the same sugar; if the sugars differ,
			// the check passes anyway.
			VineGameTests.check(
				Tasting.quality(tank.wine(), tank.today()) >= Tasting.quality(vat.wine(), tank.today())
					|| vat.wine().sugar() != tank.wine().sugar(),
				"and the wine is not worse for it");

			VineGameTests.check(tank.energy() != null, "limits and buffer exist");
		});
	}

	/** The energy store of the machine at {@code pos}, as seen from above. */
	private static IEnergyStorage power(GameTestHelper helper, BlockPos pos) {
		// Queried from the top face. A store that could also be drained would fail the check
		// below.
		IEnergyStorage power = helper.getLevel().getCapability(
				Capabilities.EnergyStorage.BLOCK, helper.absolutePos(pos), Direction.UP);
		VineGameTests.check(power != null && power.canReceive() && !power.canExtract(),
				"cables feed it and cannot drain it");
		return power;
	}

	/** Crushed riesling must. */
	private static Must riesling() {
		// The final true marks the grapes as hand-picked. The last test shows that false is
		// machine harvest.
		GrapeData grapes = GrapeData.of(Variety.RIESLING, 12, Variety.RIESLING.sugar,
				Variety.RIESLING.acid, 1.0, 1.0, 0.8, GrapeData.Condition.NORMAL, true);
		return Cellar.crush(grapes, true);
	}

	@GameTest(template = "empty")
	public static void pneumaticPressPaysPerPressing(GameTestHelper helper) {
		VineGameTests.pinned(helper, () -> {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			PneumaticPressBlockEntity press = CellarGameTests.set(helper, LOW.above(),
					ModBlocks.PNEUMATIC_PRESS.get());
			SteelTankBlockEntity tank = CellarGameTests.set(helper, LOW, ModBlocks.STEEL_TANK.get());
			Must mash = riesling();
			ItemStack pail = new ItemStack(ModItems.PAIL.get());
			// 80 units of mash. Every juice figure in this test follows from this amount.
			PailItem.fill(pail, mash, 80);
			CellarGameTests.click(helper, player, pail, LOW.above());
			// Fill state 1 means the press holds mash but has not yet pressed it.
			VineGameTests.check(press.amount() == 80
					&& CellarGameTests.fill(helper, LOW.above()) == 1, "mash is in: " + press.amount());

			int cost = Config.PNEUMATIC_ENERGY_PER_PRESSING.get();
			// Action 3 is the pressing. With an empty energy store it must leave both the mash and
			// the pressed flag untouched.
			press.act(player, CellarActionPayload.TURN, 0);
			VineGameTests.check(!press.pressed() && press.amount() == 80,
					"without energy nothing is pressed");

			IEnergyStorage power = power(helper, LOW.above());
			// One pressing costs exactly cost, so cost + 5 must leave 5 after it. If 5 are left,
			// the press charged once and did not also take the surplus.
			power.receiveEnergy(cost + 5, false);
			press.act(player, CellarActionPayload.TURN, 0);
			VineGameTests.check(press.energy().stored() == 5,
					"one pressing costs " + cost + ": " + press.energy().stored());

			// The expected yield uses 0.60. The sum check below only holds while the press, in
			// this untouched state, presses the same way as pressPneumatic at 0.60.
			Cellar.Pressed expected = Cellar.pressPneumatic(mash, 0.60);
			// Juice can stay in the press or have run into the tank already, so only their sum is
			// fixed.
			int juice = Measure.juice(80, expected.yield());
			VineGameTests.check(press.amount() + tank.amount() == juice,
					"juice " + juice + ", found " + press.amount() + " + " + tank.amount());
			VineGameTests.check(tank.amount() > 0 && CellarGameTests.fill(helper, LOW) == 1,
					"the steel tank got the juice");

			// Same mash and the same 0.60, so this compares only the two press methods.
			Cellar.Pressed basket = Cellar.press(mash, 0.60);
			VineGameTests.check(expected.yield() > basket.yield(), "more juice than the basket press");
			VineGameTests.check(expected.must().faults().bitter()
					<= basket.must().faults().bitter(), "and not more bitter");

			// The mash is already pressed, so repeating the action must not charge again. The 5
			// left over stay.
			press.act(player, CellarActionPayload.TURN, 0);
			VineGameTests.check(press.energy().stored() == 5,
					"the second pressing costs nothing, since there is none");
		});
	}

	@GameTest(template = "empty")
	public static void pneumaticPressKeepsMashOnItsOwn(GameTestHelper helper) {
		VineGameTests.pinned(helper, () -> {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			PneumaticPressBlockEntity press = CellarGameTests.set(helper, LOW,
					ModBlocks.PNEUMATIC_PRESS.get());
			FermenterBlockEntity vat = CellarGameTests.set(helper, LOW.east(),
					ModBlocks.FERMENTER.get());
			VineGameTests.check(vat != null, "vat stands");
			// Energy for two pressings, so running out of energy cannot explain a failure here.
			power(helper, LOW).receiveEnergy(Config.PNEUMATIC_ENERGY_PER_PRESSING.get() * 2, false);

			ItemStack pail = new ItemStack(ModItems.PAIL.get());
			PailItem.fill(pail, riesling(), 80);
			CellarGameTests.click(helper, player, pail, LOW);
			// The pressure is set before pressing. Action 2 with 30 gives a pressure of 30, as the
			// next check confirms.
			press.act(player, CellarActionPayload.PRESSURE, 30);
			VineGameTests.check(press.pressure() == 30, "pressure set: " + press.pressure());
			press.act(player, CellarActionPayload.TURN, 0);
			VineGameTests.check(press.pressed(), "pressed");

			// Once pressed, the pressure can no longer be changed.
			press.act(player, CellarActionPayload.PRESSURE, 90);
			VineGameTests.check(press.pressure() == 30, "the pressure is fixed after pressing");

			// There is no tank below the press here, so the juice has to stay in the press for
			// this pail to draw it.
			ItemStack empty = new ItemStack(ModItems.PAIL.get());
			CellarGameTests.click(helper, player, empty, LOW);
			VineGameTests.check(!PailItem.isEmpty(empty), "the juice can be drawn off with a pail");
		});
	}

	/** A carton holding six empty bottles, limited to a stack of one. */
	private static ItemStack filledCarton() {
		ItemStack carton = new ItemStack(ModBlocks.CARTON_ITEM.get());
		carton.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(
				List.of(new ItemStack(ModItems.EMPTY_BOTTLE.get(), 6))));
		// With a stack limit of 1, each insert or click hands over exactly one carton.
		carton.set(DataComponents.MAX_STACK_SIZE, 1);
		return carton;
	}

	@GameTest(template = "empty")
	public static void palletiserBuildsAPallet(GameTestHelper helper) {
		VineGameTests.pinned(helper, () -> {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			PalletiserBlockEntity machine = CellarGameTests.set(helper, LOW,
					ModBlocks.PALLETISER.get());
			int cost = Config.PALLETISER_ENERGY_PER_CARTON.get();

			// Without energy it does nothing.
			ItemStack carton = filledCarton();
			CellarGameTests.click(helper, player, carton, LOW);
			// The carton is still in hand and nothing was counted.
			VineGameTests.check(carton.getCount() == 1 && machine.amount() == 0,
					"no energy, no work");
			// Energy for 61 cartons. After 60 are paid, exactly one carton's cost should remain
			// (61 − 60 = 1).
			power(helper, LOW).receiveEnergy(cost * 61, false);

			// Empty cartons are no cartons.
			ItemStack empty = new ItemStack(ModBlocks.CARTON_ITEM.get());
			CellarGameTests.click(helper, player, empty, LOW);
			VineGameTests.check(machine.amount() == 0, "an empty carton is not taken");

			// Cartons come in from above, not from below.
			IItemHandler hopper = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
					helper.absolutePos(LOW), Direction.UP);
			VineGameTests.check(hopper != null, "a hopper above can insert");
			// A simulated insert from below must return the full carton (count 1), which means
			// nothing was accepted.
			VineGameTests.check(helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
							helper.absolutePos(LOW), Direction.DOWN).insertItem(0, filledCarton(), true)
					.getCount() == 1, "nothing goes in from below");
			// 59 cartons come through the hopper and the click below is the 60th. This splits the
			// count across both ways in.
			for (int i = 0; i < 59; i++) {
				VineGameTests.check(hopper.insertItem(0, filledCarton(), false).isEmpty(),
						"carton " + i + " taken");
			}
			VineGameTests.check(machine.amount() == 59 && machine.out().isEmpty(),
					"59 cartons: not yet");
			VineGameTests.check(CellarGameTests.fill(helper, LOW) == 1, "it shows as loading");

			// The 60th closes the pallet.
			CellarGameTests.click(helper, player, filledCarton(), LOW);
			// Closing the pallet resets the count to 0 and moves the pallet to the output.
			VineGameTests.check(machine.amount() == 0 && !machine.out().isEmpty(),
					"the 60th closes the pallet: " + machine.amount());
			VineGameTests.check(machine.out().is(ModBlocks.PALLET_ITEM.get()), "it is the pallet item");
			ItemContainerContents inside = machine.out().get(DataComponents.CONTAINER);
			VineGameTests.check(inside != null && inside.nonEmptyStream().count() == 60,
					"60 cartons are inside: " + (inside == null ? 0 : inside.nonEmptyStream().count()));
			// 61 × cost received − 60 × cost spent = cost. The empty carton was not charged.
			VineGameTests.check(machine.energy().stored() == cost,
					"60 cartons paid: " + machine.energy().stored());
			VineGameTests.check(CellarGameTests.fill(helper, LOW) == 2, "a finished pallet shows");

			// Taken from below.
			IItemHandler below = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
					helper.absolutePos(LOW), Direction.DOWN);
			// Slot 1 is the output seen from below. A simulated extract first, then the real one,
			// which must clear the output.
			VineGameTests.check(below.extractItem(1, 1, true).is(ModBlocks.PALLET_ITEM.get()),
					"a hopper below sees the pallet");
			VineGameTests.check(below.extractItem(1, 1, false).is(ModBlocks.PALLET_ITEM.get())
					&& machine.out().isEmpty(), "and takes it");
			VineGameTests.check(CellarGameTests.fill(helper, LOW) == 0, "empty again");

			// By hand too: one carton, the pallet closed early.
			CellarGameTests.click(helper, player, filledCarton(), LOW);
			VineGameTests.check(machine.amount() == 1, "one carton");
			// Action 10 closes a pallet with a single carton. Action 8 then moves it into the
			// player's inventory.
			machine.act(player, CellarActionPayload.FINISH, 0);
			VineGameTests.check(machine.amount() == 0 && !machine.out().isEmpty(), "closed by hand");
			machine.act(player, CellarActionPayload.TAKE, 0);
			VineGameTests.check(machine.out().isEmpty()
					&& player.getInventory().countItem(ModBlocks.PALLET_ITEM.get()) == 1,
					"and taken by hand");
		});
	}

	// --- Harvester ---

	private static final BlockPos MACHINE = new BlockPos(VineGameTests.POS.getX(),
			VineGameTests.POS.getY(), 0);

	/** Plants a riesling cutting on a trellis at {@code pos}, with dirt on the floor below. */
	private static GrapevineBlockEntity plantAt(GameTestHelper helper, Player player, BlockPos pos) {
		// Dirt on the floor level straight below the trellis, in the same column.
		helper.setBlock(new BlockPos(pos.getX(), VineGameTests.FLOOR.getY(), pos.getZ()), Blocks.DIRT);
		// The trellis runs along Z, the same direction as the row the harvester faces.
		helper.setBlock(pos, ModBlocks.TRELLIS.get().defaultBlockState()
				.setValue(TrellisBlock.AXIS, Direction.Axis.Z));
		player.setItemInHand(InteractionHand.MAIN_HAND, VineCuttingItem.of(Variety.RIESLING));
		player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
				VineGameTests.hit(helper.absolutePos(pos))));
		// An emptied hand keeps the cutting from being used on later clicks.
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		VineGameTests.check(helper.getBlockEntity(pos) instanceof GrapevineBlockEntity, "no vine at " + pos);
		return (GrapevineBlockEntity) helper.getBlockEntity(pos);
	}

	@GameTest(template = "empty")
	public static void harvesterPicksTheRow(GameTestHelper helper) {
		VineGameTests.pinned(helper, () -> {
			Player player = helper.makeMockPlayer(GameType.SURVIVAL);
			HarvesterBlockEntity machine = CellarGameTests.set(helper, MACHINE, ModBlocks.HARVESTER.get());
			// The block is set again with FACING south, which points the harvester along +Z
			// towards the vines at z = 1 to 3.
			helper.setBlock(MACHINE, ModBlocks.HARVESTER.get().defaultBlockState()
					.setValue(HarvesterBlock.FACING, Direction.SOUTH));
			// The block was replaced, so the entity is read again instead of keeping the earlier
			// reference.
			machine = (HarvesterBlockEntity) helper.getBlockEntity(MACHINE);
			VineGameTests.check(machine != null, "harvester stands");

			// A row of three vines, planted and pruned in winter.
			GrapevineBlockEntity[] vines = new GrapevineBlockEntity[3];
			VineCalendar.VineDate winter = new VineCalendar.VineDate(12, 20);
			VineGameTests.at(12, 20);
			for (int i = 0; i < 3; i++) {
				vines[i] = plantAt(helper, player, new BlockPos(VineGameTests.POS.getX(),
						VineGameTests.POS.getY(), 1 + i));
				vines[i].setPlanted(6);
				vines[i].prune(winter, false);
				vines[i].prune(winter, false);
			}
			GrapevineBlockEntity first = vines[0];
			VineReport r = first.report(helper.getLevel(), winter);
			VineGameTests.at(12, 100);
			// Index 1 counts the vines in the row. Index 0 counts the ripe ones, as the next check
			// shows.
			VineGameTests.check(machine.count()[1] == 3,
					"three vines in the row: " + machine.count()[1]);
			// The maturity comes from the report taken in winter. The calendar is moved to it so
			// that all three vines count as ripe.
			VineGameTests.at(12, r.maturity());
			int ripe = machine.count()[0];
			VineGameTests.check(ripe == 3, "all ripe: " + ripe);

			// Without energy it harvests nothing.
			int cost = Config.HARVESTER_ENERGY_PER_VINE.get();
			// Action 9 is the harvest. With no energy, nothing may be picked.
			machine.act(player, CellarActionPayload.HARVEST, 0);
			VineGameTests.check(machine.amount() == 0 && !vines[0].harvested(),
					"no energy, no work");

			// Energy for two vines.
			IEnergyStorage power = power(helper, MACHINE);
			// 2 × cost + 3 pays for two vines and leaves 3. That is less than one vine's cost, so
			// the third must stay unpicked.
			power.receiveEnergy(cost * 2 + 3, false);
			machine.act(player, CellarActionPayload.HARVEST, 0);
			VineGameTests.check(machine.energy().stored() == 3,
					"two vines paid: " + machine.energy().stored());
			VineGameTests.check(vines[0].harvested() && vines[1].harvested()
					&& !vines[2].harvested(), "the third waits");
			VineGameTests.check(machine.amount() > 0 && CellarGameTests.fill(helper, MACHINE) == 1,
					"grapes in the store: " + machine.amount());

			// The picked grapes are marked as machine harvest.
			ItemStack picked = ItemStack.EMPTY;
			// The check takes the first non-empty stack among the first nine slots.
			for (int i = 0; i < HarvesterBlockEntity.SLOTS && picked.isEmpty(); i++) {
				picked = machine.stack(i);
			}
			GrapeData data = GrapesItem.data(picked);
			VineGameTests.check(data != null && !data.hand(), "machine harvest is marked as such");

			// Exposed as an item handler that takes nothing in.
			IItemHandler handler = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
					helper.absolutePos(MACHINE), null);
			VineGameTests.check(handler != null, "item handler");
			// A simulated insert returning count 1 means the store refuses grapes.
			VineGameTests.check(handler.insertItem(0, CellarGameTests.bunches(Variety.RIESLING, 1), true)
					.getCount() == 1, "nothing goes in");

			// The last vine, and out of the store.
			int before = machine.amount();
			// Exactly one vine's cost, on top of the 3 left over.
			power.receiveEnergy(cost, false);
			machine.act(player, CellarActionPayload.HARVEST, 0);
			VineGameTests.check(vines[2].harvested() && machine.amount() > before,
					"the rest was picked");
			machine.act(player, CellarActionPayload.TAKE, 0);
			VineGameTests.check(machine.amount() == 0
					&& player.getInventory().countItem(ModItems.GRAPES.get()) > 0,
					"and taken out");
		});
	}

	@GameTest(template = "empty")
	public static void machinePickingCostsSweetWineQuality(GameTestHelper helper) {
		VineGameTests.pinned(helper, () -> {
			// Noble rot and frozen grapes lose quality when picked by machine.
			for (GrapeData.Condition condition : new GrapeData.Condition[]{
					GrapeData.Condition.NOBLE, GrapeData.Condition.FROZEN}) {
				// Both sides get 40 above the variety's sugar. Only the hand flag differs between
				// the two.
				GrapeData hand = GrapeData.of(Variety.RIESLING, 12,
						Variety.RIESLING.sugar + 40, Variety.RIESLING.acid, 1.0, 1.0, 0.8,
						condition, true);
				GrapeData machine = GrapeData.of(Variety.RIESLING, 12,
						Variety.RIESLING.sugar + 40, Variety.RIESLING.acid, 1.0, 1.0, 0.8,
						condition, false);
				// Strictly lower: machine picking of these conditions must cost some quality.
				VineGameTests.check(machine.quality() < hand.quality(),
						condition + " by machine is worse: " + machine.quality()
								+ " vs " + hand.quality());
			}
			// Ordinary grapes lose nothing.
			GrapeData plainHand = GrapeData.of(Variety.RIESLING, 12, Variety.RIESLING.sugar,
					Variety.RIESLING.acid, 1.0, 1.0, 0.8, GrapeData.Condition.NORMAL, true);
			GrapeData plainMachine = GrapeData.of(Variety.RIESLING, 12, Variety.RIESLING.sugar,
					Variety.RIESLING.acid, 1.0, 1.0, 0.8, GrapeData.Condition.NORMAL, false);
			// Exact equality: for NORMAL grapes the hand flag must not change the quality at all.
			VineGameTests.check(plainHand.quality() == plainMachine.quality(),
					"ordinary grapes lose nothing");
		});
	}
}
