package com.obnerel.terroir.block.cellar;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The automated harvester. It faces along the row it picks, the way the player looked when placing
 * it, and a redstone pulse runs it ({@link HarvesterBlockEntity}).
 */
public class HarvesterBlock extends VesselBlock {

    /** The direction of the row, read by {@link HarvesterBlockEntity#facing()}. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public HarvesterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The harvester looks where the player looked: placed at the head of a row, it faces down it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HarvesterBlockEntity(pos, state);
    }

    /** Redstone on or off; the entity runs once on the rising edge. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
            BlockPos neighborPos, boolean moved) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof HarvesterBlockEntity machine) {
            machine.signal(level.hasNeighborSignal(pos));
        }
    }

    /** Breaking the harvester drops the grapes in its store. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (level.getBlockEntity(pos) instanceof HarvesterBlockEntity machine) drop(state, level, pos, newState, machine.contents());
        super.onRemove(state, level, pos, newState, moved);
    }
}
