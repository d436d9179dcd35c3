/*
 * Creates the mod's blocks and their held items on two deferred registers in the "terroir"
 * namespace, one for blocks and one for block items. Private factory methods build the property
 * sets for vine, wooden cellar, metal machine and packing blocks. Each returns a fresh builder per
 * call, so one registration can adjust its copy without touching the others. Items are attached
 * through three helpers, or, for the barrel, carton and pallet, by registering a dedicated item
 * class directly. Each item supplier reads its block through get() inside the supplier, and
 * nothing here exists until register hands both registers to the mod event bus.
 */
package com.obnerel.terroir.registry;

import com.obnerel.terroir.block.FrostCandleBlock;
import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.IrrigatorBlock;
import com.obnerel.terroir.block.TrellisBlock;
import com.obnerel.terroir.block.WildVineBlock;
import com.obnerel.terroir.block.cellar.BasketPressBlock;
import com.obnerel.terroir.block.cellar.BottlingTableBlock;
import com.obnerel.terroir.block.cellar.CartonerBlock;
import com.obnerel.terroir.block.cellar.ColdPressBlock;
import com.obnerel.terroir.block.cellar.CrusherBlock;
import com.obnerel.terroir.block.cellar.DestemmerBlock;
import com.obnerel.terroir.block.cellar.FermenterBlock;
import com.obnerel.terroir.block.cellar.FillerBlock;
import com.obnerel.terroir.block.cellar.HarvesterBlock;
import com.obnerel.terroir.block.cellar.LabellerBlock;
import com.obnerel.terroir.block.cellar.LabellingTableBlock;
import com.obnerel.terroir.block.cellar.OakBarrelBlock;
import com.obnerel.terroir.block.cellar.PackBlock;
import com.obnerel.terroir.block.cellar.PalletiserBlock;
import com.obnerel.terroir.block.cellar.PneumaticPressBlock;
import com.obnerel.terroir.block.cellar.RiddlingRackBlock;
import com.obnerel.terroir.block.cellar.SteelTankBlock;
import com.obnerel.terroir.block.cellar.WholesalerBlock;
import com.obnerel.terroir.item.BarrelItem;
import com.obnerel.terroir.item.MachineItem;
import com.obnerel.terroir.item.PackItem;
import com.obnerel.terroir.vine.Training;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's blocks and their block items.
 */
public final class ModBlocks {

	/**
	 * Must stay above every holder field. Static fields initialise in source order, so moving
	 * either register below a field that registers with it would leave it null when that field's
	 * initialiser runs.
	 */
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("terroir");
	/**
	 * Holds only items. Keeping blocks and items on separate registers lets register attach both
	 * to the bus.
	 */
	public static final DeferredRegister.Items BLOCK_ITEMS = DeferredRegister.createItems("terroir");

	/**
	 * Trellis and pergola use an identical property set and differ only in the Training passed to
	 * TrellisBlock. strength(1.0f, 3.0f) sets hardness 1 and blast resistance 3, and ignitedByLava
	 * lets nearby lava set the block alight.
	 */
	public static final DeferredBlock<TrellisBlock> TRELLIS = BLOCKS.register("trellis",
			() -> new TrellisBlock(
					BlockBehaviour.Properties.of()
							.mapColor(MapColor.WOOD)
							.strength(1.0f, 3.0f)
							.sound(SoundType.WOOD)
							.noOcclusion()
							.ignitedByLava(),
					Training.TRELLIS));

	/**
	 * blockWithItem reuses the block's name, so the item id equals the block id, terroir:trellis.
	 */
	public static final DeferredItem<BlockItem> TRELLIS_ITEM = blockWithItem("trellis", TRELLIS);

	/** A trellised vine. */
	public static final DeferredBlock<GrapevineBlock> GRAPEVINE =
			BLOCKS.register("grapevine", () -> new GrapevineBlock(vineProperties(), Training.TRELLIS));

	public static final DeferredBlock<TrellisBlock> PERGOLA = BLOCKS.register("pergola",
			() -> new TrellisBlock(
					BlockBehaviour.Properties.of()
							.mapColor(MapColor.WOOD)
							.strength(1.0f, 3.0f)
							.sound(SoundType.WOOD)
							.noOcclusion()
							.ignitedByLava(),
					Training.PERGOLA));

	public static final DeferredItem<BlockItem> PERGOLA_ITEM = blockWithItem("pergola", PERGOLA);

	/** A pergola-trained vine. */
	public static final DeferredBlock<GrapevineBlock> PERGOLA_VINE =
			BLOCKS.register("pergola_vine", () -> new GrapevineBlock(vineProperties(), Training.PERGOLA));

	/** An untrellised bush vine, with the berry-bush sound. */
	public static final DeferredBlock<GrapevineBlock> BUSH_VINE =
			BLOCKS.register("bush_vine",
					() -> new GrapevineBlock(vineProperties().sound(SoundType.SWEET_BERRY_BUSH), Training.BUSH));

	/** A wild vine: no collision and no loot table. */
	public static final DeferredBlock<WildVineBlock> WILD_VINE =
			BLOCKS.register("wild_vine",
					() -> new WildVineBlock(BlockBehaviour.Properties.of()
							.mapColor(MapColor.PLANT)
							.strength(0.3f)
							.sound(SoundType.SWEET_BERRY_BUSH)
							.noOcclusion()
							.noCollission()
							.noLootTable()
							.ignitedByLava()
							.pushReaction(PushReaction.DESTROY)));

	/**
	 * The three trained vine blocks above get no item in this class, but the wild vine has a plain
	 * block item. Its PushReaction.DESTROY makes pistons break it instead of moving it.
	 */
	public static final DeferredItem<BlockItem> WILD_VINE_ITEM = blockWithItem("wild_vine", WILD_VINE);

	/** A frost candle: gives light level 12 while burning. */
	public static final DeferredBlock<FrostCandleBlock> FROST_CANDLE =
			BLOCKS.register("frost_candle", () -> new FrostCandleBlock(
					BlockBehaviour.Properties.of()
							.mapColor(MapColor.METAL)
							.strength(0.5f)
							.sound(SoundType.LANTERN)
							.noOcclusion()
							.pushReaction(PushReaction.DESTROY)
							.lightLevel(state -> state.getValue(FrostCandleBlock.BURN) == 1 ? 12 : 0)));

	/**
	 * The light function maps a BURN value of 1 to 12 and every other BURN value to 0. For
	 * example, a state with BURN 0 gives no light.
	 */
	public static final DeferredItem<BlockItem> FROST_CANDLE_ITEM = blockWithItem("frost_candle", FROST_CANDLE);

	/**
	 * Wooden like the trellis, but harder at 1.5 and without ignitedByLava.
	 */
	public static final DeferredBlock<IrrigatorBlock> IRRIGATOR =
			BLOCKS.register("irrigator", () -> new IrrigatorBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.WOOD)
					.strength(1.5f, 3.0f)
					.sound(SoundType.WOOD)
					.noOcclusion()));

	public static final DeferredItem<BlockItem> IRRIGATOR_ITEM = blockWithItem("irrigator", IRRIGATOR);

	/**
	 * Returns a new builder on each call. That lets BUSH_VINE chain its berry-bush sound onto its
	 * own copy while the trellis and pergola vines keep the wood sound.
	 */
	private static BlockBehaviour.Properties vineProperties() {
		// randomTicks makes these blocks receive random ticks. PushReaction.BLOCK stops pistons
		// from moving them at all.
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.PLANT)
				.strength(1.0f, 3.0f)
				.sound(SoundType.WOOD)
				.noOcclusion()
				.ignitedByLava()
				.randomTicks()
				.pushReaction(PushReaction.BLOCK);
	}

	/** Resolves the vine block for a training. */
	public static GrapevineBlock vine(Training training) {
		// An exhaustive switch over Training with no default, so adding a Training constant stops
		// this compiling until a vine block is mapped for it. Each get() returns the registered
		// instance, so this is usable only after block registration has run.
		return switch (training) {
			case TRELLIS -> GRAPEVINE.get();
			case PERGOLA -> PERGOLA_VINE.get();
			case BUSH -> BUSH_VINE.get();
		};
	}

	// ---- cellar machines ----

	private static BlockBehaviour.Properties machineProperties() {
		// Metal machine set: hardness 3 and resistance 6, against 2 and 3 for the wooden cellar
		// set below.
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.METAL)
				.strength(3.0f, 6.0f)
				.sound(SoundType.METAL)
				.noOcclusion();
	}

	/**
	 * Also a fresh builder per call. The wooden cellar blocks and the riddling rack all start from
	 * it.
	 */
	private static BlockBehaviour.Properties cellarProperties() {
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.WOOD)
				.strength(2.0f, 3.0f)
				.sound(SoundType.WOOD)
				.noOcclusion();
	}

	public static final DeferredBlock<CrusherBlock> CRUSHER =
			BLOCKS.register("crusher", () -> new CrusherBlock(cellarProperties()));

	public static final DeferredItem<BlockItem> CRUSHER_ITEM = blockWithItem("crusher", CRUSHER);

	public static final DeferredBlock<BasketPressBlock> BASKET_PRESS =
			BLOCKS.register("basket_press", () -> new BasketPressBlock(cellarProperties()));

	public static final DeferredItem<BlockItem> BASKET_PRESS_ITEM = blockWithItem("basket_press", BASKET_PRESS);

	public static final DeferredBlock<FermenterBlock> FERMENTER =
			BLOCKS.register("fermenter", () -> new FermenterBlock(cellarProperties()));

	public static final DeferredItem<BlockItem> FERMENTER_ITEM = blockWithItem("fermenter", FERMENTER);

	/**
	 * The oak barrel, whose item is a dedicated {@link BarrelItem}.
	 */
	public static final DeferredBlock<OakBarrelBlock> OAK_BARREL =
			BLOCKS.register("oak_barrel", () -> new OakBarrelBlock(cellarProperties()));

	/**
	 * Registered directly on BLOCK_ITEMS, not through blockWithItem, so that the item is a
	 * BarrelItem. OAK_BARREL.get() sits inside the supplier because the block is not bound when
	 * this field initialises.
	 */
	public static final DeferredItem<BarrelItem> OAK_BARREL_ITEM = BLOCK_ITEMS.register("oak_barrel",
			() -> new BarrelItem(OAK_BARREL.get(), new Item.Properties()));

	public static final DeferredBlock<BottlingTableBlock> BOTTLING_TABLE =
			BLOCKS.register("bottling_table", () -> new BottlingTableBlock(cellarProperties()));

	public static final DeferredItem<BlockItem> BOTTLING_TABLE_ITEM = blockWithItem("bottling_table", BOTTLING_TABLE);

	public static final DeferredBlock<LabellingTableBlock> LABELLING_TABLE =
			BLOCKS.register("labelling_table", () -> new LabellingTableBlock(cellarProperties()));

	public static final DeferredItem<BlockItem> LABELLING_TABLE_ITEM = blockWithItem("labelling_table", LABELLING_TABLE);

	// ---- packing hardware: cartons and pallets ----

	private static BlockBehaviour.Properties packProperties() {
		// Packing set: hardness 0.8, resistance 1.0 and a brown map colour, shared by the carton
		// and pallet.
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.COLOR_BROWN)
				.strength(0.8f, 1.0f)
				.sound(SoundType.WOOD)
				.noOcclusion();
	}

	/**
	 * The carton; its item stacks to sixteen.
	 */
	public static final DeferredBlock<PackBlock> CARTON =
			BLOCKS.register("carton", () -> new PackBlock(packProperties(), PackBlock.Kind.CARTON));

	/**
	 * PackItem is given the same CARTON kind as its block. Both pack blocks are one PackBlock
	 * class told apart by that kind, and the carton's item is created with a stack limit of 16.
	 */
	public static final DeferredItem<PackItem> CARTON_ITEM = BLOCK_ITEMS.register("carton",
			() -> new PackItem(CARTON.get(), new Item.Properties().stacksTo(16),
					PackBlock.Kind.CARTON));

	/**
	 * The pallet; its item does not stack.
	 */
	public static final DeferredBlock<PackBlock> PALLET =
			BLOCKS.register("pallet", () -> new PackBlock(packProperties(), PackBlock.Kind.PALLET));

	/**
	 * Mirrors the carton registration with the PALLET kind.
	 */
	public static final DeferredItem<PackItem> PALLET_ITEM = BLOCK_ITEMS.register("pallet",
			() -> new PackItem(PALLET.get(), new Item.Properties().stacksTo(1),
					PackBlock.Kind.PALLET));

	/**
	 * Uses the wooden cellar properties and a plain block item. ModBlockEntities declares no type
	 * for it.
	 */
	public static final DeferredBlock<WholesalerBlock> WHOLESALER =
			BLOCKS.register("wholesaler", () -> new WholesalerBlock(cellarProperties()));

	public static final DeferredItem<BlockItem> WHOLESALER_ITEM = blockWithItem("wholesaler", WHOLESALER);

	// ---- winery machinery ----

	public static final DeferredBlock<DestemmerBlock> DESTEMMER =
			BLOCKS.register("destemmer", () -> new DestemmerBlock(machineProperties()));

	/**
	 * The destemmer and steel tank use machine properties but get a plain BlockItem through
	 * blockWithItem. They therefore carry no tooltip key, unlike the machines from the filler on.
	 */
	public static final DeferredItem<BlockItem> DESTEMMER_ITEM = blockWithItem("destemmer", DESTEMMER);

	public static final DeferredBlock<SteelTankBlock> STEEL_TANK =
			BLOCKS.register("steel_tank", () -> new SteelTankBlock(machineProperties()));

	public static final DeferredItem<BlockItem> STEEL_TANK_ITEM = blockWithItem("steel_tank", STEEL_TANK);

	public static final DeferredBlock<FillerBlock> FILLER =
			BLOCKS.register("filler", () -> new FillerBlock(machineProperties()));

	/**
	 * machineWithItem builds the tooltip key from the name, here "terroir.tooltip.filler".
	 */
	public static final DeferredItem<BlockItem> FILLER_ITEM = machineWithItem("filler", FILLER);

	public static final DeferredBlock<LabellerBlock> LABELLER =
			BLOCKS.register("labeller", () -> new LabellerBlock(machineProperties()));

	public static final DeferredItem<BlockItem> LABELLER_ITEM = machineWithItem("labeller", LABELLER);

	public static final DeferredBlock<CartonerBlock> CARTONER =
			BLOCKS.register("cartoner", () -> new CartonerBlock(machineProperties()));

	public static final DeferredItem<BlockItem> CARTONER_ITEM = machineWithItem("cartoner", CARTONER);

	public static final DeferredBlock<PneumaticPressBlock> PNEUMATIC_PRESS =
			BLOCKS.register("pneumatic_press", () -> new PneumaticPressBlock(machineProperties()));

	public static final DeferredItem<BlockItem> PNEUMATIC_PRESS_ITEM = machineWithItem("pneumatic_press", PNEUMATIC_PRESS);

	public static final DeferredBlock<ColdPressBlock> COLD_PRESS =
			BLOCKS.register("cold_press", () -> new ColdPressBlock(machineProperties()));

	public static final DeferredItem<BlockItem> COLD_PRESS_ITEM = machineWithItem("cold_press", COLD_PRESS);

	/** The riddling rack: wooden like the cellar blocks, with a hinted item. */
	public static final DeferredBlock<RiddlingRackBlock> RIDDLING_RACK =
			BLOCKS.register("riddling_rack", () -> new RiddlingRackBlock(cellarProperties()));

	/**
	 * hintedWithItem gives the key "terroir.tooltip.riddling_rack" together with the false flag.
	 */
	public static final DeferredItem<BlockItem> RIDDLING_RACK_ITEM = hintedWithItem("riddling_rack", RIDDLING_RACK);

	public static final DeferredBlock<PalletiserBlock> PALLETISER =
			BLOCKS.register("palletiser", () -> new PalletiserBlock(machineProperties()));

	public static final DeferredItem<BlockItem> PALLETISER_ITEM = machineWithItem("palletiser", PALLETISER);

	/**
	 * A new machine needs its block here and an item through one of the helpers. If it has a block
	 * entity, it also needs a type in ModBlockEntities that names this holder.
	 */
	public static final DeferredBlock<HarvesterBlock> HARVESTER =
			BLOCKS.register("harvester", () -> new HarvesterBlock(machineProperties()));

	public static final DeferredItem<BlockItem> HARVESTER_ITEM = machineWithItem("harvester", HARVESTER);

	/**
	 * Only static registrations live here, so the class is never instantiated.
	 */
	private ModBlocks() {
	}

	/** Registers a machine's block item with a tooltip keyed by its name. */
	public static DeferredItem<BlockItem> machineWithItem(String name,
			DeferredBlock<? extends Block> block) {
		// The block is read with get() inside the supplier, so it resolves when items register
		// rather than when this helper is called. The item is a MachineItem even though the holder
		// is typed as BlockItem.
		return BLOCK_ITEMS.register(name, () -> new MachineItem(block.get(),
				new Item.Properties(), "terroir.tooltip." + name));
	}

	/** Like {@link #machineWithItem}, but passes {@code false} as the item's extra flag. */
	public static DeferredItem<BlockItem> hintedWithItem(String name,
			DeferredBlock<? extends Block> block) {
		// Builds the same "terroir.tooltip." key as machineWithItem. The only difference is the
		// trailing false passed to MachineItem.
		return BLOCK_ITEMS.register(name, () -> new MachineItem(block.get(),
				new Item.Properties(), "terroir.tooltip." + name, false));
	}

	/** Registers the simple block item for an already registered block. */
	public static DeferredItem<BlockItem> blockWithItem(String name,
			DeferredBlock<? extends Block> block) {
		// registerSimpleBlockItem makes a plain BlockItem with default item properties under the
		// same name. Reusing a name already taken on BLOCK_ITEMS would clash as a duplicate
		// registration.
		return BLOCK_ITEMS.registerSimpleBlockItem(name, block);
	}

	/**
	 * Attaches both registers to the bus and must be called once. The suppliers in
	 * ModBlockEntities read blocks registered here, so those blocks must be registered too.
	 */
	public static void register(IEventBus modEventBus) {
		BLOCKS.register(modEventBus);
		BLOCK_ITEMS.register(modEventBus);
	}
}
