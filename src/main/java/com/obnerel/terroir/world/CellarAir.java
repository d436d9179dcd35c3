/*
 * Measures the surroundings of one cellar position and hands them to Ambient.temperature: the
 * biome's base temperature, how far the position lies below the surface, and how many heat and
 * cold blocks stand in the cube around it.
 */
package com.obnerel.terroir.world;

import com.obnerel.terroir.cellar.Ambient;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** What the world around one cellar block gives its maturing wine. */
public final class CellarAir {

    /** How far around the cask a heat source is felt. */
    public static final int REACH = 2;

    private CellarAir() {}

    public static double temperature(Level level, BlockPos pos) {
        // Without a level there is nothing to read, so a fixed 13.0 is returned.
        if (level == null) return 13.0;
        double mean = level.getBiome(pos).value().getBaseTemperature();
        int depth = 0;
        // Depth stays 0 under open sky; otherwise it is at least 1, so with surface 70 and y 60
        // the depth is 70 - 60 - 1 = 9.
        if (!level.canSeeSky(pos.above())) {
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
            depth = Math.max(1, surface - pos.getY() - 1);
        }
        int heat = 0, cold = 0;
        // REACH 2 makes a 5 by 5 by 5 cube of 125 blocks, the position itself included.
        for (BlockPos p : BlockPos.betweenClosed(
                pos.offset(-REACH, -REACH, -REACH), pos.offset(REACH, REACH, REACH))) {
            BlockState state = level.getBlockState(p);
            // The else means a block counts as heat or cold, never both.
            if (hot(state)) heat++;
            else if (cold(state)) cold++;
        }
        return Ambient.temperature(mean, depth, heat, cold);
    }

    private static boolean hot(BlockState state) {
        // Because && binds tighter than ||, the LIT check applies only to campfires and is never
        // read on other blocks.
        return state.is(BlockTags.FIRE)
                || state.is(Blocks.LAVA)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(BlockTags.CAMPFIRES) && state.getValue(CampfireBlock.LIT);
    }

    private static boolean cold(BlockState state) {
        return state.is(BlockTags.ICE)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.POWDER_SNOW);
    }
}
