// Stand-in for Minecraft's PlayerAdvancements: the criteria one player has met.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> done = new HashMap<>();

    /** Stand-in form: the advancements of this player. */
    public PlayerAdvancements(ServerPlayer player) {
    }

    /** True when the criterion was newly met. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.value().criteria().containsKey(criterion)) return false;
        return done.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }
}
