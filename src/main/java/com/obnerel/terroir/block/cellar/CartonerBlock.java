/*
 * Block for the cartoner that keeps the behaviour of BottleLineBlock and creates a
 * CartonerBlockEntity for each placed block.
 */
package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The cartoner; its work is done by {@link CartonerBlockEntity}. */
public class CartonerBlock extends BottleLineBlock {
    public CartonerBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each position gets its own new entity, which holds the machine's state.
        return new CartonerBlockEntity(pos, state);
    }
}
