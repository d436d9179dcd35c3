package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cuve inox contrôlée : la fermentation se tient à la température réglée,
 * quelle que soit la température ambiante. Détail mécanique propre au tank
 * (réservoir d'énergie, coût au départ) dans {@link SteelTankBlockEntity}.
 */
public class SteelTankBlock extends FermenterBlock {

    public SteelTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each steel tank gets its own SteelTankBlockEntity, which holds the energy buffer and the
        // set temperature in tenths of a degree.
        return new SteelTankBlockEntity(pos, state);
    }
}
