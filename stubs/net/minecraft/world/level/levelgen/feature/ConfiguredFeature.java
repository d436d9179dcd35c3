// Stand-in for Minecraft's ConfiguredFeature: a feature with its config, read from worldgen JSON;
// knows random_patch (and its flower kinds) and simple_block, placing as the game does.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class ConfiguredFeature<FC, F> {
    private final JsonObject json;

    /** Stand-in form: the feature as its data file gives it ({"type": ..., "config": ...}). */
    public ConfiguredFeature(JsonObject json) {
        this.json = json;
    }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        JsonObject config = json.getAsJsonObject("config");
        switch (json.get("type").getAsString().replace("minecraft:", "")) {
            case "random_patch", "flower", "no_bonemeal_flower" -> {
                int tries = config.has("tries") ? config.get("tries").getAsInt() : 128;
                int xz = (config.has("xz_spread") ? config.get("xz_spread").getAsInt() : 7) + 1;
                int y = (config.has("y_spread") ? config.get("y_spread").getAsInt() : 3) + 1;
                PlacedFeature feature = PlacedFeature.fromJson(config.get("feature"), level.registryAccess());
                int placed = 0;
                for (int i = 0; i < tries; i++) {
                    BlockPos p = origin.offset(random.nextInt(xz) - random.nextInt(xz),
                            random.nextInt(y) - random.nextInt(y), random.nextInt(xz) - random.nextInt(xz));
                    if (feature.place(level, generator, random, p)) placed++;
                }
                return placed > 0;
            }
            case "simple_block" -> {
                JsonObject provider = config.getAsJsonObject("to_place");
                // Only simple_state_provider is accepted and any other provider throws, whereas
                // the game's simple_block takes any block state provider.
                if (!provider.get("type").getAsString().equals("minecraft:simple_state_provider")) {
                    throw new IllegalStateException("Unsupported block state provider " + provider);
                }
                BlockState state = state(provider.getAsJsonObject("state"));
                if (!state.canSurvive(level, origin)) return false;
                // Sets one block only; the game's simple_block also places the upper half of a
                // double plant, failing when the space above is not empty.
                level.setBlock(origin, state, 2);
                return true;
            }
            // Any other feature type throws here, while the game places it through that feature's
            // own class.
            default -> throw new IllegalStateException("Unsupported feature " + json.get("type"));
        }
    }

    /** Stand-in: a block state written as {"Name": id, "Properties": {name: value}}. */
    public static BlockState state(JsonObject json) {
        ResourceLocation id = ResourceLocation.parse(json.get("Name").getAsString());
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null) throw new IllegalStateException("Unknown block " + id);
        BlockState state = block.defaultBlockState();
        if (json.has("Properties")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("Properties").entrySet()) {
                Property<?> property = block.getStateDefinition().getProperty(e.getKey());
                if (property == null) throw new IllegalStateException(id + " has no property " + e.getKey());
                state = with(state, property, e.getValue().getAsString());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value)
                .orElseThrow(() -> new IllegalStateException("Bad value " + value + " for " + property)));
    }
}
