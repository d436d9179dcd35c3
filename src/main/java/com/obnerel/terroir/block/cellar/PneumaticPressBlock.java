package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The pneumatic press: must goes in by pail, the pressure and the pressing are set from its
 * screen, and the pressed must runs down into a tank or fermenter below. The work is
 * {@link PneumaticPressBlockEntity}'s; the cold press only swaps the entity.
 */
public class PneumaticPressBlock extends VesselBlock {

    public PneumaticPressBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PneumaticPressBlockEntity(pos, state);
    }
}
