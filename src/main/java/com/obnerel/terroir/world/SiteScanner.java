package com.obnerel.terroir.world;

import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.TrellisBlock;
import com.obnerel.terroir.vine.Site;
import com.obnerel.terroir.vine.SoilType;
import com.obnerel.terroir.vine.Viticulture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads the ground around a plot and turns it into a {@link Site} for
 * {@link com.obnerel.terroir.vine.Viticulture}.
 */
public final class SiteScanner {

    /** Half-width of the square of ground columns used for slope and hollow — nine columns across. */
    public static final int GROUND_RADIUS = 4;
    /** Half-width of the square searched for water. */
    public static final int WATER_RADIUS = 8;
    /** How far each sun ray is followed. */
    public static final int SUN_REACH = 24;

    private SiteScanner() {}

    /**
     * The climate of a position taken from its biome temperature and altitude alone,
     * on an open, flat loam site.
     */
    public static double climate(Level level, BlockPos pos) {
        // Full sun, flat ground, moderate humidity, loam over no subsoil, no water (-1) and no
        // neighbours, so only biome temperature and height above sea level vary.
        return Viticulture.climate(new Site(
                1, 0, 0, 0, 0,
                level.getBiome(pos).value().getBaseTemperature(),
                0.5,
                pos.getY() - level.getSeaLevel(),
                SoilType.LOAM, SoilType.NONE,
                -1, 0));
    }

    public static Site scan(Level level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        double warmth = biome.value().getBaseTemperature();
        double humidity = biome.value().getModifiedClimateSettings().downfall();

        int radius = GROUND_RADIUS;
        // Least-squares plane fit over the ground heights around the plot.
        double sxh = 0, szh = 0, sxx = 0;
        // Heights are taken relative to the centre column, so the plane fit and the hollow are in
        // blocks above or below the plot.
        int centre = ground(level, pos, 0, 0);
        double rim = 0;
        int rimCount = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int h = ground(level, pos, dx, dz) - centre;
                sxh += dx * h;
                szh += dz * h;
                // On the symmetric 9×9 grid, Σdx and the cross terms are zero. The gradient is
                // therefore Σdx·h / Σdx², and Σdz² equals Σdx², which is 540.
                sxx += dx * dx;
                // The outer ring has 81 − 49 = 32 columns at radius 4.
                if (Math.max(Math.abs(dx), Math.abs(dz)) == radius) { rim += h; rimCount++; }
            }
        }
        double gx = sxh / sxx;
        double gz = szh / sxx;
        double slope = Math.hypot(gx, gz);
        double aspectSouth = 0, aspectEast = 0;
        // Below 0.03 the ground counts as flat and has no facing. Otherwise the aspect is a unit
        // vector pointing downhill: +z is south and +x is east.
        if (slope >= 0.03) {
            aspectSouth = -gz / slope;
            aspectEast = -gx / slope;
        }
        // How far the outer ring sits above the centre on average, halved and clamped to 0..1:
        // the plot lies in a hollow.
        double hollow = clamp((rim / rimCount) / 2.0, 0, 1);

        // Sunlight: the weighted share of a fan of rays in the east-west plane that reaches the sky.
        double sun = 0;
        if (level.dimensionType().hasSkyLight()) {
            double total = 0, free = 0;
            // Eleven rays from 15° to 165°; 90° points straight up, and smaller angles lean east
            // (+x).
            for (int deg = 15; deg <= 165; deg += 15) {
                double elevation = Math.toRadians(deg);
                // Rays higher in the sky count for more.
                double weight = Math.sin(elevation);
                total += weight;
                if (rayFree(level, pos, Math.cos(elevation), Math.sin(elevation))) free += weight;
            }
            // The weights are all positive, so total is never zero. Sun stays 0 in dimensions
            // without skylight.
            sun = free / total;
        }

        SoilType topsoil = Soils.of(level.getBlockState(pos.below()));
        SoilType subsoil = Soils.of(level.getBlockState(pos.below(2)));
        // If the layer two below gives no soil, the one three below is used instead.
        if (subsoil == SoilType.NONE) subsoil = Soils.of(level.getBlockState(pos.below(3)));

        int water = -1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -WATER_RADIUS; dx <= WATER_RADIUS; dx++) {
            for (int dz = -WATER_RADIUS; dz <= WATER_RADIUS; dz++) {
                int d = Math.max(Math.abs(dx), Math.abs(dz));
                // Water holds the smallest Chebyshev distance found, or -1 if none. Columns no
                // nearer than that are skipped.
                if (water >= 0 && d >= water) continue;
                for (int dy = -3; dy <= 1; dy++) {
                    p.setWithOffset(pos, dx, dy, dz);
                    if (level.isLoaded(p) && level.getFluidState(p).is(FluidTags.WATER)) {
                        water = d;
                        // Stops only the vertical search of this column; nearer columns are still
                        // checked.
                        break;
                    }
                }
            }
        }

        int neighbours = 0;
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = -1; dy <= 1; dy++) {
                    // Skips the plot itself, leaving at most 74 vine positions in the 5×5×3 box.
                    if (dx == 0 && dz == 0 && dy == 0) continue;
                    p.setWithOffset(pos, dx, dy, dz);
                    if (level.isLoaded(p) && level.getBlockState(p).getBlock()
                            instanceof GrapevineBlock) neighbours++;
                }

        return new Site(
                sun, slope, aspectSouth, aspectEast, hollow,
                warmth, humidity, pos.getY() - level.getSeaLevel(),
                topsoil, subsoil, water, neighbours);
    }

    /** Height of the solid surface at a column, scanning down from the plot. */
    private static int ground(Level level, BlockPos plot, int dx, int dz) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Returns the first height, from 5 above down to 7 below, whose block beneath is ground.
        for (int dy = 5; dy >= -7; dy--) {
            p.setWithOffset(plot, dx, dy - 1, dz);
            // An unloaded column reads as level with the plot.
            if (!level.isLoaded(p)) return plot.getY();
            BlockState state = level.getBlockState(p);
            if (isGround(level, p, state)) return plot.getY() + dy;
        }
        return plot.getY() - 7;
    }

    private static boolean isGround(net.minecraft.world.level.BlockGetter level,
                                    BlockPos pos, BlockState state) {
        // Trellises, leaves and logs are left out, so structures and trees do not count as
        // terrain.
        return !state.isAir()
                && !(state.getBlock() instanceof TrellisBlock)
                && state.isCollisionShapeFullBlock(level, pos)
                && !state.is(BlockTags.LEAVES)
                && !state.is(BlockTags.LOGS);
    }

    /** Steps outwards from just above the ground until something blocks the light. */
    private static boolean rayFree(Level level, BlockPos plot, double ux, double uy) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Rays start at the block's centre, 0.9 above the plot's floor.
        double x = plot.getX() + 0.5, y = plot.getY() + 0.9;
        double step = 0.5;
        int lastX = plot.getX(), lastY = plot.getY();
        for (double t = step; t <= SUN_REACH; t += step) {
            int bx = (int) Math.floor(x + ux * t);
            int by = (int) Math.floor(y + uy * t);
            // Half-block steps often stay inside one block; each block is tested once.
            if (bx == lastX && by == lastY) continue;
            lastX = bx; lastY = by;
            // Rays that pass the build limit or enter unloaded chunks count as reaching the sky.
            if (by >= level.getMaxBuildHeight()) return true;
            p.set(bx, by, plot.getZ());
            if (!level.isLoaded(p)) return true;
            BlockState state = level.getBlockState(p);
            if (state.isAir() || state.getBlock() instanceof TrellisBlock) continue;
            // Any block that dims light stops the ray; blocks passing full light let it through.
            if (state.getLightBlock(level, p) > 0) return false;
        }
        return true;
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
