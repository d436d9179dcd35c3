package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The treading vat: grapes go in whole and are trodden by jumping on it, see
 * {@link CrusherBlockEntity#stomp}.
 */
public class CrusherBlock extends VesselBlock {

    public CrusherBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrusherBlockEntity(pos, state);
    }

    /** A player landing on the vat from a jump treads the grapes, 40 litres a landing. */
    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        if (!level.isClientSide && entity instanceof Player player
                && level.getBlockEntity(pos) instanceof CrusherBlockEntity vat) {
            vat.stomp(player);
        }
        // The fall itself is handled as on any block.
        super.fallOn(level, state, pos, entity, fallDistance);
    }
}
