package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Labels wine bottles from one slot with paper from the other. One sheet labels 8 bottles. */
public class LabellerBlock extends BottleLineBlock {
    public LabellerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each labeller block gets its own entity, which holds the slots, the names and the label
        // credit.
        return new LabellerBlockEntity(pos, state);
    }
}
