package com.obnerel.terroir.world;

import com.obnerel.terroir.trade.Reputation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The reputation book, kept on the server.
 *
 * <p>One save per world, holding each player's standing with every estate
 * whose wine they sold.
 */
public final class Estates extends SavedData {

    public static final String FILE = "terroir_estates";

    private final Map<String, Double> reputation = new HashMap<>();

    /**
     * Kept in the overworld's storage so every dimension shares one book per world.
     */
    public static Estates get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Estates::new, Estates::load, null), FILE);
    }

    /** Where a player stands with an estate — never heard of it reads as midway. */
    public double reputation(UUID player, String estate) {
        // A pair that yields no key reads as neutral 50 and is never stored.
        String key = Reputation.key(player.toString(), estate);
        return key == null ? 50.0
                : reputation.getOrDefault(key, 50.0);
    }

    /** Files a lot of bottles sold, keyed by the player who was paid. */
    public void sold(UUID player, String estate, int bottles, double meanQuality) {
        String key = Reputation.key(player.toString(), estate);
        // Nothing is filed and the save is not marked dirty for an unkeyable pair or a lot with no
        // bottles.
        if (key == null || bottles <= 0) return;
        reputation.put(key, Reputation.after(
                reputation.getOrDefault(key, 50.0), bottles, meanQuality));
        // Without this the change would not be written with the world.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // One compound per pair: K holds the key and R the standing; the names must match load.
        reputation.forEach((key, r) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("K", key);
            entry.putDouble("R", r);
            list.add(entry);
        });
        tag.put("Estates", list);
        return tag;
    }

    public static Estates load(CompoundTag tag, HolderLookup.Provider registries) {
        Estates estates = new Estates();
        // A missing list reads as empty, giving a fresh book. If a key appears twice, the later
        // entry wins.
        for (Tag t : tag.getList("Estates", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            estates.reputation.put(entry.getString("K"), entry.getDouble("R"));
        }
        return estates;
    }
}
