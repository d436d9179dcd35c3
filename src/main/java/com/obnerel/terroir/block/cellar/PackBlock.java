package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Bottling;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A carton of bottles or a pallet of cartons. What it holds lives in its {@link PackBlockEntity}
 * and travels with the dropped item (the loot table copies the container), so it places back full.
 * A click with what it takes puts it in; sneaking with an empty hand takes it all out.
 */
public class PackBlock extends Block implements EntityBlock {

    /** 0 empty, 1 partly filled, 2 full; set from PackBlockEntity.fill(). */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 2);

    /** What a pack is, and how much it takes. */
    public enum Kind {
        CARTON(Bottling.CARTON),
        PALLET(Bottling.PALLET);

        private final int capacity;

        Kind(int capacity) {
            this.capacity = capacity;
        }

        /** Bottles to a carton, cartons to a pallet. */
        public int capacity() {
            return capacity;
        }
    }

    private final Kind kind;

    public PackBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FILL, 0));
    }

    public Kind kind() {
        return kind;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FILL);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PackBlockEntity(pos, state);
    }

    // Bottles into a carton, filled cartons onto a pallet.

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything the pack does not take passes on, so a carton can still be placed against it.
        if (!(level.getBlockEntity(pos) instanceof PackBlockEntity pack) || !pack.accepts(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // insert takes what fits from the held stack and shrinks it by that.
            if (pack.insert(stack, stack.getCount()) > 0) {
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.8f, 1.2f);
            } else {
                player.displayClientMessage(Component.translatable("terroir.msg.pack.full"), true);
            }
        }
        return ItemInteractionResult.SUCCESS;
    }

    // An empty hand tells what is inside; sneaking, it takes everything out.

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof PackBlockEntity pack) {
            // A plain click with the hand just emptied by packing must not unpack it again.
            if (player.isShiftKeyDown() && pack.count() > 0) {
                pack.takeAll(player);
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.8f, 0.8f);
            } else {
                player.displayClientMessage(Component.translatable("terroir.msg.pack.holds",
                        pack.count(), pack.capacity()), true);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
