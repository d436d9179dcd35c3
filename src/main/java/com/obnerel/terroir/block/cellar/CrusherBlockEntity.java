package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.world.Advance;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The treading crusher. Whole grapes go in ({@code whole} counts the litres still untrodden) and must be trodden down before any must
 * can be drawn; once trodden, the must macerates on its skins day by day.
 */
public class CrusherBlockEntity extends VesselBlockEntity {
	
	/**
	 * Litres still untrodden. Only grapes add to it, so it never exceeds amount, and 0 means fully
	 * trodden.
	 */
	private int whole;
	/** Whether the stems are removed when grapes are crushed. */
	private boolean destem = true;

	public CrusherBlockEntity(BlockPos pos, BlockState state){
		super(ModBlockEntities.CRUSHER.get(), pos, state);
	}

	@Override
	public int capacity(){
		return Measure.CRUSHER;
	}

	public int whole(){
		return whole;
	}

	/** Whether grapes added now are crushed with their stems removed. */
	public boolean destem(){
		return destem;
	}

	/** Macerates the must for the days passed, but only once no whole grapes remain. */
	@Override
	public void settle(){
		int today = today();
		// Maceration waits until whole reaches 0, and since still moves on, so untrodden days are
		// never counted later.
		if(must != null && whole == 0 && today > since) must = Cellar.macerate(must, today - since);
		since = today;
	}

	/**
	 * Whole bunches into the crusher, 10 litres each; they stay whole until trodden ({@link #stomp}).
	 */
	@Override
	public int addGrapes(GrapeData grapes, int count, boolean simulate){
		if(grapes == null || grapes.varietyOrNull() == null) return 0;
		// For example, 125 litres held of 160 leaves 35 litres, room for 3 bunches; the last 5
		// litres stay unused.
		int accepted = Math.min(count, (capacity() - amount) / Measure.GRAPES);
		// A simulated call reports the bunch count and changes nothing.
		if(accepted <= 0 || simulate) return Math.max(0, accepted);
		// The old must catches up on its maceration before fresh must is mixed in by litres.
		settle();
		Must fresh = Cellar.crush(grapes, destem);
		must = must == null ? fresh : Cellar.mix(must, amount, fresh, accepted * Measure.GRAPES);
		amount += accepted * Measure.GRAPES;
		whole += accepted * Measure.GRAPES;
		changed();
		return accepted;
	}

	/** Treads down 40 litres; once nothing whole remains the maceration clock starts and the player is granted the crush advancement. */
	public boolean stomp(Player player){
		if(whole <= 0 || must == null) return false;
		// For example, 100 whole litres take three treads: 60, 20, then 0.
		whole = Math.max(0, whole - Measure.STOMP);
		if(whole == 0){
			// Maceration counts from the day the last grapes are trodden.
			since = today();
			Advance.grant(player, "crush");
		}
		sound(SoundEvents.HONEY_BLOCK_STEP, 0.8f);
		changed();
		return true;
	}

	/** Refuses pressed juice; takes crushed must up to capacity. */
	@Override
	protected int pourMust(Must poured, int available, Player player){
		if(poured.pressed()){
			say(player, "terroir.msg.cellar.crusher_no_juice");
			return 0;
		}
		int room = Math.min(available, capacity() - amount);
		if(room <= 0){
			say(player, "terroir.msg.cellar.full");
			return 0;
		}
		// Poured must is already crushed, so it adds litres without adding to whole.
		must = must == null ? poured : Cellar.mix(must, amount, poured, room);
		amount += room;
		return room;
	}

	/** Only fully trodden must can be drawn. */
	@Override
	protected VesselBlockEntity.Drawn draw(int max, Player player){
		if(must == null){
			say(player, "terroir.msg.cellar.empty");
			return null;
		}
		if(whole > 0){
			say(player, "terroir.msg.cellar.tread_first");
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

	/** Action 1 toggles destemming, allowed only while the crusher is empty. */
	@Override
	public void act(Player player, int action, int value){
		if(action != CellarActionPayload.DESTEM) return;
		// Destemming is fixed once anything is in the crusher.
		if(amount > 0){
			say(player, "terroir.msg.cellar.stems_fixed");
			return;
		}
		destem = !destem;
		changed();
	}

	/** 0 = empty, 1 = whole grapes still to tread, 2 = trodden must. */
	@Override
	protected int fill(){
		return amount <= 0 ? 0 : whole > 0 ? 1 : 2;
	}

	/**
	 * Reports the whole litres still to tread, the destem setting (1 = on) and the must's skin value.
	 */
	@Override
	public CellarReportPayload report(){
		return new CellarReportPayload(worldPosition, CellarReportPayload.CRUSHER,
				amount, capacity(), Optional.ofNullable(must), Optional.empty(), today(),
				whole, destem ? 1 : 0, must == null ? 0 : must.skin(), 0);
	}

	@Override
	protected void saveMore(CompoundTag tag){
		tag.putInt("Whole", whole);
		tag.putBoolean("Destem", destem);
	}
	@Override
	protected void loadMore(CompoundTag tag){
		whole = tag.getInt("Whole");
		// Saves without the tag default to destemming.
		destem = !tag.contains("Destem") || tag.getBoolean("Destem");
	}
}
