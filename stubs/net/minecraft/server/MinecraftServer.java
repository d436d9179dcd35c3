// Stand-in for Minecraft's MinecraftServer: one overworld with a fixed seed, the advancements the
// data ships, and the worldgen registries: vanilla biomes plus the mod's configured and placed
// features, with its biome modifiers applied (read through standin.Data).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class MinecraftServer {
    private static final long SEED = 20240613L;

    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
    private final MappedRegistry<ConfiguredFeature<?, ?>> configured = new MappedRegistry<>(Registries.CONFIGURED_FEATURE);
    private final MappedRegistry<PlacedFeature> placed = new MappedRegistry<>(Registries.PLACED_FEATURE);
    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(biomes, configured, placed));
    private final ServerLevel overworld;

    public MinecraftServer() {
        // Only these three biomes are registered, with the game's climate values for them; every
        // other vanilla biome is absent, so modifiers or tags naming one of them add nothing here.
        biome(Biomes.PLAINS, true, 0.8f, 0.4f);
        biome(Biomes.SAVANNA, false, 2.0f, 0.0f);
        biome(Biomes.DESERT, false, 2.0f, 0.0f);
        List<String> files = standin.Data.list("");
        for (String file : files) {
            ResourceLocation id = id(file, "worldgen/configured_feature/");
            if (id != null) Registry.register(configured, id, new ConfiguredFeature<>(standin.Data.json(file)));
        }
        for (String file : files) {
            ResourceLocation id = id(file, "worldgen/placed_feature/");
            if (id != null) Registry.register(placed, id, PlacedFeature.fromJson(standin.Data.json(file), registryAccess));
        }
        for (String file : files) {
            if (id(file, "neoforge/biome_modifier/") != null) modify(standin.Data.json(file));
        }
        overworld = new ServerLevel(this, SEED);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    private void biome(ResourceKey<Biome> key, boolean precipitation, float temperature, float downfall) {
        Registry.register(biomes, key.location(), new Biome(new Biome.ClimateSettings(precipitation, temperature, downfall)));
    }

    /** "ns/kind/path.json" under kind gives ns:path. */
    private static ResourceLocation id(String file, String kind) {
        int slash = file.indexOf('/');
        String rest = file.substring(slash + 1);
        if (!rest.startsWith(kind) || !rest.endsWith(".json")) return null;
        return ResourceLocation.fromNamespaceAndPath(file.substring(0, slash),
                rest.substring(kind.length(), rest.length() - ".json".length()));
    }

    /** A NeoForge biome modifier; only neoforge:add_features changes what the stand-in has. */
    private void modify(JsonObject modifier) {
        if (!modifier.get("type").getAsString().equals("neoforge:add_features")) return;
        String step = modifier.get("step").getAsString();
        for (ResourceLocation biomeId : biomes.keySet()) {
            if (!matches(modifier.get("biomes"), biomeId)) continue;
            Biome biome = biomes.get(biomeId);
            JsonElement features = modifier.get("features");
            // Features are read as one id or an array of ids; the game also accepts a "#tag" of
            // placed features here, which ResourceLocation.parse rejects with an exception in this
            // stub.
            for (JsonElement f : features.isJsonArray() ? features.getAsJsonArray().asList() : List.of(features)) {
                biome.getGenerationSettings().addFeature(step,
                        placed.getHolderOrThrow(ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.parse(f.getAsString()))));
            }
        }
    }

    /** A biome, a "#tag" of biomes, or a list of either. */
    private static boolean matches(JsonElement biomes, ResourceLocation biome) {
        if (biomes.isJsonArray()) {
            return biomes.getAsJsonArray().asList().stream().anyMatch(e -> matches(e, biome));
        }
        String id = biomes.getAsString();
        if (id.startsWith("#")) {
            return standin.Data.inTag(TagKey.create(Registries.BIOME, ResourceLocation.parse(id.substring(1))), biome);
        }
        return ResourceLocation.parse(id).equals(biome);
    }
}
