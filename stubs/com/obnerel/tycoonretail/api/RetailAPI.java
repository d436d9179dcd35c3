// Stand-in for Tycoon Retail's API: the goods providers that stores ask for keys, prices and names.
package com.obnerel.tycoonretail.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class RetailAPI {
    private static final Map<ResourceLocation, GoodsProvider> PROVIDERS = new LinkedHashMap<>();

    /** Goods a store can sell: a key per stack, a price per key, a name per key. */
    public interface GoodsProvider {
        String key(ItemStack stack);

        long price(Level level, String key);

        Component name(String key);

        String category();
    }

    public static synchronized void register(ResourceLocation id, GoodsProvider provider) {
        PROVIDERS.put(id, provider);
    }

    public static synchronized GoodsProvider provider(ResourceLocation id) {
        return PROVIDERS.get(id);
    }
}
