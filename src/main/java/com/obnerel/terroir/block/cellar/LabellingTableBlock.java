package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.network.LabelOpenPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The labelling table: an empty hand opens the label screen, whose save comes back through
 * {@link com.obnerel.terroir.network.LabelSetPayload}; a click with wine bottles labels the held
 * stack, paper from the inventory ({@link LabellingTableBlockEntity#apply}).
 */
public class LabellingTableBlock extends Block implements EntityBlock {

    public LabellingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LabellingTableBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof WineBottleItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The label goes on on the server; the table tells the player what is missing.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof LabellingTableBlockEntity table) {
            table.apply(player, stack);
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Only the empty hand opens the screen.
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        // The screen opens on the client, seeded with the table's text, as the labeller does it.
        if (!level.isClientSide && player instanceof ServerPlayer server && server.connection != null
                && level.getBlockEntity(pos) instanceof LabellingTableBlockEntity table) {
            PacketDistributor.sendToPlayer(server, new LabelOpenPayload(pos, table.estate(), table.site()));
        }
        return InteractionResult.SUCCESS;
    }
}
