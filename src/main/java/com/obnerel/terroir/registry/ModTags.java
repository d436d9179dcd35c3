/*
 * Declares item tag keys in the terroir namespace, so code can test an item by tag membership
 * instead of comparing against one fixed item.
 */
package com.obnerel.terroir.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ModTags {

    /**
     * Holds only constants and is never instantiated.
     */
    private ModTags() {}

    // Items that count as pruning shears.
    public static final TagKey<Item> PRUNING_SHEARS = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("terroir", "pruning_shears"));

    // Items that count as bottled wine.
    public static final TagKey<Item> BOTTLED_WINE = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("terroir", "bottled_wine"));
}
