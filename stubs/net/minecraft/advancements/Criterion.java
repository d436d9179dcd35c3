// Stand-in for Minecraft's Criterion: a named condition of an advancement, known by its trigger id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record Criterion<T>(ResourceLocation trigger) {
}
