// Stand-in for Minecraft's PlacedFeature: a configured feature with its placement modifiers, read
// from worldgen JSON (count, in_square, rarity_filter, heightmap, random_offset, biome,
// block_predicate_filter).
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<JsonObject> placement) {

    /** Stand-in: a placed feature from its id or its inline JSON ({"feature": ..., "placement": [...]}). */
    public static PlacedFeature fromJson(JsonElement json, RegistryAccess registries) {
        if (json.isJsonPrimitive()) {
            return registries.<PlacedFeature>registryOrThrow(Registries.PLACED_FEATURE)
                    .getOrThrow(ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.parse(json.getAsString())));
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement feature = object.get("feature");
        Holder<ConfiguredFeature<?, ?>> holder = feature.isJsonPrimitive()
                ? registries.<ConfiguredFeature<?, ?>>registryOrThrow(Registries.CONFIGURED_FEATURE).getHolderOrThrow(
                        ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.parse(feature.getAsString())))
                : Holder.direct(new ConfiguredFeature<>(feature.getAsJsonObject()));
        List<JsonObject> placement = new ArrayList<>();
        if (object.has("placement")) {
            object.getAsJsonArray("placement").forEach(e -> placement.add(e.getAsJsonObject()));
        }
        return new PlacedFeature(holder, placement);
    }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        List<BlockPos> positions = List.of(pos);
        for (JsonObject modifier : placement) {
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos p : positions) next.addAll(positions(modifier, level, random, p));
            positions = next;
        }
        boolean placed = false;
        for (BlockPos p : positions) {
            placed |= feature.value().place(level, generator, random, p);
        }
        return placed;
    }

    private static List<BlockPos> positions(JsonObject modifier, WorldGenLevel level, RandomSource random, BlockPos p) {
        return switch (type(modifier)) {
            case "count" -> Collections.nCopies(sample(modifier.get("count"), random), p);
            case "in_square" -> List.of(p.offset(random.nextInt(16), 0, random.nextInt(16)));
            // Gives the same one-in-chance odds as the game's rarity_filter, which instead tests a
            // random float against 1/chance, so a seed need not pick the same positions.
            case "rarity_filter" -> random.nextInt(modifier.get("chance").getAsInt()) == 0 ? List.of(p) : List.of();
            case "heightmap" -> {
                Heightmap.Types type = Heightmap.Types.valueOf(modifier.get("heightmap").getAsString());
                // Always keeps the column; the game's heightmap modifier drops the position when
                // the height is not above the level's minimum build height.
                yield List.of(new BlockPos(p.getX(), level.getHeight(type, p.getX(), p.getZ()), p.getZ()));
            }
            case "random_offset" -> List.of(p.offset(sample(modifier.get("xz_spread"), random),
                    sample(modifier.get("y_spread"), random), sample(modifier.get("xz_spread"), random)));
            // Biomes are chosen by the biome modifiers; a placement asked for here stays.
            case "biome" -> List.of(p);
            case "block_predicate_filter" -> test(modifier.getAsJsonObject("predicate"), level, p) ? List.of(p) : List.of();
            // Other modifier types the game offers, such as environment_scan or
            // surface_water_depth_filter, throw here.
            default -> throw new IllegalStateException("Unsupported placement modifier " + modifier);
        };
    }

    private static boolean test(JsonObject predicate, WorldGenLevel level, BlockPos pos) {
        BlockPos at = pos;
        if (predicate.has("offset")) {
            JsonArray o = predicate.getAsJsonArray("offset");
            at = pos.offset(o.get(0).getAsInt(), o.get(1).getAsInt(), o.get(2).getAsInt());
        }
        BlockState state = level.getBlockState(at);
        switch (type(predicate)) {
            case "true":
                return true;
            case "not":
                return !test(predicate.getAsJsonObject("predicate"), level, pos);
            case "all_of", "any_of": {
                boolean all = type(predicate).equals("all_of");
                for (JsonElement e : predicate.getAsJsonArray("predicates")) {
                    if (test(e.getAsJsonObject(), level, pos) != all) return !all;
                }
                return all;
            }
            case "matching_blocks": {
                JsonElement blocks = predicate.get("blocks");
                List<JsonElement> ids = blocks.isJsonArray() ? blocks.getAsJsonArray().asList() : List.of(blocks);
                for (JsonElement id : ids) {
                    if (matches(state, id.getAsString())) return true;
                }
                return false;
            }
            case "matching_block_tag":
                return matches(state, "#" + predicate.get("tag").getAsString());
            case "would_survive":
                return ConfiguredFeature.state(predicate.getAsJsonObject("state")).canSurvive(level, at);
            case "replaceable":
                return state.canBeReplaced();
            case "solid":
                return state.blocksMotion();
            default:
                // Predicates beyond those above, such as matching_fluids or has_sturdy_face, throw
                // here, while the game evaluates them.
                throw new IllegalStateException("Unsupported block predicate " + predicate);
        }
    }

    private static boolean matches(BlockState state, String id) {
        if (id.startsWith("#")) {
            return state.is(TagKey.create(Registries.BLOCK, ResourceLocation.parse(id.substring(1))));
        }
        return ResourceLocation.parse(id).equals(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /** An int provider: a number, or {"type": "minecraft:uniform"/"minecraft:constant", ...}. */
    private static int sample(JsonElement json, RandomSource random) {
        if (json.isJsonPrimitive()) return json.getAsInt();
        JsonObject provider = json.getAsJsonObject();
        return switch (type(provider)) {
            case "constant" -> provider.get("value").getAsInt();
            case "uniform" -> {
                int min = provider.get("min_inclusive").getAsInt();
                yield min + random.nextInt(provider.get("max_inclusive").getAsInt() - min + 1);
            }
            // Only constant and uniform are read; the game's other int providers, such as
            // biased_to_bottom or weighted_list, throw here.
            default -> throw new IllegalStateException("Unsupported int provider " + provider);
        };
    }

    private static String type(JsonObject json) {
        return json.get("type").getAsString().replace("minecraft:", "");
    }
}
