package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.world.Advance;
import com.obnerel.terroir.world.CellarAir;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The fermentation vessel: must in, fermenting, wine out. A started ferment runs for the days its temperature takes
 * ({@link Cellar#fermentDays}) or until stopped; the finished wine then stands in the vessel.
 */
public class FermenterBlockEntity extends VesselBlockEntity {
	
	/** Day the current ferment started, or -1 while idle. */
	protected int start = -1;
	/** Ferment temperature in tenths of a degree, set when pitched. */
	protected int temp;

	public FermenterBlockEntity(BlockPos pos, BlockState state){
		this(ModBlockEntities.FERMENTER.get(), pos, state);
	}

	/** For subclasses with their own block entity type. */
	protected FermenterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state){
		super(type, pos, state);
	}

	/** The kind code sent in the report. */
	protected int kind(){
		return CellarReportPayload.FERMENTER;
	}

	/** Temperature in degrees shown while the vessel is idle. */
	protected double idleTemperature(){
		return CellarAir.temperature(level, worldPosition);
	}

	/** How a finished wine changes while standing in the vessel for the given days. */
	protected Wine standing(Wine finished, int days){
		return Cellar.exposed(finished, days);
	}

	/** Fixes the ferment temperature from the cellar air; returning false refuses the start. */
	protected boolean pitch(Player player){
		// Stored in tenths, so 14.26 degrees becomes 143.
		temp = (int)Math.round(CellarAir.temperature(level, worldPosition) * 10);
		return true;
	}

	@Override
	public int capacity(){
		return Measure.FERMENTER;
	}

	public boolean fermenting(){
		return must != null && start >= 0;
	}
	public double temperature(){
		return temp / 10.0;
	}

	/** Days this ferment's temperature takes to finish — Cellar.fermentDays(temperature). */
	private int total(){
		return Cellar.fermentDays(temp / 10.0);
	}

	/** Pressed must stays as it is; must on its skins macerates for the given days. */
	private Must onSkins(int days){
		return must.pressed() ? must : Cellar.macerate(must, days);
	}

	/** Closes the ferment into its wine — shared by the finishing clock and a halted stop alike. */
	private void finish(double share, int complete, int day){
		Must fermented = onSkins(complete);
		// Must still on its skins is pressed at 0.6, and the volume shrinks to the juice it
		// yields.
		if(!fermented.pressed()) amount = Measure.juice(amount, Cellar.press(fermented, 0.6).yield());
		wine = Cellar.ferment(fermented, temp / 10.0, share, day);
		must = null;
		// Setting start to -1 is what ends fermenting().
		start = -1;
		since = day;
	}

	@Override
	public void settle(){
		int today = today();
		// The finish is dated start + total, not today. Started on day 10 with 7 days and settled
		// on day 20, the wine finishes on day 17 and then stands 3 days.
		if(fermenting() && today - start >= total()) finish(1.0, total(), start + total());
		if(wine != null && today > since){
			wine = standing(wine, today - since);
			since = today;
		}
		// Without wine, since follows today, so idle days are never counted as standing.
		if(wine == null) since = today;
	}

	/** Takes must only while holding no wine and not fermenting. */
	@Override
	protected int pourMust(Must poured, int available, Player player){
		if(wine != null){
			say(player, "terroir.msg.cellar.holds_wine");
			return 0;
		}
		if(fermenting()){
			say(player, "terroir.msg.cellar.fermenting");
			return 0;
		}
		int room = Math.min(available, capacity() - amount);
		if(room <= 0){
			say(player, "terroir.msg.cellar.full");
			return 0;
		}
		must = must == null ? poured : Cellar.mix(must, amount, poured, room);
		amount += room;
		return room;
	}

	/** Draws must or wine, but not while fermenting. */
	@Override
	protected VesselBlockEntity.Drawn draw(int max, Player player){
		if(fermenting()){
			say(player, "terroir.msg.cellar.fermenting");
			return null;
		}
		if(amount <= 0){
			say(player, "terroir.msg.cellar.empty");
			return null;
		}
		int took = Math.min(max, amount);
		VesselBlockEntity.Drawn drawn = new VesselBlockEntity.Drawn(must, wine, took);
		// Drawing wine grants the young_wine advancement.
		if(wine != null) Advance.grant(player, "young_wine");
		// Emptying the vessel clears must and wine together.
		amount -= took;
		if(amount <= 0){
			must = null;
			wine = null;
			amount = 0;
		}
		return drawn;
	}

	@Override
	public void act(Player player, int action, int value){
		// Settling first closes a ferment that has run its days before any action checks the
		// state.
		settle();
		int today = today();
		if(action == CellarActionPayload.START){
			if(must == null || fermenting()){
				say(player, must == null ? "terroir.msg.cellar.no_must" : "terroir.msg.cellar.fermenting");
				return;
			}
			if(!pitch(player)) return;
			start = today;
			sound(SoundEvents.BREWING_STAND_BREW, 1.0f);
		}
		else if(action == CellarActionPayload.STOP){
			if(!fermenting()){
				say(player, "terroir.msg.cellar.not_fermenting");
				return;
			}
			// The stop share is the part of the ferment done by today.
			double share = Measure.stopShare(today - start, total());
			finish(share, today - start, today);
			sound(SoundEvents.FIRE_EXTINGUISH, 1.4f);
		}
		else if(action == CellarActionPayload.MALO){
			// Malolactic conversion runs only once per wine.
			if(wine == null || wine.malo()){
				say(player, wine == null ? "terroir.msg.cellar.no_wine" : "terroir.msg.cellar.malo_done");
				return;
			}
			wine = Cellar.malolactic(wine);
		}
		changed();
	}

	/** 0 = empty, 1 = must, 2 = fermenting, 3 = wine. */
	@Override
	protected int fill(){
		return amount <= 0 ? 0 : wine != null ? 3 : fermenting() ? 2 : 1;
	}

	/**
	 * State 0 = idle, 1 = fermenting, 2 = wine. While fermenting, the wine shown is a preview of stopping today.
	 */
	@Override
	public CellarReportPayload report(){
		int today = today();
		int state = wine != null ? 2 : fermenting() ? 1 : 0;
		Optional<Wine> shown = Optional.ofNullable(wine);
		int showTemp = temp;
		int gone = 0;
		int total = 0;
		if(state == 1){
			gone = today - start;
			total = total();
			// The preview is not stored; stopping later gives the real wine.
			shown = Optional.of(Cellar.ferment(onSkins(gone), temp / 10.0, Measure.stopShare(gone, total), today));
		}
		else if(state == 0 && level != null){
			// Idle: show the vessel's idle temperature and the ferment length it would give.
			showTemp = (int)Math.round(idleTemperature() * 10);
			total = Cellar.fermentDays(showTemp / 10.0);
		}
		return new CellarReportPayload(worldPosition, kind(),
				amount, capacity(),
				Optional.ofNullable(must), shown,
				today, state, showTemp, gone, total);
	}

	@Override
	protected void saveMore(CompoundTag tag){
		tag.putInt("Start", start);
		tag.putInt("Temp", temp);
	}
	@Override
	protected void loadMore(CompoundTag tag){
		// A save without a Start tag loads as idle.
		start = tag.contains("Start") ? tag.getInt("Start") : -1;
		temp = tag.getInt("Temp");
	}
}
