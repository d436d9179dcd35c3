// Stand-in for Minecraft's BiomeGenerationSettings: the placed features of each generation step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    /** The generation steps in the game's order. */
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores",
            "underground_decoration", "fluid_springs", "vegetal_decoration", "top_layer_modification");

    private final List<HolderSet.Direct<PlacedFeature>> features = new ArrayList<>();

    BiomeGenerationSettings() {
        for (int i = 0; i < STEPS.size(); i++) features.add(HolderSet.direct(List.of()));
    }

    public List<HolderSet<PlacedFeature>> features() {
        return List.copyOf(features);
    }

    /** Stand-in: what a biome modifier does, adding a feature to a step named as in the data. */
    public void addFeature(String step, Holder<PlacedFeature> feature) {
        int index = STEPS.indexOf(step);
        if (index < 0) throw new IllegalArgumentException("Unknown generation step " + step);
        features.get(index).add(feature);
    }
}
