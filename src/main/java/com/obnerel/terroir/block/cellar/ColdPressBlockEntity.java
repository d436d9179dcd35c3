package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The cold press: the pneumatic press with its own energy buffer and per-pressing cost, run with the drum at -7 degrees;
 * everything else inherited.
 */
public class ColdPressBlockEntity extends PneumaticPressBlockEntity {
	
	public ColdPressBlockEntity(BlockPos pos, BlockState state){
		// The buffer size comes from config and is handed to the press constructor.
		super(ModBlockEntities.COLD_PRESS.get(), pos, state, Config.COLD_PRESS_BUFFER.get());
	}

	@Override
	protected int cost(){
		return Config.COLD_PRESS_ENERGY_PER_PRESSING.get();
	}

	@Override
	protected double drumTemperature(){
		// The drum stays at -7 degrees whatever the cellar air is.
		return Cellar.COLD_PRESS;
	}

	@Override
	protected int reportKind(){
		// Kind 12 marks a cold press report.
		return CellarReportPayload.COLD_PRESS;
	}
}
