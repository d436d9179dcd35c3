package com.obnerel.terroir.block;

import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.vine.Viticulture;
import com.obnerel.terroir.vine.YearWeather;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A frost candle: lit in spring with flint and steel, it guards the vines around it against the
 * year's frost, then burns down and is spent.
 */
public class FrostCandleBlock extends Block {
    /** 0 unlit, 1 burning, 2 spent. */
    public static final IntegerProperty BURN = IntegerProperty.create("burn", 0, 2);

    /** Half-width of the square of vines one candle guards, one block up and down. */
    public static final int REACH = 4;
    /** Game ticks a candle burns: half a day, one night. */
    public static final int BURN_TICKS = 12000;

    private static final VoxelShape SHAPE = Block.box(5, 0, 5, 11, 10, 11);

    public FrostCandleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BURN, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BURN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    /**
     * Lights the candle and guards the vines in reach. Returns how many vines took the guard, or
     * -1 if the candle can't be lit: already burning or spent, or outside the spring window from
     * {@link Viticulture#CANDLE_FROM} to the frost day.
     */
    public static int light(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        var date = VineCalendar.now(level);
        if (!(state.getBlock() instanceof FrostCandleBlock)
                || state.getValue(BURN) != 0
                || date.day() < Viticulture.CANDLE_FROM
                || date.day() > YearWeather.FROST_DAY) {
            return -1;
        }
        level.setBlock(pos, state.setValue(BURN, 1), Block.UPDATE_ALL);
        // The block's own tick puts it out once the night is over.
        level.scheduleTick(pos, state.getBlock(), BURN_TICKS);
        int guarded = 0;
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-REACH, -1, -REACH), pos.offset(REACH, 1, REACH))) {
            // A vine counts only if it still had a guard left this season.
            if (level.getBlockEntity(p) instanceof GrapevineBlockEntity vine && vine.guard(date)) guarded++;
        }
        return guarded;
    }

    /** The candle has burnt out and stays spent. */
    public static void burnDown(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(BURN, 2), Block.UPDATE_ALL);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(BURN) == 1) burnDown(level, pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack held,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        if (!held.is(Items.FLINT_AND_STEEL)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client answers SUCCESS so the hand swings. Only the server lights the candle.
        if (!(level instanceof ServerLevel sl)) return ItemInteractionResult.SUCCESS;
        // A candle that can't be lit costs the flint and steel nothing.
        if (light(sl, pos) >= 0) {
            level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
            held.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
        return ItemInteractionResult.SUCCESS;
    }
}
