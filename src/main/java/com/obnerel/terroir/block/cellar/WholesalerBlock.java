package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.item.PackItem;
import com.obnerel.terroir.world.Wholesale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The wholesaler's counter: a carton or pallet handed over is sold through {@link Wholesale#sell}.
 */
public class WholesalerBlock extends Block {

    public WholesalerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof PackItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A sale shrinks the held stack and says what it paid; a refusal leaves the lot in the
        // hand and says why.
        if (!level.isClientSide && player instanceof ServerPlayer server) {
            String refused = switch (Wholesale.sell(server, stack)) {
                case EMPTY -> "terroir.msg.wholesale.empty";
                case UNLABELLED -> "terroir.msg.wholesale.unlabelled";
                case CANNOT_PAY -> "terroir.msg.wholesale.closed";
                default -> null;
            };
            if (refused != null) {
                player.displayClientMessage(Component.translatable(refused), true);
            }
        }
        // SUCCESS either way, so a refused carton is not placed against the counter.
        return ItemInteractionResult.SUCCESS;
    }
}
