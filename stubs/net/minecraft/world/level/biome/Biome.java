// Stand-in for Minecraft's Biome: its climate and the features it generates.
package net.minecraft.world.level.biome;

public class Biome {
    private final ClimateSettings climateSettings;
    private final BiomeGenerationSettings generationSettings;

    /** Stand-in form: a biome with this climate and, as yet, no features. */
    public Biome(ClimateSettings climateSettings) {
        this.climateSettings = climateSettings;
        this.generationSettings = new BiomeGenerationSettings();
    }

    public float getBaseTemperature() {
        return climateSettings.temperature();
    }

    public ClimateSettings getModifiedClimateSettings() {
        return climateSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
    }
}
