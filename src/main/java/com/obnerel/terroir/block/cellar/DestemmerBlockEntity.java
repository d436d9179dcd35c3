package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Machine;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.vine.GrapeData;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The powered destemmer-crusher. Each bunch costs {@link Config#DESTEMMER_ENERGY_PER_BUNCH} energy and is crushed at once, so there is
 * nothing to tread; the must is handed on to the vessel below where one can take it. Intake is limited by the stored energy
 * ({@link Machine#affordable}).
 */
public class DestemmerBlockEntity extends VesselBlockEntity {

	public DestemmerBlockEntity(BlockPos pos, BlockState state){
		super(ModBlockEntities.DESTEMMER.get(), pos, state);
		machineEnergy(Config.DESTEMMER_BUFFER.get());
	}

	@Override
	public int capacity(){
		return Measure.DESTEMMER;
	}

	/** Macerates the must for the days passed, then hands it on to the vessel below. */
	@Override
	public void settle(){
		int today = today();
		// There are no whole grapes here, so must macerates from the first day.
		if(must != null && today > since) must = Cellar.macerate(must, today - since);
		since = today;
		handOn();
	}

	/** Pours as much must as it takes into the vessel directly below, unless that is another destemmer, a steel tank or an oak barrel. */
	private void handOn(){
		if(level == null || must == null || amount <= 0) return;
		BlockEntity below = level.getBlockEntity(worldPosition.relative(Direction.DOWN));
		if(!(below instanceof VesselBlockEntity vessel)) return;
		// Must is never handed into another destemmer, a steel tank or an oak barrel.
		if(vessel instanceof DestemmerBlockEntity || vessel instanceof SteelTankBlockEntity || vessel instanceof OakBarrelBlockEntity) return;
		// The vessel below catches up on its own clock before it takes the must.
		vessel.settle();
		// No player is passed; released is however many litres the vessel below accepted.
		int released = vessel.pourMust(must, amount, null);
		if(released <= 0) return;
		amount -= released;
		if(amount <= 0){
			amount = 0;
			must = null;
		}
		vessel.changed();
	}

	/** Crushes as many bunches (10 litres each) as room and stored energy allow. */
	@Override
	public int addGrapes(GrapeData grapes, int count, boolean simulate){
		if(grapes == null || grapes.varietyOrNull() == null) return 0;
		int perBunch = Config.DESTEMMER_ENERGY_PER_BUNCH.get();
		// Settling only for a real intake keeps a simulation free of changes; settling also hands
		// must on, freeing room before it is counted.
		if(!simulate) settle();
		int accepted = Math.min(count, (capacity() - amount) / Measure.GRAPES);
		// The bunch count is capped again by what the stored energy can pay for.
		accepted = Machine.affordable(energy.stored(), perBunch, accepted);
		if(accepted <= 0 || simulate) return Math.max(0, accepted);
		energy.spend(accepted * perBunch);
		Must fresh = Cellar.crushMachine(grapes);
		must = must == null ? fresh : Cellar.mix(must, amount, fresh, accepted * Measure.GRAPES);
		amount += accepted * Measure.GRAPES;
		// Pass the fresh must straight on to the vessel below.
		handOn();
		sound(SoundEvents.HONEY_BLOCK_STEP, 1.2f);
		changed();
		return accepted;
	}

	/** Nothing can be poured into the destemmer. */
	@Override
	protected int pourMust(Must poured, int available, Player player){
		// The destemmer always refuses poured must; it fills only from grapes.
		say(player, "terroir.msg.cellar.destemmer_no_pour");
		return 0;
	}

	/** Raw must only. */
	@Override
	protected VesselBlockEntity.Drawn draw(int max, Player player){
		if(must == null){
			say(player, "terroir.msg.cellar.empty");
			return null;
		}
		int took = Math.min(max, amount);
		VesselBlockEntity.Drawn drawn = new VesselBlockEntity.Drawn(must, null, took);
		amount -= took;
		if(amount <= 0){
			must = null;
			amount = 0;
		}
		return drawn;
	}

	@Override
	protected int fill(){
		// A destemmer never holds whole grapes, so state 1 never occurs.
		return amount <= 0 ? 0 : 2;
	}

	/** Never any whole grapes, always destemmed; reports the must's skin value and the stored energy. */
	@Override
	public CellarReportPayload report(){
		return new CellarReportPayload(worldPosition, CellarReportPayload.DESTEMMER,
				amount, capacity(), Optional.ofNullable(must), Optional.empty(), today(),
				0, 1, must == null ? 0 : must.skin(), 0, energy.stored(), energy.getMaxEnergyStored());
	}
}
