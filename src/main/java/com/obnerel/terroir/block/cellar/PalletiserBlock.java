package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The palletiser, the end of the bottle line: filled cartons go in, one a click or from a hopper,
 * and come out closed into a pallet ({@link PalletiserBlockEntity}).
 */
public class PalletiserBlock extends VesselBlock {

    public PalletiserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PalletiserBlockEntity(pos, state);
    }

    /** A filled carton in the hand loads one carton a click. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything else, an empty carton included, is handled as on any vessel.
        if (!PalletiserBlockEntity.filledCarton(stack)
                || !(level.getBlockEntity(pos) instanceof PalletiserBlockEntity machine)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        if (machine.take(stack, false)) {
            // take() copies the carton and leaves the stack alone, so the hand gives it up here.
            stack.consume(1, player);
        } else {
            // Refused: the throat is full, or the stored energy can't pay for the carton.
            player.displayClientMessage(Component.translatable(machine.amount() >= machine.capacity()
                    ? "terroir.msg.cellar.full" : "terroir.msg.cellar.no_energy",
                    Config.PALLETISER_ENERGY_PER_CARTON.get()), true);
        }
        return ItemInteractionResult.SUCCESS;
    }

    /** The comparator reads the throat, and 15 for a pallet waiting. */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof PalletiserBlockEntity machine ? machine.signal() : 0;
    }

    /** Breaking the palletiser drops the cartons in the throat and the pallet. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (level.getBlockEntity(pos) instanceof PalletiserBlockEntity machine) drop(state, level, pos, newState, machine.contents());
        super.onRemove(state, level, pos, newState, moved);
    }
}
