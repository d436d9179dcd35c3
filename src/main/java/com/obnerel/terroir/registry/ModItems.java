/*
 * Registers Terroir's items in one deferred register under the terroir namespace, covering vine
 * cuttings and grapes, vineyard tools, and bottling supplies. Items with their own behaviour are
 * built through suppliers for their item classes, while shears, copper spray, empty bottle and
 * cork are plain items. Each entry sets only stack size, durability or food values, and nothing is
 * registered until register is called with the mod event bus.
 */
package com.obnerel.terroir.registry;

import com.obnerel.terroir.item.BackpackSprayerItem;
import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.item.VineyardGaugeItem;
import com.obnerel.terroir.item.WineBottleItem;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Terroir's items: vine planting, vineyard tools and bottling.
 */
public final class ModItems {

    private ModItems() {}

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("terroir");

    public static final DeferredItem<VineCuttingItem> VINE_CUTTING = ITEMS.register("vine_cutting",
            () -> new VineCuttingItem(new Item.Properties()));

    /**
     * Grapes are edible, restoring 2 nutrition with a 0.3 saturation modifier, which works out to
     * 2 × 0.3 × 2 = 1.2 saturation.
     */
    public static final DeferredItem<GrapesItem> GRAPES = ITEMS.register("grapes",
            () -> new GrapesItem(new Item.Properties().food(
                    new FoodProperties.Builder().nutrition(2).saturationModifier(0.3F).build())));

    /**
     * Registered as a plain Item, so the shears carry only their 384 points of durability and no
     * behaviour of their own in this class.
     */
    public static final DeferredItem<Item> PRUNING_SHEARS = ITEMS.registerSimpleItem("pruning_shears",
            new Item.Properties().durability(384));

    public static final DeferredItem<VineyardGaugeItem> VINEYARD_GAUGE =
            ITEMS.register("vineyard_gauge", () -> new VineyardGaugeItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> COPPER_SPRAY = ITEMS.registerSimpleItem("copper_spray",
            new Item.Properties().stacksTo(16));

    /**
     * The sprayer has its own item class and wears out over 160 points of durability.
     */
    public static final DeferredItem<BackpackSprayerItem> BACKPACK_SPRAYER =
            ITEMS.register("backpack_sprayer", () -> new BackpackSprayerItem(new Item.Properties().durability(160)));

    public static final DeferredItem<PailItem> PAIL = ITEMS.register("pail",
            () -> new PailItem(new Item.Properties().stacksTo(1)));

    // Bottling
    public static final DeferredItem<Item> EMPTY_BOTTLE = ITEMS.registerSimpleItem("empty_bottle",
            new Item.Properties().stacksTo(64));
    /**
     * Cork uses default properties, so it stacks to the standard 64.
     */
    public static final DeferredItem<Item> CORK = ITEMS.registerSimpleItem("cork",
            new Item.Properties());

    public static final DeferredItem<WineBottleItem> WINE_BOTTLE = ITEMS.register("wine_bottle",
            () -> new WineBottleItem(new Item.Properties().stacksTo(16)));

    /**
     * Attaches the item register to the mod event bus so that these entries are created during
     * registration.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
