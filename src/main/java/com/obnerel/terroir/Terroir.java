/*
 * Serves as the common entry point: FML constructs it with the mod event bus and container, and it
 * attaches the block, item, block entity, component and creative-tab registers to that bus. It
 * then hooks networking, grape inlets and machine capabilities on the mod bus, defers RetailBridge
 * to common setup, and adds trade listeners on the game bus. The creative tab holds the vineyard
 * and cellar items and one vine cutting for each Variety, and the COMMON config from Config is
 * registered last.
 */
package com.obnerel.terroir;

import com.mojang.logging.LogUtils;
import com.obnerel.terroir.block.cellar.GrapeInlet;
import com.obnerel.terroir.block.cellar.MachineCapabilities;
import com.obnerel.terroir.compat.RetailBridge;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.network.ModNetwork;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.world.Trades;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The value must equal MODID, which is also the namespace for the registries and the itemGroup
 * translation key.
 */
@Mod(Terroir.MODID)
public class Terroir {
    public static final String MODID = "terroir";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Creates no tabs until it is attached to the mod bus in the constructor.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The builder supplier, the icon and displayItems all run lazily, so the ModBlocks and
     * ModItems holders called with get() have been registered by the time the tab is built or its
     * contents are listed.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = CREATIVE_MODE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.terroir"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> VineCuttingItem.of(Variety.RIESLING))
                    .displayItems((parameters, output) -> {
                        // Vineyard
                        output.accept(ModBlocks.TRELLIS_ITEM.get());
                        // The order of the accept calls is the order the items appear in the tab.
                        output.accept(ModBlocks.PERGOLA_ITEM.get());
                        output.accept(ModItems.PRUNING_SHEARS.get());
                        output.accept(ModItems.VINEYARD_GAUGE.get());
                        output.accept(ModItems.COPPER_SPRAY.get());
                        output.accept(ModItems.BACKPACK_SPRAYER.get());
                        output.accept(ModBlocks.FROST_CANDLE_ITEM.get());
                        output.accept(ModBlocks.IRRIGATOR_ITEM.get());
                        output.accept(ModBlocks.WILD_VINE_ITEM.get());
                        // Cellar
                        output.accept(ModBlocks.CRUSHER_ITEM.get());
                        output.accept(ModBlocks.BASKET_PRESS_ITEM.get());
                        output.accept(ModBlocks.FERMENTER_ITEM.get());
                        output.accept(ModBlocks.OAK_BARREL_ITEM.get());
                        output.accept(ModItems.PAIL.get());
                        output.accept(ModItems.EMPTY_BOTTLE.get());
                        output.accept(ModItems.CORK.get());
                        output.accept(ModBlocks.BOTTLING_TABLE_ITEM.get());
                        output.accept(ModBlocks.LABELLING_TABLE_ITEM.get());
                        output.accept(ModBlocks.CARTON_ITEM.get());
                        output.accept(ModBlocks.PALLET_ITEM.get());
                        output.accept(ModBlocks.WHOLESALER_ITEM.get());
                        output.accept(ModBlocks.DESTEMMER_ITEM.get());
                        output.accept(ModBlocks.STEEL_TANK_ITEM.get());
                        output.accept(ModBlocks.PNEUMATIC_PRESS_ITEM.get());
                        output.accept(ModBlocks.COLD_PRESS_ITEM.get());
                        output.accept(ModBlocks.RIDDLING_RACK_ITEM.get());
                        output.accept(ModBlocks.PALLETISER_ITEM.get());
                        output.accept(ModBlocks.HARVESTER_ITEM.get());
                        output.accept(ModBlocks.FILLER_ITEM.get());
                        output.accept(ModBlocks.LABELLER_ITEM.get());
                        output.accept(ModBlocks.CARTONER_ITEM.get());
                        // Cepages
                        for (Variety variety : Variety.values()) {
                            output.accept(VineCuttingItem.of(variety));
                        }
                    }).build());

    public Terroir(IEventBus modEventBus, ModContainer modContainer) {
        // Registers have to be attached while the mod is being constructed, before the registry
        // events fire, or their entries would never be created.
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModComponents.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // These are mod-bus listeners, so they receive lifecycle and registration events and not
        // in-game events.
        modEventBus.addListener(ModNetwork::register);
        modEventBus.addListener(GrapeInlet::register);
        modEventBus.addListener(MachineCapabilities::register);
        // Common setup runs in parallel across mods, so enqueueWork defers RetailBridge.register
        // to the main thread after that phase.
        modEventBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(RetailBridge::register));

        // NeoForge.EVENT_BUS is the game bus, where in-game events such as trade setup fire,
        // unlike the mod bus used above.
        NeoForge.EVENT_BUS.addListener(Trades::villager);
        NeoForge.EVENT_BUS.addListener(Trades::wanderer);

        // COMMON type, so the file applies on client and server alike and is not synced from a
        // server.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        LOGGER.info("{} loaded", MODID);
    }
}
