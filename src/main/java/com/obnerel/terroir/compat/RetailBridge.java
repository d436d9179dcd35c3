package com.obnerel.terroir.compat;

import com.mojang.serialization.DataResult;
import com.obnerel.terroir.Config;
import com.obnerel.terroir.Terroir;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.CellarText;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.trade.WinePrice;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Bottled wine as sellable goods in Tycoon Retail.
 *
 * The only place that touches {@code com.obnerel.tycoonretail.api.RetailAPI}.
 * A Retail without this API only causes a warning when registering.
 *
 * The key is the NBT of the wine; a bottle without a label is not offered
 * as goods.
 */
public final class RetailBridge {

    /** The provider id, identical on both sides. */
    public static final ResourceLocation WINE =
            ResourceLocation.fromNamespaceAndPath("terroir", "wine");

    private static final int CACHE = 256;

    /**
     * Access-ordered map, so each get counts as a use and the least recently used key is dropped
     * once more than CACHE entries are held.
     */
    private static final Map<String, Wine> KNOWN = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Wine> eldest) {
            return size() > CACHE;
        }
    };

    private RetailBridge() {}

    /** Whether Tycoon Retail is installed at all. */
    public static boolean loaded() {
        // A null ModList counts as not loaded rather than throwing.
        return ModList.get() != null && ModList.get().isLoaded("tycoonretail");
    }

    /** Registers wine as goods if Tycoon Retail is installed. */
    public static void register() {
        if (!loaded()) {
            return;
        }
        // LinkageError covers a Tycoon Retail whose classes or methods do not match RetailAPI. The
        // failure is logged and the game carries on.
        try {
            Bridge.register();
        } catch (LinkageError e) {
            // A Retail without this API does not crash anything — you just cannot sell wine.
            Terroir.LOGGER.warn("Terroir: this Tycoon Retail has no goods API, "
                    + "wine cannot be sold in a store ({})", e.toString());
        }
    }

    /** Whether the provider actually stuck. */
    public static boolean registered() {
        // loaded() is checked first and short-circuits, so Bridge and RetailAPI are never touched
        // when Tycoon Retail is absent.
        return loaded() && Bridge.registered();
    }

    /**
     * The key: the wine's NBT, reproducible by the codec. {@code null} for an
     * empty bottle, an unlabelled one and anything that is not a bottle.
     */
    public static String key(ItemStack stack) {
        Wine wine = WineBottleItem.wine(stack);
        // Any stack without a wine yields no key, so it is never offered as goods.
        if (wine == null) {
            return null;
        }
        Label label = WineBottleItem.label(stack);
        // A labelled bottle is required. A blank label counts as none.
        if (label == null || label.isBlank()) {
            return null;
        }
        return key(wine);
    }

    /** The key for a wine, identical to the one from {@link #key(ItemStack)}. */
    public static String key(Wine wine) {
        // The key is the codec's NBT string, so wine(String) can rebuild the same wine from it
        // without the cache.
        String key = ModComponents.WINE_CODEC.encodeStart(NbtOps.INSTANCE, wine)
                .result().map(Tag::toString).orElse(null);
        // Keys containing a "|" are refused.
        if (key == null || key.indexOf('|') >= 0) {
            // A null key means the stack is not offered.
            return null;
        }
        // Even reads change an access-ordered LinkedHashMap, so every use of KNOWN takes this
        // lock.
        synchronized (KNOWN) {
            KNOWN.put(key, wine);
        }
        return key;
    }

    /** Rebuilds the wine for a key; {@code null} for a foreign or broken string. */
    public static Wine wine(String key) {
        synchronized (KNOWN) {
            Wine known = KNOWN.get(key);
            if (known != null) {
                return known;
            }
        }
        // Parsing runs outside the lock. Two threads may both parse the same key and both put it.
        try {
            Tag tag = TagParser.parseTag(key);
            Wine wine = ModComponents.WINE_CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(null);
            if (wine != null) {
                synchronized (KNOWN) {
                    KNOWN.put(key, wine);
                }
            }
            return wine;
        } catch (Exception e) {
            // A malformed string makes TagParser throw. Any failure here means "not ours", not an
            // error.
            return null;
        }
    }

    /** The retail price today in cents, or -1 if there is none. */
    public static long price(Level level, String key) {
        Wine wine = wine(key);
        if (wine == null || level == null) {
            return -1L;
        }
        VineCalendar.VineDate date = VineCalendar.now(level);
        long cents = WinePrice.retail(wine, Wine.day(date.year(), date.day()),
                Config.RETAIL_PRICE_MULTIPLIER.get());
        // Zero or negative prices are reported as -1, the "no price" value.
        return cents > 0L ? cents : -1L;
    }

    /** The display name for a key; the raw key if it cannot be read. */
    public static Component name(String key) {
        Wine wine = wine(key);
        // An unreadable key is still shown as the raw string instead of failing.
        return wine == null
                ? Component.literal(key)
                : Component.translatable("item.terroir.wine_bottle.filled",
                        CellarText.wineName(wine));
    }

    /**
     * Only runs when Retail is installed. Kept in its own nested class so that
     * RetailAPI is not loaded as soon as {@link RetailBridge} is referenced.
     */
    private static final class Bridge {

        static void register() {
            RetailAPI.register(WINE, new RetailAPI.GoodsProvider() {
                @Override
                public String key(ItemStack stack) {
                    return RetailBridge.key(stack);
                }

                @Override
                public long price(Level level, String key) {
                    return RetailBridge.price(level, key);
                }

                @Override
                public Component name(String key) {
                    return RetailBridge.name(key);
                }

                @Override
                public String category() {
                    return "wine";
                }
            });
            Terroir.LOGGER.info("Terroir: wine registered as goods with Tycoon Retail");
        }

        static boolean registered() {
            return RetailAPI.provider(WINE) != null;
        }
    }
}
