package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The block of a bottle line machine (filler, labeller, cartoner). What the machine does is its
 * {@link BottleLineBlockEntity}'s; the block takes items from the hand, opens the machine, feeds
 * the comparator and drops the contents when broken.
 */
public abstract class BottleLineBlock extends VesselBlock {

    protected BottleLineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** An item that one of the input slots takes goes in, and the machine works on it at once. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything no slot takes is handled as on any vessel: a pail hears that the line holds no
        // liquid, the rest falls through to opening the machine.
        if (!(level.getBlockEntity(pos) instanceof BottleLineBlockEntity line) || line.slotFor(stack) < 0) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        int taken = line.insert(line.slotFor(stack), stack, false);
        // Only what the slot took leaves the hand.
        if (taken > 0) {
            stack.consume(taken, player);
        }
        // When the work makes nothing, the machine tells the player where it stands.
        if (line.work(player) <= 0) {
            line.tell(player);
        }
        return ItemInteractionResult.SUCCESS;
    }

    /** The empty hand opens the machine: its screen, or the label screen of the labeller. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof BottleLineBlockEntity line) {
            line.open(player);
        }
        return InteractionResult.SUCCESS;
    }

    /** The comparator reads the finished side. */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof BottleLineBlockEntity line ? line.signal() : 0;
    }

    /** Breaking the machine drops what its slots hold. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (level.getBlockEntity(pos) instanceof BottleLineBlockEntity line) drop(state, level, pos, newState, line.contents());
        super.onRemove(state, level, pos, newState, moved);
    }
}
