package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.cellar.Bottling;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModBlocks;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The cartoner: labelled bottles feed slot 0, empty cartons feed slot 1, and each packed carton holds six bottles.
 */
public class CartonerBlockEntity extends BottleLineBlockEntity {
	
	/** Codes returned by {@link #status()}. */
	public static final int NO_BOTTLES = 0, NO_CARTONS = 1, READY = 2, FULL = 3, NO_ENERGY = 4;

	public CartonerBlockEntity(BlockPos pos, BlockState state){
		super(ModBlockEntities.CARTONER.get(), pos, state);
		machineEnergy(Config.CARTONER_BUFFER.get());
	}

	/** A wine bottle holding wine and carrying a non-blank label. */
	public static boolean labelled(ItemStack stack){
		return stack.getItem() instanceof WineBottleItem && WineBottleItem.wine(stack) != null
				&& WineBottleItem.label(stack) != null && !WineBottleItem.label(stack).isBlank();
	}

	/** A carton item whose container holds nothing. */
	public static boolean emptyCarton(ItemStack stack){
		// A carton with no container component counts as empty.
		return stack.is(ModBlocks.CARTON_ITEM.get())
				&& stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyStream().findAny().isEmpty();
	}

	@Override
	protected boolean accepts(int slot, ItemStack stack){
		return slot == A ? labelled(stack) : emptyCarton(stack);
	}

	/** The carton holding `bottles`: one {@code wine_bottle} stack in its container component, and a carton does not stack. */
	public static ItemStack filled(ItemStack bottles){
		ItemStack carton = new ItemStack(ModBlocks.CARTON_ITEM.get());
		carton.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(bottles)));
		// With a stack size of 1, packed cartons never merge, even when their contents match.
		carton.set(DataComponents.MAX_STACK_SIZE, 1);
		return carton;
	}

	public int status(){
		// Checks run in order and the first failing one wins: fewer than six bottles reports
		// NO_BOTTLES even when cartons are also missing.
		if(inA.getCount() < Bottling.CARTON) return NO_BOTTLES;
		if(inB.isEmpty()) return NO_CARTONS;
		if(!out.isEmpty()) return FULL;
		return energy.stored() < Config.CARTONER_ENERGY_PER_CARTON.get() ? NO_ENERGY : READY;
	}

	/** One carton: half a dozen labelled bottles in, one packed carton out. */
	@Override
	public int work(Player player){
		// Only the server packs; on the client, or with either input empty, nothing changes and 0
		// is returned.
		if(level == null || level.isClientSide || inA.isEmpty() || inB.isEmpty()) return 0;
		// The packed carton is built first from six copies of the slot 0 bottle, so room() can
		// measure the output space for this exact carton.
		ItemStack carton = filled(inA.copyWithCount(Bottling.CARTON));
		// Bottling.cartons weighs bottles, cartons, output room and stored energy; a result that
		// is not positive stops the work.
		int n = Bottling.cartons(inA.getCount(), inB.getCount(), room(carton), energy.stored(), Config.CARTONER_ENERGY_PER_CARTON.get());
		if(n <= 0) return 0;
		energy.spend(n * Config.CARTONER_ENERGY_PER_CARTON.get());
		deliver(carton);
		// Six bottles and one carton are taken only after the carton has been delivered.
		inA = FillerBlockEntity.shrunk(inA, Bottling.CARTON);
		inB = FillerBlockEntity.shrunk(inB, 1);
		sound(SoundEvents.BARREL_CLOSE, 0.8f);
		changed();
		return 1;
	}

	@Override
	public void tell(Player player){
		// The message arguments are the bottle count, the carton count and the six bottles each
		// carton needs.
		player.displayClientMessage(Component.translatable("terroir.msg.cartoner.status",
				inA.getCount(), inB.getCount(), Bottling.CARTON), true);
	}

	/** The cartoner holds no liquid, so amount and capacity are reported as zero. */
	@Override
	public CellarReportPayload report(){
		// Kind 11 marks a cartoner report; the slot counts, status code and energy fill the
		// trailing fields.
		return new CellarReportPayload(worldPosition, CellarReportPayload.CARTONER,
				0, 0, Optional.empty(), Optional.empty(), today(),
				inA.getCount(), inB.getCount(), out.getCount(), status(), energy.stored(), energy.getMaxEnergyStored());
	}
}
