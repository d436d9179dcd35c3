package com.obnerel.terroir.block;

import com.obnerel.terroir.vine.Training;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** An empty support, trellis or pergola, waiting for a cutting. */
public class TrellisBlock extends Block {
    /** The way the row runs. A cutting planted here hands it on to the vine. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /** A wire frame two sixteenths thick, running along X. */
    public static final VoxelShape SHAPE_X = Block.box(0, 0, 7, 16, 16, 9);
    /** The same frame running along Z. */
    public static final VoxelShape SHAPE_Z = Block.box(7, 0, 0, 9, 16, 16);
    /** The pergola's post, 4 wide and centred; the roof above has no collision. */
    public static final VoxelShape SHAPE_POST = Block.box(6, 0, 6, 10, 16, 10);

    private final Training training;

    public TrellisBlock(BlockBehaviour.Properties properties, Training training) {
        super(properties);
        this.training = training;
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    /** The training a vine planted on this support gets. */
    public Training training() {
        return training;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // As with a cutting on bare soil, the row runs clockwise of the player's facing: facing
        // north gives the X axis.
        return defaultBlockState().setValue(AXIS, context.getHorizontalDirection().getClockWise().getAxis());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same shapes the vine shows once it grows on this support.
        if (training == Training.PERGOLA) return SHAPE_POST;
        return state.getValue(AXIS) == Direction.Axis.X ? SHAPE_X : SHAPE_Z;
    }
}
