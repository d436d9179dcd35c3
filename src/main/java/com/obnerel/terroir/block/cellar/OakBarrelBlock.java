package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The oak barrel. {@link #USED} marks worn wood; the loot table copies it into the dropped item
 * ({@link com.obnerel.terroir.item.BarrelItem#used}), and placing that item sets it again.
 */
public class OakBarrelBlock extends VesselBlock {

    /** The wood has given its oak: set by the barrel once it has held wine for 60 days. */
    public static final BooleanProperty USED = BooleanProperty.create("used");

    public OakBarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new barrel is new wood.
        registerDefaultState(defaultBlockState().setValue(USED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(USED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OakBarrelBlockEntity(pos, state);
    }
}
