package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The filler: a bottle line block whose block entity is a {@link FillerBlockEntity}.
 */
public class FillerBlock extends BottleLineBlock {

	public FillerBlock(BlockBehaviour.Properties properties){
		super(properties);
	}

	/**
	 * The filler entity is all that sets this block apart from the bottle line block.
	 */
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state){
		return new FillerBlockEntity(pos, state);
	}
}
