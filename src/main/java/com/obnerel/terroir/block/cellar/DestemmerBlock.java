package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The powered destemmer-crusher. Grapes come in by hand, as on any vessel, or from a hopper
 * ({@link GrapeInlet}); the crushing, the energy and the hand-on to the vessel below are
 * {@link DestemmerBlockEntity}'s.
 */
public class DestemmerBlock extends VesselBlock {

    public DestemmerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DestemmerBlockEntity(pos, state);
    }
}
