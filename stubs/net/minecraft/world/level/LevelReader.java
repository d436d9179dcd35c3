// Stand-in for Minecraft's LevelReader: read access to a level's blocks, biomes and heights.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    Holder<Biome> getBiome(BlockPos pos);

    int getHeight(Heightmap.Types type, int x, int z);

    boolean canSeeSky(BlockPos pos);

    int getSeaLevel();

    int getMinBuildHeight();

    int getMaxBuildHeight();

    DimensionType dimensionType();

    RegistryAccess registryAccess();
}
