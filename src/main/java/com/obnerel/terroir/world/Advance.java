package com.obnerel.terroir.world;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Grants the mod's vineyard advancements. */
public final class Advance {
    public static final int FINE_QUALITY = 80;

    private Advance() {}

    public static ResourceLocation id(String name) {
        // Names resolve under the terroir namespace with a "vineyard/" prefix, so "sold" becomes
        // terroir:vineyard/sold.
        return ResourceLocation.fromNamespaceAndPath("terroir", "vineyard/" + name);
    }

    /** Awards one vineyard advancement. No-op on the client or for unknown ids. */
    public static void grant(Player player, String name) {
        if (!(player instanceof ServerPlayer server) || server.getServer() == null) return;
        AdvancementHolder holder = server.getServer().getAdvancements().get(id(name));
        // Only the criterion named "done" is awarded, so each advancement must define a criterion
        // with that name.
        if (holder != null) server.getAdvancements().award(holder, "done");
    }
}
