/*
 * Puts bottles into a rack and takes them back out through player clicks, while
 * RiddlingRackBlockEntity keeps the stored state. A bottle holding wine is passed to the entity's
 * load only when the rack is empty and the wine can sparkle. A click with an empty main hand makes
 * the entity turn the rack, or, while sneaking, take every bottle out. Each state change runs on
 * the server only, and the entity keeps the FILL property in step through its changed().
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Riddling;
import com.obnerel.terroir.item.WineBottleItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The riddling rack: sparkling bottles go in, get turned by hand, and come back out — disgorged
 * once they are ready, as they went in otherwise.
 *
 * <p>The turn is an empty-hand right click on the block; shift-right-click takes the bottles out.
 * One block-state shows whether the rack is empty, loaded or ready.
 */
public class RiddlingRackBlock extends Block implements EntityBlock {
    /**
     * Set by the entity's fill(): 0 when empty, 1 when loaded, 2 when the bottles are ready to
     * disgorge.
     */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 2);

    /**
     * Full width and depth, but two units short of the full block height of 16.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 14, 16);

    public RiddlingRackBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // A new rack starts empty, which matches fill() returning 0 when there are no bottles.
        registerDefaultState(stateDefinition.any().setValue(FILL, 0));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FILL);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new RiddlingRackBlockEntity(pos, state);
    }

    // ---- loading: wine bottles from the hand ------------------------------------------------------

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
            final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // Without a rack entity the click falls through to the default interaction.
        if (!(level.getBlockEntity(pos) instanceof RiddlingRackBlockEntity rack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Anything that is not a bottle holding wine falls through to useWithoutItem, which passes
        // at once unless the main hand is empty.
        if (stack.isEmpty() || !(stack.getItem() instanceof WineBottleItem) || WineBottleItem.wine(stack) == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only returns SUCCESS so the hand swings, and the server decides the outcome.
        // A bottle that cannot sparkle is refused before the busy check, so it always gets the
        // not_sparkling message.
        if (!level.isClientSide) {
            if (!RiddlingRackBlockEntity.accepts(stack)) {
                player.displayClientMessage(Component.translatable("terroir.msg.rack.not_sparkling"), true);
            } else if (rack.count() > 0) {
                player.displayClientMessage(Component.translatable("terroir.msg.rack.busy"), true);
            } else {
                // load shrinks the held stack itself, so bottles beyond Riddling.CAPACITY stay in
                // the hand.
                final int loaded = rack.load(stack);
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8f, 0.9f);
                player.displayClientMessage(Component.translatable("terroir.msg.rack.loaded", loaded), true);
            }
        }
        return ItemInteractionResult.SUCCESS;
    }

    // ---- the turn and the disgorgement -------------------------------------------------------------

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
            final Player player, final BlockHitResult hit) {
        // Only the empty hand acts here.
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        // State only changes on the server, so the client returns here.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof RiddlingRackBlockEntity rack)) return InteractionResult.SUCCESS;
        // An empty rack only reports this, even when the player is sneaking.
        if (rack.count() <= 0) {
            player.displayClientMessage(Component.translatable("terroir.msg.rack.empty"), true);
        } else if (player.isShiftKeyDown()) {
            // Take all the bottles out, disgorged if they are ready.
            final boolean[] ready = new boolean[1];
            // The count is read first because take empties the rack, and count() would then return
            // 0.
            final int count = rack.count();
            // The one-element array is an out-parameter that receives whether the bottles were
            // disgorged.
            final ItemStack bottle = rack.take(ready);
            // If the inventory cannot hold the whole stack, the remainder is dropped at the
            // player.
            if (!player.getInventory().add(bottle)) player.drop(bottle, false);
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.8f, 1.1f);
            player.displayClientMessage(Component.translatable(ready[0]
                    ? "terroir.msg.rack.disgorged" : "terroir.msg.rack.back", count), true);
        } else if (rack.turn()) {
            // Reports the turns so far against Riddling.TURNS and the lees days against
            // Riddling.MIN_LEES_DAYS.
            level.playSound(null, pos, SoundEvents.WOODEN_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.5f, 1.4f);
            player.displayClientMessage(Component.translatable("terroir.msg.rack.turn",
                    rack.turns(), Riddling.TURNS,
                    rack.leesDays(), Riddling.MIN_LEES_DAYS), true);
        } else {
            // Readiness depends on today's date, which moves on without any call into the entity,
            // so a refused turn still recomputes FILL. That lets the block switch to ready on a
            // click.
            rack.refresh();
            player.displayClientMessage(Component.translatable(
                    rack.turns() >= Riddling.TURNS ? "terroir.msg.rack.state"
                            : "terroir.msg.rack.turned_today",
                    rack.turns(), Riddling.TURNS,
                    rack.leesDays(), Riddling.MIN_LEES_DAYS), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** Breaking the rack drops the bottles it holds. */
    @Override
    protected void onRemove(final BlockState state, final Level level, final BlockPos pos,
            final BlockState newState, final boolean moved) {
        // Drops bottles only when the block is really replaced and not just changing state.
        // Otherwise every FILL update made through setBlock would also drop the rack's contents.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof RiddlingRackBlockEntity rack && rack.count() > 0) {
            // The whole stack drops at the block centre, and super.onRemove then removes the block
            // entity.
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, rack.bottles());
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean isPathfindable(final BlockState state, final PathComputationType type) {
        // Mobs never plan a path through the rack.
        return false;
    }
}
