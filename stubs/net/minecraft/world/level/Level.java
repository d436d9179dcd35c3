// Stand-in for Minecraft's Level: blocks and block entities in maps by position (unset = air),
// the entities in it, day and game time; setBlock runs the block hooks as the game does.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DimensionType dimensionType = new DimensionType(true);
    protected long dayTime;
    protected long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /**
     * Every position counts as loaded here, where the game answers from the chunks it has loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    /**
     * Flags as in the game: 1 tells the neighbours, 2 would send to clients, 16 skips the
     * neighbours' shape updates.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
            state.onPlace(this, pos, old, false);
        } else if (!old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        BlockEntity entity = blockEntities.get(pos);
        if (state.hasBlockEntity()) {
            if (entity != null && !entity.getType().isValid(state)) {
                removeBlockEntity(pos);
                entity = null;
            }
            if (entity == null) {
                entity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (entity != null) {
                    entity.setLevel(this);
                    blockEntities.put(pos, entity);
                }
            } else {
                entity.setBlockState(state);
            }
        } else if (entity != null) {
            removeBlockEntity(pos);
        }
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, state.getBlock());
            if (state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
        }
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                BlockState neighbour = getBlockState(next);
                BlockState updated = neighbour.updateShape(dir.getOpposite(), state, this, next, pos);
                if (updated != neighbour) {
                    // A neighbour turned to air always drops its loot here, and its removal starts
                    // a fresh 512-deep chain; the game skips the drops when flag 32 is set and
                    // passes on only the remaining depth.
                    if (updated.isAir() && !neighbour.isAir()) destroyBlock(next, true);
                    else setBlock(next, updated, flags & ~32, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    /** Breaks the block, dropping its loot when asked, and leaves air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos));
        // This always leaves air, where the game leaves the block's fluid, so a waterlogged block
        // broken here loses its water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction dir : Direction.values()) {
            BlockPos next = pos.relative(dir);
            getBlockState(next).handleNeighborChanged(this, next, block, pos, false);
        }
    }

    /** Comparators around the block read its signal again. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        for (Direction dir : Direction.values()) {
            if (dir.getAxis().isHorizontal()) {
                BlockPos next = pos.relative(dir);
                getBlockState(next).handleNeighborChanged(this, next, block, pos, false);
            }
        }
    }

    /** No block of the stand-in gives redstone power, so no neighbour powers this one. */
    public boolean hasNeighborSignal(BlockPos pos) {
        return false;
    }

    /** The stand-in runs no game loop, so scheduled ticks are accepted and ignored. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    // ---- world shape, light and biomes ----

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public int getSeaLevel() {
        return 63;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    /** One above the highest block in the column that counts for the heightmap. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** True when nothing at or above the position takes sky light away. */
    public boolean canSeeSky(BlockPos pos) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = pos.getY(); y < getMaxBuildHeight(); y++) {
            if (getBlockState(p.set(pos.getX(), y, pos.getZ())).getLightBlock(this, p) > 0) return false;
        }
        return true;
    }

    /** The stand-in's overworld is plains everywhere. */
    public Holder<Biome> getBiome(BlockPos pos) {
        return registryAccess().<Biome>registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS);
    }

    // ---- time ----

    public long getDayTime() {
        return dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    // ---- entities and sounds ----

    public boolean addFreshEntity(Entity entity) {
        // Every entity is accepted with true here, even one already added; the game's server level
        // refuses an entity whose UUID it already holds.
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        entities.removeIf(Entity::isRemoved);
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            // An entity counts here when its position lies in the box, low edges inclusive and
            // high edges exclusive; the game tests whether the entity's bounding box touches the
            // box, so a large entity just outside is found there but not here.
            if (type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ()) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** Sounds are accepted and ignored. */
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
