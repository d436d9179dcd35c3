package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The basket press; loading, the spindle and the juice are {@link BasketPressBlockEntity}'s. */
public class BasketPressBlock extends VesselBlock {

    public BasketPressBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BasketPressBlockEntity(pos, state);
    }
}
