/*
 * The shared block for cellar vessels that hold liquid. It exposes the fill level and colour as
 * block-state properties, which the block entity keeps in step through changed(). On the server it
 * hands pail and grape interactions to the VesselBlockEntity, and an empty-hand click opens the
 * widget through show(). It also reports the fill level to comparators and provides a helper that
 * drops held items when the block is really broken.
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.vine.GrapeData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Base des blocs de cave qui contiennent du liquide.
 */
public abstract class VesselBlock extends Block implements EntityBlock {

    /** Niveau de remplissage affiché, de 0 à 3. */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 3);
    /** Le niveau de liquide est rouge : un vin rouge, ou du must destiné au vin rouge. */
    public static final BooleanProperty RED = BooleanProperty.create("red");

    protected VesselBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new vessel starts empty and not red.
        registerDefaultState(stateDefinition.any().setValue(FILL, 0).setValue(RED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here, or the setValue calls in the constructor would
        // throw.
        builder.add(FILL, RED);
    }

    // Seau ou grappes en main : tirer, verser, ou ajouter des grappes.

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        boolean pail = stack.getItem() instanceof PailItem;
        GrapeData grapes = pail ? null : GrapesItem.data(stack);
        // Anything other than a pail or a grapes item with GrapeData falls through to the default
        // interaction. A grapes item whose data is null also falls through.
        if (!pail && (grapes == null || !(stack.getItem() instanceof GrapesItem))) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success, and the server does all the work on the contents.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof VesselBlockEntity vessel) {
            if (pail) {
                vessel.usePail(player, stack);
                return ItemInteractionResult.SUCCESS;
            }
            // Shift-click offers a single bunch, otherwise the whole stack is offered, and
            // addGrapes returns how many actually fit.
            int count = player.isShiftKeyDown() ? 1 : stack.getCount();
            int taken = vessel.addGrapes(grapes, count, false);
            if (taken > 0) {
                // Only the accepted bunches leave the hand, so offering 16 with 5 taken leaves 11.
                stack.consume(taken, player);
                level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PLACE, SoundSource.BLOCKS, 0.8f, 0.9f);
            } else {
                // When nothing was taken, one more bunch overflowing capacity means the vessel is
                // full. For example, amount 900 plus GRAPES 100 against capacity 950 gives full,
                // while a refusal with room left means this vessel takes no grapes.
                player.displayClientMessage(Component.translatable(vessel.amount() + Measure.GRAPES > vessel.capacity()
                        ? "terroir.msg.cellar.full" : "terroir.msg.cellar.no_grapes_here"), true);
            }
            return ItemInteractionResult.SUCCESS;
        }
        // Without a vessel entity at the position, the click is still consumed.
        return ItemInteractionResult.SUCCESS;
    }

    // Clic sans objet : ouvrir le widget.

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof VesselBlockEntity vessel) {
            vessel.show(player);
        }
        return InteractionResult.SUCCESS;
    }

    // Le comparateur lit le niveau de remplissage.
    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // With no vessel entity, the comparator output is 0.
        return level.getBlockEntity(pos) instanceof VesselBlockEntity vessel
                ? Measure.signal(vessel.amount(), vessel.capacity()) : 0;
    }

    /** Breaking a machine drops what it holds; a change of its state only keeps the contents. */
    protected static void drop(BlockState state, Level level, BlockPos pos, BlockState newState, List<ItemStack> contents) {
        // Keeping the same block means only FILL or RED changed, so the contents stay. The client
        // never spawns items.
        if (state.is(newState.getBlock()) || level.isClientSide) return;
        for (ItemStack stack : contents) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        }
    }

    // Les mobs ne cherchent pas de chemin à travers une cuve.
    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }
}
