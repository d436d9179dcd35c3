// Stand-in for Minecraft's LevelReader: read access to a level's blocks, biomes and heights.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    RegistryAccess registryAccess();
}
