package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The cold press: a pneumatic press block whose block entity is a {@link ColdPressBlockEntity}; everything else is inherited from
 * {@link PneumaticPressBlock}.
 */
public class ColdPressBlock extends PneumaticPressBlock {

	public ColdPressBlock(BlockBehaviour.Properties properties){
		super(properties);
	}

	/**
	 * Returning the cold press entity here is all that sets this block apart from the pneumatic
	 * press.
	 */
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state){
		return new ColdPressBlockEntity(pos, state);
	}
}
