/*
 * Declares the block-entity type for each of the mod's stateful blocks. Each type is built lazily
 * inside a supplier and queued on one deferred register under the "terroir" namespace. Each
 * supplier pairs a block-entity constructor with the ModBlocks holders that may host it. It calls
 * get() on those holders only when the registry event runs, once the blocks exist. Two types are
 * shared by several blocks: one by the three vine blocks and one by the carton and pallet. Nothing
 * binds until register is handed the mod event bus, so no holder here resolves before then.
 */
package com.obnerel.terroir.registry;

import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.cellar.BasketPressBlockEntity;
import com.obnerel.terroir.block.cellar.BottlingTableBlockEntity;
import com.obnerel.terroir.block.cellar.CartonerBlockEntity;
import com.obnerel.terroir.block.cellar.ColdPressBlockEntity;
import com.obnerel.terroir.block.cellar.CrusherBlockEntity;
import com.obnerel.terroir.block.cellar.DestemmerBlockEntity;
import com.obnerel.terroir.block.cellar.FermenterBlockEntity;
import com.obnerel.terroir.block.cellar.FillerBlockEntity;
import com.obnerel.terroir.block.cellar.HarvesterBlockEntity;
import com.obnerel.terroir.block.cellar.LabellerBlockEntity;
import com.obnerel.terroir.block.cellar.LabellingTableBlockEntity;
import com.obnerel.terroir.block.cellar.OakBarrelBlockEntity;
import com.obnerel.terroir.block.cellar.PackBlockEntity;
import com.obnerel.terroir.block.cellar.PalletiserBlockEntity;
import com.obnerel.terroir.block.cellar.PneumaticPressBlockEntity;
import com.obnerel.terroir.block.cellar.RiddlingRackBlockEntity;
import com.obnerel.terroir.block.cellar.SteelTankBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Block-entity types for the mod's various tile entities. */
public final class ModBlockEntities {

	/**
	 * Every type below is queued on this register. Each registration name must be unique within
	 * it, and the resulting id is the namespace plus that name, e.g. "terroir:crusher".
	 */
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "terroir");

	/** One type covering all three vine blocks. */
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<GrapevineBlockEntity>> GRAPEVINE =
					BLOCK_ENTITIES.register("grapevine", () -> BlockEntityType.Builder.of(
							GrapevineBlockEntity::new,
							ModBlocks.GRAPEVINE.get(),
							ModBlocks.PERGOLA_VINE.get(),
							ModBlocks.BUSH_VINE.get()).build(null));

	/**
	 * The blocks given to the builder form the set this type is valid for, so this type accepts
	 * only the crusher block. build(null) attaches no data-fixer type. The block holders are read
	 * inside the supplier because at class-load time they are not yet bound.
	 */
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<CrusherBlockEntity>> CRUSHER =
					BLOCK_ENTITIES.register("crusher", () -> BlockEntityType.Builder.of(
							CrusherBlockEntity::new,
							ModBlocks.CRUSHER.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<BasketPressBlockEntity>> BASKET_PRESS =
					BLOCK_ENTITIES.register("basket_press", () -> BlockEntityType.Builder.of(
							BasketPressBlockEntity::new,
							ModBlocks.BASKET_PRESS.get()).build(null));

	/**
	 * The string passed to register becomes the block-entity type's id. Renaming it changes the id
	 * that fermenter block entities are saved and looked up under.
	 */
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<FermenterBlockEntity>> FERMENTER =
					BLOCK_ENTITIES.register("fermenter", () -> BlockEntityType.Builder.of(
							FermenterBlockEntity::new,
							ModBlocks.FERMENTER.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<OakBarrelBlockEntity>> OAK_BARREL =
					BLOCK_ENTITIES.register("oak_barrel", () -> BlockEntityType.Builder.of(
							OakBarrelBlockEntity::new,
							ModBlocks.OAK_BARREL.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<BottlingTableBlockEntity>> BOTTLING_TABLE =
					BLOCK_ENTITIES.register("bottling_table", () -> BlockEntityType.Builder.of(
							BottlingTableBlockEntity::new,
							ModBlocks.BOTTLING_TABLE.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<LabellingTableBlockEntity>> LABELLING_TABLE =
					BLOCK_ENTITIES.register("labelling_table", () -> BlockEntityType.Builder.of(
							LabellingTableBlockEntity::new,
							ModBlocks.LABELLING_TABLE.get()).build(null));

	/** Shared by the carton and the pallet. */
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<PackBlockEntity>> PACK =
					BLOCK_ENTITIES.register("pack", () -> BlockEntityType.Builder.of(
							PackBlockEntity::new,
							ModBlocks.CARTON.get(),
							ModBlocks.PALLET.get()).build(null));

	/**
	 * From here down, each single-machine type follows the crusher's pattern. The named ModBlocks
	 * holder must be registered in ModBlocks, or this supplier's get() fails when the registry
	 * event runs.
	 */
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<DestemmerBlockEntity>> DESTEMMER =
					BLOCK_ENTITIES.register("destemmer", () -> BlockEntityType.Builder.of(
							DestemmerBlockEntity::new,
							ModBlocks.DESTEMMER.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<SteelTankBlockEntity>> STEEL_TANK =
					BLOCK_ENTITIES.register("steel_tank", () -> BlockEntityType.Builder.of(
							SteelTankBlockEntity::new,
							ModBlocks.STEEL_TANK.get()).build(null));

	/**
	 * A new machine with a block entity needs a block in ModBlocks and a type here naming that
	 * block. Leaving the block out of the builder means its entity is not valid for it.
	 */
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<FillerBlockEntity>> FILLER =
					BLOCK_ENTITIES.register("filler", () -> BlockEntityType.Builder.of(
							FillerBlockEntity::new,
							ModBlocks.FILLER.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<LabellerBlockEntity>> LABELLER =
					BLOCK_ENTITIES.register("labeller", () -> BlockEntityType.Builder.of(
							LabellerBlockEntity::new,
							ModBlocks.LABELLER.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<CartonerBlockEntity>> CARTONER =
					BLOCK_ENTITIES.register("cartoner", () -> BlockEntityType.Builder.of(
							CartonerBlockEntity::new,
							ModBlocks.CARTONER.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<PneumaticPressBlockEntity>> PNEUMATIC_PRESS =
					BLOCK_ENTITIES.register("pneumatic_press", () -> BlockEntityType.Builder.of(
							PneumaticPressBlockEntity::new,
							ModBlocks.PNEUMATIC_PRESS.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<ColdPressBlockEntity>> COLD_PRESS =
					BLOCK_ENTITIES.register("cold_press", () -> BlockEntityType.Builder.of(
							ColdPressBlockEntity::new,
							ModBlocks.COLD_PRESS.get()).build(null));

	/**
	 * The riddling rack uses wooden cellar properties in ModBlocks but registers here like the
	 * metal machines. Its type still names exactly one valid block.
	 */
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<RiddlingRackBlockEntity>> RIDDLING_RACK =
					BLOCK_ENTITIES.register("riddling_rack", () -> BlockEntityType.Builder.of(
							RiddlingRackBlockEntity::new,
							ModBlocks.RIDDLING_RACK.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<PalletiserBlockEntity>> PALLETISER =
					BLOCK_ENTITIES.register("palletiser", () -> BlockEntityType.Builder.of(
							PalletiserBlockEntity::new,
							ModBlocks.PALLETISER.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<HarvesterBlockEntity>> HARVESTER =
					BLOCK_ENTITIES.register("harvester", () -> BlockEntityType.Builder.of(
							HarvesterBlockEntity::new,
							ModBlocks.HARVESTER.get()).build(null));

	/**
	 * The class only holds static registrations and is never instantiated.
	 */
	private ModBlockEntities() {
	}

	/**
	 * Call this once with the mod's event bus. Until it is called, no type here is registered and
	 * every holder above stays unbound.
	 */
	public static void register(IEventBus modEventBus) {
		BLOCK_ENTITIES.register(modEventBus);
	}
}
