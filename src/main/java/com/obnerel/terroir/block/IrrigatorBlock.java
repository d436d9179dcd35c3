package com.obnerel.terroir.block;

import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.vine.Phase;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The water butt: filled by bucket, it waters the vines around it once a day, one level of
 * water a watering.
 */
public class IrrigatorBlock extends Block {
    /** Waterings left, 0 empty .. 4 full. */
    public static final IntegerProperty WATER = IntegerProperty.create("water", 0, 4);

    /** Half-width of the square of vines the butt reaches, one block up and down. */
    public static final int REACH = 4;
    /** Game ticks between waterings: one day. */
    public static final int DAY = 24000;

    public IrrigatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(WATER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATER);
    }

    /**
     * Waters the vines in reach. Returns -1 when the butt is empty, 0 when no vine took water
     * (dormant, watered too recently or watered enough this year) and 1 after a watering, which
     * uses one level whatever the number of vines.
     */
    public static int water(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof IrrigatorBlock) || state.getValue(WATER) == 0) return -1;
        var date = VineCalendar.now(level);
        boolean watered = false;
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-REACH, -1, -REACH), pos.offset(REACH, 1, REACH))) {
            if (!(level.getBlockEntity(p) instanceof GrapevineBlockEntity vine)) continue;
            // A sleeping vine takes nothing. The vine refuses the rest itself: -1 at the yearly
            // cap, -2 within the gap after the last watering.
            if (vine.report(level, date).phase() == Phase.DORMANT) continue;
            if (vine.irrigate(date) > 0) watered = true;
        }
        if (!watered) return 0;
        level.setBlock(pos, state.setValue(WATER, state.getValue(WATER) - 1), Block.UPDATE_ALL);
        return 1;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The first day's watering is booked when the butt is set down; each tick books the next.
        // A change of water level alone keeps the booking it has.
        if (!oldState.is(this)) level.scheduleTick(pos, this, DAY);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        water(level, pos);
        level.scheduleTick(pos, this, DAY);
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
        if (!held.is(Items.WATER_BUCKET)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client answers SUCCESS so the hand swings. The butt fills on the server.
        if (!(level instanceof ServerLevel)) return ItemInteractionResult.SUCCESS;
        // One bucket fills the butt whatever was left in it, and the hand keeps an empty bucket.
        player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, new ItemStack(Items.BUCKET)));
        level.setBlock(pos, state.setValue(WATER, 4), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0f, 1.0f);
        return ItemInteractionResult.SUCCESS;
    }
}
