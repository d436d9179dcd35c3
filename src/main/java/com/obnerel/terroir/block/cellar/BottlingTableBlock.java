package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.registry.ModItems;

import net.minecraft.core.BlockPos;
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
 * The bottling table: wine comes in by the pail, and a click with empty bottles fills them, one
 * cork from the inventory each ({@link BottlingTableBlockEntity#bottle}).
 */
public class BottlingTableBlock extends VesselBlock {

    public BottlingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BottlingTableBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Pails (and grapes, which the table refuses) go the vessel's way.
        if (!stack.is(ModItems.EMPTY_BOTTLE.get())) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof BottlingTableBlockEntity table) {
            // Sneaking fills a single bottle, otherwise as many as the held stack offers.
            table.bottle(player, stack, !player.isShiftKeyDown());
        }
        return ItemInteractionResult.SUCCESS;
    }
}
