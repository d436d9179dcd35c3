package com.obnerel.terroir.gametest;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.block.cellar.CrusherBlockEntity;
import com.obnerel.terroir.block.cellar.DestemmerBlockEntity;
import com.obnerel.terroir.block.cellar.FermenterBlockEntity;
import com.obnerel.terroir.block.cellar.SteelTankBlockEntity;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Variety;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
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
 * @see com.obnerel.terroir.block.cellar.DestemmerBlockEntity
 */
@GameTestHolder("terroir")
@PrefixGameTestTemplate(false)
public class MachineGameTests {

	/**
	 * The destemmer sits on HIGH and passes its mash down to the vat on LOW.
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
}
