// Stand-in for Minecraft's DimensionType: the traits of a dimension that the mod reads.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
}
