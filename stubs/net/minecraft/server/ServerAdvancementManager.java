// Stand-in for Minecraft's ServerAdvancementManager: the advancements the data ships, by id.
package net.minecraft.server;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> loaded = new HashMap<>();

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        // Loads each advancement on first lookup, not at data reload as the game does.
        return loaded.computeIfAbsent(id, key -> {
            JsonObject json = standin.Data.advancement(key);
            return json == null ? null : new AdvancementHolder(key, Advancement.fromJson(json));
        });
    }
}
