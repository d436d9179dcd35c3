// Stand-in for Minecraft's Advancement: its parent, display and criteria as read from its data file.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/**
 * Only three of the game's record components are here, while the game's record also carries
 * rewards, requirements, a telemetry flag and an optional name.
 */
public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display, Map<String, Criterion<?>> criteria) {

    /** Stand-in: the advancement as data/<ns>/advancement/<path>.json gives it. */
    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<DisplayInfo> display = json.has("display")
                ? Optional.of(new DisplayInfo(json.getAsJsonObject("display"))) : Optional.empty();
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        if (json.has("criteria")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("criteria").entrySet()) {
                criteria.put(e.getKey(), new Criterion<>(
                        ResourceLocation.parse(e.getValue().getAsJsonObject().get("trigger").getAsString())));
            }
        }
        return new Advancement(parent, display, Map.copyOf(criteria));
    }
}
